/*
 * Phone-number login screen: the user enters an 11-digit number, requests an SMS code, then
 * submits number and code to WXBiz.loginBySms, whose outcome comes back through the
 * OnUserInfoListener callbacks. A successful code request sets mVertiyCodeValid and starts a
 * 60-second countdown driven by self-rescheduling Handler messages; the flag is cleared when the
 * countdown ends. setEditUIByPhoneNum and the code field's watcher share the enable rules for the
 * two buttons. Whichever field changed last decides the login button's state.
 */
package com.cyvolio.deepvoice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.deepvoice.bean.SmsResultEntityInfo;
import com.cyvolio.deepvoice.bean.UserInfo;
import com.cyvolio.deepvoice.config.AiActivity;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.event.LoginSuccessEvent;
import com.cyvolio.deepvoice.net.api.SmsPostRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.utils.NetHelper;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.XLLog;
import com.cyvolio.deepvoice.views.AnimationDot;
import com.cyvolio.deepvoice.wxapi.WXBiz;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class PhoneLoginActivity extends AiActivity implements View.OnClickListener, WXBiz.OnUserInfoListener {
	private static final String TAG = PhoneLoginActivity.class.getSimpleName();
	private TextView getVertifyCode;
	private EditText mEtPhoneNumber;
	private EditText mEtVertifyCode;
	private AnimationDot mAnidot;

	private TextView mTvLogin;
	private Button mLeftTitleBtn;
	private View mLoginLayout;

	private Handler mHandler;
	/**
	 * Trimmed code captured on each login tap and passed to loginBySms.
	 */
	private String mVerifyCode = "";
	/**
	 * True from a successful code send until the countdown reaches zero; while true,
	 * setEditUIByPhoneNum keeps the resend button disabled even for an 11-digit number.
	 */
	private boolean mVertiyCodeValid = false;

	private String mPhoneNum = "";
	/**
	 * Minimum code length before the login button is enabled by the watchers.
	 */
	private int maxVerifyLength = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_login);
		initViews();

		// Counts down the resend button once per second until arg1 reaches zero
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// Each message schedules a fresh one with arg1 minus one after 1000 ms, so a
					// start of 60 shows 60 down to 1 over about a minute, and the message with
					// arg1 0 restores the button.
					if (msg.arg1 > 0) {
						getVertifyCode.setEnabled(false);
						getVertifyCode.setText(String.format(Locale.getDefault(), "%d秒", msg.arg1));
						Message next = new Message();
						next.what = 1;
						next.arg1 = msg.arg1 - 1;
						mHandler.sendMessageDelayed(next, 1000);
					} else {
						// Clearing the flag lets the next setEditUIByPhoneNum call enable the
						// resend button again.
						mVertiyCodeValid = false;
						getVertifyCode.setEnabled(true);
						getVertifyCode.setText("发验证码");
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initViews() {
		((TextView) findViewById(R.id.title)).setText("手机快捷登录");
		findViewById(R.id.left_back).setOnClickListener(this);
		findViewById(R.id.img_play_state_icon).setVisibility(View.GONE);
		mEtPhoneNumber = (EditText) findViewById(R.id.et_phoneNumber);
		// Prefills the number saved at the last login attempt.
		mEtPhoneNumber.setText(DeepVoiceConfig.getPhoneNumbe());
		getVertifyCode = (TextView) findViewById(R.id.vertifycode);
		getVertifyCode.setOnClickListener(this);
		mEtVertifyCode = (EditText) findViewById(R.id.et_vertifyCode);
		mTvLogin = (TextView) findViewById(R.id.tv_login);
		mLoginLayout = findViewById(R.id.login_layout);
		mLoginLayout.setOnClickListener(this);
		// Starts disabled; the call below recomputes both buttons from the prefilled number.
		mLoginLayout.setEnabled(false);
		mAnidot = (AnimationDot) findViewById(R.id.login_animation_dot);

		// Needed because the text watcher is attached after setText, so the prefill does not
		// trigger it.
		setEditUIByPhoneNum(mEtPhoneNumber.getText().toString().trim());

		mEtPhoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setEditUIByPhoneNum(s.toString());
			}
		});

		mEtVertifyCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same rule as setEditUIByPhoneNum from the other field's side: code at least 6
				// characters and trimmed phone at least 11.
				if (s.length() < maxVerifyLength) {
					mLoginLayout.setEnabled(false);
					mLoginLayout.setBackgroundResource(R.drawable.login_btn_selector_gray);
				} else if (mEtPhoneNumber.getText().toString().trim().length() < 11) {
					mLoginLayout.setEnabled(false);
					mLoginLayout.setBackgroundResource(R.drawable.login_btn_selector_gray);
				} else {
					mLoginLayout.setEnabled(true);
					mLoginLayout.setBackgroundResource(R.drawable.login_btn_selector);
				}

			}
		});
		// The 200 ms delay gives the view time to be attached before it takes focus and asks for
		// the keyboard.
		mEtPhoneNumber.postDelayed(new Runnable() {
			@Override
			public void run() {
				mEtPhoneNumber.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInputFromInputMethod(mEtPhoneNumber.getWindowToken(), 0);
			}
		}, 200);

		// Entry animation; finish plays the reverse pair.
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
	}

	/**
	 * For example, "1381234" (7 digits) greys out both buttons. Eleven digits with "123456" typed
	 * and no running countdown enables both. During a countdown only login is enabled.
	 */
	private void setEditUIByPhoneNum(String phoneNum) {
		if (phoneNum.length() < 11) {
			getVertifyCode.setEnabled(false);
			mLoginLayout.setEnabled(false);
			getVertifyCode.setBackgroundResource(R.drawable.login_btn_selector_gray);
			mLoginLayout.setBackgroundResource(R.drawable.login_btn_selector_gray);
		} else {
			if (mVertiyCodeValid) {
				getVertifyCode.setEnabled(false);
				getVertifyCode.setBackgroundResource(R.drawable.login_btn_selector_gray);
			} else {
				getVertifyCode.setEnabled(true);
				getVertifyCode.setBackgroundResource(R.drawable.login_btn_selector);
			}

			if (mEtVertifyCode.getText().toString().trim().length() < maxVerifyLength) {
				mLoginLayout.setEnabled(false);
				mLoginLayout.setBackgroundResource(R.drawable.login_btn_selector_gray);
			} else {
				mLoginLayout.setEnabled(true);
				mLoginLayout.setBackgroundResource(R.drawable.login_btn_selector);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vertifycode:
			mEtVertifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);
			mEtVertifyCode.requestFocus();
			onGetVertifyCodeClick();
			break;
		case R.id.login_layout:
			onLoginClick();
			break;
		case R.id.left_back:
			hideKeyboard();
			finish();
			break;
		default:
			break;
		}
	}

	private void onLoginClick() {
		XLLog.d(TAG, "onLoginClick enter");
		hideKeyboard();
		String phoneNum = mEtPhoneNumber.getText().toString().trim();
		// Requires exactly 11, while the watchers only require at least 11, so a 12-character
		// number enables the button but is rejected here with a toast.
		if (!(phoneNum.length() == 11)) {
			ToastUtils.showToastOnce("请输入正确的手机号码");
		} else {
			mVerifyCode = mEtVertifyCode.getText().toString().trim();
			if (mVerifyCode.length() == 0) {
				ToastUtils.showToastOnce("请输入正确的验证码");
			} else {
				if (!NetHelper.isNetworkAvailable(this)) {
					ToastUtils.showToastOnce("您当前网络状态不佳，请重新获取");
				} else {
					// Loading dots stay visible until onUserAuth or onDestroy hides them.
					mAnidot.show();
					// Saved before the result is known, so the next visit prefills it even after a
					// failed login.
					DeepVoiceConfig.setPhoneNumber(phoneNum);
					XLLog.d(TAG, " phoneFastLogin, phoneNum=" + phoneNum);
					// This activity is the listener; success arrives in onUserUpdate, failure in
					// onUserAuth.
					WXBiz.getInstance().loginBySms(phoneNum, mVerifyCode, this);
				}
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.slide_out_to_bottom);
	}

	private void onGetVertifyCodeClick() {
		XLLog.d(TAG, "onGetVertifyCodeClick enter");
		String phoneNum = mEtPhoneNumber.getText().toString().trim();
		if (!(phoneNum.length() == 11)) {
			ToastUtils.showToastOnce("请输入正确的手机号码");
			return;
		}
		if (!NetHelper.isNetworkAvailable(this)) {
			ToastUtils.showToastOnce("您当前网络状态不佳，请重新获取");
			return;
		}

		// Only a SmsResultEntityInfo with ok set starts the countdown. Any other result or an
		// error leaves the button enabled and shows nothing.
		LoadPresent sendPostLoadPresent = new LoadPresent(new ILoadResponse() {

			@Override
			public void setResponse(Object data) {
				if (data instanceof SmsResultEntityInfo) {
					SmsResultEntityInfo smsResultEntityInfo = (SmsResultEntityInfo) data;
					if (smsResultEntityInfo.ok) {
						ToastUtils.showToastOnce("验证码发送成功,请注意查收短信");
						mEtVertifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);
						mVertiyCodeValid = true;
						Message msg = new Message();
						msg.what = 1;
						// Starting value for the countdown, in seconds.
						msg.arg1 = 60;
						mHandler.sendMessage(msg);
					}
				}
			}

			@Override
			public void setErrorResp() {
			}
		});
		SmsPostRequest smsPostApi = new SmsPostRequest(phoneNum);
		sendPostLoadPresent.loadData(smsPostApi, SmsResultEntityInfo.class, false, 1);
	}

	private void hideKeyboard() {
		InputMethodManager im = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both fields are hidden because either one may hold focus at this point.
		im.hideSoftInputFromWindow(mEtPhoneNumber.getWindowToken(), 0);
		im.hideSoftInputFromWindow(mEtVertifyCode.getWindowToken(), 0);
	}

	@Override
	public void onBackPressed() {
		hideKeyboard();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAnidot.hide();
	}

	@Override
	public void onUserUpdate(UserInfo data) {
		// Global login state is set before the event is posted, so subscribers reading it on the
		// event already see the new user.
		DeepVoiceConfig.isLogin = true;
		DeepVoiceConfig.userInfo = data;
		EventBus.getDefault().post(new LoginSuccessEvent());
		hideKeyboard();
		finish();
	}

	@Override
	public void onUserAuth(int msgType) {
		// Any msgType is treated as a failed code. Hiding the dots lets the user retry.
		ToastUtils.showToastOnce("登录失败，请检查验证码！");
		mAnidot.hide();
	}

	@Override
	public void onNetErr() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking start and end are paired across onResume and onPause under the same page
		// name.
		MobclickAgent.onPageStart("PhoneLoginActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PhoneLoginActivity");
	}
}
