package com.zennolio.gamesdk.dialog;

/**
 * The SDK's prompts, shown over the activity in front.
 */
public class DialogManager {

    private static DialogManager instance;

    public static DialogManager getDefault() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }
}
