/*
 * Shows the stored push preferences and applies every change both to ConfigUtil and to JPush.
 * onCreate fills four checkboxes and two hour wheels from ConfigUtil, attaching listeners only
 * afterwards, then asks AppDataHelper for the push tag list; the handler builds the pinned-header
 * adapter from the reply. A tag tap flips the adapter's static selection map, adds or removes the
 * tag in ConfigUtil and re-sends the tags through PushUtil. The quiet-time switch and both wheels
 * all end in setSilenceTime.
 */
package com.miremex.tmallgouwu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.jpush.android.api.JPushInterface;

import com.miremex.library.AppDataHelper;
import com.miremex.library.ConfigUtil;
import com.miremex.library.StaticDataUtil;
import com.miremex.library.model.MenuModel;
import com.miremex.library.widget.PinnedHeaderListView;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.adapter.PushTagAdapter;
import com.miremex.tmallgouwu.timepickerview.NumericWheelAdapter;
import com.miremex.tmallgouwu.timepickerview.OnWheelChangedListener;
import com.miremex.tmallgouwu.timepickerview.WheelView;
import com.miremex.tmallgouwu.util.PushUtil;
import com.miremex.tmallgouwu.util.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/*
 * 推送设置: push switch, sounds, vibration, quiet hours and the push tags
 */
public class PushConfigActivity extends BackBnBaseActivity implements CompoundButton.OnCheckedChangeListener, OnWheelChangedListener {
	private ConfigUtil config;
	private Context ctx;
	/**
	 * Kept so that onChanged can tell the start wheel from the end wheel by identity.
	 */
	private WheelView startwheel;
	private PinnedHeaderListView listview;
	private PushTagAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.main_pushconfig);
		setTitle("推送设置");
		ctx = getApplicationContext();
		config = new ConfigUtil(ctx);
		initSwitch(R.id.push_cb, config.getPushState());
		initSwitch(R.id.sounds_cb, config.getSoundsState());
		initSwitch(R.id.vibration_cb, config.getVibrationState());
		initSwitch(R.id.quiettime_cb, config.getQuietTimeState());
		startwheel = initWheel(R.id.quietstart_wheel, config.getQuietTimeStart());
		initWheel(R.id.quietend_wheel, config.getQuietTimeEnd());
		listview = (PinnedHeaderListView) findViewById(R.id.pushtag_listview);
		listview.setPinnedHeader(getLayoutInflater().inflate(R.layout.item_menu_header, listview, false));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions with no entry in the static selection map are ignored, so tapping them
				// changes nothing.
				Boolean selected = PushTagAdapter.isSelected.get(position);
				if (selected == null) {
					return;
				}
				String tag = PushTagAdapter.info.get(position);
				PushTagAdapter.isSelected.put(position, !selected);
				// selected is the state before the tap: a tag that was on is removed from the
				// config, and one that was off is added.
				if (selected) {
					config.delePushTag(tag);
				} else {
					config.addPushTag(tag);
				}
				adapter.notifyDataSetChanged();
				// Runs after ConfigUtil has been updated, so it sees the tag set that includes
				// this tap.
				PushUtil.setTag(ctx);
			}
		});
		AppDataHelper.getAppDataHelper(ctx).GetPushTagListQuery(handler);
	}

	private void initSwitch(int id, boolean on) {
		CheckBox cb = (CheckBox) findViewById(id);
		// Checked before the listener is attached, so restoring the saved state does not run
		// onCheckedChanged and call JPush resume or stop at startup.
		cb.setChecked(on);
		cb.setOnCheckedChangeListener(this);
	}

	private WheelView initWheel(int id, int hour) {
		WheelView wheel = (WheelView) findViewById(id);
		// Items 0 to 23, wrapping from 23 back to 0. The saved hour is selected before the change
		// listener is added, so it is not written back on open.
		wheel.setAdapter(new NumericWheelAdapter(0, 23));
		wheel.setCyclic(true);
		wheel.setVisibleItems(3);
		wheel.setCurrentItem(hour);
		wheel.addChangingListener(this);
		return wheel;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean on) {
		switch (button.getId()) {
		case R.id.push_cb:
			if (on) {
				config.SetPushSwitchOn();
				JPushInterface.resumePush(ctx);
				// Tags are sent again when push is switched back on.
				PushUtil.setTag(ctx);
			} else {
				config.SetPushSwitchOff();
				JPushInterface.stopPush(ctx);
			}
			break;
		case R.id.sounds_cb:
			if (on) {
				config.SetSoundsOn();
			} else {
				config.SetSoundsOff();
			}
			break;
		case R.id.vibration_cb:
			if (on) {
				config.SetVibrationOn();
			} else {
				config.SetVibrationOff();
			}
			break;
		case R.id.quiettime_cb:
			if (on) {
				config.SetQuietTimeOn();
			} else {
				config.SetQuietTimeOff();
			}
			// Called whichever way the box went, so JPush always matches the new state.
			setSilenceTime();
			break;
		}
	}

	// The wheels hold the hours 0-23, so an item index is the hour itself.
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == startwheel) {
			config.setQuietTimeStart(newValue);
		} else {
			config.setQuietTimeEnd(newValue);
		}
		setSilenceTime();
	}

	// Quiet time off sends an empty period (0:00 to 0:00).
	private void setSilenceTime() {
		if (config.getQuietTimeState()) {
			// Minutes are always 0; for example, start 22 and end 8 sends 22:00 to 8:00.
			JPushInterface.setSilenceTime(ctx, config.getQuietTimeStart(), 0, config.getQuietTimeEnd(), 0);
		} else {
			JPushInterface.setSilenceTime(ctx, 0, 0, 0, 0);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case StaticDataUtil.GetPushTagListQuerySUCCESS:
				// The reply list is copied into a new ArrayList. The adapter also acts as the
				// scroll listener for the pinned header.
				adapter = new PushTagAdapter(PushConfigActivity.this, new ArrayList<MenuModel>((List<MenuModel>) msg.obj));
				listview.setAdapter(adapter);
				listview.setOnScrollListener(adapter);
				break;
			case StaticDataUtil.GetPushTagListQueryFAILED:
				// On failure no adapter is set, so the tag list stays empty.
				UIHelper.ToastMessage(ctx, "貌似网络不给力");
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
