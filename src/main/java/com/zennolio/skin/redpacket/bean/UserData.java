package com.zennolio.skin.redpacket.bean;

/**
 * The game role kept under "XINXIN_REDPACKET_USERDATA" for the red packet page.
 */
public class UserData {

    private String role_id;

    public UserData(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_id() {
        return role_id;
    }
}
