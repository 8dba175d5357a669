/*
 * Runs crash reporting as a lazily created singleton. init stores the config, starts an
 * OnLineThread, derives a trace id shared between the app's processes, and registers xCrash
 * callbacks for Java, native and ANR crashes. Those callbacks, a startup pass in the main process,
 * and reportCrash for stored tombstones all hand a log path to sendThenDeleteCrashLog, which runs
 * an XXReportTask on a fresh thread. init must run before the other members, since most of them
 * read mCrashConfig or mContext.
 */
package org.renreria.crash;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.locks.ReentrantLock;

import org.renreria.crash.task.XXReportTask;
import org.renreria.crash.util.CommonUtils;
import com.zennolio.gamesdk.utils.SPUtils;
import org.renreria.crash.util.ShareReflectUtil;

import xcrash.ICrashCallback;
import xcrash.TombstoneManager;
import xcrash.XCrash;

public class ZDCrash {

    /**
     * Set once in init from getTraceId(Context, boolean) and returned unchanged by the no-argument
     * getTraceId.
     */
    private String traceId;
    private String oaid;
    private static ZDCrash instance;
    private Context mContext;
    private CrashConfig mCrashConfig;
    /**
     * Guards init so the config, online thread, trace id, xCrash setup and startup report happen
     * only once per instance.
     */
    private boolean isInited;

    /**
     * The FileLock on this file serialises trace id creation across processes, while the
     * ReentrantLock below keeps threads of one process from locking the same file twice.
     */
    private static final String LOCK_FILE = "lockfile.lock";
    private final ReentrantLock lock = new ReentrantLock(); // 同步锁
    private OnLineThread onLineThread;

    public static ZDCrash getInstance() {
        if (instance == null) {
            instance = new ZDCrash();
        }
        return instance;
    }

    public OnLineThread getOnLineThread() {
        return onLineThread;
    }

    public Context getContext() {
        return mContext;
    }

    public void init(final Context context, CrashConfig crashConfig) {
        mContext = context;
        // Logger DEBUG and TAG are reassigned on every call, even after the first init has
        // finished.
        Logger.DEBUG = crashConfig.isShowLog();
        if (!TextUtils.isEmpty(crashConfig.getTag())) {
            Logger.TAG = crashConfig.getTag();
        }
        if (!isInited) {
            //用于伪在线计算
            onLineThread = new OnLineThread("onlineThread");
            onLineThread.start();
            // Must be set before getTraceId and initXcrash, which read the app id and sdk version
            // from it.
            mCrashConfig = crashConfig;
            isInited = true;
            // Depends on mContext, which is set at the start of init.
            boolean isMainProgress = isMainProgress();
            traceId = getTraceId(context, isMainProgress);
            Logger.i("ZDCrash traceId:" + traceId);
            initXcrash();

            // Only the main process sends this startup report, with no log path and action 1;
            // crash callbacks use action -1.
            if (isMainProgress) {
                sendThenDeleteCrashLog(null, null, 1);
            }

            Logger.i("ZDCrash init success");
        }
    }

    /**
     * 主进程启动时重新生成 traceId，其他进程读取已保存的值；通过文件锁在进程间同步
     */
    public String getTraceId(Context context, boolean isMainProcess) {
        // Stays empty if the lock file cannot be opened or locked, so callers can receive an empty
        // id.
        String traceId = "";
        lock.lock();
        try {
            // Clearing first makes the main process create a fresh id on each launch; other
            // processes keep the stored id unless it is empty.
            if (isMainProcess) {
                SPUtils.remove(context, "trace_id");
            }

            try (RandomAccessFile lockFile = new RandomAccessFile(new File(context.getFilesDir(), LOCK_FILE), "rw");
                 FileChannel channel = lockFile.getChannel()) {
                // This waits while another process holds the lock, then reads the id it saved.
                FileLock fileLock = channel.lock();
                if (fileLock != null) {
                    traceId = (String) SPUtils.get(context, "trace_id", "");
                    if (TextUtils.isEmpty(traceId)) {
                        SecureRandom secureRandom = new SecureRandom();
                        int randomNum = secureRandom.nextInt(9000) + 1000; // 生成1000到9999之间的随机数
                        // The seed joins the current millis, app id, device params and a number
                        // from 1000 to 9999 into one string; getMd5 turns it into 32 hex
                        // characters.
                        String uuid = System.currentTimeMillis() + mCrashConfig.getAppId() + CommonUtils.getDeviceParams(mContext) + randomNum;
                        traceId = getMd5(uuid);
                        SPUtils.put(context, "trace_id", traceId);
                    }
                    fileLock.release();
                }
            } catch (IOException e) {
                Log.e(Logger.TAG, "Error accessing lock file", e);
            }
        } finally {
            lock.unlock(); // 解锁
        }
        return traceId;
    }

    /**
     * 初始化 xCrash，Java、Native 崩溃及 ANR 均触发上报
     */
    private void initXcrash() {
        // The three callbacks differ only in their log text; each passes xCrash's log path to
        // sendThenDeleteCrashLog with a null emergency and action -1.
        final ICrashCallback callback =
                new ICrashCallback() {
                    @Override
                    public void onCrash(final String logPath, final String emergency) {
                        Log.d(Logger.TAG, "log path: " + (logPath != null ? logPath : "(null)") + ", emergency: " + (emergency != null ? emergency : "(null)"));
                        sendThenDeleteCrashLog(logPath, null, -1);
                    }
                };

        final ICrashCallback nativeCallback = new ICrashCallback() {
            @Override
            public void onCrash(String logPath, String emergency) {
                Log.d(
                        Logger.TAG,
                        "nativeCallback log path: "
                                + (logPath != null ? logPath : "(null)")
                                + ", emergency: "
                                + (emergency != null ? emergency : "(null)"));
                sendThenDeleteCrashLog(logPath, null, -1);
            }
        };

        final ICrashCallback arnCallback =
                new ICrashCallback() {
                    @Override
                    public void onCrash(final String logPath, final String emergency) {
                        Log.d(
                                Logger.TAG,
                                "arnCallback log path: "
                                        + (logPath != null ? logPath : "(null)")
                                        + ", emergency: "
                                        + (emergency != null ? emergency : "(null)"));
                        sendThenDeleteCrashLog(logPath, null, -1);
                    }
                };

        Log.w(Logger.TAG, "xCrash SDK init: start");

        // The rethrow flags pass each crash on after xCrash writes its log; each crash kind keeps
        // at most 10 log files, and the whitelists are regexes of thread names whose stacks are
        // dumped, up to 10.
        XCrash.init(
                mContext,
                new XCrash.InitParameters()
                        .setAppVersion(mCrashConfig.getSdkVersion())
                        .setJavaRethrow(true)
                        .setJavaLogCountMax(10)
                        .setJavaDumpAllThreadsWhiteList(new String[]{"^main$", "^Binder:.*", ".*Finalizer.*"})
                        .setJavaDumpAllThreadsCountMax(10)
                        .setJavaCallback(callback)
                        .setNativeRethrow(true)
                        .setNativeLogCountMax(10)
                        .setNativeDumpAllThreadsWhiteList(new String[]{"^xcrash\\.sample$", "^Signal Catcher$", "^Jit thread pool$", ".*(R|r)ender.*", ".*Chrome.*"})
                        .setNativeDumpAllThreadsCountMax(10)
                        .setNativeCallback(nativeCallback)
                        .setAnrRethrow(true)
                        .setAnrLogCountMax(10)
                        .setAnrCallback(arnCallback)
                        .setPlaceholderCountMax(3)
                        .setPlaceholderSizeKb(512)
                        .setLogFileMaintainDelayMs(1000));


        Log.w(Logger.TAG, "xCrash SDK init: end");

    }

    /**
     * Each call starts a new thread that builds an XXReportTask for the path and config and runs
     * it; any Exception from the task is printed and not propagated to the caller.
     */
    private void sendThenDeleteCrashLog(String logPath, String emergency, int action) {
        Runnable reportRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    XXReportTask xxReportTask = new XXReportTask(logPath, mCrashConfig);
                    xxReportTask.setAction(action);
                    xxReportTask.doAction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(reportRunnable).start();
    }

    public void disposeException(Thread thread, Throwable e) {
        // The thread is renamed with a _dispose suffix before the reflective calls, so the rename
        // happens even if they fail.
        String name = thread.getName();
        name += "_dispose";
        thread.setName(name);
        try {
            // Looks up xCrash's JavaCrashHandler singleton by reflection and passes it the thread
            // and throwable; reflection failures are printed and the method returns normally.
            Class<?> aClass = Class.forName("xcrash.JavaCrashHandler");
            Method getInstance = ShareReflectUtil.findMethod(aClass, "getInstance", new Class[0]);
            Object handler = getInstance.invoke(null);
            Method handleException = ShareReflectUtil.findMethod(aClass, "handleException", new Class[]{Thread.class, Throwable.class});
            handleException.invoke(handler, thread, e);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException |
                 InvocationTargetException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * @return 如果不足1M，返回具体的kb大小，
     * 如果大于1M，返回整数，小数位不要了（舍弃）
     */
    public static int bytes2kb(int bytes) {
        BigDecimal fileSize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        // ROUND_UP keeps two decimals. 3,670,016 bytes gives 3.50, which returns 3 (MB). 1,048,577
        // bytes gives 1.01, which returns 1 (MB).
        float returnValue = fileSize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
        int size;
        // Exactly 1,048,576 bytes gives 1.00, which is not above 1, so it takes the KB branch and
        // returns 1024; 512,000 bytes gives 0.49, then 500.00 KB, returning 500. Results above 1
        // MB are whole MB, all others are KB.
        if (returnValue > 1) {
            size = (int) returnValue;
        } else {
            BigDecimal kilobyte = new BigDecimal(1024);
            size = (int) Math.ceil(fileSize.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue());
        }
        return size;
    }


    // MD5 摘要，转为32位16进制字符串
    private String getMd5(String UUID) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(UUID.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as a positive number; toString(16) drops leading zero
            // digits, so a digest starting with byte 0x0a yields 31 digits and the loop pads it to
            // 32.
            BigInteger no = new BigInteger(1, messageDigest);
            String hashText = no.toString(16);
            while (hashText.length() < 32) {
                hashText = "0" + hashText;
            }
            return hashText;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getOaid() {
        return oaid;
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * Delegates to mCrashConfig, which stays null until init has run; the same holds for
     * getPlatform.
     */
    public String getSdkVersion() {
        return mCrashConfig.getSdkVersion();
    }

    public int getPlatform() {
        return mCrashConfig.getPlatform();
    }

    public void reportCrash() {
        // Does nothing before init; afterwards a background thread lists xCrash tombstone files
        // and starts one report thread per file with action -1.
        if (isInited) {
            //在异步线程中上报所有 tombstone 文件
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] files = TombstoneManager.getAllTombstones();
                    for (File file : files) {
                        sendThenDeleteCrashLog(file.getAbsolutePath(), null, -1);
                    }
                    try {
                        // Pauses the listing thread for a second after all reports are started; it
                        // does not wait for those report threads.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Compares the package name with the current process name; any exception counts as the main
     * process, while a failed pre-P lookup returns an empty name and counts as not main.
     */
    private boolean isMainProgress() {
        String processName;
        String mainProcessName;
        try {
            mainProcessName = getContext().getPackageName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                processName = Application.getProcessName();
            } else {
                processName = getCurrentProcessNameByActivityThread();
            }
            return mainProcessName.equals(processName);
        } catch (Exception ignore) {
        }
        return true;
    }

    /**
     * Used before Android P: reads the hidden static ActivityThread.currentProcessName by
     * reflection; any Throwable or a non-String result leaves the empty string.
     */
    public static String getCurrentProcessNameByActivityThread() {
        String processName = "";
        try {
            final Method declaredMethod = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader())
                    .getDeclaredMethod("currentProcessName");
            declaredMethod.setAccessible(true);
            final Object name = declaredMethod.invoke(null);
            if (name instanceof String) {
                processName = (String) name;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return processName;
    }

}
