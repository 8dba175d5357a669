/*
 * TEMPORARY, compile-only: Part 2 writes the real class. Here only so that XXAdvertManager (used by
 * H5MainActivity.onDestroy) compiles on branch p3. Delete stubs/pending-part2 and its pom entry on merge.
 */
package com.zennolio.advert;

import android.app.Activity;

public abstract class XXAbstractAdvert {

    public abstract void init(Activity activity, XXAdvertCallback callback);

    public abstract void load(Activity activity, XXAdvertCallback callback);

    public abstract void show(Activity activity, IXXAdvertCallback callback);

    public abstract void destroy();

    public abstract boolean isInitSuccess();
}
