package com.zennolio.skin.redpacket.bean;

/**
 * The game's role, kept as JSON under XINXIN_REDPACKET_USERDATA for the float menu's red packet.
 */
public class UserData {

    private String role_id;
    private String role_name;
    private String server_id;

    public UserData(String role_id, String role_name, String server_id) {
        this.role_id = role_id;
        this.role_name = role_name;
        this.server_id = server_id;
    }

    public String getRole_id() {
        return role_id;
    }
}
