/*
 * Shows the Bluetooth-mode screen and follows the service's status broadcasts for as long as it
 * exists. Its result starts as RESULT_CANCELED, so leaving by the back button or the back key
 * gives MainActivity nothing to open. Only a status 6 whose stored mode is no longer Bluetooth
 * changes the result to RESULT_OK before the screen finishes.
 */
package com.allaria.doss2014.emoi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Bluetooth-mode screen. When the speaker reports another mode it ends with RESULT_OK, so that
 * MainActivity opens the screen of the new mode.
 */
public class MusicMainActivity extends Activity {

	private Button back_button = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.music_main1);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.allaria.doss2014.emoi.send_status");
		registerReceiver(mPlayerEvtReceiver, filter);

		setResult(RESULT_CANCELED);
		back_button = (Button) findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mPlayerEvtReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed here without reaching super, so they do nothing on this screen.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected BroadcastReceiver mPlayerEvtReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The default -1 matches no change code. MainService stores the reported mode in
			// MainApplication before it broadcasts status 6, so getCurMode below already holds the
			// new mode.
			int cmd_code = intent.getIntExtra("status_change_code", -1);
			// Status 6: the speaker reports its mode; another mode than this screen's ends it.
			if (cmd_code == MainApplication.modestatus_change
					&& ((MainApplication) getApplication()).getCurMode() != MainApplication.CUR_MODE_BT) {
				MusicMainActivity.this.setResult(RESULT_OK);
				finish();
			}
		}
	};
}
