/*
 * Serves as the app's home screen. On creation it registers MusicIntentReceiver for media-button
 * events. If Bluetooth is off it asks the user to turn it on; otherwise it starts MainService at
 * once. Taps on the five keys of myMainView send broadcasts or open mode, alarm, light or system
 * settings screens, all started for result with REQUEST_ENABLE_MODE. When such a screen returns
 * RESULT_OK, SwitchMode reopens the screen for the mode stored in MainApplication. onDestroy stops
 * the service, cancels the view, sends the STOP action and unregisters the media-button receiver.
 */
package com.allaria.doss2014.emoi;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.allaria.doss2014.emoi.music.MusicIntentReceiver;
import com.allaria.doss2014.emoi.myutils.myMainView;

public class MainActivity extends Activity {
	
	/**
	 * Gates the Log calls in this class; with false nothing is logged.
	 */
	private boolean D = false;
	private static String TAG = "DOSS_MainActivity";
	private static String tag = TAG;
	/**
	 * Static, so every instance shares it; onDestroy uses it to unregister the same component
	 * registered in onCreate.
	 */
	private static AudioManager mAudioManager = null;
	
	private BluetoothAdapter adapter = null;
	private Intent serviceIntent = null;
	/**
	 * The two request codes let onActivityResult tell the Bluetooth prompt apart from the mode
	 * screens.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_ENABLE_MODE = 3;
	
    /**
     * Built once in onCreate and reused in onDestroy, so registration and unregistration name the
     * same receiver.
     */
    private ComponentName mRemoteControlClientReceiverComponent = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	if(D)Log.e(tag,"onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);					//吊销应用程序标题栏  
        setContentView(R.layout.main_activity2);
        
        mRemoteControlClientReceiverComponent = new ComponentName(getPackageName(), MusicIntentReceiver.class.getName());
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.registerMediaButtonEventReceiver(mRemoteControlClientReceiverComponent);
        
        // This assumes the device has an adapter; MainApplication stores null when
        // getDefaultAdapter finds none.
        adapter = ((MainApplication)getApplication()).getmAdapter();
		// When Bluetooth is off, the system prompt opens and setupChat waits until
		// onActivityResult sees RESULT_OK for REQUEST_ENABLE_BT.
		if (!adapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		} else {
			setupChat();
		}
        mainView = (myMainView) findViewById(R.id.mainView);
        mainView.setOnXuanfengClickListener(new myMainView.OnXuanfengClickListener() {
           @Override
            public void onClickListener(int witchKey) {
        	   // Key 0 broadcasts BT_TURN_TO_BLUETOOTH under the "cmdIndex" extra, then opens
        	   // MusicMainActivity.
        	   if(witchKey ==0){
        		   	Intent intent = new Intent();
       				intent.setAction("com.allaria.doss2014.emoi.BluetoothChat");
       				intent.putExtra("cmdIndex",MainService.BT_cmd_index.BT_TURN_TO_BLUETOOTH);
       				sendBroadcast(intent);
        		   Intent serverIntent = null;   
       		       serverIntent = new Intent(MainActivity.this, MusicMainActivity.class);   
       		       startActivityForResult(serverIntent, REQUEST_ENABLE_MODE); 
        	   }
        	   else if(witchKey ==1){
        		   	// Key 1 follows the same pattern with BT_TURN_TO_TF and TF_MainActivity.
        		   	Intent intent = new Intent();
					intent.setAction("com.allaria.doss2014.emoi.BluetoothChat");
					intent.putExtra("cmdIndex",MainService.BT_cmd_index.BT_TURN_TO_TF);
					sendBroadcast(intent);
        		   Intent serverIntent = null;   
       		       serverIntent = new Intent(MainActivity.this, TF_MainActivity.class);   
       		       startActivityForResult(serverIntent, REQUEST_ENABLE_MODE);
        	   }
        	   else if(witchKey ==2){
        		   // ACTION_BLUETOOTH_SETTINGS needs API 11 or later, so older systems fall back
        		   // to the wireless settings screen.
        		   if(Build.VERSION.SDK_INT>10){
        			   startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
        		   }
        		   else{
        			   startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        		   }
        	   }
        	   else if(witchKey==3){
        		   // Unlike keys 0 and 1, this goes through the private helper, so the value
        		   // travels under the "cmd" extra with no data bytes.
        		   sendBroadcast(51, null);
        		   Intent serverIntent = null;
        		   serverIntent = new Intent(MainActivity.this, AlarmActivity.class);
        		   startActivityForResult(serverIntent, REQUEST_ENABLE_MODE);
        	   }
        	   else if(witchKey==4){
        		   Intent serverIntent = null;
        		   // Key 4 sends no broadcast and only opens the light screen.
        		   serverIntent = new Intent(MainActivity.this, lightActivity.class);
        		   startActivityForResult(serverIntent, REQUEST_ENABLE_MODE);
        	   }
            }
        });
    }
    private myMainView mainView;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// Returning true consumes both volume keys, so the activity does not pass them on to the
    	// default volume handling.
    	if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
    		return true;
    	}
    	else
    		return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // serviceIntent is set only in setupChat, so it stays null if Bluetooth was never enabled
        // and stopService is skipped.
        if(serviceIntent != null)
        	stopService(serviceIntent);
        if(mainView != null){
        	mainView.cancel();
        	mainView = null;
        }
        // The STOP action is sent through startService even after MainService has been stopped
        // above; the package lets MainService's intent-filter take it.
        Intent i = new Intent("com.allaria.doss2014.emoi.action.STOP");
        i.setPackage(getPackageName());
		startService(i);
        // Uses the static AudioManager set in onCreate.
        mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlClientReceiverComponent);
       
    }

    /**
     * Only TF and BT modes open a screen. NULL, AUX and FM do nothing. For example, a screen
     * returning RESULT_OK while curMode is 3 reopens TF_MainActivity.
     */
    private void SwitchMode(){
		int curMode = ((MainApplication)getApplication()).getCurMode();
		if(curMode == MainApplication.CUR_MODE_TF){
			Intent serverIntent = null;   
		    serverIntent = new Intent(this, TF_MainActivity.class);   
		    startActivityForResult(serverIntent, REQUEST_ENABLE_MODE);   
		}
		else if(curMode == MainApplication.CUR_MODE_BT){
			Intent serverIntent = null;   
		    serverIntent = new Intent(this, MusicMainActivity.class);   
		    startActivityForResult(serverIntent, REQUEST_ENABLE_MODE); 
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(D)Log.d(TAG, "onActivityResult " + resultCode);
		// Any other request code, or a result other than RESULT_OK, is ignored.
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				setupChat();
			}
			break;
		case REQUEST_ENABLE_MODE:
			if (resultCode == Activity.RESULT_OK) {
				SwitchMode();
			}
			break;
		}
	}

	public void setupChat() {
    	// The intent is kept so onDestroy can stop the same service.
    	serviceIntent = new Intent(this, MainService.class);
		startService(serviceIntent);
	}
	/**
	 * An overload of Context.sendBroadcast, chosen by its (int, byte[]) signature. "cmdData" is
	 * added only when bytes are given.
	 */
	private void sendBroadcast(int cmd,byte[] cmdData){
	  	Intent intent = new Intent();
	  	intent.setAction("com.allaria.doss2014.emoi.BluetoothChat");
	  	intent.putExtra("cmd",cmd);
	  	if(cmdData!=null){
	  		intent.putExtra("cmdData",cmdData);
	  	}
	  	sendBroadcast(intent);         
	}
	
}
