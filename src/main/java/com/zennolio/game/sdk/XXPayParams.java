package com.zennolio.game.sdk;

/**
 * What the game asks to pay for.
 */
public class XXPayParams {
}
