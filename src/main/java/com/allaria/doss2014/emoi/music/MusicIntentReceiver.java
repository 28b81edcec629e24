package com.allaria.doss2014.emoi.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.allaria.doss2014.emoi.MainService;

/**
 * Takes the media buttons that MainActivity registers it for and hands play/pause (and the
 * headset key), next and previous on to the speaker, as MainActivity does for the modes.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
			return;
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Only the key down counts, so one press sends one command and not two.
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN)
			return;
		MainService.BT_cmd_index cmd;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		// The headset key toggles play and pause like the play/pause key does.
		case KeyEvent.KEYCODE_HEADSETHOOK:
			cmd = MainService.BT_cmd_index.BT_PLAY_PAUSE;
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			cmd = MainService.BT_cmd_index.BT_NEXT;
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			cmd = MainService.BT_cmd_index.BT_PREV;
			break;
		// Other keys are left alone and send nothing.
		default:
			return;
		}
		Intent cmdIntent = new Intent();
		cmdIntent.setAction("com.allaria.doss2014.emoi.BluetoothChat");
		// The enum is Serializable, so it travels as the extra itself.
		cmdIntent.putExtra("cmdIndex", cmd);
		context.sendBroadcast(cmdIntent);
	}
}
