/*
 * Holds app-wide state that lives as long as the process and is shared by the activities through
 * casts of getApplication. onCreate looks up the default Bluetooth adapter and creates the music
 * and radio lists. Everything else is plain fields reached through getters and setters, with no
 * further logic. The constants give numeric codes for the source mode, the play mode and kinds of
 * change.
 */
package com.allaria.doss2014.emoi;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public class MainApplication extends Application{
	/**
	 * Source mode codes. curMode stays CUR_MODE_NULL until setCurMode is called, and
	 * MainActivity.SwitchMode acts only on BT and TF.
	 */
	public static final int CUR_MODE_NULL = -1;
	public static final int CUR_MODE_BT = 1;
	public static final int CUR_MODE_AUX = 2;
	public static final int CUR_MODE_TF = 3;
	public static final int CUR_MODE_FM = 4;
	
	/**
	 * Play mode codes. curPlayMode starts at CUR_PLAY_MODE_NULL.
	 */
	public static final int CUR_PLAY_MODE_NULL = -1;
	public static final int CUR_PLAY_MODE_ALL = 1;//列表循环
	public static final int CUR_PLAY_MODE_ONE = 2;//单曲循环
	public static final int CUR_PLAY_MODE_SHUFFLE = 3;//随机
	public static final int CUR_PLAY_REPEAT_ALL = 4;//顺序播放
	
	private static boolean D = false;
	private static String TAG = "DOSS_MainApplication";
	private static String tag = TAG;
	
	/**
	 * Consecutive codes from 1 to 14. Each value is distinct, so one int can name exactly one kind
	 * of change.
	 */
	public static final int eq_change = 1;
	public static final int music_title_change = 2;
	public static final int playlist_change = 3;
	public static final int playstatus_change = 4;
	public static final int volumestatus_change = 5;
	public static final int modestatus_change = 6;
	public static final int playmodestatus_change = 7;
	public static final int playfreq_change = 8;
	public static final int freqlist_change = 9;
	public static final int radio_search_change = 10;
	public static final int alarm_change = 11;
	public static final int light_change = 12;
	public static final int spp_status_change = 13;
	public static final int spp_command_sendover = 14;
	
	private int curPlayMode=CUR_PLAY_MODE_NULL;
	private int curMode = CUR_MODE_NULL;
	private int curEq=0;
	/**
	 * curVolume starts at -1 until setCurVolume runs, while curEq and freq start at 0.
	 */
	private int curVolume = -1;
	private int freq = 0;
	private boolean radio_search_status = false;
	private boolean Playlist_send_over = false;
	private boolean play_status = false;
	private boolean spp_status = false;
	private boolean headset_conn = false;
	
	/**
	 * This class never assigns mySleepService and has no setter for it, so this returns the
	 * initial null.
	 */
	public Intent getMySleepService() {
		return mySleepService;
	}
	private Intent mySleepService=null;
	private String curTitle="";
	/**
	 * Package-private and created in onCreate. The getters hand out the list objects themselves,
	 * so a caller's edits change the shared state.
	 */
	ArrayList<String> myMusiclist=null;
	ArrayList<String> myRadiolist=null;
	
    private BluetoothAdapter mAdapter = null;
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	if(D)Log.e(tag,"onCreate");
        // Get local Bluetooth adapter    
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported    
        if (mAdapter == null) {       
            if(D)Log.w(TAG, "Device does not support Bluetooth");                   
        }    
        // The lists are created even when no Bluetooth adapter exists, so their getters return
        // non-null unless a setter stores null.
        myMusiclist = new ArrayList<String>();
        myRadiolist = new ArrayList<String>(); 
    }
    
    public int getFreq() {
		return freq;
	}
	public void setFreq(int freq) {
		this.freq = freq;
	}
	public boolean isRadio_search_status() {
		return radio_search_status;
	}
	public void setRadio_search_status(boolean radio_search_status) {
		this.radio_search_status = radio_search_status;
	}
	public int getCurMode() {
		return curMode;
	}
	public void setCurMode(int curMode) {
		this.curMode = curMode;
	}

	public int getCurEq() {
		return curEq;
	}
	public void setCurEq(int curEq) {
		this.curEq = curEq;
	}
	public int getCurVolume() {
		return curVolume;
	}
	public void setCurVolume(int curVolume) {
		this.curVolume = curVolume;
	}
	public ArrayList<String> getMyMusiclist() {
		return myMusiclist;
	}
	public void setMyMusiclist(ArrayList<String> myMusiclist) {
		this.myMusiclist = myMusiclist;
	}
	public ArrayList<String> getMyRadiolist() {
		return myRadiolist;
	}
	public void setMyRadiolist(ArrayList<String> myRadiolist) {
		this.myRadiolist = myRadiolist;
	}
	public boolean isPlaylist_send_over() {
		return Playlist_send_over;
	}
	public void setPlaylist_send_over(boolean playlist_send_over) {
		Playlist_send_over = playlist_send_over;
	}
	/**
	 * D is static, so setD changes logging for the whole class. MainActivity keeps its own
	 * separate D.
	 */
	public boolean isD() {
		return D;
	}
	public static void setD(boolean d) {
		D = d;
	}
	public int getCurPlayMode() {
		return curPlayMode;
	}
	public void setCurPlayMode(int curPlayMode) {
		this.curPlayMode = curPlayMode;
	}
	public boolean isPlay_status() {
		return play_status;
	}
	public void setPlay_status(boolean play_status) {
		this.play_status = play_status;
	}
	/**
	 * Returns null on a device without Bluetooth. setmAdapter replaces the value looked up in
	 * onCreate.
	 */
	public BluetoothAdapter getmAdapter() {
		return mAdapter;
	}
	public void setmAdapter(BluetoothAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}
	public boolean isSpp_status() {
		return spp_status;
	}
	public void setSpp_status(boolean spp_status) {
		this.spp_status = spp_status;
	}
	public boolean isHeadset_conn() {
		return headset_conn;
	}
	public void setHeadset_conn(boolean headset_conn) {
		this.headset_conn = headset_conn;
	}
	public String getCurTitle() {
		return curTitle;
	}
	public void setCurTitle(String curTitle) {
		this.curTitle = curTitle;
	}
	 
}
