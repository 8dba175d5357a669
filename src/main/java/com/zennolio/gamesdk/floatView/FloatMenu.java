/*
 * Builds and runs the popup menu that opens beside the floating ball. The constructor inflates a
 * left- or right-facing layout, looking up each resource by name, and shows or hides each entry
 * from switches and config held in DataUtil. The menu is the click and touch listener for its own
 * buttons. onClick finds which button was pressed by comparing references, opens a dialog, web
 * page or app, and then always dismisses the menu. Every dismissal posts a message on the handler
 * passed in by the caller.
 */
package com.zennolio.gamesdk.floatView;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zennolio.game.sdk.XXSDK;
import com.zennolio.game.sdk.XXSDKContext;
import com.zennolio.game.sdk.connect.XxConnectSDK;
import com.zennolio.game.sdk.plugin.XinxinUser;
import com.zennolio.gamesdk.activity.XxCommonWebActivity;
import com.zennolio.gamesdk.activity.XxDialogWebActivity;
import com.zennolio.gamesdk.base.CommonFunctionUtils;
import com.zennolio.gamesdk.callback.UnLoginServiceCallback;
import com.zennolio.gamesdk.dialog.DialogManager;
import com.zennolio.gamesdk.dialog.XxCommomDialog;
import com.zennolio.gamesdk.dialog.callback.LogOutListern;
import com.zennolio.gamesdk.net.model.ConfigBean;
import com.zennolio.gamesdk.net.model.LoginConfigBean;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.statistics.util.ToastUtils;
import com.zennolio.gamesdk.utils.DataUtil;
import com.zennolio.gamesdk.utils.OnlineChatUtils;
import com.zennolio.gamesdk.utils.SPUtils;
import com.zennolio.gamesdk.utils.ServicesUtil;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.skin.redpacket.bean.UserData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class FloatMenu extends PopupWindow implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * Chooses which layout initMenu inflates; the constructor overwrites it before initMenu runs,
	 * and any value other than LEFT gives the right-hand layout.
	 */
	public int leftOrRight = LEFT;
	public static int LEFT = 0;
	public static int RIGHT = 1;
	private Context mContext;
	private Handler mHandler;
	private View mMeunView;
	private RadioGroup mRGroup;
	private RadioButton mRblogout;
	private RadioButton mrbTurnHide;
	private RadioButton mrbQuanzi;
	private RadioButton mRbredpacket;
	private RadioButton mRbtnHomepage;//个人中心
	private RadioButton mRbtnService;//客服
	private RadioButton mRbtnGif;//礼包
	private RadioButton mRbtnBox;//盒子
	private RadioButton mRbtnWeb;//官网
	private RadioButton mRbcoupon;//代金券
	private ImageButton mFloatView;
	private ImageView ivRedDot;
	private ImageView ivRedDotKF;

	/**
	 * Read once in initMenu and may be null; when it is, the website entry stays hidden and
	 * onClick passes an empty URL.
	 */
	private LoginConfigBean.DataBean loginConfigBean;

	/**
	 * Builds the whole menu at once, so the handler must be non-null: the dismiss listener sends
	 * messages through it.
	 */
	public FloatMenu(Context context, Handler handler, ImageButton floatView, int leftOrRight) {
		mContext = context;
		mHandler = handler;
		mFloatView = floatView;
		this.leftOrRight = leftOrRight;
		initMenu();
	}

	/**
	 * Resource ids are found at run time by name through XxUtils.addRInfo, so the inflated layout
	 * must hold each id used here; otherwise findViewById returns null and the setOnClickListener
	 * calls outside the try block throw NullPointerException.
	 */
	private void initMenu() {
		// 获取LayoutInflater实例
		mMeunView = LayoutInflater.from(mContext).inflate(XxUtils
				.addRInfo("layout", (leftOrRight == LEFT ? "xinxin_floatview_left_bg" : "xinxin_floatview_right_bg")), null, false);
		mRGroup = (RadioGroup) mMeunView.findViewById(XxUtils.addRInfo("id", "xinxin_rg_float_radiogroup"));
		mRbtnHomepage = (RadioButton) mMeunView.findViewById(XxUtils
				.addRInfo("id", "xinxin_rbtn_float_account"));
		//客服
		mRbtnService = (RadioButton) mMeunView.findViewById(XxUtils
				.addRInfo("id", "xinxin_rbtn_float_service"));
		//礼包
		mRbtnGif = (RadioButton) mMeunView.findViewById(XxUtils
				.addRInfo("id", "xinxin_rbtn_float_gif"));
		//盒子
		mRbtnBox = (RadioButton) mMeunView.findViewById(XxUtils.addRInfo("id", "xinxin_rbtn_float_box"));
		// The box entry starts hidden and stays hidden when no init config is loaded.
		mRbtnBox.setVisibility(View.GONE);
		mRbtnBox.setOnClickListener(this);

		//盒子开关打开时才显示盒子入口
		ConfigBean configBean = DataUtil.getInstance().getInitConfig();
		if(configBean != null) {
			// Any non-zero value shows the box entry; only 0 hides it.
			int is_show_hezi = configBean.getHeziShow();
			if(is_show_hezi == 0) {
				mRbtnBox.setVisibility(View.GONE);
			} else {
				mRbtnBox.setVisibility(View.VISIBLE);
			}
		}

		ivRedDot = (ImageView) mMeunView.findViewById(XxUtils.addRInfo("id", "xinxin_red_dot"));
		ivRedDotKF = (ImageView) mMeunView.findViewById(XxUtils.addRInfo("id", "xinxin_red_dot_kf"));
		//官网
		mRbtnWeb = (RadioButton) mMeunView.findViewById(XxUtils.addRInfo("id", "xinxin_rbtn_float_web"));
		//最小化
		mrbTurnHide = (RadioButton) mMeunView.findViewById(XxUtils.addRInfo("id", "xinxin_rbtn_float_hide"));

		// The hide entry shows only when the switch is exactly 1.
		if(DataUtil.getInstance().FLOATVIEW_SWITCH()!=1){
			mrbTurnHide.setVisibility(View.GONE);
		}

		//后台游戏圈开关打开时显示游戏圈控件
		if(DataUtil.getInstance().GAME_FORUM_SWITCH() == 1){
			// A failure to find or set up the forum button is ignored; mrbQuanzi then stays null
			// and its branch in onClick never matches.
			try {
				//游戏圈
				mrbQuanzi = (RadioButton) mMeunView.findViewById(XxUtils.addRInfo("id", "xinxin_rbtn_float_quanzi"));
				mrbQuanzi.setVisibility(View.VISIBLE);
				mrbQuanzi.setOnClickListener(this);
			} catch (Exception ignored) {
			}
		}
		setContentView(mMeunView);

		// The touch listener is on the whole radio group, so a touch anywhere in the menu reaches
		// onTouch.
		mRGroup.setOnTouchListener(this);

		mRbtnHomepage.setOnClickListener(this);
		mRbtnService.setOnClickListener(this);
		mRbtnGif.setOnClickListener(this);
		mRbtnWeb.setOnClickListener(this);
		mrbTurnHide.setOnClickListener(this);


		// 设置MeunView的宽高
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		FloatView.getInstance().fitPopupWindowOverStatusBar(this, true);
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs on every dismissal, whether from onTouch, onClick or the logout callback,
				// and sends what 10025 with obj false.
				Message msg = mHandler.obtainMessage();
				msg.what = 10025;
				msg.obj = false;
				mHandler.sendMessage(msg);
			}
		});

		loginConfigBean = DataUtil.getInstance().getLoginConfig();

		//礼包红点
		ivRedDot.setVisibility(DataUtil.getInstance().GIFT_RED_TIP_SWITCH() == 1 ? View.VISIBLE : View.GONE);

		if (null != loginConfigBean) {
			// The website entry needs both the switch set to 1 and a non-empty official URL.
			if(loginConfigBean.getSwitch_official() == 1 && !TextUtils.isEmpty(loginConfigBean.getOfficial_url())) {
				mRbtnWeb.setVisibility(View.VISIBLE);
			} else {
				mRbtnWeb.setVisibility(View.GONE);
			}

			// The coupon button is found and wired only when this holds; otherwise mRbcoupon stays
			// null and its onClick branch can't match.
			if (loginConfigBean.getCoupon_open() == 1 && "xinxin".equals(XxBaseInfo.gXinxinLogo)) {
				mRbcoupon = (RadioButton) mMeunView.findViewById(XxUtils.addRInfo("id", "xinxin_rbtn_float_coupon"));
				mRbcoupon.setVisibility(View.VISIBLE);
				mRbcoupon.setOnClickListener(this);
			}
		} else {
			ivRedDot.setVisibility(View.GONE);
			mRbtnWeb.setVisibility(View.GONE);
		}

		initRedpacket();
		LogReportUtils.getDefault().onIntervalReport("160");
	}

	/**
	 * Copies the shared unread flag from OnlineChatUtils onto the customer-service red dot; it
	 * does nothing if that dot wasn't found in the layout.
	 */
	public void setOnlineChatTip() {
		if (null != ivRedDotKF) {
			if (OnlineChatUtils.unread) {
				ivRedDotKF.setVisibility(View.VISIBLE);
			} else {
				ivRedDotKF.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * When the activity switch is on, this shows the red-packet entry and wires its click.
	 * getLoginConfig() and its event info must be non-null here, because both are dereferenced
	 * with no check.
	 */
	private void initRedpacket(){
		//初始化红包活动
		if(DataUtil.getInstance().LOGIN_ACTIVITY_SWITCH()) {
			mRbredpacket = (RadioButton) mMeunView.findViewById(XxUtils.addRInfo("id", "xinxin_rbtn_float_redpacket"));
			mRbredpacket.setVisibility(View.VISIBLE);

			// The "mori" and "qiji2" logos keep the layout's own icon; every other logo loads the
			// event icon from the network and falls back to a bundled drawable on error.
			switch (XxBaseInfo.gXinxinLogo) {
				case "mori":
				case "qiji2":
					break;
				default:
					Glide.with(mContext)
							.load(DataUtil.getInstance().getLoginConfig().getEventInfo().getIcon())
							.error(XxUtils.addRInfo("drawable", "xinxin_redpacket_icon"))
							.diskCacheStrategy(DiskCacheStrategy.SOURCE)
							.into(new SimpleTarget<GlideDrawable>() {
								@Override
								public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
									// setCompoundDrawables draws by the drawable's own bounds, so
									// a 25dp square is set first; without it the loaded icon could
									// have no size.
									glideDrawable.setBounds(0, 0, XxUtils.dip2px(mContext, 25f), XxUtils.dip2px(mContext, 25f));
									mRbredpacket.setCompoundDrawables(null, glideDrawable, null, null);
								}
							});
			}
			mRbredpacket.setOnClickListener(this);
		}

	}

	/**
     * 触摸位置在悬浮球左边界右侧时关闭菜单
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
		// event.getX() is relative to the radio group and getLeft() to the ball's parent, so the
		// two are compared as plain numbers. Returning false lets the touch go on to the buttons,
		// so a tap on a button can dismiss the menu and still be clicked.
		if(event.getX() > mFloatView.getLeft()){
			dismiss();
		}
        return false;
    }

	@Override
	public void onClick(View v) {
		if (v == mRbtnHomepage){
			LogReportUtils.getDefault().onIntervalReport("190");
			DialogManager.getDefault().showAccountDialog(new LogOutListern() {
				@Override
				public void logOut() {
					dismiss();
				}
			});
		}else if(mRbtnService == v){
			//客服
			LogReportUtils.getDefault().onIntervalReport("530");
			DialogManager.getDefault().showContactCustomerServices(XXSDKContext.getCurrentActivity());
		}else if(mRbtnGif == v){
			//礼包
			LogReportUtils.getDefault().onIntervalReport("400");
			DialogManager.getDefault().showGiftBagDialog();
			// Opening gifts clears the red dot both in the menu and on the floating ball.
			ivRedDot.setVisibility(View.GONE);
			FloatView.getInstance().hideRedDot();
		} else if(mRbtnBox == v){
			//盒子
			String packageName = "com.zx.box";
			// If the box app is installed it is launched; any exception from launching is caught
			// and shown as a toast.
			if(CommonFunctionUtils.isAppInstalled(mContext, packageName)) {
				try {
					Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.toastShow(mContext, "打开盒子失败，请手动打开");
				}
			}else{
				// Otherwise a confirm dialog is shown. The left button only closes it, and the
				// right one, labelled download, sends a view intent for the download page.
				final XxCommomDialog xxCommomDialog = new XxCommomDialog();
				xxCommomDialog.setConfig("温馨提示","盒子未安装，是否安装盒子？", false,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								xxCommomDialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.setData(Uri.parse("https://box-download.example/?id=twsj_tw011"));
									mContext.startActivity(intent);
									xxCommomDialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				xxCommomDialog.setRightText("下载");
				// Shown through the current activity's FragmentManager, so an activity must be in
				// the foreground.
				FragmentManager manager = XXSDKContext.getCurrentActivity().getFragmentManager();
				xxCommomDialog.show(manager,"boxTipDialog");
			}
		}else if(mRbtnWeb == v){
			//官网
			startWeb(loginConfigBean ==null?"":loginConfigBean.getOfficial_url(),"390");
		}else if(mRblogout == v){
            LogReportUtils.getDefault().onIntervalReport("370");
            if (XxConnectSDK.getInstance().isXinxin()) {
            	ServicesUtil.unLogin((Activity)mContext, new UnLoginServiceCallback() {
					@Override
					public void onNext() {
						XXSDK.getInstance().onResult(8, "logout success");
						SPUtils.put(mContext,"isautologin",false);
						dismiss();
					}

					@Override
					public void onError(int retCode, String error) {
						ToastUtils.toastShow(mContext, error);
                	}
            	});
            } else {
            	XinxinUser.getInstance().logout();
            }
        }else if(mRbcoupon == v){
			DialogManager.getDefault().showCouponDialog(null);
		}else if(mRbredpacket == v){
			// Red-packet pages open only once stored user data exists with a role id other than
			// "0"; otherwise the user is asked to enter the game first.
			UserData userData = (UserData) SPUtils.getObj(mContext,"XINXIN_REDPACKET_USERDATA",null,UserData.class);
			if(null == userData || "0".equals(userData.getRole_id())) {
				ToastUtils.toastShow(mContext, "请先进入游戏");
			}else{
				XxDialogWebActivity.startAct(mContext,DataUtil.getInstance().getLoginConfig().getEventInfo().getAddress());
			}
		}else if(mrbTurnHide == v){
			DialogManager.getDefault().showTurnHideDialog();
		}else if(mrbQuanzi == v){
			//游戏圈
			LogReportUtils.getDefault().onIntervalReport("510");
			// The forum report is sent on every tap, but the page opens only when a forum URL is
			// set.
			if(!TextUtils.isEmpty(DataUtil.getInstance().GAME_FORUM()))
				startWeb(DataUtil.getInstance().GAME_FORUM(),"520");
		}

		// Every branch ends here, so any tapped entry closes the menu, which fires the dismiss
		// message, and then tells FloatViewOntouch with false and 10024.
		dismiss();
		FloatViewOntouch.getInstance().isFloatHint(false, 10024);
	}

	/**
	 * Always reports "380" first, then passes the caller's action code ("390" for the website,
	 * "520" for the forum) to the web activity with the URL.
	 */
	private void startWeb(String url,String action){
		LogReportUtils.getDefault().onIntervalReport("380");
		mContext.startActivity(
				new Intent(mContext, XxCommonWebActivity.class)
						.putExtra("url",url)
						.putExtra("action",action)
		);
	}

	public View getView(){
		return mMeunView;
	}
}
