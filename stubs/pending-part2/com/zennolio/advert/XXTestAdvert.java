/*
 * TEMPORARY, compile-only: Part 2 writes the real class. Here only so that XXAdvertManager (used by
 * H5MainActivity.onDestroy) compiles on branch p3. Delete stubs/pending-part2 and its pom entry on merge.
 */
package com.zennolio.advert;

import android.app.Activity;

public class XXTestAdvert extends XXAbstractAdvert {

    public void init(Activity activity, XXAdvertCallback callback) {
    }

    public void load(Activity activity, XXAdvertCallback callback) {
    }

    public void show(Activity activity, IXXAdvertCallback callback) {
    }

    public void destroy() {
    }

    public boolean isInitSuccess() {
        return false;
    }
}
