/*
 * Counts down a free-time allowance and reports it through local broadcasts. About once a second,
 * a "TIMER_UPDATE" intent carries the remaining time as "mm:ss". When the countdown ends,
 * "TIMER_FINISHED" is sent. startTimer begins from Constant_Ads.freeMinutes. addTime cancels the
 * running countdown and restarts it from the remaining time plus the extra milliseconds.
 * remainingTime and the timer are static, so all instances share them, while each instance
 * broadcasts through its own context. Receivers must register with LocalBroadcastManager for these
 * action strings.
 */
package com.dravelin.screenmirroring.ads;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class TimerManager {

    /**
     * Used only to reach LocalBroadcastManager for sending the broadcasts.
     */
    private Context context;
    /** One countdown for the whole app, so addTime in any TimerManager cancels and restarts it. */
    private static CountDownTimer countDownTimer;
    /**
     * Remaining milliseconds. Each tick overwrites it, and addTime adds to it.
     */
    public static long remainingTime =  Constant_Ads.freeMinutes;

    public TimerManager(Context context) {
        this.context = context;
    }

    public void startTimer() {
        // Starting again always resets the time to the full allowance, which drops any time added
        // earlier.
        remainingTime = Constant_Ads.freeMinutes;
        Log.e("TAG", "startTimer:remainingTime "+remainingTime);
        // The 1000 ms interval gives roughly one tick, and one update broadcast, per second.
        countDownTimer = new CountDownTimer(remainingTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingTime = millisUntilFinished;
                updateRemainingTime();
            }

            @Override
            public void onFinish() {
                // As in addTime, the final broadcast reads 00:00.
                remainingTime = 0;
                updateRemainingTime();
                sendTimerFinishedBroadcast();
                Log.e("TAG", "this is is  onFinish: " + "remainingTime "+ remainingTime);
            }
        }.start();
    }

    public void addTime(long milliseconds) {
        Log.e("TAG", "addTime: "+remainingTime );
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // For example, 30000 ms left plus 60000 gives 90000, and the new countdown starts again at
        // "01:30".
        remainingTime += milliseconds;
        countDownTimer = new CountDownTimer(remainingTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingTime = millisUntilFinished;
                updateRemainingTime();
            }

            @Override
            public void onFinish() {
                remainingTime = 0;
                updateRemainingTime();
                sendTimerFinishedBroadcast();
            }
        }.start();
    }

    private void updateRemainingTime() {
        // Integer division drops the partial second. For example, 89500 ms becomes 89 s, which is
        // 1 minute and 29 seconds, shown as "01:29".
        int minutes = (int) (remainingTime / 1000) / 60;
        int seconds = (int) (remainingTime / 1000) % 60;
        String timeString = String.format("%02d:%02d", minutes, seconds);
        // Update the UI with the remaining time string
        updateUI(timeString);
    }

    private void updateUI(String remainingTime) {
        // Receivers must register for exactly "TIMER_UPDATE" and read the "remaining_time" extra.
        Intent intent = new Intent("TIMER_UPDATE");
        intent.putExtra("remaining_time", remainingTime);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendTimerFinishedBroadcast() {
        Intent intent = new Intent("TIMER_FINISHED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
