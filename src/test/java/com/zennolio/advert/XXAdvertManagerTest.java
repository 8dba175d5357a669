/*
 * Tests XXAdvertManager's retry rules with FailingAdvert, whose init and load fail a set number of
 * times and record how often they ran. The manager is a singleton with static state. reset
 * therefore clears its instance field and retry counter by reflection and installs the given
 * advert; TestActivityTest uses it too. Init failures must retry at once, and load failures after
 * at least 500 ms. An error reaches the caller only after the third try, and destroy must cancel a
 * pending retry.
 */
package com.zennolio.advert;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zennolio.gamesdk.widget.XxLoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XXAdvertManagerTest {

    /** An advert whose init and load fail as often as a test says. */
    public static class FailingAdvert extends XXAbstractAdvert {
        /**
         * initFails and loadFails count down by post-decrement. A value of 3 fails the first three
         * calls; after that the value goes negative and every call succeeds. inits counts init
         * calls.
         */
        int initFails, inits;
        public int loadFails;
        public boolean initDone;
        final List<Long> loads = new ArrayList<>();

        public void init(Activity activity, XXAdvertCallback callback) {
            inits++;
            if (initFails-- > 0) callback.onError(-10, "init failed");
            else { initDone = true; callback.onInit(); }
        }

        public void load(Activity activity, XXAdvertCallback callback) {
            // Each load call's time in milliseconds, so the tests can measure the gap between
            // retries.
            loads.add(System.nanoTime() / 1000000);
            if (loadFails-- > 0) callback.onError(-20, "load failed");
            else callback.onLoad();
        }

        /**
         * show only signals play start. It never completes, rewards or closes.
         */
        public void show(Activity activity, IXXAdvertCallback callback) { callback.onPlayStart(); }
        public void destroy() { initDone = false; }
        public boolean isInitSuccess() { return initDone; }
    }

    private final List<String> events = new ArrayList<>();
    /**
     * Records init, load, play and errors as strings; every other callback is ignored.
     */
    private final IXXAdvertCallback callback = new IXXAdvertCallback() {
        public void onAdvertClose() { }
        public void onError(int code, String msg) { events.add("error " + code + " " + msg); }
        public void onInit() { events.add("init"); }
        public void onLoad() { events.add("load"); }
        public void onPlayComplete() { }
        public void onPlayStart() { events.add("play"); }
        public void onReward(XXReward reward) { }
    };
    private Activity activity;
    private final FailingAdvert advert = new FailingAdvert();

    /** A fresh manager (a singleton with a static retry counter) holding the given advert; no loading dialog. */
    public static void reset(XXAbstractAdvert advert) throws Exception {
        // Closes any loading dialog left over from earlier work before the singleton is dropped.
        XxLoadingDialog.cancelDialogForLoading();
        set(null, "instance", null);
        set(null, "retryCount", 0);
        set(XXAdvertManager.getInstance(), "xxAdvert", advert);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        // A null owner addresses a static field. setAccessible is needed because these fields are
        // not public.
        Field field = XXAdvertManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        reset(advert);
    }

    /** showAdvert would swap an advert not yet initialised for its own, so init is called directly. */
    private void initAdvert() throws Exception {
        // initAdvert is not public, so it is called reflectively. The looper is then drained to
        // run anything it posted.
        Method init = XXAdvertManager.class.getDeclaredMethod("initAdvert", Activity.class, IXXAdvertCallback.class);
        init.setAccessible(true);
        init.invoke(XXAdvertManager.getInstance(), activity, callback);
        shadowOf(getMainLooper()).idle();
    }

    private void idleUntil(int eventCount) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 s, and stops as soon as eventCount events are
        // recorded.
        for (int i = 0; i < 250 && events.size() < eventCount; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void initFailureIsRetriedAtOnceAndPassedOnAfterTheThirdTry() throws Exception {
        // Three failures against three tries: the callback sees a single error, and init never
        // succeeds.
        advert.initFails = 3;
        initAdvert();
        // All three tries run within the call and one idle, so there is no delay between them.
        assertEquals(3, advert.inits);
        assertEquals(asList("error -10 init failed"), events);
    }

    @Test
    public void loadFailureIsRetriedAfter500msAndPassedOnAfterTheThirdTry() throws Exception {
        advert.initDone = true;
        // Five planned failures. The first round uses three. The second round fails twice more and
        // then succeeds on its third load, for six loads in all.
        advert.loadFails = 5;
        XXAdvertManager.getInstance().showAdvert(activity, callback);
        // Only the first load runs inside showAdvert. Retries wait for later looper passes, with
        // the loading dialog showing meanwhile.
        assertEquals(1, advert.loads.size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        idleUntil(1);
        assertEquals(asList("error -20 load failed"), events);
        assertEquals(3, advert.loads.size());
        assertTrue(advert.loads.get(1) - advert.loads.get(0) >= 500);
        assertTrue(advert.loads.get(2) - advert.loads.get(1) >= 500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        events.clear(); // the counter starts again, so this round succeeds
        XXAdvertManager.getInstance().showAdvert(activity, callback);
        idleUntil(2);
        assertEquals(asList("load", "play"), events);
        // Loads 4 and 5 fail (loadFails 2, then 1) and load 6 succeeds, so 3 + 3 = 6.
        assertEquals(6, advert.loads.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void destroyCancelsAPendingRetry() throws Exception {
        advert.initDone = true;
        // One failure schedules a retry that destroy must drop. After 800 ms, past the 500 ms
        // delay, still only one load has run and no error is reported.
        advert.loadFails = 1;
        XXAdvertManager.getInstance().showAdvert(activity, callback);
        XXAdvertManager.getInstance().destroy();
        Thread.sleep(800);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, advert.loads.size());
        assertTrue(events.isEmpty());
        // destroy also clears the advert's initDone.
        assertFalse(advert.isInitSuccess());
    }
}
