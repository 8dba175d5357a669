package com.zennolio.gamesdk.utils;

/**
 * The online customer service chat's state.
 */
public class OnlineChatUtils {

    /**
     * True while the chat holds messages the player has not read.
     */
    public static boolean unread;
}
