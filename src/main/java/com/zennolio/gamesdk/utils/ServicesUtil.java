package com.zennolio.gamesdk.utils;

import android.app.Activity;

import com.zennolio.game.sdk.XXSDK;
import com.zennolio.gamesdk.callback.UnLoginServiceCallback;
import com.zennolio.gamesdk.dialog.callback.LogOutListern;
import com.zennolio.gamesdk.floatView.FloatView;
import com.zennolio.gamesdk.net.http.Callback;
import com.zennolio.gamesdk.net.http.XxHttpUtils;
import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.statistics.util.ToastUtils;
import com.zennolio.logreport.LogReportUtils;

/**
 * The account's calls to the server that the float menu makes.
 */
public class ServicesUtil {

    /**
     * Posts logout for the signed-in user. On success the session ends, the reporters hear it and
     * the float ball goes, then callback.onNext(); a failure or an error answer goes to onError.
     */
    public static void unLogin(Activity activity, final UnLoginServiceCallback callback) {
        postSigned(BaseService.getInstance().LOGOUT())
                .execute(new Callback<BaseData>(BaseData.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        callback.onError(code, msg);
                    }

                    @Override
                    protected void onNext(BaseData data) {
                        if (data.getRet() != 1) {
                            callback.onError(data.getRet(), data.getMsg());
                            return;
                        }
                        XxBaseInfo.gSessionObj = null;
                        LogReportUtils.getDefault().onLogoutResult();
                        FloatView.getInstance().destroyFloat();
                        callback.onNext();
                    }
                });
    }

    /**
     * The SDK's logout: unLogin, then the game hears 8 and listern, when there is one, is told. A
     * failure is shown as a toast.
     */
    public static void logout(final Activity activity, final LogOutListern listern) {
        unLogin(activity, new UnLoginServiceCallback() {
            @Override
            public void onNext() {
                XXSDK.getInstance().onResult(8, "logout success");
                if (listern != null) {
                    listern.logOut();
                }
            }

            @Override
            public void onError(int retCode, String error) {
                ToastUtils.toastShow(activity, error);
            }
        });
    }

    /**
     * A POST to url carrying the app id and the signed-in user's uid and token.
     */
    public static XxHttpUtils.RequestCall postSigned(String url) {
        LoginReturn session = XxBaseInfo.gSessionObj;
        return XxHttpUtils.getInstance().post()
                .url(url)
                .addParams("appid", XxBaseInfo.gAppId)
                .addParams("uid", session == null ? "" : session.getUid())
                .addParams("token", session == null ? "" : session.getToken())
                .build();
    }
}
