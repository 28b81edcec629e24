/*
 * Shows the application's music list and lets the user pick a track or request a new list. Each
 * entry starts with a five-character prefix. The prefix is hidden in the list rows, and on a click
 * it is parsed as a decimal index, turned into four hex digits and broadcast as an SD command on
 * the BluetoothChat action before the screen closes. The rows are filled in onCreate and rebuilt
 * whenever a status broadcast reports a playlist change.
 */
package com.allaria.doss2014.emoi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

public class play_listActivity extends Activity 
{
	private static String tag =  "DOSS_play_listActivity";
	private static String TAG =  tag;
	private boolean D = true;
	/**
	 * Holds whatever getMyMusiclist returns; the refresh button clears this same list.
	 */
	ArrayList<String> curBufMusicList = null;
    /**
     * Full entries with prefix, kept in the same order as the adapter rows so a click position
     * maps back to its entry.
     */
    ArrayList<String>curMusicList = null;
	
	private ArrayAdapter<String> mMusicArrayAdapter = null;
	// Layout Views
    private ListView myListView; 
    private Button play_setting_back_button;
    private Button getplaylist;
     
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // Setup the window
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.playlist);        
        
        // register the receiver for broadcasts
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.allaria.doss2014.emoi.send_status");
        this.registerReceiver(mReceiverMain, intentFilter);
    
        curMusicList = new ArrayList<String>();
        mMusicArrayAdapter = new ArrayAdapter<String>(this, R.layout.message);
        mMusicArrayAdapter.clear();
        curBufMusicList = ((MainApplication)getApplication()).getMyMusiclist();
        curMusicList.clear();
        
        // Every entry must have at least five characters, or substring(5) throws.
        if(!curBufMusicList.isEmpty())
        {
	    	for(int i=0;i<curBufMusicList.size();i++){
	    		String item = curBufMusicList.get(i);
	    		mMusicArrayAdapter.add(item.substring(5));
	    		curMusicList.add(item);
	    	}
        }
		myListView = (ListView) findViewById(R.id.playlist);
		myListView.setAdapter(mMusicArrayAdapter);
		myListView.setOnItemClickListener(ItemClick);

    	setResult(RESULT_CANCELED);
    	getplaylist = (Button) findViewById(R.id.getplaylist);
    	getplaylist.setOnClickListener(new View.OnClickListener() 

		{

			public void onClick(View v) 
			{

			    // A new list is requested only while isPlaylist_send_over() is false; the rows on
			    // screen stay until the next playlist change rebuild.
			    if(!((MainApplication) getApplication()).isPlaylist_send_over())
			    {
				    Intent intent = new Intent();
			    	intent.setAction("com.allaria.doss2014.emoi.BluetoothChat");
					intent.putExtra("sendcmd","ak0114");
			        sendBroadcast(intent);
			        if(null != curBufMusicList){
			        	curBufMusicList.clear();
			        }
		        }

			}
				
		});
    	
    	play_setting_back_button = (Button) findViewById(R.id.play_list_back_button);
    	play_setting_back_button.setOnClickListener(new View.OnClickListener() 
		{

			public void onClick(View v) 
			{
				finish();
			}
				
		});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(D) Log.e(TAG, "onDestroy");
        unregisterReceiver(mReceiverMain);
    }
	 
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    if((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) 
	    {
	        return true;
	    }
	    else
	    {
	        return super.onKeyDown(keyCode, event);
	    }
	}
  
    private final BroadcastReceiver mReceiverMain = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
             
            if ("com.allaria.doss2014.emoi.send_status".equals(action)) {
                int cmd_code = intent.getIntExtra("status_change_code", -1);

                switch (cmd_code) {
                    // A playlist change: the view is rebuilt from the application list.
                    case MainApplication.playlist_change:
                    	// The adapter and curMusicList are cleared and refilled together, which
                    	// keeps their positions aligned.
                    	mMusicArrayAdapter.clear();
                    	curMusicList.clear();
                    	curBufMusicList = ((MainApplication) getApplication()).getMyMusiclist();
                        if(!curBufMusicList.isEmpty()) {
                            for (int i = 0; i < curBufMusicList.size(); i++) {
                                String item = curBufMusicList.get(i);
                                mMusicArrayAdapter.add(item.substring(5));
                                curMusicList.add(item);
                            }
                        }
                    	
                        break;

                    default:
                        //do nothing
                        break;  
                }
            }
        }
    };
    private AdapterView.OnItemClickListener ItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			
		    String item = curMusicList.get(position);
		    item = item.substring(0,5);
		    int index = 0;
		    byte[] label = item.getBytes();
		    
		    // Each of the first five characters counts as its digit if it is '0' to '9' and as 0
		    // otherwise. Example: prefix 00012 gives index 12, and 0a012 also gives 12.
		    for(int i=0;i<5;i++)
		    {
		    	if((label[i]>=48)&&(label[i]<=57))
		    	{
		    		label[i] = (byte) (label[i]-48);
		    	}
		    	else
		    	{
		    		label[i] = 0;
		    	}
		    }
		    index = (label[0]*10000)+(label[1]*1000)+(label[2]*100)+(label[3]*10)+label[4];
		    	
			// Example: IntToHex(12) gives the bytes for 000C, so the command sent is SD000C.
			byte[] buf = IntToHex(index);
			
			String cmdData = "SD"+ new String(buf);
			//cmd: SD + index
			Intent intent = new Intent();
			intent.setAction("com.allaria.doss2014.emoi.BluetoothChat");
			intent.putExtra("sendcmd", cmdData);
	        sendBroadcast(intent);
	        // The screen closes right after the selection is broadcast.
	        finish();
		}
    };
	/**
	 * Writes the low 16 bits of index as four uppercase ASCII hex digits, most significant first.
	 * Adding 0x30 maps 0..9 to '0'..'9', and adding 0x37 maps 10..15 to 'A'..'F'. Indexes above
	 * 0xFFFF keep only those low bits, so 65536 gives 0000.
	 */
	private static byte[] IntToHex(int index)
	{
		byte[] hex = new byte[4];
				
		hex[0] = (byte)(index>>>12&0x0f);
		hex[1] = (byte)(index>>>8&0x0f);
		hex[2] = (byte)(index>>>4&0x0f);
		hex[3] = (byte)(index&0x0f);
		
		if(hex[0] > 9) {hex[0] += 0x37;}
		else {hex[0] += 0x30; }
		if(hex[1] > 9) {hex[1] += 0x37;}
		else {hex[1] += 0x30; }
		if(hex[2] > 9) {hex[2] += 0x37;}
		else {hex[2] += 0x30; }
		if(hex[3] > 9) {hex[3] += 0x37;}
		else {hex[3] += 0x30; }
		
			return hex;
		}
    
    
    
}
