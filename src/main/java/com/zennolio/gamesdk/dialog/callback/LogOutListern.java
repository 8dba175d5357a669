package com.zennolio.gamesdk.dialog.callback;

/**
 * Told when the account dialog has logged out.
 */
public interface LogOutListern {

    void logOut();
}
