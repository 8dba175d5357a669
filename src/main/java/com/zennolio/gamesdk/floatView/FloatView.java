package com.zennolio.gamesdk.floatView;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zennolio.gamesdk.utils.DataUtil;
import com.zennolio.gamesdk.utils.LogUtil;
import com.zennolio.gamesdk.utils.XxUtils;

/**
 * The float ball shown over the game after login: a tap opens the float menu beside it.
 */
public class FloatView {

    private static FloatView instance;
    private Activity mActivity;
    private WindowManager mWindowManager;
    private View mFloatLayout;
    private ImageButton mFloatBall;
    private ImageView mRedDot;
    private FloatMenu mFloatMenu;
    /**
     * The side the ball rests on, FloatMenu.LEFT or RIGHT; FloatViewOntouch sets it.
     */
    int leftOrRight = FloatMenu.LEFT;

    /**
     * 10025: the menu closed, so the ball dims after a while; 10024: dim the ball now.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10025:
                    mFloatMenu = null;
                    FloatViewOntouch.getInstance().isFloatHint(true, 10024);
                    break;
                case 10024:
                    if (mFloatBall != null) {
                        mFloatBall.setAlpha(0.5f);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public static FloatView getInstance() {
        if (instance == null) {
            instance = new FloatView();
        }
        return instance;
    }

    /**
     * Puts the ball on the left edge of activity's window, a third of the way down; a ball already
     * there is shown again.
     */
    public void createFloat(Activity activity) {
        if (mFloatLayout != null) {
            if (mActivity == activity) {
                showFloat();
                return;
            }
            destroyFloat();
        }
        mActivity = activity;
        mWindowManager = activity.getWindowManager();
        mFloatLayout = LayoutInflater.from(activity).inflate(XxUtils.addRInfo("layout", "xinxin_floatview"), null);
        mFloatBall = (ImageButton) mFloatLayout.findViewById(XxUtils.addRInfo("id", "xinxin_float_ball"));
        mRedDot = (ImageView) mFloatLayout.findViewById(XxUtils.addRInfo("id", "xinxin_float_red_dot"));
        mRedDot.setVisibility(DataUtil.getInstance().GIFT_RED_TIP_SWITCH() == 1 ? View.VISIBLE : View.GONE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = activity.getResources().getDisplayMetrics().heightPixels / 3;
        leftOrRight = FloatMenu.LEFT;

        FloatViewOntouch.getInstance().attach(mFloatLayout, mFloatBall, mWindowManager, params, mHandler);
        mFloatBall.setOnTouchListener(FloatViewOntouch.getInstance());
        mFloatBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }
        });
        mWindowManager.addView(mFloatLayout, params);
        FloatViewOntouch.getInstance().isFloatHint(true, 10024);
    }

    /**
     * Opens the menu beside the ball, on the side away from the edge; a tap while it is open
     * closes it.
     */
    private void openMenu() {
        if (mFloatMenu != null && mFloatMenu.isShowing()) {
            mFloatMenu.dismiss();
            return;
        }
        FloatViewOntouch.getInstance().isFloatHint(false, 10024);
        mFloatMenu = new FloatMenu(mActivity, mHandler, mFloatBall, leftOrRight);
        mFloatMenu.setOnlineChatTip();
        View menuView = mFloatMenu.getView();
        int[] location = new int[2];
        mFloatBall.getLocationOnScreen(location);
        // The menu gets the room between the ball and the screen's edge, so it touches the ball.
        int room = leftOrRight == FloatMenu.LEFT
                ? mActivity.getResources().getDisplayMetrics().widthPixels - location[0] - mFloatBall.getWidth()
                : location[0];
        menuView.measure(View.MeasureSpec.makeMeasureSpec(room, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        mFloatMenu.setWidth(menuView.getMeasuredWidth());
        int x = leftOrRight == FloatMenu.LEFT
                ? location[0] + mFloatBall.getWidth()
                : location[0] - menuView.getMeasuredWidth();
        mFloatMenu.showAtLocation(mFloatBall, Gravity.LEFT | Gravity.TOP, x, location[1]);
    }

    /**
     * fit true lets the popup lay out over the status bar, unclipped by the screen's decor.
     */
    public void fitPopupWindowOverStatusBar(PopupWindow popupWindow, boolean fit) {
        popupWindow.setClippingEnabled(!fit);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupWindow.setIsLaidOutInScreen(fit);
        }
    }

    public void hideRedDot() {
        if (mRedDot != null) {
            mRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * While the game is paused the ball and its menu are out of sight.
     */
    public void hideFloat() {
        if (mFloatMenu != null) {
            mFloatMenu.dismiss();
        }
        if (mFloatLayout != null) {
            mFloatLayout.setVisibility(View.GONE);
        }
    }

    public void showFloat() {
        if (mFloatLayout != null) {
            mFloatLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the ball off the window, for logout, the hide prompt and the activity's end.
     */
    public void destroyFloat() {
        if (mFloatMenu != null) {
            mFloatMenu.dismiss();
            mFloatMenu = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mFloatLayout != null) {
            try {
                mWindowManager.removeViewImmediate(mFloatLayout);
            } catch (Exception e) {
                LogUtil.e("remove float view: " + e.getMessage());
            }
        }
        mFloatLayout = null;
        mFloatBall = null;
        mRedDot = null;
        mActivity = null;
    }
}
