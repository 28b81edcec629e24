package com.allaria.doss2014.emoi.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.allaria.doss2014.emoi.MainApplication;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the speaker, a device that is not rebuilt here: a bonded Bluetooth device of
 * Robolectric's shadow adapter that serves the app's link protocol (README) on the shadow RFCOMM
 * socket's streams, on a thread of its own. Every report comes from its state: a mode, a light
 * level, an alarm table, the card's tracks, the track it plays and whether it plays. It keeps
 * every frame it received.
 */
public class Speaker {

	public static final String ADDRESS = "00:15:83:0C:BF:EB";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final Charset LATIN_1 = Charset.forName("ISO-8859-1");
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final List<String> tracks;
	private final List<byte[]> received = new ArrayList<byte[]>();
	private int mode = MainApplication.CUR_MODE_BT;
	private int light = 120;
	private int lastLight = 120;
	private final byte[] alarms = { 6, 45, (byte) 0x80, 7, 15, 0, 19, 0, (byte) 0x80, 23, 0,
			(byte) 0x80, 5, 30, 0, 17, 30, 0 };
	private int track = 1;
	private boolean playing = false;
	private volatile boolean ended = false;

	private BluetoothSocket socket;
	private OutputStream out;

	public Speaker(String... tracks) {
		this.tracks = Arrays.asList(tracks);
	}

	/**
	 * Bonds the speaker with the phone's adapter and serves its end of the link from then on.
	 */
	public void pair() throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		// The shadow device hands every caller the same socket: the app gets this one too.
		socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
		out = shadowOf(socket).getInputStreamFeeder();
		Thread thread = new Thread("speaker") {
			@Override
			public void run() {
				serve();
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	private void serve() {
		DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
		try {
			while (!socket.isConnected())
				Thread.sleep(5);
			report(MainApplication.modestatus_change, mode);
			while (socket.isConnected()) {
				if (in.available() == 0) {
					Thread.sleep(5);
					continue;
				}
				byte[] frame = new byte[in.readUnsignedByte()];
				in.readFully(frame);
				handle(frame);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The phone closed its end: end ours, so that its reading ends as on a real link.
			ended = true;
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void handle(byte[] frame) throws IOException {
		received.add(frame);
		String text = new String(frame, LATIN_1);
		switch (frame[0]) {
		case 48:
			if (light > 0) {
				lastLight = light;
				light = 0;
			} else {
				light = lastLight;
			}
			report(MainApplication.light_change, light);
			return;
		case 49:
			report(MainApplication.light_change, light);
			return;
		case 50:
			light = frame[1] & 0xFF;
			if (light > 0)
				lastLight = light;
			report(MainApplication.light_change, light);
			return;
		case 51:
			report(MainApplication.alarm_change, alarms);
			return;
		case 52:
			System.arraycopy(frame, 1, alarms, 0, alarms.length);
			return;
		}
		if (text.equals("ak0114")) {
			for (int i = 0; i < tracks.size(); i++) {
				report(MainApplication.playlist_change,
						(String.format("%05d", i + 1) + tracks.get(i)).getBytes(UTF_8));
			}
			report(MainApplication.playlist_change);
		} else if (text.startsWith("SD")) {
			track = Integer.parseInt(text.substring(2), 16);
			playing = true;
		} else if (text.startsWith("PP")) {
			playing = !playing;
		} else if (text.startsWith("NX")) {
			track = tracks.isEmpty() ? track : track % tracks.size() + 1;
		} else if (text.startsWith("PV")) {
			track = track > 1 ? track - 1 : tracks.size();
		} else if (text.startsWith("MD")) {
			mode = Integer.parseInt(text.substring(2), 16);
			report(MainApplication.modestatus_change, mode);
		}
	}

	/**
	 * The speaker's own mode button: switches between Bluetooth and the card, and reports it.
	 */
	public synchronized void pressModeButton() throws IOException {
		mode = mode == MainApplication.CUR_MODE_BT ? MainApplication.CUR_MODE_TF
				: MainApplication.CUR_MODE_BT;
		report(MainApplication.modestatus_change, mode);
	}

	private void report(int code, int value) throws IOException {
		report(code, new byte[] { (byte) value });
	}

	private synchronized void report(int code, byte... data) throws IOException {
		byte[] frame = new byte[data.length + 2];
		frame[0] = (byte) (data.length + 1);
		frame[1] = (byte) code;
		System.arraycopy(data, 0, frame, 2, data.length);
		out.write(frame);
		out.flush();
	}

	/** Every frame received, as text one char a byte. */
	public synchronized List<String> receivedText() {
		List<String> texts = new ArrayList<String>();
		for (byte[] frame : received)
			texts.add(new String(frame, LATIN_1));
		return texts;
	}

	public synchronized byte[] lastReceived() {
		return received.isEmpty() ? null : received.get(received.size() - 1);
	}

	public synchronized int mode() {
		return mode;
	}

	public synchronized int light() {
		return light;
	}

	public synchronized byte[] alarms() {
		return alarms.clone();
	}

	public synchronized int track() {
		return track;
	}

	public synchronized boolean isPlaying() {
		return playing;
	}

	public boolean linkEnded() {
		return ended;
	}
}
