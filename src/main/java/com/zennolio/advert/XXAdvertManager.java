/*
 * Runs one shared advert through init, load and show, with retries, behind a singleton. showAdvert
 * chooses the path: a missing or uninitialised advert is created and initialised, and a successful
 * init opens the loading dialog and loads; an initialised advert loads at once. A successful load
 * closes the dialog and shows the advert. Init and load failures share the static retryCount, so
 * each step gets a first try plus two retries before the caller's onError, and each success resets
 * it.
 */
package com.zennolio.advert;

import android.app.Activity;
import android.util.Log;

import com.zennolio.gamesdk.widget.XxLoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

public class XXAdvertManager {

    private XXAbstractAdvert xxAdvert;
    /**
     * Lazily created by getInstance; every caller shares this manager and its advert object.
     */
    private static XXAdvertManager instance;

    private static final String TAG = "xinxinAdv";
    private Timer retryTimer;
    // 当前重试加载广告的次数
    private static int retryCount = 0;

    private XXAdvertManager() { }

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the inner
     * check stops two threads that both passed the outer one from each building a manager.
     */
    public static XXAdvertManager getInstance() {
        if (instance == null) {
            synchronized (XXAdvertManager.class) {
                if (instance == null) {
                    instance = new XXAdvertManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the channel implementation by class name through reflection and builds it with its
     * no-argument constructor. If the class is absent or can't be instantiated, an XXTestAdvert is
     * used instead.
     */
    private XXAbstractAdvert getAdvertObj() {
        XXAbstractAdvert advert;
        try {
            Class<?> sub = Class.forName("com.xx.advert.impl.XXAdvert");
            Log.i(TAG, "run channel ad");
            advert = (XXAbstractAdvert) sub.newInstance();
            return advert;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        advert = new XXTestAdvert();
        return advert;
    }

    private void loadAndShowAdvert(final Activity activity, final IXXAdvertCallback callback) {
        xxAdvert.load(activity, new XXAdvertCallback(){
            @Override
            public void onLoad() {
                //关闭Loading框
                cancelLoadingDialog(activity);

                Log.i(TAG,"load success");
                // Reset so the next failure, here or in a later showAdvert, starts with a full
                // retry budget.
                retryCount = 0;
                callback.onLoad();
                xxAdvert.show(activity,callback);
            }
            @Override
            public void onError(final int type, String msg) {
                super.onError(type, msg);
                Log.i(TAG,"load error:"+msg);
                //advert load fail,retry 3 count
                if(retryCount<2){
                    retryCount++;
                    Log.i(TAG,"advert retry load count: "+ retryCount);
                    // The retry waits 500 ms on a Timer thread, then returns to the UI thread
                    // before loading again. Each timer ends its thread once its task runs; the
                    // latest is kept for destroy() to cancel.
                    final Timer timer = retryTimer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadAndShowAdvert(activity,callback);
                                }
                            });
                        }
                    }, 500);
                }else{
                    //关闭Loading框
                    cancelLoadingDialog(activity);
                    retryCount = 0;
                    Log.e(TAG, "advert load failed after retry 3 count");
                    callback.onError(type, msg);
                }
            }
        });
    }

    public void showAdvert(final Activity activity, final IXXAdvertCallback callback) {
        // A failed init leaves isInitSuccess false, so the next call builds a fresh advert object
        // and initialises again rather than loading.
        if(xxAdvert == null || !xxAdvert.isInitSuccess()){
            xxAdvert = getAdvertObj();
            //call advert init
            initAdvert(activity,callback);
        }else{
            Log.i(TAG,"xinxin advert has init success");
            //启动loading Dialog
            showLoadingDialog(activity);
            loadAndShowAdvert(activity,callback);
        }
    }

    private void initAdvert(final Activity activity, final IXXAdvertCallback callback) {
        xxAdvert.init(activity, new XXAdvertCallback(){
            @Override
            public void onInit() {
                super.onInit();
                // Init and load share retryCount; resetting it here gives the load its own two
                // retries.
                retryCount = 0;
                Log.i(TAG,"ad init success");
                callback.onInit();
                //启动loading Dialog
                showLoadingDialog(activity);
                loadAndShowAdvert(activity,callback);
            }
            @Override
            public void onError(int type,String msg) {
                super.onError(type,msg);
                Log.i(TAG,"init error:"+msg);
                //advert init fail,retry 3 count
                if(retryCount<2){
                    retryCount++;
                    Log.i(TAG,"advert retry init count: "+ retryCount);
                    // Unlike a failed load, a failed init is retried at once, with no delay.
                    initAdvert(activity,callback);
                }else{
                    retryCount = 0;
                    Log.e(TAG, "advert init failed after retry 3 count");
                    callback.onError(type,msg);
                }
            }
        });
    }


    /**
     * Releases the advert and cancels the latest retry timer; nulling the field makes a second
     * call skip the cancel.
     */
    public void destroy() {
        if(xxAdvert!=null) {
            xxAdvert.destroy();
        }

        if(retryTimer !=null){
            retryTimer.cancel();
            retryTimer = null;
        }
    }

    /**
     * 显示广告加载提示窗
     * @param activity
     */
    private void showLoadingDialog(final Activity activity) {
        // Posted to the UI thread so it can be called from advert callbacks running on other
        // threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XxLoadingDialog.showDialogForLoading(activity);
            }
        });
    }

    /**
     * 取消显示广告加载提示窗
     * @param activity
     */
    private void cancelLoadingDialog(final Activity activity) {
        // Also posted to the UI thread, matching showLoadingDialog, since it is called from load
        // callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XxLoadingDialog.cancelDialogForLoading();
            }
        });
    }
}
