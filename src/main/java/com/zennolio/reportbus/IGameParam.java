package com.zennolio.reportbus;

import java.util.HashMap;

/**
 * The game's common parameters, sent with every event and heartbeat.
 */
public interface IGameParam {

    HashMap<String, String> getGameParams();
}
