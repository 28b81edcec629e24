package com.allaria.doss2014.emoi;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

/**
 * Holds the Bluetooth serial link (SPP) to the speaker. The screens' command broadcasts
 * ("com.allaria.doss2014.emoi.BluetoothChat") go out on the link, and the speaker's reports become
 * state here and in MainApplication, followed by a "com.allaria.doss2014.emoi.send_status"
 * broadcast whose "status_change_code" is one of MainApplication's change codes.
 *
 * The link protocol: RFCOMM to the serial-port UUID, tried on each bonded device in turn until one
 * connects; status 14 tells the screens that commands can go over. A frame, either way, is one
 * length byte N (1..255), then N bytes.
 * Phone to speaker, one frame a broadcast:
 * - "cmd" (int): that value as one byte, then "cmdData" if given: 48 light on/off, 49 ask the
 *   level, 50 set the level (one byte 0..210), 51 ask the alarm table, 52 set the alarm table (18
 *   bytes);
 * - "sendcmd" (String): its ASCII bytes: "ak0114" asks for the card's track list, "SD" and four hex
 *   digits plays that track;
 * - "cmdIndex" (BT_cmd_index): the text command it carries.
 * A command broadcast while the link is down is dropped.
 * Speaker to phone: the change code, then its data:
 * - 3 + five decimal digits and the UTF-8 title: one track of the card, 3 alone ends the list;
 * - 6 + the mode (MainApplication's CUR_MODE_*);
 * - 11 + the 18-byte alarm table;
 * - 12 + the light level (0..210).
 */
public class MainService extends Service {

	private boolean D = false;
	private static String TAG = "DOSS_MainService";

	/**
	 * The Serial Port Profile's service UUID. The speaker is reached only through a service record
	 * under this UUID.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final Charset ASCII = Charset.forName("US-ASCII");
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * What the link's thread posts to mHandler: the connected socket, one report without its
	 * length byte, or the thread itself when it ends.
	 */
	private static final int MESSAGE_CONNECTED = 1;
	private static final int MESSAGE_REPORT = 2;
	private static final int MESSAGE_LOST = 3;

	/**
	 * Text commands for the "cmdIndex" extra; each carries what goes on the link. The digits of a
	 * mode command are MainApplication's mode number in hex.
	 */
	public enum BT_cmd_index {
		/**
		 * %04X pads to four upper-case hex digits, so mode 1 goes out as "MD0001", six characters
		 * like the other commands.
		 */
		BT_TURN_TO_BLUETOOTH(String.format("MD%04X", MainApplication.CUR_MODE_BT)),
		BT_TURN_TO_TF(String.format("MD%04X", MainApplication.CUR_MODE_TF)),
		BT_PLAY_PAUSE("PP0000"),
		BT_NEXT("NX0000"),
		BT_PREV("PV0000");

		private final String cmd;

		BT_cmd_index(String cmd) {
			this.cmd = cmd;
		}

		public String getCmd() {
			return cmd;
		}
	}

	public class LocalBinder extends Binder {
		public MainService getService() {
			return MainService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	/**
	 * The light level and the alarm table last reported; the table holds 0xFF bytes until the
	 * speaker sends one, which AlarmActivity.CheckAlarm rejects.
	 */
	private int dimmer = 0;
	private byte[] alarms = new byte[18];

	private BluetoothSocket mSocket = null;
	private OutputStream mOutStream = null;
	private Thread mLinkThread = null;

	@Override
	public void onCreate() {
		super.onCreate();
		if(D)Log.e(TAG,"onCreate");
		Arrays.fill(alarms, (byte) 0xFF);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.allaria.doss2014.emoi.BluetoothChat");
		registerReceiver(mCmdReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A STOP also ends the service, and START_NOT_STICKY asks the system not to recreate it.
		if (intent != null && "com.allaria.doss2014.emoi.action.STOP".equals(intent.getAction())) {
			close();
			stopSelf();
			return START_NOT_STICKY;
		}
		// Any other start connects, including the system's restart with a null intent after
		// START_STICKY. While a link thread exists, connect() ignores it.
		connect();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		if(D)Log.e(TAG,"onDestroy");
		unregisterReceiver(mCmdReceiver);
		close();
		super.onDestroy();
	}

	public int getDimmer() {
		return dimmer;
	}

	/**
	 * Returns the array itself, so later alarm reports overwrite it in place and a caller's
	 * changes land in it.
	 */
	public byte[] getAlarms() {
		return alarms;
	}

	/**
	 * Starts the link's thread unless it is already connecting or connected.
	 */
	private void connect() {
		// mLinkThread stays set while connecting and while connected. Only that thread's own
		// MESSAGE_LOST clears it, and then a later start can try again.
		if (mLinkThread != null)
			return;
		final BluetoothAdapter adapter = ((MainApplication) getApplication()).getmAdapter();
		mLinkThread = new Thread("MainService link") {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				// Bonded devices are tried in the set's order, and the first one that connects is
				// kept. connect() blocks, which is why this runs on its own thread.
				Set<BluetoothDevice> devices = adapter.getBondedDevices();
				if (devices != null) {
					for (BluetoothDevice device : devices) {
						try {
							socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
							socket.connect();
							break;
						} catch (IOException e) {
							if(D)Log.w(TAG, "connect " + device.getAddress() + " failed", e);
							socket = null;
						}
					}
				}
				if (socket == null) {
					// The thread passes itself, so the handler can ignore the loss of a thread it
					// no longer holds.
					mHandler.obtainMessage(MESSAGE_LOST, this).sendToTarget();
					return;
				}
				mHandler.obtainMessage(MESSAGE_CONNECTED, socket).sendToTarget();
				try {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					while (true) {
						// The length byte is read unsigned (0..255). readFully blocks until all N
						// bytes are in, or throws when the stream ends.
						byte[] report = new byte[in.readUnsignedByte()];
						in.readFully(report);
						// Each frame gets a new array, since the main thread keeps the old one
						// after this post.
						mHandler.obtainMessage(MESSAGE_REPORT, report).sendToTarget();
					}
				} catch (IOException e) {
					if(D)Log.w(TAG, "link lost", e);
				}
				mHandler.obtainMessage(MESSAGE_LOST, this).sendToTarget();
			}
		};
		mLinkThread.start();
	}

	/**
	 * Closes the link if there is one; its thread then ends and reports the loss.
	 */
	private void close() {
		// While the thread is still connecting there is no socket yet, and this does nothing.
		if (mSocket != null) {
			try {
				// Closing the socket makes the thread's blocked read throw, so the thread ends and
				// posts MESSAGE_LOST.
				mSocket.close();
			} catch (IOException e) {
				if(D)Log.w(TAG, "close", e);
			}
			// With mOutStream null, write() drops commands until the next MESSAGE_CONNECTED.
			mSocket = null;
			mOutStream = null;
			((MainApplication) getApplication()).setSpp_status(false);
		}
	}

	/**
	 * Sends one frame; a command while the link is down is dropped.
	 */
	private void write(byte[] data) {
		if (mOutStream == null)
			return;
		byte[] frame = new byte[data.length + 1];
		// A length byte goes in front: "PP0000" goes out as 6 and then its six ASCII bytes.
		frame[0] = (byte) data.length;
		System.arraycopy(data, 0, frame, 1, data.length);
		try {
			mOutStream.write(frame);
			mOutStream.flush();
		} catch (IOException e) {
			if(D)Log.w(TAG, "write failed", e);
			// A failed write ends the link the same way a lost one does.
			close();
		}
	}

	private void sendStatus(int code) {
		Intent intent = new Intent("com.allaria.doss2014.emoi.send_status");
		intent.putExtra("status_change_code", code);
		sendBroadcast(intent);
	}

	/**
	 * Runs on the main thread: the link's thread hands each report over before anything is
	 * touched.
	 */
	private void onReport(byte[] report) {
		MainApplication app = (MainApplication) getApplication();
		// The code is read unsigned, so a code byte above 127 does not turn negative.
		int code = report[0] & 0xFF;
		switch (code) {
		case MainApplication.playlist_change:
			// Each track comes as its number in five digits and its title; 3 alone ends the list.
			if (report.length == 1) {
				app.setPlaylist_send_over(false);
			} else {
				app.setPlaylist_send_over(true);
				// The track number stays in front of the title, so track 12 "Rain" is stored as
				// "00012Rain".
				app.getMyMusiclist().add(new String(report, 1, report.length - 1, UTF_8));
			}
			break;
		case MainApplication.modestatus_change:
			app.setCurMode(report[1] & 0xFF);
			break;
		case MainApplication.alarm_change:
			// The report must hold the code and all 18 bytes. They are copied into the same array
			// that getAlarms() hands out.
			System.arraycopy(report, 1, alarms, 0, alarms.length);
			break;
		case MainApplication.light_change:
			dimmer = report[1] & 0xFF;
			break;
		}
		// Sent for every code, unknown ones too, and only after the state above is stored, so
		// receivers read the new values.
		sendStatus(code);
	}

	/**
	 * This handler runs on the main looper. The socket, the stream, mLinkThread and the reported
	 * state therefore change on one thread, the same one the command receiver runs on.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CONNECTED:
				mSocket = (BluetoothSocket) msg.obj;
				try {
					mOutStream = mSocket.getOutputStream();
				} catch (IOException e) {
					close();
					break;
				}
				((MainApplication) getApplication()).setSpp_status(true);
				sendStatus(MainApplication.spp_command_sendover);
				break;
			case MESSAGE_REPORT:
				onReport((byte[]) msg.obj);
				break;
			case MESSAGE_LOST:
				// A loss reported by a thread that has already been replaced is ignored. Nothing
				// reconnects until the next onStartCommand.
				if (mLinkThread == msg.obj) {
					mLinkThread = null;
					close();
				}
				break;
			}
		}
	};

	private final BroadcastReceiver mCmdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast sends one frame. "cmd" wins over "sendcmd", which wins over
			// "cmdIndex".
			if (intent.hasExtra("cmd")) {
				byte[] cmdData = intent.getByteArrayExtra("cmdData");
				byte[] data = new byte[1 + (cmdData == null ? 0 : cmdData.length)];
				// Only the low eight bits of the int go out.
				data[0] = (byte) intent.getIntExtra("cmd", 0);
				if (cmdData != null)
					System.arraycopy(cmdData, 0, data, 1, cmdData.length);
				write(data);
			} else if (intent.hasExtra("sendcmd")) {
				write(intent.getStringExtra("sendcmd").getBytes(ASCII));
			} else if (intent.hasExtra("cmdIndex")) {
				BT_cmd_index index = (BT_cmd_index) intent.getSerializableExtra("cmdIndex");
				write(index.getCmd().getBytes(ASCII));
			}
		}
	};
}
