package com.zennolio.advert;

import android.app.Activity;

/**
 * One ad network's rewarded advert, as XXAdvertManager drives it.
 */
public abstract class XXAbstractAdvert {

    public abstract void init(Activity activity, XXAdvertCallback callback);

    public abstract void load(Activity activity, XXAdvertCallback callback);

    public abstract void show(Activity activity, IXXAdvertCallback callback);

    public abstract void destroy();

    public abstract boolean isInitSuccess();
}
