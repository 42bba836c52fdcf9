/*
 * Lets the user step the stored playback speed up or down between 0.75 and 2.0 with two buttons,
 * and shows the value in a text field. The speed is read from SharedPrefsUtil when the fragment
 * object is built. Every change is written back and redisplayed at once, so the field and the
 * stored value stay in step. The buttons only change the stored value; the player reads it when it
 * next prepares or changes speed.
 */
package com.cyvolio.deepvoice.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;

public class PlayerSpeedSettingFragment extends Fragment{
    /**
     * A step of 0.25 is exact in binary floating point, so adding and subtracting it from a value
     * on the 0.25 grid lands exactly on MIN and MAX, and the == checks below can match.
     */
    private final static float STEP_VALUE = 0.25f;
    private static final float MAX = 2.0f;
    private static final float MIN = 0.75f;
    private Button mBtnSlow;
    private EditText mEdtPlayerSpeedValue;
    private Button mBtnFast;
    private float mCurrentValue;

    {
        // Runs at construction, before onCreateView, so initView can show the stored value.
        mCurrentValue = SharedPrefsUtil.getPlaySpeed();
    }

    public static PlayerSpeedSettingFragment newInstance() {

        Bundle args = new Bundle();
        PlayerSpeedSettingFragment fragment = new PlayerSpeedSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playerspeed_setting, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mEdtPlayerSpeedValue = (EditText) view.findViewById(R.id.edt_speedvalue);
        mEdtPlayerSpeedValue.setText(mCurrentValue + "");
        mBtnSlow = (Button)view.findViewById(R.id.btn_slow);
        mBtnFast = (Button)view.findViewById(R.id.btn_fast);
        mBtnSlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentValue == MIN){
                    ToastUtils.showToastOnce("最慢了");
                }else if(mCurrentValue == MAX){
                    // From 2.0 the slow button drops two steps, to 1.5, so 1.75 is reached only
                    // while going up.
                    mCurrentValue = mCurrentValue - STEP_VALUE*2;
                    SharedPrefsUtil.putPlaySpeed(mCurrentValue);
                    mEdtPlayerSpeedValue.setText(mCurrentValue + "");
                }else {
                    mCurrentValue = mCurrentValue - STEP_VALUE;
                    SharedPrefsUtil.putPlaySpeed(mCurrentValue);
                    mEdtPlayerSpeedValue.setText(mCurrentValue + "");
                }
            }
        });

        mBtnFast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentValue == MAX){
                    ToastUtils.showToastOnce("最快了");
                }else if (mCurrentValue == MIN) {
                    mCurrentValue = mCurrentValue + STEP_VALUE;
                    SharedPrefsUtil.putPlaySpeed(mCurrentValue);
                    mEdtPlayerSpeedValue.setText(mCurrentValue + "");
                }else{
                    mCurrentValue = mCurrentValue + STEP_VALUE;
                    SharedPrefsUtil.putPlaySpeed(mCurrentValue);
                    mEdtPlayerSpeedValue.setText(mCurrentValue + "");
                }


            }
        });
    }
}
