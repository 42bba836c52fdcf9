/*
 * Shows the details of one account by hosting OfficeAccountDetailFragment under a title bar with a
 * back button. The launching intent carries either an account id or two Serializable data objects.
 * onCreate checks which is present and builds the fragment from it.
 */
package com.cyvolio.deepvoice.ui.subscribedaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.PublicAccountInfo;
import com.cyvolio.deepvoice.bean.SubscribeDataInfo;
import com.cyvolio.deepvoice.config.AiActivity;

public class OfficeAccountDetailActivity extends AiActivity implements View.OnClickListener {

    /**
     * The presence of this key alone decides whether the page is opened by id; the other two keys
     * are read only when it is absent.
     */
    private static final String OFFICEACCOUNTID_KEY = "OfficeAccountID_key";
    private static final String OFFICEACCOUNT_DATA = "officeAccount_data";
    private static final String OFFICEACCOUNT_INFO = "officeAccount_info";
    /**
     * Set by whichever startActivity overload ran last, and again in onCreate from this intent's
     * extras, which decide which of them are read.
     */
    private static boolean byId;
    private long officeAccountId;
    private PublicAccountInfo publicAccountData;
    private SubscribeDataInfo wxEntryInfo;

    private OfficeAccountDetailFragment mFragment;


    private TextView mTvTitle;
    private View mLayoutBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_account_detail);
        Intent intent = getIntent();
        // With a null intent, the id stays 0, the data fields stay null, and byId keeps whatever
        // value was last set.
        if (intent != null) {
            byId = intent.hasExtra(OFFICEACCOUNTID_KEY);
            if (byId) {
                // The 0 default is never used here, because hasExtra has already confirmed the key
                // is present.
                officeAccountId = intent.getLongExtra(OFFICEACCOUNTID_KEY, 0L);
            } else {
                // getSerializableExtra returns null for an absent key, so either object may reach
                // the fragment as null.
                publicAccountData = (PublicAccountInfo) intent.getSerializableExtra(OFFICEACCOUNT_DATA);
                wxEntryInfo = (SubscribeDataInfo) intent.getSerializableExtra(OFFICEACCOUNT_INFO);
            }
        }
        mTvTitle = (TextView) findViewById(R.id.tv_titlebar_title_center);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText("详情");
        mLayoutBack = findViewById(R.id.layout_back);
        mLayoutBack.setOnClickListener(this);

        // A new fragment is built and added on a fresh start; a recreated activity takes the one
        // the fragment manager restored.
        if (savedInstanceState == null) {
            if (byId) {
                mFragment = OfficeAccountDetailFragment.newInstance(officeAccountId);
            } else {
                mFragment = OfficeAccountDetailFragment.newInstance(publicAccountData, wxEntryInfo);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
        } else {
            // Looks the fragment up by its container id, the same one used when it was added.
            mFragment = (OfficeAccountDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }


    /**
     * Opens the page by account id (the id extra).
     */
    public static void startActivity(final Context from,
                                     final long officeAccountId) {
        Intent intent = new Intent(from, OfficeAccountDetailActivity.class);
        intent.putExtra(OFFICEACCOUNTID_KEY, officeAccountId);
        byId = true;
        from.startActivity(intent);
    }


    /**
     * Opens the page with the account's data (the two Serializable extras).
     */
    public static void startActivity(final Context from,
                                     final PublicAccountInfo data, SubscribeDataInfo wxEntryInfo) {
        Intent intent = new Intent(from, OfficeAccountDetailActivity.class);
        intent.putExtra(OFFICEACCOUNT_DATA, data);
        intent.putExtra(OFFICEACCOUNT_INFO, wxEntryInfo);
        byId = false;
        from.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the back area is handled; any other id is ignored.
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }
}
