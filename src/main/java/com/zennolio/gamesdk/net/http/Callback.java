package com.zennolio.gamesdk.net.http;

/**
 * One request's answer, parsed into T, on the main thread.
 */
public abstract class Callback<T> {

    private final Class<T> clazz;

    public Callback(Class<T> clazz) {
        this.clazz = clazz;
    }

    public Class<T> getClazz() {
        return clazz;
    }

    /**
     * -1 with the message when the network fails, else the HTTP status.
     */
    protected abstract void onError(int code, String msg);

    protected abstract void onNext(T data);
}
