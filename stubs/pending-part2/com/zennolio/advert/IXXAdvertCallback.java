/*
 * TEMPORARY, compile-only: Part 2 writes the real class. Here only so that XXAdvertManager (used by
 * H5MainActivity.onDestroy) compiles on branch p3. Delete stubs/pending-part2 and its pom entry on merge.
 */
package com.zennolio.advert;

public interface IXXAdvertCallback {

    void onError(int type, String msg);

    void onInit();

    void onLoad();
}
