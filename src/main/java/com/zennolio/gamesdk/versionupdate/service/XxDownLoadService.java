/*
 * Runs each started download on a new thread that writes the address's body into update.apk in the
 * app's files, then posts progress and the result to the main thread through one Handler. Progress
 * and completion go to a single static listener, read afresh in each post so it can be swapped or
 * cleared at any time. On success the file goes to CommonFunctionUtils.install, and the service
 * then stops itself with that start's id.
 */
package com.zennolio.gamesdk.versionupdate.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zennolio.gamesdk.base.CommonFunctionUtils;
import com.zennolio.gamesdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update package named by the intent's downloadTaskId (its address) into the app's
 * files on a thread of its own, tells the progress listener on the main thread, then starts the
 * installer on it.
 */
public class XxDownLoadService extends Service {

    /** What a progress view hears: percent 0 to 100, then done (false when the download failed). */
    public interface ProgressListener {
        void onProgress(int percent);

        void onDone(boolean success);
    }

    /**
     * Static and volatile, so a listener set on any thread is seen by the main-thread posts of
     * every download.
     */
    private static volatile ProgressListener progressListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The extra holds the address itself; when it is missing the URL constructor throws,
        // download returns false, and onDone(false) follows.
        final String address = intent.getStringExtra("downloadTaskId");
        final File file = new File(getFilesDir(), "update.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = download(address, file);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressListener listener = progressListener;
                        if (listener != null) {
                            listener.onDone(success);
                        }
                        if (success) {
                            CommonFunctionUtils.install(file, XxDownLoadService.this);
                        }
                        // stopSelf(startId) stops the service only if no later start has come in,
                        // so one download ending does not end another.
                        stopSelf(startId);
                    }
                });
            }
        }, "xinxin-download").start();
        // START_NOT_STICKY: if the process is killed, the download is not started again.
        return START_NOT_STICKY;
    }

    private boolean download(String address, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            // Is -1 when the server sends no length; then no progress is posted and only onDone is
            // heard.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    // For example, 4096 of 8192 bytes gives 4096 * 100 / 8192 = 50; done is a
                    // long, so done * 100 does not overflow for large files.
                    progress((int) (done * 100 / total));
                }
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            // The failure is only logged; the caller gets false and skips the install.
            LogUtil.e("download " + address + " failed: " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void progress(final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ProgressListener listener = progressListener;
                if (listener != null) {
                    listener.onProgress(percent);
                }
            }
        });
    }
}
