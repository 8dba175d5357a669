/*
 * Reads device and app figures as text, each on demand, through the Application that the Inspector
 * holds, along with static build fields that need no context. Methods that go through app() need
 * that Application to be set before they are called.
 */
package com.zennolio.reportbus;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.zennolio.gamesdk.base.CommonFunctionUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.UUID;

/**
 * Device figures for the game params, read through the Application that ReportBus.init was given.
 * Sizes are in bytes, the CPU frequency in kHz; "" when a figure can't be read.
 */
public class DeviceParam {

    /**
     * Every context read goes through here, so all figures come from the Inspector's one
     * Application.
     */
    private static Context app() {
        return Inspector.getInspector().getApplication();
    }

    public static String getAppVersionName() {
        return CommonFunctionUtils.getVersion(app());
    }

    public static String getAppVersionCode() {
        return String.valueOf(CommonFunctionUtils.getVersionCode(app()));
    }

    public static String getOs() {
        return "android";
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The connected network's type name (WIFI, MOBILE...), or NONE when there is none.
     */
    public static String getNetWordType() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager counts as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    /**
     * A random id made on first use and kept in the library's SharedPreferences.
     */
    public static String getUUID() {
        SharedPreferences sp = app().getSharedPreferences("report_bus", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", "");
        // An empty stored id counts as none, so a new one is made and committed; clearing the
        // app's data loses it, and the next call makes another.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    public static String getMemoy() {
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // totalMem is the device's total RAM, not the free amount.
        return String.valueOf(info.totalMem);
    }

    public static String getCpuHardWare() {
        return Build.HARDWARE;
    }

    public static int getCpuCount() {
        // Counts the processors available to the VM right now, which can be fewer than the cores
        // present.
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getCpuMaxFrequency() {
        try {
            // Reads only cpu0's highest frequency from sysfs, so other cores are not measured.
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String line = reader.readLine();
            reader.close();
            // An empty file gives "" rather than null.
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDiskSize() {
        // Measures the internal data partition, not external storage.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return String.valueOf(stat.getTotalBytes());
    }

    public static String getRemainDiskSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Counts the bytes free to apps, which can be fewer than the partition's free blocks.
        return String.valueOf(stat.getAvailableBytes());
    }

    public static String getResolution() {
        return CommonFunctionUtils.getPhoneDisplay(app());
    }
}
