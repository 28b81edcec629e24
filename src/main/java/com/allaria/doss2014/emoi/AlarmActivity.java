/*
 * Lets the user view and edit six times (two alarms, a light on/off pair and a music on/off pair)
 * and four on/off switches, and pushes them all to the rest of the app as one 18-byte table by
 * broadcast. onCreate binds MainService and registers for status broadcasts. Once the service is
 * connected, CheckAlarm copies the service's stored table into the fields, and updataUI redraws
 * titles, pickers and switches from those fields. Tapping a row changes curTimeset, which picks
 * the single visible TimePicker. Picker and switch changes write the fields and call
 * SendAlarmData, which rebuilds and broadcasts the whole table with command 52.
 */
package com.allaria.doss2014.emoi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.allaria.doss2014.emoi.myutils.MyUtils;

/**
 * Serves as its own listener for row clicks, picker time changes and switch toggles, so each
 * handler below tells the source apart by view id.
 */
public class AlarmActivity extends Activity implements View.OnClickListener,
		TimePicker.OnTimeChangedListener, CompoundButton.OnCheckedChangeListener {
	/* 定义支持调间的类型 */
	private static int CURTIMESET_NULL = -1;
	/**
	 * Values for curTimeset: each names the row whose picker is open, and CURTIMESET_NULL means no
	 * picker is open.
	 */
	private static int CURTIMESET_AUTOLIGHTON = 0;// 主机启动：中灯
	private static int CURTIMESET_AUTOLIGHTOFF = 1;// 主机关闭：中灯
	private static int CURTIMESET_AUTOMUSICON = 2;// 主机启动：音乐
	private static int CURTIMESET_AUTOMUSICOFF = 3;// 主机关闭：音乐
	private static int CURTIMESET_ALARM1 = 4;// 定时开关主机1
	private static int CURTIMESET_ALARM2 = 5;// 定时开关主机2

	private RelativeLayout auto_light_on_time_button = null;
	private TimePicker auto_light_on_time = null;

	private RelativeLayout auto_light_off_time_button = null;
	private TimePicker auto_light_off_time = null;

	private RelativeLayout auto_music_on_time_button = null;
	private TimePicker auto_music_on_time = null;

	private RelativeLayout auto_music_off_time_button = null;
	private TimePicker auto_music_off_time = null;

	private RelativeLayout alarm1_time_button = null;
	private RelativeLayout alarm2_time_button = null;
	private TimePicker alarm1_time = null;
	private TimePicker alarm2_time = null;

	/**
	 * Because updataUI shows only the picker whose constant equals this value, at most one picker
	 * is visible at a time.
	 */
	private int curTimeset = CURTIMESET_NULL;

	/* 下面是定时的变量定义 */
	private int autoLightOffTimeHour = 17;
	/**
	 * These hour and minute pairs are the defaults until CheckAlarm accepts a table from the
	 * service; hours use 0 to 23, as TimePicker reports hourOfDay.
	 */
	private int autoLightOffTimeMinute = 30;
	private int autoLightOnTimeHour = 13;
	private int autoLightOnTimeMinute = 30;
	private int autoMusicOffTimeHour = 12;
	private int autoMusicOffTimeMinute = 0;
	private int autoMusicOnTimeHour = 5;
	private int autoMusicOnTimeMinute = 30;
	private int alarm1Hour = 6;
	private int alarm1Minute = 30;
	private int alarm2Hour = 7;
	private int alarm2Minute = 30;
	/**
	 * Enable flags, copied from the switches in SendAlarmData and from bit 0x80 of the stored flag
	 * bytes in CheckAlarm.
	 */
	private boolean isAlarm1on = false;
	private boolean isAlarm2on = false;
	private boolean isAutoMusicOn = false;
	private boolean isAutoLightOn = false;

	private TextView auto_light_on_title = null;
	private TextView auto_light_off_title = null;
	private TextView auto_music_on_title = null;
	private TextView auto_music_off_title = null;
	private TextView alarm1_time_title = null;
	private TextView alarm2_time_title = null;
	
	private Button back_button = null;

	/* 下面4个开关比较重要，开关状态直接引起事件的触发 */
	private Switch auto_light_switch = null;
	private Switch auto_music_switch = null;
	private Switch alarm1_switch = null;
	private Switch alarm2_switch = null;
	
	/**
	 * Used only to format the outgoing table for the log line in SendAlarmData.
	 */
	private MyUtils myUtils = new MyUtils();

	int EVENT = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		// Binding is asynchronous, so mMainService stays null until onServiceConnected runs; the
		// same application context is used to unbind in onDestroy.
		getApplicationContext().bindService(
				new Intent(this, MainService.class), mMainServiceConnection,
				Context.BIND_AUTO_CREATE);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.allaria.doss2014.emoi.send_status");
		// Registered here and unregistered in onDestroy, so status broadcasts reach this screen
		// for its whole lifetime.
		registerReceiver(mPlayerEvtReceiver, filter);

		setContentView(R.layout.alarm_activity);
		
		// mMainService is still null at this point, so this call returns at once and the real load
		// happens in onServiceConnected. initUI has to run before any updataUI call, because
		// updataUI uses the views that initUI looks up.
		CheckAlarm();
		initUI();
		updataUI();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for both volume keys consumes them, so they do nothing while this screen
		// has focus.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mPlayerEvtReceiver);
		getApplicationContext().unbindService(mMainServiceConnection);
		// Dropping the reference stops CheckAlarm from reaching the service after unbinding, since
		// it returns early on null.
		mMainService = null;
		super.onDestroy();
	}

	private void initUI() {
		auto_light_switch = (Switch) findViewById(R.id.auto_light_switch);
		auto_music_switch = (Switch) findViewById(R.id.auto_music_switch);
		alarm1_switch = (Switch) findViewById(R.id.alarm1_switch);
		alarm2_switch = (Switch) findViewById(R.id.alarm2_switch);
		// A drawable that ignores alpha and colour-filter calls and fills its canvas with a fixed
		// colour; it replaces only the light switch's button drawable.
		Drawable d = new Drawable() {

			@Override
			public void setColorFilter(ColorFilter cf) {
			}

			@Override
			public void setAlpha(int alpha) {
			}

			@Override
			public int getOpacity() {
				return PixelFormat.UNKNOWN;
			}

			@Override
			public void draw(Canvas canvas) {
				canvas.drawColor(0xff0000);
			}
		};
		auto_light_switch.setButtonDrawable(d);

		auto_light_on_time = (TimePicker) findViewById(R.id.auto_light_on_time);
		// The picker shows a 12-hour clock, but onTimeChanged still receives hourOfDay from 0 to
		// 23, which is what the fields store.
		auto_light_on_time.setIs24HourView(false);
		auto_light_on_time_button = (RelativeLayout) findViewById(R.id.auto_light_on_time_button);
		auto_light_on_time_button.setOnClickListener(this);

		auto_light_off_time = (TimePicker) findViewById(R.id.auto_light_off_time);
		auto_light_off_time.setIs24HourView(false);
		auto_light_off_time_button = (RelativeLayout) findViewById(R.id.auto_light_off_time_button);
		auto_light_off_time_button.setOnClickListener(this);

		auto_music_on_time = (TimePicker) findViewById(R.id.auto_music_on_time);
		auto_music_on_time.setIs24HourView(false);
		auto_music_on_time_button = (RelativeLayout) findViewById(R.id.auto_music_on_time_button);
		auto_music_on_time_button.setOnClickListener(this);

		auto_music_off_time = (TimePicker) findViewById(R.id.auto_music_off_time);
		auto_music_off_time.setIs24HourView(false);
		auto_music_off_time_button = (RelativeLayout) findViewById(R.id.auto_music_off_time_button);
		auto_music_off_time_button.setOnClickListener(this);

		auto_light_on_title = (TextView) findViewById(R.id.auto_light_on_title);
		auto_light_off_title = (TextView) findViewById(R.id.auto_light_off_title);
		auto_music_on_title = (TextView) findViewById(R.id.auto_music_on_title);
		auto_music_off_title = (TextView) findViewById(R.id.auto_music_off_title);

		back_button = (Button) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		
		alarm1_time_button = (RelativeLayout) findViewById(R.id.alarm1_time_button);
		alarm2_time_button = (RelativeLayout) findViewById(R.id.alarm2_time_button);
		alarm1_time = (TimePicker) findViewById(R.id.alarm1_time);
		alarm1_time.setIs24HourView(false);
		alarm2_time = (TimePicker) findViewById(R.id.alarm2_time);
		alarm2_time.setIs24HourView(false);
		alarm1_time_title = (TextView) findViewById(R.id.alarm1_time_title);
		alarm2_time_title = (TextView) findViewById(R.id.alarm2_time_title);

		// Listeners are attached last, after every view is found, so no callback can reach a view
		// that is still null.
		alarm1_time_button.setOnClickListener(this);
		alarm2_time_button.setOnClickListener(this);
		auto_light_on_time.setOnTimeChangedListener(this);
		auto_light_off_time.setOnTimeChangedListener(this);
		auto_music_on_time.setOnTimeChangedListener(this);
		auto_music_off_time.setOnTimeChangedListener(this);
		alarm1_time.setOnTimeChangedListener(this);
		alarm2_time.setOnTimeChangedListener(this);

		auto_light_switch.setOnCheckedChangeListener(this);
		auto_music_switch.setOnCheckedChangeListener(this);
		alarm1_switch.setOnCheckedChangeListener(this);
		alarm2_switch.setOnCheckedChangeListener(this);
	}

	/**
	 * Converts a 0 to 23 hour into 12-hour text. For example, (0, 5) gives "12:05 am", (13, 30)
	 * becomes hour 1 and gives "1:30 pm", and (12, 0) drops to 0, is raised back to 12 and gives
	 * "12:00 pm". Only the minute is padded to two digits; the hour is never padded.
	 */
	private String timeToText(int hour, int minute) {
		String ret;
		boolean flag = true;// true是上午，false是下午
		if (hour >= 12) {
			flag = false;
			hour -= 12;
		}
		if (hour == 0) {
			hour = 12;
		}
		if (minute < 10) {
			ret = hour + ":0" + minute + (flag ? " am" : " pm");
		} else {
			ret = hour + ":" + minute + (flag ? " am" : " pm");
		}
		return ret;
	}

	/**
	 * Redraws every title from the fields, shows only the picker that matches curTimeset and sets
	 * the switches from the flags. Every edit path must write the fields before calling this
	 * method.
	 */
	private void updataUI() {
		auto_light_on_title.setText(timeToText(autoLightOnTimeHour,
				autoLightOnTimeMinute));
		auto_light_off_title.setText(timeToText(autoLightOffTimeHour,
				autoLightOffTimeMinute));
		auto_music_on_title.setText(timeToText(autoMusicOnTimeHour,
				autoMusicOnTimeMinute));
		auto_music_off_title.setText(timeToText(autoMusicOffTimeHour,
				autoMusicOffTimeMinute));
		alarm1_time_title.setText(timeToText(alarm1Hour, alarm1Minute));
		alarm2_time_title.setText(timeToText(alarm2Hour, alarm2Minute));

		if (curTimeset == CURTIMESET_AUTOLIGHTON) { // 设置自动开灯
			auto_light_on_time.setVisibility(View.VISIBLE);
			// The listener is detached while the picker is loaded, because setCurrentHour and
			// setCurrentMinute would otherwise fire onTimeChanged, which calls updataUI again and
			// sends the table.
			auto_light_on_time.setOnTimeChangedListener(null);
			auto_light_on_time.setCurrentHour(autoLightOnTimeHour);
			auto_light_on_time.setCurrentMinute(autoLightOnTimeMinute);
			auto_light_on_time.setOnTimeChangedListener(this);
		} else {
			auto_light_on_time.setVisibility(View.GONE);
		}

		if (curTimeset == CURTIMESET_AUTOLIGHTOFF) {// 设置自动关闭灯
			auto_light_off_time.setVisibility(View.VISIBLE);
			auto_light_off_time.setOnTimeChangedListener(null);
			auto_light_off_time.setCurrentHour(autoLightOffTimeHour);
			auto_light_off_time.setCurrentMinute(autoLightOffTimeMinute);
			auto_light_off_time.setOnTimeChangedListener(this);
		} else {
			auto_light_off_time.setVisibility(View.GONE);
		}

		if (curTimeset == CURTIMESET_AUTOMUSICON) {
			auto_music_on_time.setVisibility(View.VISIBLE);
			auto_music_on_time.setOnTimeChangedListener(null);
			auto_music_on_time.setCurrentHour(autoMusicOnTimeHour);
			auto_music_on_time.setCurrentMinute(autoMusicOnTimeMinute);
			auto_music_on_time.setOnTimeChangedListener(this);
		} else {
			auto_music_on_time.setVisibility(View.GONE);
		}

		if (curTimeset == CURTIMESET_AUTOMUSICOFF) {
			auto_music_off_time.setVisibility(View.VISIBLE);
			auto_music_off_time.setOnTimeChangedListener(null);
			auto_music_off_time.setCurrentHour(autoMusicOffTimeHour);
			auto_music_off_time.setCurrentMinute(autoMusicOffTimeMinute);
			auto_music_off_time.setOnTimeChangedListener(this);
		} else {
			auto_music_off_time.setVisibility(View.GONE);
		}

		if (curTimeset == CURTIMESET_ALARM1) {
			alarm1_time.setVisibility(View.VISIBLE);
			alarm1_time.setOnTimeChangedListener(null);
			alarm1_time.setCurrentHour(alarm1Hour);
			alarm1_time.setCurrentMinute(alarm1Minute);
			alarm1_time.setOnTimeChangedListener(this);
		} else {
			alarm1_time.setVisibility(View.GONE);
		}

		if (curTimeset == CURTIMESET_ALARM2) {
			alarm2_time.setVisibility(View.VISIBLE);
			alarm2_time.setOnTimeChangedListener(null);
			alarm2_time.setCurrentHour(alarm2Hour);
			alarm2_time.setCurrentMinute(alarm2Minute);
			alarm2_time.setOnTimeChangedListener(this);
		} else {
			alarm2_time.setVisibility(View.GONE);
		}

		// Switch listeners are detached for the same reason: setChecked would fire
		// onCheckedChanged and send the table just because the screen was redrawn.
		auto_light_switch.setOnCheckedChangeListener(null);
		auto_music_switch.setOnCheckedChangeListener(null);
		alarm1_switch.setOnCheckedChangeListener(null);
		alarm2_switch.setOnCheckedChangeListener(null);
		auto_light_switch.setChecked(isAutoLightOn);
		auto_music_switch.setChecked(isAutoMusicOn);
		alarm1_switch.setChecked(isAlarm1on);
		alarm2_switch.setChecked(isAlarm2on);
		auto_light_switch.setOnCheckedChangeListener(this);
		auto_music_switch.setOnCheckedChangeListener(this);
		alarm1_switch.setOnCheckedChangeListener(this);
		alarm2_switch.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			return;
		case R.id.auto_light_on_time_button:
			if (curTimeset == CURTIMESET_AUTOLIGHTON) {
				curTimeset = CURTIMESET_NULL;
			} else {
				curTimeset = CURTIMESET_AUTOLIGHTON;
			}
			break;
		case R.id.auto_light_off_time_button:
			if (curTimeset == CURTIMESET_AUTOLIGHTOFF) {
				curTimeset = CURTIMESET_NULL;
			} else {
				curTimeset = CURTIMESET_AUTOLIGHTOFF;
			}
			break;
		case R.id.auto_music_on_time_button:
			if (curTimeset == CURTIMESET_AUTOMUSICON) {
				curTimeset = CURTIMESET_NULL;
			} else {
				curTimeset = CURTIMESET_AUTOMUSICON;
			}
			break;
		case R.id.auto_music_off_time_button:
			if (curTimeset == CURTIMESET_AUTOMUSICOFF) {
				curTimeset = CURTIMESET_NULL;
			} else {
				curTimeset = CURTIMESET_AUTOMUSICOFF;
			}
			break;
		case R.id.alarm1_time_button:
			if (curTimeset == CURTIMESET_ALARM1) {
				curTimeset = CURTIMESET_NULL;
			} else {
				curTimeset = CURTIMESET_ALARM1;
			}
			break;
		case R.id.alarm2_time_button:
			if (curTimeset == CURTIMESET_ALARM2) {
				curTimeset = CURTIMESET_NULL;
			} else {
				curTimeset = CURTIMESET_ALARM2;
			}
			break;
		default:
			return;
		}
		updataUI();
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		switch (view.getId()) {
		case R.id.auto_light_on_time:
			autoLightOnTimeHour = hourOfDay;
			autoLightOnTimeMinute = minute;
			updataUI();
			break;
		case R.id.auto_light_off_time:
			autoLightOffTimeHour = hourOfDay;
			autoLightOffTimeMinute = minute;
			updataUI();
			break;
		case R.id.auto_music_on_time:
			autoMusicOnTimeHour = hourOfDay;
			autoMusicOnTimeMinute = minute;
			updataUI();
			break;
		case R.id.auto_music_off_time:
			autoMusicOffTimeHour = hourOfDay;
			autoMusicOffTimeMinute = minute;
			updataUI();
			break;
		case R.id.alarm1_time:
			alarm1Hour = hourOfDay;
			alarm1Minute = minute;
			updataUI();
			break;
		case R.id.alarm2_time:
			alarm2Hour = hourOfDay;
			alarm2Minute = minute;
			updataUI();
			break;
		default:
			return;
		}

		SendAlarmData();

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Any switch change sends the full table, because SendAlarmData re-reads all four
		// switches.
		SendAlarmData();
	}

	/**
	 * Copies the four switch states into the flags, then packs three bytes per slot: hour, minute
	 * and flag. The order is alarm 1 at 0 to 2, alarm 2 at 3 to 5, light on at 6 to 8, light off
	 * at 9 to 11, music on at 12 to 14 and music off at 15 to 17; both light flag bytes follow
	 * isAutoLightOn and both music flag bytes follow isAutoMusicOn.
	 */
	private void SendAlarmData() {
		if (alarm1_switch.isChecked()) {
			isAlarm1on = true;
		} else {
			isAlarm1on = false;
		}
		if (alarm2_switch.isChecked()) {
			isAlarm2on = true;
		} else {
			isAlarm2on = false;
		}
		if (auto_light_switch.isChecked()) {
			isAutoLightOn = true;
		} else {
			isAutoLightOn = false;
		}
		if (auto_music_switch.isChecked()) {
			isAutoMusicOn = true;
		} else {
			isAutoMusicOn = false;
		}
		byte[] cmdData = new byte[18];

		// Hours 0 to 23 and minutes 0 to 59 fit in a byte unchanged, so the mask does not alter
		// them.
		cmdData[0] = (byte) (alarm1Hour & 0xFF);
		cmdData[1] = (byte) (alarm1Minute & 0xFF);
		if (isAlarm1on) {
			// 0x80 | 0xFF is 0xFF, so an enabled slot's flag byte is 0xFF and a disabled one is
			// 0x00. CheckAlarm tests only bit 0x80 when it reads the table back. For example,
			// alarm 1 enabled at 6:30 packs as 6, 30, 0xFF.
			cmdData[2] = (byte) (0x80 | 0xFF);
		} else
			cmdData[2] = 0x00;

		cmdData[3] = (byte) (alarm2Hour & 0xFF);
		cmdData[4] = (byte) (alarm2Minute & 0xFF);
		if (isAlarm2on) {
			cmdData[5] = (byte) (0x80 | 0xFF);
		} else
			cmdData[5] = 0x00;

		cmdData[6] = (byte) (autoLightOnTimeHour & 0xFF);
		cmdData[7] = (byte) (autoLightOnTimeMinute & 0xFF);
		if (isAutoLightOn) {
			cmdData[8] = (byte) (0x80 | 0xFF);
		} else
			cmdData[8] = 0x00;

		cmdData[9] = (byte) (autoLightOffTimeHour & 0xFF);
		cmdData[10] = (byte) (autoLightOffTimeMinute & 0xFF);
		if (isAutoLightOn) {
			cmdData[11] = (byte) (0x80 | 0xFF);
		} else
			cmdData[11] = 0x00;

		cmdData[12] = (byte) (autoMusicOnTimeHour & 0xFF);
		cmdData[13] = (byte) (autoMusicOnTimeMinute & 0xFF);
		if (isAutoMusicOn) {
			cmdData[14] = (byte) (0x80 | 0xFF);
		} else
			cmdData[14] = 0x00;

		cmdData[15] = (byte) (autoMusicOffTimeHour & 0xFF);
		cmdData[16] = (byte) (autoMusicOffTimeMinute & 0xFF);
		if (isAutoMusicOn) {
			cmdData[17] = (byte) (0x80 | 0xFF);
		} else
			cmdData[17] = 0x00;
		
		// Command 52 carries the full 18-byte table, so every change sends all slots, not just the
		// one that was edited.
		sendBroadcast(52, cmdData);
		Log.e("发送闹钟",new String(myUtils.hexTodecWithLength(cmdData, cmdData.length)));
	}

	/**
	 * 生成带有附加参数的cmd命令，并发送对应的消息广播
	 * 
	 * @param cmd 命令类型
	 */
	private void sendBroadcast(int cmd, byte[] cmdData) {
		// Builds one broadcast with an int "cmd" extra and adds the "cmdData" byte array only when
		// it is non-null. Here it is used with 52 and the table, and with 51 and null.
		Intent intent = new Intent();
		intent.setAction("com.allaria.doss2014.emoi.BluetoothChat");

		intent.putExtra("cmd", cmd);
		if (cmdData != null) {
			intent.putExtra("cmdData", cmdData);
		}
		sendBroadcast(intent);
	}

	private MainService mMainService = null;
	private ServiceConnection mMainServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast requires the binder to be MainService.LocalBinder. Once the service is
			// held, CheckAlarm can load its stored table into this screen.
			mMainService = ((MainService.LocalBinder) service).getService();
			CheckAlarm();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mMainService = null;
		}
	};

	/**
	 * Returns without change while the service is unbound. It reads the first 18 bytes of the
	 * service's table, rejects the whole table if any hour is 24 or more or any minute is 60 or
	 * more, and otherwise overwrites all fields and redraws.
	 */
	private void CheckAlarm() { // 初始化所有的值
		if (mMainService == null)
			return;
		int[] alarms = new int[18];
		byte[] alarmsTmp = mMainService.getAlarms();
		for (int i = 0; i < alarms.length; i++) {
			// Masking converts signed bytes to 0 to 255, so a stored flag of 0xFF becomes 255
			// rather than -1, and the range checks below compare unsigned values.
			alarms[i] = alarmsTmp[i] & 0xFF;
		}

		// 协议的问题，这里主要是检查一下数据是否正确
		if (!(alarms[0] < 24 && alarms[1] < 60 && alarms[3] < 24
				&& alarms[4] < 60 && alarms[6] < 24 && alarms[7] < 60
				&& alarms[9] < 24 && alarms[10] < 60 && alarms[12] < 24
				&& alarms[13] < 60 && alarms[15] < 24 && alarms[16] < 60)) {
			// On rejection the defaults or previously loaded values stay in place and no redraw
			// happens.
			return;
		}
		alarm1Hour = alarms[0];
		alarm1Minute = alarms[1];
		if ((alarms[2] & 0x80) != 0) {
			isAlarm1on = true;
		} else
			isAlarm1on = false;

		alarm2Hour = alarms[3];
		alarm2Minute = alarms[4];
		if ((alarms[5] & 0x80) != 0) {
			isAlarm2on = true;
		} else
			isAlarm2on = false;

		autoLightOnTimeHour = alarms[6];
		autoLightOnTimeMinute = alarms[7];
		autoLightOffTimeHour = alarms[9];
		autoLightOffTimeMinute = alarms[10];
		// The light flag is taken from byte 11 and the music flag from byte 17; bytes 8 and 14 are
		// read but do not affect any field.
		if ((alarms[11] & 0x80) != 0) {
			isAutoLightOn = true;
		} else
			isAutoLightOn = false;

		autoMusicOnTimeHour = alarms[12];
		autoMusicOnTimeMinute = alarms[13];
		autoMusicOffTimeHour = alarms[15];
		autoMusicOffTimeMinute = alarms[16];
		if ((alarms[17] & 0x80) != 0) {
			isAutoMusicOn = true;
		} else
			isAutoMusicOn = false;
		// The redraw sets the switches with their listeners detached, so loading from the service
		// does not send the table back.
		updataUI();
	}

	protected BroadcastReceiver mPlayerEvtReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Intents without an action are ignored; only the status action registered in onCreate
			// is handled.
			if (action == null)
				return;
			if ("com.allaria.doss2014.emoi.send_status".equals(action)) {
				// A status code that matches neither case is ignored.
				int cmd_code = intent.getIntExtra("status_change_code", -1);

				switch (cmd_code) {
				// An alarm change means the service's stored table should be reloaded into this screen.
				case MainApplication.alarm_change:
					CheckAlarm();
					break;
				case MainApplication.spp_command_sendover:
					// The link being up is answered with command 51, which carries no payload.
					sendBroadcast(51, null);
					break;
				}
			}
		}
	};
}
