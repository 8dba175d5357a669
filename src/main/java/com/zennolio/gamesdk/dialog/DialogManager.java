/*
 * Builds the SDK's prompts on the activity that XXSDKContext reports as current. The account,
 * customer-service, hide and anti-indulgence prompts are plain AlertDialogs. The gift and coupon
 * lists first come from a signed POST: a ret of 1 becomes a text dialog, and any other answer or a
 * failed request is only toasted. showCommonDialog instead adds an XxCommomDialog fragment and
 * runs the transaction at once, so that the dialog exists before its outside-touch flag is set.
 */
package com.zennolio.gamesdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXSDKContext;
import com.zennolio.gamesdk.callback.ClickCallback;
import com.zennolio.gamesdk.dialog.callback.LogOutListern;
import com.zennolio.gamesdk.floatView.FloatView;
import com.zennolio.gamesdk.net.http.Callback;
import com.zennolio.gamesdk.net.model.CouponListBean;
import com.zennolio.gamesdk.net.model.GiftListBean;
import com.zennolio.gamesdk.net.model.HeartArrivedBean;
import com.zennolio.gamesdk.net.model.LoginConfigBean;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.statistics.util.ToastUtils;
import com.zennolio.gamesdk.utils.DataUtil;
import com.zennolio.gamesdk.utils.ServicesUtil;

/**
 * The SDK's prompts, shown over the activity in front.
 */
public class DialogManager {

    /**
     * Created on the first getDefault call and kept from then on; it is the class's only field, so
     * every caller shares one stateless object.
     */
    private static DialogManager instance;

    public static DialogManager getDefault() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * The signed-in account's name; switching account logs out, then listern is told.
     */
    public void showAccountDialog(final LogOutListern listern) {
        // The activity is captured when the dialog is built, so the logout below runs against this
        // activity even if another one comes to the front meanwhile.
        final Activity activity = XXSDKContext.getCurrentActivity();
        LoginReturn session = XxBaseInfo.gSessionObj;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("我的账号");
        // With no session the name is left empty rather than failing on null.
        builder.setMessage("当前账号：" + (session == null ? "" : session.getUname()));
        builder.setPositiveButton("切换账号", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ServicesUtil.logout(activity, listern);
            }
        });
        // A null listener makes the button just close the dialog.
        builder.setNegativeButton("关闭", null);
        builder.show();
    }

    /**
     * The contact text of the login config.
     */
    public void showContactCustomerServices(Activity activity) {
        LoginConfigBean.DataBean config = DataUtil.getInstance().getLoginConfig();
        // A missing login config shows an empty message instead of failing.
        showText(activity, "联系客服", config == null ? "" : config.getContact());
    }

    /**
     * The gifts the server lists for this account, each with its code.
     */
    public void showGiftBagDialog() {
        // Captured before the request so the answer shows on the activity that asked, not on
        // whichever one is in front when the reply arrives.
        final Activity activity = XXSDKContext.getCurrentActivity();
        ServicesUtil.postSigned(BaseService.getInstance().GIFT_LIST())
                .execute(new Callback<GiftListBean>(GiftListBean.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        ToastUtils.toastShow(activity, msg);
                    }

                    @Override
                    protected void onNext(GiftListBean data) {
                        // Any ret other than 1 is a refusal: the server's msg is toasted and no
                        // dialog opens.
                        if (data.getRet() != 1) {
                            ToastUtils.toastShow(activity, data.getMsg());
                            return;
                        }
                        StringBuilder text = new StringBuilder();
                        if (data.getData() != null) {
                            // Each gift adds one line "name：code"; for two gifts A/x and B/y the
                            // text is "A：x\nB：y\n", and trim below drops the last newline.
                            for (GiftListBean.Gift gift : data.getData()) {
                                text.append(gift.getName()).append("：").append(gift.getCode()).append('\n');
                            }
                        }
                        // Null data or an empty list leaves the builder empty, which shows the
                        // placeholder text instead of a blank dialog.
                        showText(activity, "礼包", text.length() == 0 ? "暂无礼包" : text.toString().trim());
                    }
                });
    }

    /**
     * The coupons the server lists for this account. params is the pay they are for; the float
     * menu has none and passes null.
     */
    public void showCouponDialog(XXPayParams params) {
        final Activity activity = XXSDKContext.getCurrentActivity();
        ServicesUtil.postSigned(BaseService.getInstance().COUPON_LIST())
                .execute(new Callback<CouponListBean>(CouponListBean.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        ToastUtils.toastShow(activity, msg);
                    }

                    @Override
                    protected void onNext(CouponListBean data) {
                        if (data.getRet() != 1) {
                            ToastUtils.toastShow(activity, data.getMsg());
                            return;
                        }
                        StringBuilder text = new StringBuilder();
                        if (data.getData() != null) {
                            for (CouponListBean.Coupon coupon : data.getData()) {
                                // Each coupon adds one line of name and amount; a coupon named C
                                // worth 10 gives "C：10元".
                                text.append(coupon.getName()).append("：").append(coupon.getMoney()).append("元\n");
                            }
                        }
                        showText(activity, "代金券", text.length() == 0 ? "暂无代金券" : text.toString().trim());
                    }
                });
    }

    /**
     * Asks first; confirming takes the float ball away until the next login.
     */
    public void showTurnHideDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(XXSDKContext.getCurrentActivity());
        builder.setTitle("温馨提示");
        builder.setMessage("隐藏悬浮球后，重新登录即可再次显示，确定隐藏吗？");
        builder.setPositiveButton("隐藏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // destroyFloat dismisses the menu, drops pending dim messages and removes the ball
                // from the window.
                FloatView.getInstance().destroyFloat();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * The common single-button text dialog behind the contact, gift and coupon prompts; the null
     * listener lets the button just close it.
     */
    private void showText(Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("确定", null);
        builder.show();
    }

    /**
     * The anti-indulgence prompt with the heartbeat's text.
     */
    public void showPreventIndulgenceTipsDialog(final HeartArrivedBean bean) {
        final Activity activity = XXSDKContext.getCurrentActivity();
        // Building the dialog is posted to the UI thread, so this may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so back cannot close it; only the button can.
                new AlertDialog.Builder(activity)
                        .setTitle("防沉迷提示")
                        .setMessage(bean.getInfo().getSm_tip())
                        .setCancelable(false)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }

    /**
     * Shows an XxCommomDialog over context (an Activity): oneButton keeps only the right button,
     * cancelable lets back close it, cancelOnTouchOutside lets an outside tap close it too.
     * Either button closes it, then tells callback.
     */
    public void showCommonDialog(Context context, String title, String message, boolean oneButton,
                                 boolean cancelable, boolean cancelOnTouchOutside, final ClickCallback callback) {
        // Each button closes the fragment before calling the callback; dismissAllowingStateLoss
        // lets the close go through even after the activity has saved its state.
        final XxCommomDialog dialog = new XxCommomDialog();
        dialog.setConfig(title, message, oneButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
                callback.onLeftClick();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
                callback.onRightClick();
            }
        });
        dialog.setCancelable(cancelable);
        // context must be an Activity; anything else fails this cast with a ClassCastException.
        FragmentManager manager = ((Activity) context).getFragmentManager();
        // commitAllowingStateLoss does not throw if the activity has already saved its state,
        // unlike commit.
        manager.beginTransaction().add(dialog, "commonDialog").commitAllowingStateLoss();
        // Runs the add now, so the fragment's Dialog has been created by the next line; without it
        // getDialog() would still be null there.
        manager.executePendingTransactions();
        dialog.getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
    }
}
