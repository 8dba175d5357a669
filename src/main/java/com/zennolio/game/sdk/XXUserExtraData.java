package com.zennolio.game.sdk;

/**
 * The game's role data: dataType 2 create role, 4 level up, 6 a custom event.
 */
public class XXUserExtraData {

    private int dataType;
    private String roleLevel;
    private String eventType;
    private String roleID;

    public int getDataType() {
        return dataType;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getEventType() {
        return eventType;
    }

    public String getRoleID() {
        return roleID;
    }
}
