/*
 * Shows the card-mode screen. Its back button ends it with the default RESULT_CANCELED, and its
 * playlist button opens play_listActivity on top while this screen stays. A status broadcast that
 * reports a mode other than the card's ends it with RESULT_OK. The receiver is live from onCreate
 * to onDestroy, so reports are followed even while the playlist screen covers this one.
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
 * Card-mode screen, with the way to the card's playlist. When the speaker reports another mode it
 * ends with RESULT_OK, so that MainActivity opens the screen of the new mode.
 */
public class TF_MainActivity extends Activity implements View.OnClickListener {

	private Button tf_main_back_button = null;
	private Button tf_main_playlist_button = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tf_main);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.allaria.doss2014.emoi.send_status");
		registerReceiver(mPlayerEvtReceiver, filter);

		// This is set before any click, so leaving by back tells MainActivity that there is no new
		// mode screen to open.
		setResult(RESULT_CANCELED);
		tf_main_back_button = (Button) findViewById(R.id.tf_main_back_button);
		tf_main_back_button.setOnClickListener(this);
		tf_main_playlist_button = (Button) findViewById(R.id.tf_main_playlist_button);
		tf_main_playlist_button.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mPlayerEvtReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are swallowed here and never reach super.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tf_main_back_button:
			finish();
			break;
		case R.id.tf_main_playlist_button:
			startActivity(new Intent(this, play_listActivity.class));
			break;
		}
	}

	protected BroadcastReceiver mPlayerEvtReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With the -1 default, a broadcast that lacks the code is ignored. For status 6,
			// MainService has already stored the mode before the broadcast went out.
			int cmd_code = intent.getIntExtra("status_change_code", -1);
			// Status 6: the speaker reports its mode; another mode than this screen's ends it.
			if (cmd_code == MainApplication.modestatus_change
					&& ((MainApplication) getApplication()).getCurMode() != MainApplication.CUR_MODE_TF) {
				TF_MainActivity.this.setResult(RESULT_OK);
				finish();
			}
		}
	};
}
