/*
 * Lets a user sign in with a phone number and SMS code, or through QQ or WeChat authorization,
 * then saves the returned token and profile fields to shared preferences and pops itself.
 * initViews finds the views, registers this fragment as the click listener, sizes the header from
 * the screen width and chooses which login block to show. onClick checks the input, then calls
 * sendVerifyCode, loginBySms, startQqLogin or startWechatLogin. The QQ and WeChat flows pass
 * openId and accessToken on to loginByQq or loginByWechat. Each successful login stores the same
 * preference keys, except that the QQ path skips the VIP flag, then selects the school tab on
 * MainFragment and pops.
 */
package com.lorvotra.lovechat.fragment;

import qq.QqLoginListener;
import qq.QqLoginManager;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.ResendCountDownTimer;
import app.prefs.ScreenUtils;
import app.prefs.SharedPrefs;

import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.activity.WebActivity;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.LoginBean;
import com.lorvotra.lovechat.widget.AutoLinkStyleTextView;

import wechat.WeChatManager;
import wechat.WechatLoginListener;

import http.HttpClient;

import callback.ErrorCallback;
import callback.SuccessCallback;

import java.util.Date;
import java.util.WeakHashMap;

import appinfo.AppUtil;

import parser.GsonParser;

import date.DateUtils;

import toast.ToastUtils;

import config.AppConfig;

public class LoginFragment extends RainBowDelagate implements View.OnClickListener {

	public AutoLinkStyleTextView tvAgree;
	public ImageView imgClose;
	public TextView tvGreeting;
	public TextView tvWelcome;
	public EditText etMobileNo;
	public EditText etCheckNo;
	public TextView tvCheckNo;
	public Button btnLogin;
	public TextView tvWechatLogin;
	public TextView tvTencentLogin;
	public ImageView imgBgTop;
	public LinearLayout ltVerifyCodeLogin;
	public LinearLayout ltOtherLogin;
	public CheckBox cbAgree;
	/**
	 * Created in initViews through initCountDownTimer, so sendVerifyCode and loginBySms depend on
	 * initViews having run first. It drives the resend label tvCheckNo.
	 */
	public ResendCountDownTimer countDownTimer;

	@Override
	public Object getLayout() {
		return R.layout.fragment_login;
	}

	private void findViews(View view) {
		tvAgree = view.findViewById(R.id.tv_agree);
		ltOtherLogin = view.findViewById(R.id.lt_other_login);
		tvCheckNo = view.findViewById(R.id.tv_checkNo);
		imgClose = view.findViewById(R.id.img_close);
		tvGreeting = view.findViewById(R.id.tv_greeting);
		tvWelcome = view.findViewById(R.id.tv_welcome);
		etMobileNo = view.findViewById(R.id.et_mobile_No);
		etCheckNo = view.findViewById(R.id.et_check_No);
		tvCheckNo = view.findViewById(R.id.tv_checkNo);
		btnLogin = view.findViewById(R.id.btn_login);
		tvTencentLogin = view.findViewById(R.id.tv_tencent_login);
		tvWechatLogin = view.findViewById(R.id.tv_wechat_login);
		imgBgTop = view.findViewById(R.id.img_bg_top);
		ltVerifyCodeLogin = view.findViewById(R.id.lt_veritify_code_login);
		cbAgree = view.findViewById(R.id.cb);
		// Links are highlighted before the callback is set; link type 1 opens the privacy policy
		// page and type 0 opens the user agreement, each in WebActivity with a matching title.
		tvAgree.highlightLinks();
		tvAgree.setOnClickCallBack(new AutoLinkStyleTextView.OnLinkClickListener() {
			@Override
			public void onLinkClick(int type) {
				if (type == 1) {
					WebActivity.start(_mActivity, "https://www.app-site.example/index/news/index?id=24", "隐私政策");
				} else if (type == 0) {
					WebActivity.start(_mActivity, "https://www.app-site.example/index/news/index?id=25", "用户协议");
				}
			}
		});
	}

	private void initCountDownTimer() {
		// Sets a 60000 ms countdown that ticks every 1000 ms, so the resend label is locked for 60
		// seconds with one update per second.
		countDownTimer = new ResendCountDownTimer(tvCheckNo, 60000, 1000, _mActivity);
	}

	public static LoginFragment newInstance() {
		return new LoginFragment();
	}

	/**
	 * 拉起QQ授权登录
	 */
	private void startQqLogin() {
		// onSuccess hands the credentials straight to loginByQq. onError has an empty body, so a
		// failed or cancelled authorization leaves the screen unchanged.
		QqLoginListener listener = new QqLoginListener() {
			@Override
			public void onSuccess(String openId, String accessToken) {
				loginByQq(openId, accessToken);
			}

			@Override
			public void onError(String errorMsg) {

			}
		};
		QqLoginManager.getInstance()
			.setListener(listener)
			.start(_mActivity);
	}

	/**
	 * 拉起微信授权登录
	 */
	private void startWechatLogin() {
		// Works the same way as the QQ listener: success forwards to loginByWechat, and an error
		// does nothing.
		WechatLoginListener listener = new WechatLoginListener() {
			@Override
			public void onSuccess(String openId, String accessToken) {
				loginByWechat(openId, accessToken);
			}

			@Override
			public void onError(String errorMsg) {
			}
		};
		WeChatManager.getInstance()
			.setListener(listener)
			.start();
	}

	@Override
	public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
		findViews(rootView);
		btnLogin.setOnClickListener(this);
		imgClose.setOnClickListener(this);
		tvCheckNo.setOnClickListener(this);
		tvWechatLogin.setOnClickListener(this);
		tvTencentLogin.setOnClickListener(this);
		initCountDownTimer();

		// 设置背景图片高度和宽度
		int screenWidth = ScreenUtils.getScreenWidth(_mActivity);
		// The header height is 0.8 of the screen width; a screen 1080 px wide gives an image 1080
		// × 864.
		int screenHeight = (int) (screenWidth * 0.8f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
		imgBgTop.setLayoutParams(params);

		// 设置问候语位置
		tvGreeting.setPadding(screenWidth / 8, screenHeight / 3 + 40, 0, 0);
		tvWelcome.setPadding(screenWidth / 8, screenHeight / 4, 0, 0);

		// 相隔10天及以上显示其他登录方式，否则显示验证码登录
		Date date = DateUtils.parse(AppConfig.KEY_LOGIN_TIME, "yyyy-MM-dd HH:mm");
		Date currentDate = new Date();
		long count = DateUtils.daysBetween(date, currentDate);
		if (count >= 10) {
			ltVerifyCodeLogin.setVisibility(View.GONE);
			ltOtherLogin.setVisibility(View.VISIBLE);
		} else {
			ltVerifyCodeLogin.setVisibility(View.VISIBLE);
			ltOtherLogin.setVisibility(View.GONE);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_checkNo:
				String phone = etMobileNo.getText().toString().trim();
				// Only the length is checked, after trimming: the number must be exactly 11
				// characters, and the characters themselves are not checked.
				if (TextUtils.isEmpty(phone) || phone.length() != 11) {
					ToastUtils.show(_mActivity, "请输入正确手机号");
				} else {
					sendVerifyCode(phone);
				}
				break;
			case R.id.tv_tencent_login:
				// Third-party login needs the agreement box to be ticked before authorization
				// starts. The SMS path checks the box later, inside loginBySms.
				if (cbAgree.isChecked()) {
					// 拉起QQ授权登录
					startQqLogin();
				} else {
					ToastUtils.show(_mActivity, "请同意用户协议与隐私政策");
				}
				break;
			case R.id.tv_wechat_login:
				if (cbAgree.isChecked()) {
					// 拉起微信授权登录
					startWechatLogin();
				} else {
					ToastUtils.show(_mActivity, "请同意用户协议与隐私政策");
				}
				break;
			case R.id.img_close:
				// The parent fragment has to be a MainFragment here, because the result is cast
				// and used without a null check. The school tab is selected before pop so the user
				// lands on it.
				MainFragment mainFragment = (MainFragment) getParentFragment();
				mainFragment.selectSchoolTab();
				pop();
				break;
			case R.id.btn_login:
				// 获取手机号码与验证码
				String phone1 = etMobileNo.getText().toString().trim();
				String veriyNo = etCheckNo.getText().toString().trim();
				// 判断输入的手机号码是否正确
				if (TextUtils.isEmpty(phone1) || phone1.length() != 11) {
					ToastUtils.show(_mActivity, "请输入正确手机号");
				} else {
					// 手机号码校验通过了，判断验证码
					if (TextUtils.isEmpty(veriyNo)) {
						ToastUtils.show(_mActivity, "请输入验证码");
					} else {
						loginBySms(phone1, veriyNo);
					}
				}
				break;
		}
	}

	/**
	 * 微信登录
	 */
	public void loginByWechat(String openId, String accessToken) {
		WeakHashMap<String, Object> param = new WeakHashMap<>();
		param.put("openId", openId);
		param.put("accessToken", accessToken);
		HttpClient.builder().url("user/weixin/login").params(param).success(new SuccessCallback() {
			@Override
			public void onSuccess(String response) {
				LoginBean bean = new GsonParser<LoginBean>().parse(response, LoginBean.class);
				if (bean != null) {
					// The WeChat login counts as done only when isMobileBinding is 1. Otherwise a
					// code of 200 means the account has no bound phone, and any other code shows
					// the server message. If the response does not parse to a bean, nothing is
					// shown.
					if (bean.data != null && bean.data.isMobileBinding == 1) {
						// 存储token到sp中
						SharedPrefs.put(_mActivity, AppConfig.KEY_TOKEN, bean.data.token);
						SharedPrefs.put(_mActivity, AppConfig.KEY_NAME, bean.data.name);
						SharedPrefs.put(_mActivity, AppConfig.KEY_PORTRAIT, bean.data.portraitUrl);
						SharedPrefs.put(_mActivity, AppConfig.KEY_VIP, bean.data.vip);
						ToastUtils.show(_mActivity, "登录成功");
						// This looks MainFragment up through the activity, unlike the close button
						// and the SMS path, which use the parent fragment. A missing MainFragment
						// is skipped and pop still runs.
						MainFragment mainFragment = _mActivity.findFragment(MainFragment.class);
						if (mainFragment != null) {
							mainFragment.selectSchoolTab();
						}
						pop();
					} else {
						ToastUtils.show(_mActivity, bean.code == 200 ? "该账号未绑定手机号" : bean.message);
					}
				}
			}
		}).error(new ErrorCallback() {
			@Override
			public void onError(int code, String msg) {
				ToastUtils.show(_mActivity, msg);
			}
		}).build().execute();
	}

	/**
	 * QQ登录
	 */
	public void loginByQq(String openId, String accessToken) {
		WeakHashMap<String, Object> param = new WeakHashMap<>();
		param.put("openId", openId);
		param.put("accessToken", accessToken);
		HttpClient.builder().url("user/qq/login").params(param).success(new SuccessCallback() {
			@Override
			public void onSuccess(String response) {
				LoginBean bean = new GsonParser<LoginBean>().parse(response, LoginBean.class);
				if (bean != null) {
					// Uses the same binding rule and messages as loginByWechat.
					if (bean.data != null && bean.data.isMobileBinding == 1) {
						SharedPrefs.put(_mActivity, AppConfig.KEY_TOKEN, bean.data.token);
						SharedPrefs.put(_mActivity, AppConfig.KEY_NAME, bean.data.name);
						SharedPrefs.put(_mActivity, AppConfig.KEY_PORTRAIT, bean.data.portraitUrl);
						ToastUtils.show(_mActivity, "登录成功");
						MainFragment mainFragment = _mActivity.findFragment(MainFragment.class);
						if (mainFragment != null) {
							mainFragment.selectSchoolTab();
						}
						pop();
					} else {
						ToastUtils.show(_mActivity, bean.code == 200 ? "该账号未绑定手机号" : bean.message);
					}
				}
			}
		}).error(new ErrorCallback() {
			@Override
			public void onError(int code, String msg) {
				ToastUtils.show(_mActivity, msg);
			}
		}).build().execute();
	}

	/**
	 * 发送手机验证码
	 */
	public void sendVerifyCode(String phone) {
		// 获取唯一值
		String uniqueCode = AppUtil.getUniqueCode(_mActivity);
		// Posts the phone number, the device code and opt 1. A toast reports an error; success
		// shows no message.
		HttpClient.builder()
			.url("sms/check/code")
			.param("phone", phone)
			.param("uniqueCode", uniqueCode)
			.param("opt", 1)
			.context(_mActivity)
			.success(new SuccessCallback() {
				@Override
				public void onSuccess(String response) {
					// Click handling on the label is turned off before the 60-second countdown
					// starts, so further taps cannot send another code.
					tvCheckNo.setClickable(false);
					countDownTimer.start();
				}
			})
			.error(new ErrorCallback() {
				@Override
				public void onError(int code, String msg) {
					ToastUtils.show(_mActivity, msg);
				}
			}).build().execute();
	}

	private void loginBySms(String phone, String code) {
		// 判断是否勾选协议与隐私政策
		if (cbAgree.isChecked()) {
			// 获取唯一值
			String uniqueCode = AppUtil.getUniqueCode(_mActivity);
			HttpClient.builder()
				.url("user/sms/login")
				.param("phone", phone)
				.param("code", code)
				.param("uniqueCode", uniqueCode)
				.context(_mActivity)
				.success(new SuccessCallback() {
					@Override
					public void onSuccess(String response) {
						LoginBean bean = new GsonParser<LoginBean>().parse(response, LoginBean.class);
						// Success needs code 200. bean.data is then read without a null check, so
						// the response has to carry data whenever the code is 200.
						if (bean != null && bean.code == 200) {
							// 将TOKEN保存到SP中
							SharedPrefs.put(_mActivity, AppConfig.KEY_TOKEN, bean.data.token);
							SharedPrefs.put(_mActivity, AppConfig.KEY_NAME, bean.data.name);
							SharedPrefs.put(_mActivity, AppConfig.KEY_PORTRAIT, bean.data.portraitUrl);
							SharedPrefs.put(_mActivity, AppConfig.KEY_VIP, bean.data.vip);
							// Clearing both fields and calling cancel then onFinish stops the
							// ticks and runs the countdown's end handling at once, instead of
							// waiting out the 60 seconds.
							etMobileNo.setText("");
							etCheckNo.setText("");
							countDownTimer.cancel();
							countDownTimer.onFinish();
							ToastUtils.show(_mActivity, "登录成功");
							MainFragment mainFragment = (MainFragment) getParentFragment();
							if (mainFragment != null) {
								mainFragment.selectSchoolTab();
							}
							pop();
						} else if (bean != null) {
							ToastUtils.show(_mActivity, bean.message);
						}
					}
				})
				.error(new ErrorCallback() {
					@Override
					public void onError(int code, String msg) {
						ToastUtils.show(_mActivity, msg);
					}
				}).build().execute();
		} else {
			ToastUtils.show(_mActivity, "请同意用户协议与隐私政策");
		}

	}
}
