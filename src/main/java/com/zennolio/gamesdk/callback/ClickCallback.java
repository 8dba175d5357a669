package com.zennolio.gamesdk.callback;

/**
 * The buttons of a common prompt: left is cancel, right is confirm.
 */
public interface ClickCallback {

    void onLeftClick();

    void onRightClick();
}
