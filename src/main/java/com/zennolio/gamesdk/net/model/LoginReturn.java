/*
 * Holds the login and register answer: user id, name, token, a new-user flag and a nested login
 * integer; ServicesUtil.postSigned sends the uid and token of the one kept in
 * XxBaseInfo.gSessionObj.
 */
package com.zennolio.gamesdk.net.model;

/**
 * The login and register answer.
 */
public class LoginReturn extends BaseData {

    private String uid;
    private String uname;
    private String token;
    private int is_new;
    private SmS sm_s;

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getToken() {
        return token;
    }

    public int getIsNew() {
        return is_new;
    }

    public SmS getSm_s() {
        return sm_s;
    }

    public static class SmS {
        private int login;

        public int getLogin() {
            return login;
        }
    }
}
