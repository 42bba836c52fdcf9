/*
 * Builds a login dialog from login_dialog_layout with a close icon, two login entries (wx_login
 * and mobile_login), and an optional title, content text and bottom button. initUI runs in the
 * constructor, so every setter works right after construction. Each login entry forwards its click
 * to the listener given through setOnLoginClickListener and then dismisses the dialog, while the
 * close icon only dismisses it. The bottom button gets a click handler only once
 * setBottomBtnListener receives a non-null listener, and that handler does not dismiss the dialog.
 */
package com.cyvolio.deepvoice.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.views.DrawableCenterTextView;

public class LoginDialog extends BaseDialog {
	private Context mContext;
	
	/*
	* view
	* */
	private TextView mTitle;
	private TextView mContent;
	private TextView mBottomBtn;
	private DialogInterface.OnClickListener mBottomBtnListener = null;
	private View mSingleBtnView = null;
	
	public LoginDialog(Context context) {
		super(context, R.style.SimpleDialog);
		mContext = context;
		initUI();
	}
	
	/**
	 * A null title shows the fixed default string instead of keeping the layout's text.
	 */
	public void setTitle(String titleStr) {
		if(titleStr != null) {
			mTitle.setText(titleStr);
		} else {
			mTitle.setText("提示");
		}
	}
	
	public TextView getTitleView() { return mTitle; }

	/**
	 * Null is ignored, leaving the view's text and visibility as the layout set them, while
	 * non-null text also makes the view visible.
	 */
	public void setContent(String contentStr) {
		if(contentStr != null) {
			mContent.setText(contentStr);
			mContent.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same rule as setContent: null leaves the button's text and visibility unchanged.
	 */
	public void setBottomBtnStr(String bottomStr) {
		if(bottomStr != null) {
			mBottomBtn.setText(bottomStr);
			mBottomBtn.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The listener is also stored as the view's tag and read back on each click, so the last
	 * non-null listener wins. A null argument is ignored and keeps any earlier handler.
	 */
	public void setBottomBtnListener(DialogInterface.OnClickListener bListener) {
		if(bListener != null) {
			mBottomBtnListener = bListener;
			mSingleBtnView.setVisibility(View.VISIBLE);
			mSingleBtnView.setTag(bListener);
			mSingleBtnView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					OnClickListener listener = (OnClickListener) view.getTag();
					// The dialog passes itself with which set to 0 and stays open, so closing it
					// is up to the listener.
					listener.onClick(LoginDialog.this, 0);
				}
			});
		}
	}
	
	public void setContentGravity(int gravity) {
		mContent.setGravity(gravity);
	}
	// 登录通过微信或者手机号
	View.OnClickListener wxLoginClickListener;
	View.OnClickListener mobileLoginClickListener;

	/**
	 * The click handlers in initUI read these fields when a click happens, so either listener can
	 * be set at any time after construction, and a null one means that entry only dismisses.
	 */
	public void setOnLoginClickListener(View.OnClickListener wxLoginClickListener,
										View.OnClickListener mobileLoginClickListener) {
		this.wxLoginClickListener = wxLoginClickListener;
		this.mobileLoginClickListener = mobileLoginClickListener;
	}


	private void  initUI() {
		View dlgView = LayoutInflater.from(mContext).inflate(R.layout.login_dialog_layout, null);
		DrawableCenterTextView wxLogin = (DrawableCenterTextView) dlgView.findViewById(R.id.wx_login);
		TextView mobileLogin = (TextView) dlgView.findViewById(R.id.mobile_login);
		ImageView exitLogin = (ImageView) dlgView.findViewById(R.id.exit_login);
		mTitle = (TextView) dlgView.findViewById(R.id.login_title);
		mContent = (TextView) dlgView.findViewById(R.id.login_content);
		mBottomBtn = (TextView) dlgView.findViewById(R.id.login_bottom_btn);
		// Both fields point to the same view, so setBottomBtnStr and setBottomBtnListener reveal
		// the same button.
		mSingleBtnView = mBottomBtn;

		// 此处点握控件dialog不会消失
		setCanceledOnTouchOutside(false);

		exitLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		wxLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wxLoginClickListener != null) {
					wxLoginClickListener.onClick(v);
				}
				// The dialog closes after the listener returns, whether or not a listener is set.
				dismiss();
			}
		});
		mobileLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mobileLoginClickListener != null) {
					mobileLoginClickListener.onClick(v);
				}
				dismiss();
			}
		});

		setContentView(dlgView);
	}
}
