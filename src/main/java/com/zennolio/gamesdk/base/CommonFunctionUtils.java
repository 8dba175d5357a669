/*
 * Static helpers that resolve channel identifiers and answer device, package, network, display and
 * file questions. getAgentId and getSiteId first ask the channel reader. If it gives nothing, they
 * fall back to the bundled asset files, and on older targets they reconcile the asset value with a
 * copy kept on external storage. Resolved values are cached in static fields for the life of the
 * process. getCid and getCorpsId weigh an asset value against an external file in a similar way,
 * without caching, while the other methods are independent one-call lookups or actions.
 */
package com.zennolio.gamesdk.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.u2020.sdk.mc.Channel;
import com.u2020.sdk.mc.MCReader;
import com.zennolio.gamesdk.utils.permissions.PermissionUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CommonFunctionUtils {
    private static final String TAG = "CommonFunctionUtils";

    /**
     * Process-wide caches, where null or empty means not yet resolved. The two asset caches also
     * keep the fallback value after a failed read, so the asset is opened at most once per
     * process.
     */
    private static String ASSETS_AGENT_ID = null;
    private static String ASSETS_SITE_ID = null;
    private static String AGENT_ID = null;
    private static String SITE_ID = null;

    /**
     * Returns the whole asset at path decoded as UTF-8, sized by available(). Any failure,
     * including a missing asset, yields an empty string rather than an exception.
     */
    public static String getString(Context ctx, String path) {
        InputStream is;
        String result = "";
        try {
            is = ctx.getResources().getAssets().open(path);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            result = new String(buffer, "UTF-8");
        } catch (Exception e) { }
        return result;
    }

    /**
     * A non-empty cached value is returned without touching the context, so once cached a null ctx
     * still gets the value.
     */
    public static String getAssetsAgentId(Context ctx) {
        String result = "";
        if (!TextUtils.isEmpty(ASSETS_AGENT_ID )) {
            result = ASSETS_AGENT_ID ;
        } else {
            // A null context returns an empty string and caches nothing, so a later call with a
            // real context still loads the asset.
            if (ctx == null) {
                result = "";
            } else {
                try {
                    InputStreamReader isr = new InputStreamReader(ctx.getAssets().open("xinxinGameConfig.ini"));
                    BufferedReader bufferReader = new
                            BufferedReader(isr);
                    String line = "";
                    StringBuffer stringBuffer = new StringBuffer();
                    // Lines are joined with no separator, so a file holding "12" and "34" on two
                    // lines gives "1234".
                    while ((line = bufferReader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    bufferReader.close();
                    // An empty asset and a failed read both cache the same fallback. Because that
                    // fallback is non-empty, later calls hit the cache and never retry the asset.
                    if (TextUtils.isEmpty(stringBuffer.toString())) {
                        ASSETS_AGENT_ID  = "100000";
                    } else {
                        ASSETS_AGENT_ID  = stringBuffer.toString();
                    }
                } catch (Exception e) {
                    ASSETS_AGENT_ID  = "100000";
                }
                result = ASSETS_AGENT_ID ;
            }
        }
        return result;
    }

    /**
     * Same lookup and caching as getAssetsAgentId, but it reads the site asset file and fills
     * ASSETS_SITE_ID.
     */
    public static String getAssetsSiteId(Context ctx) {
        String result = "";
        if (!TextUtils.isEmpty(ASSETS_SITE_ID )) {
            result = ASSETS_SITE_ID ;
        } else {
            if (ctx == null) {
                result = "";
            } else {
                try {
                    InputStreamReader isr = new InputStreamReader(ctx.getAssets().open("xinxinGamePlace.ini"));
                    BufferedReader bufferReader = new
                            BufferedReader(isr);
                    String line = "";
                    StringBuffer stringBuffer = new StringBuffer();
                    while ((line = bufferReader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    bufferReader.close();
                    if (TextUtils.isEmpty(stringBuffer.toString())) {
                        ASSETS_SITE_ID = "100000";
                    } else {
                        ASSETS_SITE_ID = stringBuffer.toString();
                    }
                } catch (Exception e) {
                    ASSETS_SITE_ID = "100000";
                }
                result = ASSETS_SITE_ID ;
            }
        }
        return result;
    }

    /**
     * Returns the channel's agent ID as text, or an empty string when MCReader gives no Channel.
     */
    private static String getSignAgentId(Context ctx){
        String agentId = "";
        Channel channelEntity = MCReader.getChannel(ctx);
        if(channelEntity != null){
            agentId = String.valueOf(channelEntity.getAgentID());
        }
        return agentId;
    }
    /**
     * Resolution order is: the cached AGENT_ID, then the channel entry, then the asset value,
     * which may be reconciled with the external-storage copy. A value from the channel entry is
     * returned without being stored in AGENT_ID, so each such call asks the channel reader again.
     */
    public static String getAgentId(Context ctx){
        String result = "";
        if (!TextUtils.isEmpty(AGENT_ID)) {
            result = AGENT_ID;
        } else {
            if (ctx == null) {
                result = "";
            } else {
                result = getSignAgentId(ctx);
                if(TextUtils.isEmpty(result)){
                    FileInputStream is = null;
                    String outAgentId = "";
                    String inAgentId = "";
                    String agentidfile = "";
                    String outAgentIdFile = "";
                    // Read before the storage check because both branches need it: it is either
                    // returned directly or compared with the external copy.
                    inAgentId = getAssetsAgentId(ctx);
                    /**
                     * 对外部存储路径的更改
                     *
                     * 仅当 targetSdkVersion 低于 Android 10 且无需申请存储权限时，读写外部存储中的配置文件，否则按 assets 配置项方式获取
                     */
                    if(ctx.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q && !PermissionUtil.checkNeedStoragePermission()){
                        // The external copy lives at <external storage root>/<package name>/ under
                        // the same file name as the asset.
                        agentidfile = Environment.getExternalStorageDirectory()
                                .getAbsolutePath()
                                + "/"
                                + ctx.getPackageName();
                        outAgentIdFile = agentidfile + "/xinxinGameConfig.ini";
                        File agentFile = new File(agentidfile);
                        File outAgentIdTargetFile = new File(outAgentIdFile);
                        // If the file is absent, outAgentId stays empty and only the parent
                        // directory is created. The file itself is written further down, and only
                        // in the branch where the asset value wins.
                        if (outAgentIdTargetFile.exists()) {
                            try {
                                is = new FileInputStream(outAgentIdTargetFile);
                                int size = is.available();
                                byte[] buffer = new byte[size];
                                is.read(buffer);
                                outAgentId = new String(buffer, "UTF-8");
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            try {
                                if (!agentFile.exists()) {
                                    agentFile.mkdirs();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // For the three listed asset values, a non-empty external copy takes
                        // precedence. Any other asset value wins outright and overwrites the
                        // external copy whenever the two differ.
                        if ("100000".equals(inAgentId) || "100083".equals(inAgentId) || "999999".equals(inAgentId)) {
                            if (TextUtils.isEmpty(outAgentId)) {
                                AGENT_ID = inAgentId;
                            } else {
                                AGENT_ID = outAgentId;
                            }

                        } else {
                            AGENT_ID = inAgentId;
                            // Skipping an identical write avoids rewriting external storage on
                            // every first resolution in a process.
                            if(!inAgentId.equals(outAgentId)) {
                                FileOutputStream agentFileOutput = null;
                                try {
                                    agentFileOutput = new FileOutputStream(outAgentIdTargetFile);
                                    agentFileOutput.write(inAgentId.getBytes());
                                    agentFileOutput.flush();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (null != agentFileOutput) {
                                        try {
                                            agentFileOutput.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        // Trimming removes surrounding whitespace such as a trailing newline from
                        // the external file, and the regex then drops inner spaces. For example, "
                        // 12 34\n" becomes "1234".
                        AGENT_ID = AGENT_ID.trim().replaceAll(" +", "");
                        result = AGENT_ID;
                    } else {
                        // On targets at or above Android 10, or when storage permission is still
                        // needed, the asset value is returned as-is and is not cached in AGENT_ID.
                        result = inAgentId;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Site counterpart of getSignAgentId: the channel's site ID as text, or an empty string when
     * there is no Channel.
     */
    private static String getSignSiteId(Context ctx){
        String siteId = "";
        Channel channelEntity = MCReader.getChannel(ctx);
        if(channelEntity != null){
            siteId = String.valueOf(channelEntity.getSiteID());
        }
        return siteId;
    }

    /**
     * Mirrors getAgentId step for step, using the site asset, an external xinxinGamePlace.ini copy
     * and the SITE_ID cache.
     */
    public static String getSiteId(Context ctx) {
        String result = "";
        if (!TextUtils.isEmpty(SITE_ID)) {
            result = SITE_ID;
        } else {
            if (ctx == null) {
                result = "";
            } else {
                result = getSignSiteId(ctx);
                if(TextUtils.isEmpty(result)){
                    FileInputStream is = null;
                    String outSiteId = "";
                    String inSiteId = "";
                    String siteidfile = "";
                    String outSiteIdFile = "";
                    inSiteId = getAssetsSiteId(ctx);
                    /**
                     * 对外部存储路径的更改
                     *
                     * 仅当 targetSdkVersion 低于 Android 10 且无需申请存储权限时，读写外部存储中的配置文件，否则按 assets 配置项方式获取
                     */
                    if (ctx.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q && !PermissionUtil.checkNeedStoragePermission()) {
                        siteidfile = Environment.getExternalStorageDirectory()
                                .getAbsolutePath()
                                + "/"
                                + ctx.getPackageName();
                        outSiteIdFile = siteidfile + "/xinxinGamePlace.ini";
                        File siteFile = new File(siteidfile);
                        File outSiteIdTargetFile = new File(outSiteIdFile);
                        if (outSiteIdTargetFile.exists()) {
                            try {
                                is = new FileInputStream(outSiteIdTargetFile);
                                int size = is.available();
                                byte[] buffer = new byte[size];
                                is.read(buffer);
                                outSiteId = new String(buffer, "UTF-8");
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            try {
                                if (!siteFile.exists()) {
                                    siteFile.mkdirs();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // As for the agent ID, a non-empty external copy overrides only the three
                        // listed asset values. Any other asset value is kept and written out when
                        // it differs from the copy.
                        if ("100000".equals(inSiteId) || "100083".equals(inSiteId) || "999999".equals(inSiteId)) {
                            if (TextUtils.isEmpty(outSiteId)) {
                                SITE_ID = inSiteId;
                            } else {
                                SITE_ID = outSiteId;
                            }
                        } else {
                            SITE_ID = inSiteId;
                            if(!inSiteId.equals(outSiteId)) {
                                FileOutputStream siteFileOutput = null;
                                try {
                                    siteFileOutput = new FileOutputStream(outSiteIdTargetFile);
                                    siteFileOutput.write(inSiteId.getBytes());
                                    siteFileOutput.flush();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (null != siteFileOutput) {
                                        try {
                                            siteFileOutput.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        // Strips surrounding whitespace and all inner spaces from whichever value
                        // was chosen.
                        SITE_ID = SITE_ID.trim().replaceAll(" +", "");
                        result = SITE_ID;
                    } else {
                        result = inSiteId;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 得到手机当前Api版本
     */
    public static int getAPIVersion(Activity act) {
        // The activity argument is ignored; the value is the running device's SDK level.
        return Build.VERSION.SDK_INT;
    }

    /**
     * 得到当前应用版本号
     */
    public static int getVersionCode(Context ctx) {
        // Returns 0 when the package lookup fails.
        int versionCode = 0;
        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取版本号
     */
    public static String getVersion(Context context) {
        String result = "";

        if (context == null) {
            result = "";
        } else {
            // This literal is returned only if the package lookup below throws. Otherwise
            // versionName replaces it.
            result = "$Revision: df3d962eabe7 $";
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(
                        context.getPackageName(), 0);
                result = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException ex) {
                Log.e(TAG, "Can not find this application, really strange.", ex);
            }
        }
        return result;
    }

    // 判断SD卡是否存在
    public static boolean isSDCardExist() {
        // True only when the external storage state is exactly MEDIA_MOUNTED, so a read-only mount
        // counts as absent.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取应用程序名称
     */
    public static String getAppName(Context context) {
        // Returns an empty string when the package lookup fails.
        String appName = "";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            appName = packInfo.applicationInfo.loadLabel(
                    context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    public static Drawable getAppIcon(Context ctx){
        // Stays null if the package lookup fails, so callers must handle a null icon.
        Drawable appIcon=null;
        PackageManager packageManager = ctx.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    ctx.getPackageName(), 0);
            appIcon = packageInfo.applicationInfo.loadIcon(ctx.getPackageManager());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appIcon;
    }

    public static boolean isNetWorkAvailable(Context context){
        // Starts as true, so a null context reports the network as available. The result is false
        // only when there is no active network or it is not available.
        boolean result = true;
        if (context != null){
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            if (networkinfo == null || !networkinfo.isAvailable()) {
                result = false;
            }
        }
        return result;
    }

    public static long getIPAdress(Context context){
        long ipAddressInt = 0;
        // Reads the Wi-Fi interface address only. A zero address, as when Wi-Fi has no address, is
        // replaced by 1001 so callers never get 0.
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        ipAddressInt = wifiInfo.getIpAddress();
        if (ipAddressInt == 0) {
            ipAddressInt = 1001;
        }
        return ipAddressInt;
    }

    public static String getControlType(Context ctx){
        AssetManager assetManager = ctx.getAssets();
        // This default is returned when the control-type asset cannot be opened or read.
        String result = "login,logout";
        InputStream is;
        try {
            is = assetManager.open("xinxinCtrlType.ini");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            result = new String(buffer, "UTF-8");
        } catch (IOException e) {

        }
        return result;
    }

    public static String getStringIPAdress(Context context) {
        long ipAddressInt = getIPAdress(context);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(ipAddressInt & 0xFF).append(".");
        stringBuffer.append((ipAddressInt >> 8) & 0xFF).append(".");
        stringBuffer.append((ipAddressInt >> 16) & 0xFF).append(".");
        stringBuffer.append((ipAddressInt >> 24) & 0xFF);
        return stringBuffer.toString();
    }

    public static long ip2int(String ip) {
        String[] items = ip.split("\\.");
        return Long.valueOf(items[0]) << 24 | Long.valueOf(items[1]) << 16 | Long.valueOf(items[2]) << 8 | Long.valueOf(items[3]);
    }

    /**
     * Compares the ID in an external-storage root file with the bundled asset. The asset wins
     * unless it is empty or equals the listed value, in which case the external content, possibly
     * empty, is returned. Nothing is cached, so both files are read on every call.
     */
    public static String getCid(Context ctx){
        String result = "";
        InputStream is;
        String outCid = "";
        String outCidFile = "";
        String inCid = "";

        // Unlike getAgentId, this path sits directly under the storage root and is used with no
        // target-SDK or permission check.
        outCidFile = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/xinxinGameCid.ini";
        File outCidTargetFile = new File(outCidFile);
        if (outCidTargetFile.exists()) {
            try {
                is = new FileInputStream(outCidTargetFile);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                outCid = new String(buffer, "UTF-8");
            } catch (IOException ex) {
                Log.i("CommonFunctionUtils", "getAgentId error.");
            }
        }
        AssetManager assetManager = ctx.getAssets();

        try {
            is = assetManager.open("xinxinGameCid.ini");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            inCid = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            Log.i("CommonFunctionUtils", "getAgentId error.");
        }

        // When the asset wins, it is written to the external file on every call, whether or not
        // the contents already match.
        if(TextUtils.isEmpty(inCid) || "10004".equals(inCid)){
            result = outCid;
        }else {
            result = inCid;
            FileOutputStream ops;
            try {
                ops = new FileOutputStream(outCidTargetFile);
                ops.write(inCid.getBytes());
                ops.flush();
                ops.close();
            } catch (FileNotFoundException ex2) {
                ex2.printStackTrace();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same scheme as getCid, using the corps file name and its own listed value that defers to the
     * external copy.
     */
    public static String getCorpsId(Context ctx){
        String result = "";
        InputStream is;
        String outCorpsId = "";
        String outCorpsIdFile = "";
        String inCorpsId = "";

        outCorpsIdFile = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/xinxinGameCorps.ini";
        File outCorpsIdTargetFile = new File(outCorpsIdFile);
        if (outCorpsIdTargetFile.exists()) {
            try {
                is = new FileInputStream(outCorpsIdTargetFile);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                outCorpsId = new String(buffer, "UTF-8");
            } catch (IOException ex) {
                Log.i("CommonFunctionUtils", "getAgentId error.");
            }
        }
        AssetManager assetManager = ctx.getAssets();

        try {
            is = assetManager.open("xinxinGameCorps.ini");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            inCorpsId = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            Log.i("CommonFunctionUtils", "getAgentId error.");
        }

        // An empty asset, or one equal to this value, returns the external copy. Otherwise the
        // asset value is returned and rewritten to external storage.
        if(TextUtils.isEmpty(inCorpsId) || "10002".equals(inCorpsId)){
            result = outCorpsId;
        }else {
            result = inCorpsId;
            FileOutputStream ops;
            try {
                ops = new FileOutputStream(outCorpsIdTargetFile);
                ops.write(inCorpsId.getBytes());
                ops.flush();
                ops.close();
            } catch (FileNotFoundException ex2) {
                ex2.printStackTrace();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取屏幕的分辨率
     */
    public static String getPhoneDisplay(Context ctx) {
        String dis = "";
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            // Height comes first. For example, a 1080-wide, 1920-high display gives "1920*1080".
            // Any failure returns "Unknown".
            dis = String.valueOf(screenHeight) + "*" + String.valueOf(screenWidth);
        } catch (Exception e) {
            e.printStackTrace();
            dis = "Unknown";
        }
        return dis;
    }

    /**
     * 获取AndroidManifest.xml中meta-data数据
     */
    public static String getMetaData(Context context, String name) {
        // Returns null for an empty name, a missing key, or a lookup failure. An application with
        // no meta-data bundle throws on access, and that is caught below as a read failure.
        String value = null;
        if (TextUtils.isEmpty(name)) {
            Log.i(TAG, "getMetaData name is empty");
        } else {
            try {
                final PackageManager packageManager = context.getPackageManager();
                final ApplicationInfo appInfo = packageManager.getApplicationInfo(
                        context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    String data = appInfo.metaData.getString(name);
                    if (data != null) {
                        // Surrounding whitespace is trimmed from the manifest value before it is
                        // returned.
                        value = data.trim();
                    } else {
                        Log.i(TAG, "Could not read  meta-data from AndroidManifest.xml.");
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "Could not read  meta-data from AndroidManifest.xml.", e);
            }
        }
        return value;
    }

    /**
     * Null-safe, and it dismisses only a dialog that is currently showing.
     */
    public static void cancelDialog(Dialog mDialog) {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    // 安装程序
    public static void install(File file,Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because context may be a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 7 a file:// address may not leave the app: the installer gets a content://
        // one from the manifest's FileProvider, with leave to read it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority is the package name plus ".fileprovider", so the manifest must declare a
        // FileProvider with exactly that authority for this call to succeed on Android 7 and
        // above.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Instance method, unlike the rest of the class, so callers need a CommonFunctionUtils object.
     * The dialog cannot be cancelled by back or outside touches, only by its single button.
     */
    public void netDialog(final Activity ctx, String err, String desc) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(err);
        builder.setMessage(desc);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static boolean isEmulator(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            // Without phone-state permission, or from Android 10 on, the id is withheld: no sign.
            return false;
        }
        // The result is true when the id is fifteen zeros, or before Android 10 when there is no
        // device id; from Android 10 on a missing id is only withheld.
        return imei == null ? Build.VERSION.SDK_INT < Build.VERSION_CODES.Q : imei.equals("000000000000000");
    }

    //删除某个文件夹下的所有文件夹和文件
    public static void deleteDir(String root) {
        // Deletes the directory tree at root, children first, because File.delete fails on a
        // non-empty directory. A path that does not exist or is not a directory is ignored.
        File file = new File(root);
        if (file.exists() && file.isDirectory()) {
            if (file.listFiles().length == 0) {
                file.delete();
            } else {
                int fileNum = file.listFiles().length;
                File[] delFile = file.listFiles();
                // Each subdirectory is emptied recursively, then delete() is still called on it.
                // That second delete is harmless once the recursive call has removed it.
                for (int i = 0; i < fileNum; i++) {
                    if (delFile[i].isDirectory()) {
                        deleteDir(delFile[i].getAbsolutePath());
                    }
                    delFile[i].delete();
                }
                file.delete();
            }
        }
    }

    //删除某个文件夹下的所有文件和文件夹，只保留目录
    public static void deleteSubFile(String root) {
        // Empties root but keeps the root directory itself: files are deleted directly and
        // subdirectories through deleteDir.
        File file = new File(root);
        if (file.exists() && file.isDirectory()) {
            File[] delFile = file.listFiles();
            for (File aDelFile : delFile) {
                if (aDelFile.isDirectory()) {
                    deleteDir(aDelFile.getAbsolutePath());
                } else {
                    aDelFile.delete();
                }
            }
        }
    }

    public static void exitApp(Context mContext) {

        // On newer systems it brings the home screen forward and then ends the process. On Android
        // 2.1 and earlier it asks ActivityManager to restart the package instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
            // System.exit follows startActivity immediately, so nothing after this call in the
            // caller runs.
            System.exit(0);
        } else {// android2.1
            ActivityManager am = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(mContext.getPackageName());
        }

    }

    /**
     * Any lookup failure, including an unknown package name, is logged and reported as not
     * installed.
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        boolean install = false;
        PackageManager pm = context.getPackageManager();
        try {
            packageInfo = pm.getPackageInfo(packagename, PackageManager.GET_GIDS);
            if (packageInfo != null) {
                install = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return install;
    }

    /**
     * A null context returns an empty string. If the package lookup fails or yields an empty name,
     * the result falls back to context.getPackageName().
     */
    public static String getApkPkg(Context context){
        String pkg = "";
        if(context != null){
            try{
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                pkg = info.packageName;
            }catch (Exception e){
                e.printStackTrace();
            }
            if(TextUtils.isEmpty(pkg)){
                pkg = context.getPackageName();
            }
        }
        return pkg;
    }
}
