package com.zennolio.gamesdk.floatView;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * The float ball's touch listener: a drag moves the ball, and on release it rests on the nearer
 * side of the screen, which is the side the menu opens from. A touch without a drag is left to the
 * ball's click.
 */
public class FloatViewOntouch implements View.OnTouchListener {

    private static final long HINT_DELAY = 3000;
    private static FloatViewOntouch instance;
    private View mFloatLayout;
    private View mFloatBall;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private Handler mHandler;
    private float mDownRawX;
    private float mDownRawY;
    private int mDownX;
    private int mDownY;
    private boolean mDragging;

    public static FloatViewOntouch getInstance() {
        if (instance == null) {
            instance = new FloatViewOntouch();
        }
        return instance;
    }

    void attach(View floatLayout, View floatBall, WindowManager windowManager,
                WindowManager.LayoutParams params, Handler handler) {
        mFloatLayout = floatLayout;
        mFloatBall = floatBall;
        mWindowManager = windowManager;
        mParams = params;
        mHandler = handler;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isFloatHint(false, 10024);
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownX = mParams.x;
                mDownY = mParams.y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                if (mDragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    mDragging = true;
                    mParams.x = mDownX + (int) dx;
                    mParams.y = Math.max(0, mDownY + (int) dy);
                    mWindowManager.updateViewLayout(mFloatLayout, mParams);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    int screenWidth = v.getResources().getDisplayMetrics().widthPixels;
                    if (mParams.x + mFloatLayout.getWidth() / 2 < screenWidth / 2) {
                        mParams.x = 0;
                        FloatView.getInstance().leftOrRight = FloatMenu.LEFT;
                    } else {
                        mParams.x = screenWidth - mFloatLayout.getWidth();
                        FloatView.getInstance().leftOrRight = FloatMenu.RIGHT;
                    }
                    mWindowManager.updateViewLayout(mFloatLayout, mParams);
                    v.setPressed(false);
                }
                isFloatHint(true, 10024);
                // A drag is not a tap: it takes the event so that the ball's click does not fire.
                return mDragging;
            default:
                break;
        }
        return false;
    }

    /**
     * hint true dims the ball after a short delay through message what; false shows it fully now.
     */
    public void isFloatHint(boolean hint, int what) {
        if (mHandler == null) {
            return;
        }
        mHandler.removeMessages(what);
        if (hint) {
            mHandler.sendEmptyMessageDelayed(what, HINT_DELAY);
        } else if (mFloatBall != null) {
            mFloatBall.setAlpha(1f);
        }
    }
}
