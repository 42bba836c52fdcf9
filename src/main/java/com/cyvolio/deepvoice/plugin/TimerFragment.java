/*
 * Shows a time picker and two listen-list labels. When the view is created it requests the listen
 * list once; the response fills the two labels from its first two entries and stores their ids in
 * listenInfoMap under keys 0 and 1. Tapping the time label cycles through six minute values,
 * updating the text and selectedTime together.
 */
package com.cyvolio.deepvoice.plugin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.LabelEntityInfo;
import com.cyvolio.deepvoice.net.api.ListenListGetRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;

import java.util.HashMap;
import java.util.Map;

/**
 * 定时一节听Fragment
 */

public class TimerFragment extends Fragment implements View.OnClickListener{


	private TextView timePick;
	/**
	 * Parallel to timeData: the same index gives the label text and the minutes, and onClick
	 * assumes six entries.
	 */
	private String[] timeStr = new String[]{"10", "15", "30", "45", "60", "120"};
	private int[] timeData = new int[]{10, 15, 30, 45, 60, 120};
	private TextView listen1;
	private TextView listen2;
	private int timeIndex;
	private LoadPresent present;

	/**
	 * Matches index 0 of timeData, the value shown before any tap.
	 */
	private int selectedTime = 10;
	private Map<Integer ,Long> listenInfoMap = new HashMap<>();

	public static Fragment newInstance(){
		return new TimerFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.timer_item_fragment,container,false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		timePick = (TextView) view.findViewById(R.id.time_picker);
		listen1 = (TextView) view.findViewById(R.id.listen_tx1);
		listen2 = (TextView) view.findViewById(R.id.listen_tx2);
		listen1.setOnClickListener(this);
		listen2.setOnClickListener(this);
		timePick.setOnClickListener(this);
		initData();
	}

	private void initData() {
		present = new LoadPresent<>(new ILoadResponse() {
			@Override
			public void setResponse(Object response) {
				if (response instanceof LabelEntityInfo) {
					LabelEntityInfo labelEntityInfo = (LabelEntityInfo) response;
					// Labels and ids are filled only when at least two entries arrive; otherwise
					// the layout text stays and the map stays empty.
					if (labelEntityInfo.data.length > 1){
						listen1.setText(labelEntityInfo.data[0].name);
						listenInfoMap.put(0, labelEntityInfo.data[0].id);
						listen2.setText(labelEntityInfo.data[1].name);
						listenInfoMap.put(1, labelEntityInfo.data[1].id);
					}
				}
			}

			@Override
			public void setErrorResp() {
			}
		});
		present.loadData(new ListenListGetRequest(), LabelEntityInfo.class, false, 1);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.time_picker){
			// Wraps with % 6: from index 0 the first tap shows "15", and the sixth tap reaches 6 %
			// 6 = 0 and shows "10" again.
			timeIndex++;
			timePick.setText(timeStr[timeIndex % 6 ]);
			selectedTime = timeData[timeIndex % 6 ];
		}

		if (v.getId() == R.id.listen_tx1) {
			listen(0);
		}

		if (v.getId() == R.id.listen_tx2) {
			listen(1);
		}
	}

	private void listen(int index) {
	}


}
