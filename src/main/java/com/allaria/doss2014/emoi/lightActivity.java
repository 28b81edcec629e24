/*
 * Drives a light dimmer screen. The MyLightView slider position is scaled to a level from 0 to 210
 * and broadcast as command 50 on the BluetoothChat action. Status broadcasts with the light change
 * code act as the device's ack, and the device level is read back through the bound MainService.
 * Only one send waits for an ack at a time, and each send restarts a timer that repeats the
 * current level every 2.5 seconds up to three times. The timer thread and the UI thread share
 * curDimmer, tryCount and isReceiveAck.
 */
package com.allaria.doss2014.emoi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.allaria.doss2014.emoi.myutils.MyLightView;

import java.util.Timer;
import java.util.TimerTask;

public class lightActivity extends Activity implements MyLightView.OnMyClickListener {

    private MyLightView my_view;
    private Button play_setting_back_button;

    private Timer mTimer = null;
    /**
     * Resends left for the running timer; every slider send resets it to 3, and the timer thread
     * counts it down.
     */
    private volatile int tryCount;
    /**
     * Last level sent or taken from the device, -1 until then; the timer thread reads it, so
     * access goes through the synchronized getter and setter.
     */
    private int curDimmer = -1;
    /**
     * True while the finger is on the slider, so device acks never move the slider during a drag.
     */
    private boolean keyPress = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_light);

        // Command 49 is broadcast with no payload as soon as the screen opens.
        sendBroadcast(49, null);

        my_view = (MyLightView) findViewById(R.id.my_view);
        // Bound through the application context, so the unbind in onDestroy must use the
        // application context as well.
        getApplicationContext().bindService(new Intent(this, MainService.class), mMainServiceConnection, Context.BIND_AUTO_CREATE);
        // register the receiver for broadcasts
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.allaria.doss2014.emoi.send_status");
        this.registerReceiver(mReceiverMain, intentFilter);

        setResult(Activity.RESULT_CANCELED);
        play_setting_back_button = (Button) findViewById(R.id.back_button);
        play_setting_back_button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        my_view.setOnMyClickListener(this);

        my_view.setSeekBarChangeListener(new MyLightView.OnSeekChangeListener() {
            @Override
            public void onProgressChange(MyLightView view, int newProgress,
                                         boolean fromUser) {
                // Changes not made by the finger are sent at once; a drag is sent only when it
                // ends, in onStopTrackingTouch.
                if(!fromUser) {
                    SendLightDimmerData();
                }
            }

            @Override
            public void onStartTrackingTouch(MyLightView view) {
                keyPress = true;

            }

            @Override
            public void onStopTrackingTouch(MyLightView view) {
                keyPress = false;
                SendLightDimmerData();
            }
        });
    }
    @Override
    public void onDestroy() {
        my_view.cancel();
        // Unregister and unbind here match the register and bind done in onCreate; leaving either
        // out would leak it past this activity.
        unregisterReceiver(mReceiverMain);
        getApplicationContext().unbindService(mMainServiceConnection);

        mMainService = null;
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed by returning true, so they have no effect on this screen.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    //send dimmer data to DSPandRF
    private volatile boolean isReceiveAck =  true;
    /**
     * Example: progress 50 of max 100 gives round(210 * 0.5) = 105. The level goes out at once
     * only if the previous send has been acked; otherwise it is just stored, and the restarted
     * timer sends it within 2.5 seconds.
     */
    private void SendLightDimmerData() {
        //calc dimmer value
        setCurDimmer(Math.round(0x0d2 * ((float) (my_view.getProgress())/ my_view.getMaxProgress())) & 0xff);

        if(true == isReceiveAck) {
            isReceiveAck = false;
            byte[] cmdData = {(byte)(getCurDimmer() & 0xff)};
            sendBroadcast(50, cmdData);
        }
            //start a timer to try to send the command for three times
            tryCount = 3;
            TryReSend(1);
    }

    //send to dspandrf
    private void sendBroadcast( int cmd, byte[] cmdData){
        Intent intent = new Intent();
        intent.setAction("com.allaria.doss2014.emoi.BluetoothChat");
        intent.putExtra("cmd", cmd);
        if (null != cmdData) {
            intent.putExtra("cmdData", cmdData);
        }
        sendBroadcast(intent);
    }

    @Override
    public void onClickListener(int witchKey) {
        sendBroadcast(48, null);
        System.out.println("press");
    }

    private MainService mMainService = null;
    /**
     * mMainService stays null until binding completes and again after a disconnect; the ack
     * handler skips its device comparison while it is null.
     */
    private ServiceConnection mMainServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mMainService = ((MainService.LocalBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            mMainService = null;
        }
    };

    private final BroadcastReceiver mReceiverMain = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.allaria.doss2014.emoi.send_status".equals(action)) {
                int cmd_code = intent.getIntExtra("status_change_code", -1);

                switch (cmd_code) {
                    // A light change is the device ack. It allows the next send, and it stops retries
                    // if the device already holds the value sent.
                    case MainApplication.light_change:
                        // Read before isReceiveAck is set, so the branch below still knows whether
                        // a send was pending.
                        boolean waiting = !isReceiveAck;
                        isReceiveAck = true;

                        if(null != mMainService) {
                            if(getCurDimmer() == mMainService.getDimmer())
                            {
                                // TryReSend(0) only cancels the running timer and starts none.
                                TryReSend(0);
                            }
                            // Takes on the device value, unless a sent value waited for this ack:
                            // then curDimmer keeps the newer value for the timer to resend.
                            else if(waiting)
                            {
                                break;
                            }
                            setCurDimmer(mMainService.getDimmer());

                            if(!keyPress)
                            {
                                my_view.setProgress(mMainService.getDimmer());
                            }

                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Synchronized because the timer thread reads curDimmer while the UI thread writes it.
     */
    public synchronized void setCurDimmer(int newDimmer){
        curDimmer = newDimmer;
    }
    public synchronized int getCurDimmer(){
        return curDimmer;
    }

    /**
     * Any running timer is cancelled first, so mTimer holds at most one. With repeat above 0 the
     * new timer first fires after 2500 ms and then every 2500 ms: with tryCount 3 it resends at
     * 2.5, 5 and 7.5 seconds, and at 10 seconds it frees isReceiveAck and stops.
     */
    private void TryReSend(int repeat) {
        if(null != mTimer){
            mTimer.cancel();//cancel the timer
            mTimer.purge();
            mTimer = null;
        }

        if(repeat>0) {
            final Timer timer = new Timer();
            mTimer = timer;
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // tryCount and isReceiveAck are volatile, since both are touched by this timer
                    // thread and by the UI thread.
                    if (tryCount > 0) //try to send for three times
                    {
                        tryCount--;
                        //send to dspandrf
                        System.out.println("try to send");
                        Intent intent = new Intent();
                        intent.setAction("com.allaria.doss2014.emoi.BluetoothChat");
                        intent.putExtra("cmd",50);
                        // The level is read when the timer fires, so a newer value stored while
                        // waiting for an ack is the one resent.
                        byte[] cmdData = {(byte)(getCurDimmer() & 0xff)};
                        intent.putExtra("cmdData", cmdData);
                        sendBroadcast(intent);
                    } else {
                        isReceiveAck = true;
                        // Only this task's own timer: mTimer may already hold a newer one.
                        timer.purge();
                        timer.cancel();// cancel the timer
                    }
                }
            }, 2500, 2500);
        }
    }

}
