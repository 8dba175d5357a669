/*
 * An immutable holder for the signed-in user's id, name and token, built by XxAPI after login and
 * put into the game address's query by Util.getUrl.
 */
package com.zennolio.game.sdk.verify;

/**
 * The signed-in user handed to the game.
 */
public class XxUser {

    private final String userID;
    private final String userName;
    private final String token;

    public XxUser(String userID, String userName, String token) {
        this.userID = userID;
        this.userName = userName;
        this.token = token;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }
}
