/*
 * Builds the common parameter map that ReportBus attaches to reports: app and channel ids, SDK
 * version, signing-certificate hashes, site and agent ids, and device hardware and network
 * details. The map is built on the first getGameParams call and the same instance is returned
 * afterwards. Values that change at runtime, such as network type or free disk space, therefore
 * reflect the moment of that first call.
 */
package com.zennolio.logreport;

import android.content.Context;

import com.zennolio.gamesdk.base.CommonFunctionUtils;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.utils.GetSingInfoUtils;
import com.zennolio.gamesdk.utils.SPUtils;
import com.zennolio.reportbus.DeviceParam;
import com.zennolio.reportbus.IGameParam;
import com.zennolio.reportbus.Inspector;

import java.util.HashMap;

/**
 * 设备公共参数
 */

public class GameParam implements IGameParam {

    private HashMap<String, String> gameParams;

    @Override
    public HashMap<String, String> getGameParams() {
        // After the first call the cached map is returned without re-reading any source.
        if (gameParams != null) {
            return gameParams;
        }
        Context context = Inspector.getInspector().getApplication();
        /*应用版本名*/
        String version = DeviceParam.getAppVersionName();

        gameParams = new HashMap<>();
        gameParams.put("appid", XxBaseInfo.gAppId);
        gameParams.put("app_key", XxBaseInfo.gAppKey);
        gameParams.put("version", version);
        // versionCode and game_version_code carry the same value under two key names, likewise
        // sdkversionCode and sdk_version_code.
        gameParams.put("versionCode", DeviceParam.getAppVersionCode());//游戏自身版本号
        gameParams.put("game_version_code", DeviceParam.getAppVersionCode());//游戏自身版本号
        // These SDK version strings are literals, so "3.7.1" and both "371" entries must be
        // changed together.
        gameParams.put("sdkversion", "3.7.1");//sdk版本
        gameParams.put("sdkversionCode", "371");//sdk代码版本
        gameParams.put("sdk_version_code", "371");//sdk代码版本
        gameParams.put("mtype", XxBaseInfo.gChannelId);//渠道id
        gameParams.put("agent_id", CommonFunctionUtils.getAgentId(Inspector.getInspector().getApplication()));//代理ID
        gameParams.put("placeid", CommonFunctionUtils.getSiteId(Inspector.getInspector().getApplication()));//渠道号，placeid
        gameParams.put("signatureMD5", GetSingInfoUtils.signatureMD5(Inspector.getInspector().getApplication()));
        gameParams.put("signatureSHA1", GetSingInfoUtils.signatureSHA1(Inspector.getInspector().getApplication()));
        gameParams.put("signatureSHA256", GetSingInfoUtils.signatureSHA256(Inspector.getInspector().getApplication()));
        // An empty string is stored when no media site id has been saved in preferences.
        gameParams.put("media_site_id", (String) SPUtils.get(context, SPUtils.MEDIA_SITE_ID, ""));
        gameParams.put("assets_placeid", CommonFunctionUtils.getAssetsSiteId(context));
        gameParams.put("assets_agent_id", CommonFunctionUtils.getAssetsAgentId(context));

        /*设备信息*/
        gameParams.put("os", DeviceParam.getOs());//操作系统
        gameParams.put("devicebrand", DeviceParam.getDeviceBrand());//设备品牌
        gameParams.put("model", DeviceParam.getDeviceModel());//设备机型
        gameParams.put("systemversion", DeviceParam.getSystemVersion());//操作系统版本号
        gameParams.put("mnos", DeviceParam.getNetWordType());//网络类型
        gameParams.put("uuid", DeviceParam.getUUID());//设备唯一标识
        gameParams.put("memory", DeviceParam.getMemoy());//内存大小
        gameParams.put("cpu_name", DeviceParam.getCpuHardWare());//CPU名字
        // The map holds only strings, so the CPU count is converted with String.valueOf.
        gameParams.put("cpu_count", String.valueOf(DeviceParam.getCpuCount()));//CPU核数
        gameParams.put("cpu_max_frequency", DeviceParam.getCpuMaxFrequency());//CPU频率
        gameParams.put("disk_size", DeviceParam.getDiskSize());//闪存大小
        gameParams.put("remain_disk_size", DeviceParam.getRemainDiskSize());//剩余闪存大小
        gameParams.put("resolution", DeviceParam.getResolution());//分辨率
        return gameParams;
    }
}
