/*
 * Bridges the game SDK's lifecycle, account and payment events to the AppLog analytics library and
 * to two backend reporting endpoints. initDataReport stores the channel read by HumeSDK.
 * onCreateReport configures and initialises AppLog, then, 1.5 seconds later on the main thread,
 * seeds the OAID preference and starts AppLog. Register, login, role, level, custom and pay events
 * each first POST to TT_REPORT_RULE. Only when the reply has ret 1 and a nonzero report flag does
 * the callback fire the matching GameReportHelper event and, for most types, call
 * postXinxinToutiao to send a signed record to TT_REPORT_SUCCESS. mContext and TOUTIAO_ID, both
 * set in onCreateReport, are the state the resume and pause hooks depend on.
 */
package com.zennolio.logreport;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXSDKContext;
import com.zennolio.game.sdk.XXUserExtraData;
import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.base.CommonFunctionUtils;
import com.zennolio.gamesdk.net.http.Callback;
import com.zennolio.gamesdk.net.http.XxHttpUtils;
import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.melrozo.mobile.cachewebviewlib.utils.MD5Utils;
import com.zennolio.gamesdk.statistics.util.ToastUtils;
import com.zennolio.gamesdk.utils.SPUtils;
import com.zennolio.logreport.impl.AbstractReporter;

import org.json.JSONObject;

public class LogReportSDK extends AbstractReporter {

    /**
     * Set only by onCreateReport. Until then it is null, so onResumeReport and onPauseReport do
     * nothing and onSimulatePayReport passes null to the toast.
     */
    private Context mContext;
    /**
     * AppLog app id as text. It stays empty until onCreateReport reads it, which also keeps the
     * resume and pause guards closed.
     */
    private String TOUTIAO_ID = "";

    @Override
    public void initDataReport(final Application context) {
        String channel = HumeSDK.getChannel(context);
        Log.i("xinxin", "HumeSDK.getChannel:" + channel);
        // The channel is stored only when HumeSDK returns one, so an absent channel does not
        // overwrite a value saved earlier under MEDIA_SITE_ID.
        if (! TextUtils.isEmpty(channel)) {
            SPUtils.put(context, SPUtils.MEDIA_SITE_ID, channel);
        }
    }

    @Override
    public void onCreateReport(final Context context, Bundle bundle) {
        mContext = context;
        String sitId = CommonFunctionUtils.getSiteId(context);
        Log.i("xinxin", "sitId:" + sitId);
        // The meta-data entry is read as an int and turned into text by concatenation, e.g. a
        // value of 123456 becomes "123456" and is passed to InitConfig as the app id.
        TOUTIAO_ID = XXHttpUtils.getIntFromMateData(mContext, "TOUTIAO_ID") + "";
        InitConfig config = new InitConfig(TOUTIAO_ID, sitId);
        config.setUriConfig(0);
        config.setLogEnable(true);
        config.setLogger(new ILogger() {
            @Override
            public void log(String s, Throwable throwable) {
                Log.i("TeaLog", s + (throwable == null ? "" : ", " + throwable.getMessage()));
            }
        });
        config.setEnablePlay(true);
        // Auto start is off because AppLog.start is called explicitly in the delayed runnable
        // below, after the OAID has been written.
        config.setAutoStart(false);
        config.setImeiEnable(false);
        AppLog.setEncryptAndCompress(true);
        config.setAutoTrackEnabled(true);
        BDConvert.getInstance().init(context, AppLog.getInstance());
        AppLog.init(context, config);
        // setOaid reads XxBaseInfo.gOAId when this runnable runs, 1500 ms after create, not at
        // create time; AppLog starts only after that write.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override public void run() {
                setOaid(context);
                AppLog.start();
            }
        },1500);
        // This resume call is made right away, before the delayed AppLog.start.
        AppLog.onResume(context);
        Log.i("xinxin", "LogReportSDK :jrttAppId=" + TOUTIAO_ID);
    }

    /**
     * Writes {"id": gOAId} under the "oaid" key of the "device_register_oaid_refine" preferences,
     * but never replaces an id already there. For example, a stored {"id":""} gets its id filled,
     * while {"id":"abc"} is left as is. Nothing happens when gOAId is empty, and a stored value
     * that fails to parse as JSON is left unchanged because the exception is swallowed.
     */
    private void setOaid(Context context) {
        if (!TextUtils.isEmpty(XxBaseInfo.gOAId)) {
            SharedPreferences sp = context.getSharedPreferences("device_register_oaid_refine", Context.MODE_PRIVATE);
            if (sp != null){
                String json = sp.getString("oaid","");
                try {
                    if (TextUtils.isEmpty(json)){
                        sp.edit().putString("oaid",new JSONObject().put("id",XxBaseInfo.gOAId).toString()).apply();
                    }else{
                        JSONObject jsonObject = new JSONObject(json);
                        if (TextUtils.isEmpty(jsonObject.optString("id",""))){
                            // Putting into the parsed object keeps any other keys the stored JSON
                            // already had.
                            sp.edit().putString("oaid", jsonObject.put("id",XxBaseInfo.gOAId).toString()).apply();
                        }
                    }
                }catch (Exception e){}
            }
        }
    }


    @Override
    public void onResumeReport() {
        // Forwards only after onCreateReport has run and produced a non-empty app id.
        if (mContext != null && ! TextUtils.isEmpty(TOUTIAO_ID)) {
            Log.i("xinxin", "onResumeReport call!");
            AppLog.onResume(mContext);
        }
    }

    @Override
    public void onPauseReport() {
        if (mContext != null && ! TextUtils.isEmpty(TOUTIAO_ID)) {
            Log.i("xinxin", "onPauseReport call!");
            AppLog.onPause(mContext);
        }
    }

    @Override
    public void onRegisterSuccReport(LoginReturn loginReturn) {
        // A null result is ignored. The uid is sent as ext and the user name as user_name, under
        // type "1".
        if (loginReturn != null) {
            toutiaoReg("1", loginReturn.getUid(), loginReturn.getUname());
            Log.i("xinxin", "LogReportSDK onRegisterReport");
        }

    }

    /**
     * Asks TT_REPORT_RULE whether an event of this type should be reported. Types: "1" register,
     * "2" login, "3" role creation, "4" level-up, "6" custom. The reply decides which
     * GameReportHelper event fires. The request is asynchronous, so callers return before any
     * event is reported.
     */
    private void toutiaoReg(final String type, final String ext, final String userName) {
        XxHttpUtils.getInstance().post()
                .url(BaseService.getInstance().TT_REPORT_RULE())
                .addParams("game_id", XxBaseInfo.gAppId)
                .addParams("agent_id", CommonFunctionUtils.getAgentId(XXSDKContext.getContext()))
                .addParams("site_id", CommonFunctionUtils.getSiteId(XXSDKContext.getContext()))
                .addParams("type", type)
                .addParams("ext", ext)
                .addParams("user_name", userName)
                .build()
                .execute(new Callback<ReportContrlBean>(ReportContrlBean.class) {
                    @Override protected void onError(int code, String msg) {
                        Log.i("xinxin", "postXinxin msg:" + msg);
                    }

                    @Override protected void onNext(ReportContrlBean data) {
                        Log.i("xinxin", "postXinxin data:" + data.toString());
                        Log.i("xinxin", "postXinxin data.getData():" + data.getData().toString());
                        Log.i("xinxin", "postXinxin data.getData().getReport():" + data.getData().getReport());
                        // Both conditions are required; otherwise nothing is reported for this
                        // event.
                        if (data.getRet() == 1 && data.getData().getReport() != 0) {
                            switch (type) {
                                case "1":
                                    Log.i("xinxin", "上报注册====" + data.toString());
                                    GameReportHelper.onEventRegister("XinxinRegister", true);
                                    //默认去上报投放平台
                                    postXinxinToutiao("1", userName);
                                    break;
                                case "2":

                                    // A login also reports a registration, and posts type "1",
                                    // when the server sets is_report_reg to 1. The login event
                                    // itself is reported in either case.
                                    if (data.getData().getIs_report_reg() == 1) {
                                        Log.i("xinxin", "上报注册2====" + data.toString());
                                        GameReportHelper.onEventRegister("XinxinRegister", true);
                                        //默认去上报投放平台
                                        postXinxinToutiao("1", userName);
                                    }

                                    Log.i("xinxin", "上报登录====" + data.toString());
                                    GameReportHelper.onEventLogin("xinxinLogin", true);


                                    break;
                                case "3":
                                    Log.i("xinxin", "上报创角====" + data.toString());
                                    GameReportHelper.onEventCreateGameRole("");
                                    break;
                                case "4":
                                    Log.i("xinxin", "上报升级====" + data.toString());
                                    try {
                                        // ext must be JSON holding role_level, as built in
                                        // onSubmitExtendDataReport case 4. If parsing fails, only
                                        // the level event is skipped; postXinxinToutiao still
                                        // runs.
                                        GameReportHelper.onEventUpdateLevel(new JSONObject(ext).getInt("role_level"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    //默认去上报投放平台
                                    postXinxinToutiao("4", ext);
                                    break;
                                case "6":
                                    Log.i("xinxin", "上报自定义事件====" + data.toString());

                                    //领取任务

                                    GameReportHelper.onEventQuest("", "", "", 0, true, "");
                                    //默认去上报投放平台
                                    postXinxinToutiao("6", ext);
                                    break;
                            }
                        }
                    }
                });
    }

    @Override
    public void onLoginReport(LoginReturn loginReturn) {
        if (loginReturn != null) {
            Log.i("xinxin", "LogReportSDK install_id:" + AppLog.getIid());
            Log.i("xinxin", "loginReturn.getIsNew()=" + loginReturn.getIsNew() + " name:" + loginReturn.getUname());
            // Login goes through the same rule check as registration, under type "2".
            toutiaoReg("2", loginReturn.getUid(), loginReturn.getUname());
            Log.i("xinxin", "LogReportSDK postXinxin");
        }
    }

    @Override
    public void onOrderReport(XXPayParams mPayParams) {


    }

    @Override
    public void onRegisterErrorReport(int code, String msg) {
        Log.i("xinxin", "LogReportSDK onRegisterErrorReport");
    }

    @Override
    public void onPayReport(final XXPayParams mPayParams, final boolean isSuc) {
        Log.i("xinxin", "pay----------onPayReport");
        // Falls back to the literal "payChannel" when the pay params carry no channel.
        final String channel = mPayParams.getPayChannel() == null ? "payChannel" : mPayParams.getPayChannel();

        //先请求后台,再去上报
        XxHttpUtils.getInstance().post()
                .url(BaseService.getInstance().TT_REPORT_RULE())
                .addParams("game_id", XxBaseInfo.gAppId)
                .addParams("agent_id", CommonFunctionUtils.getAgentId(XXSDKContext.getContext()))
                .addParams("site_id", CommonFunctionUtils.getSiteId(XXSDKContext.getContext()))
                .addParams("type", "5")
                .addParams("user_name", XxBaseInfo.gSessionObj == null ? "" : XxBaseInfo.gSessionObj.getUname())
                .addParams("ext", "{\"money\":" + mPayParams.getPrice() + ",\"order_id\":\"" + mPayParams.getOrderID() + "\"}")
                .build()
                .execute(new Callback<ReportContrlBean>(ReportContrlBean.class) {

                    @Override
                    protected void onError(int code, String msg) {
                        Log.i("xinxin", "postXinxin msg:" + msg);

                    }

                    @Override
                    protected void onNext(ReportContrlBean data) {
                        Log.i("xinxin", "postXinxin data:" + data.toString());
                        // Purchases are reported only when the rule reply allows it, just as for
                        // toutiaoReg.
                        if (data.getRet() == 1 && data.getData().getReport() != 0) {
                            try {
                                Log.i("xinxin", "pay----------price:" + Integer.valueOf((int) mPayParams
                                        .getPrice()));
                                // The amount reported is the money value the server returns in
                                // ext, not the local price. Any exception in this block skips both
                                // the purchase event and the backend post.
                                GameReportHelper.onEventPurchase(mPayParams.getProductName(), mPayParams.getProductName(),
                                        mPayParams.getProductId(), mPayParams.getBuyNum(),
                                        channel, "¥", isSuc, Integer.valueOf(data.getData().getExt().getMoney()));
                                postXinxinToutiao("5", "{\"money\":" + mPayParams.getPrice() + ",\"order_id\":\"" + mPayParams.getOrderID() + "\"}");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }
                });

    }

    /**
     * Skips the rule check and reports a fixed purchase of one unit with amount 1. The device id
     * is sent as order_id, e.g. ext becomes {"money":1,"order_id":"<deviceId>"}.
     */
    @Override
    public void onSimulatePayReport(String deviceId, boolean isSuc) {
        Log.i("xinxin", "onSimulatePayReport");
        //模拟上报
        ToastUtils.toastShow(mContext,"模拟上报成功");
        GameReportHelper.onEventPurchase("钻石", "钻石", "111111", 1,
                "payChannel", "RMB", isSuc, 1);
        postXinxinToutiao("5", "{\"money\":" + 1 + ",\"order_id\":\"" + deviceId + "\"}");
    }

    /**
     * Posts an event to TT_REPORT_SUCCESS with a sign made by MD5-hashing the key followed by the
     * Unix time in seconds. The same time string is sent as "time" so the sign can be rebuilt from
     * it. The reply is only logged.
     */
    private void postXinxinToutiao(String event_type, String ext) {
        String COMMON_MD5_KEY = "YOUR_MD5_KEY";
        // Milliseconds are divided down to whole seconds, e.g. 1,000,999 ms gives "1000".
        String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
        String md5 = COMMON_MD5_KEY + currentTime;
        md5 = MD5Utils.getMD5(md5, false);
        XxHttpUtils.getInstance().post()
                .url(BaseService.getInstance().TT_REPORT_SUCCESS())
                .addParams("user_name", XxBaseInfo.gSessionObj == null ? "" : XxBaseInfo.gSessionObj.getUname())
                .addParams("ext", ext)
                .addParams("time", currentTime)
                .addParams("type", event_type)
                .addParams("sign", md5)
                .build()
                .execute(new Callback<BaseData>(BaseData.class) {

                    @Override
                    protected void onError(int code, String msg) {
                        Log.i("xinxin", "postXinxin msg:" + msg);

                    }

                    @Override
                    protected void onNext(BaseData data) {
                        Log.i("xinxin", "postXinxin data:" + data.toString());

                    }
                });


    }

    @Override
    
    public void onSubmitExtendDataReport(XXUserExtraData userExtraData) {
        // Only data types 2, 4 and 6 are mapped, to report types "3", "4" and "6"; every other
        // type is ignored.
        switch (userExtraData.getDataType()) {
            case 2:
                toutiaoReg("3", "", "");
                break;
            case 4:
                toutiaoReg("4", "{\"role_level\":" + userExtraData.getRoleLevel() + "}", "");
                break;
            case 6:
                // A custom event without an event type is logged and dropped before any request is
                // made.
                if (TextUtils.isEmpty(userExtraData.getEventType())) {
                    Log.e("xinxin", "onSubmitExtendDataReport getEventType null!");
                    return;
                }
                // JSONObject.quote escapes the event type, so quotes or backslashes in it still
                // leave ext as valid JSON.
                toutiaoReg("6", "{\"event_type\":" + JSONObject.quote(userExtraData.getEventType()) + "}", "");
                break;
            default:
                break;
        }
    }



}
