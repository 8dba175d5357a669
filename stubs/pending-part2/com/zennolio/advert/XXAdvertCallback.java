/*
 * TEMPORARY, compile-only: Part 2 writes the real class. Here only so that XXAdvertManager (used by
 * H5MainActivity.onDestroy) compiles on branch p3. Delete stubs/pending-part2 and its pom entry on merge.
 */
package com.zennolio.advert;

public class XXAdvertCallback {

    public void onInit() {
    }

    public void onLoad() {
    }

    public void onError(int type, String msg) {
    }
}
