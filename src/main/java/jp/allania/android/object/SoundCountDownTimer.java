/*
 * Counts down while writing the remaining whole seconds into a TextView on each tick, shows "0"
 * and resets its counters on finish, and passes both events to an optional listener. setView must
 * be called before the timer runs, because onTick and onFinish use the view without a null check.
 */
package jp.allania.android.object;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import java.util.EventListener;

public class SoundCountDownTimer extends CountDownTimer {
	
    int maxSeconds = 0;
    int seconds = 0;
    String TAG = getClass().getName();
    TextView view;
    SoundCountDownTimerListener listener = null;
    
	public SoundCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
        seconds = 0;
        maxSeconds = 0;
	}
    public int getMaxSeconds() {
		return maxSeconds;
	}
	public int getSeconds() {
		return seconds;
	}
	public View getView() {
		return view;
	}
	
	@Override
	public void onFinish() {
		view.setText("0");
        seconds = 0;
        maxSeconds = 0;
        if(listener!=null){
        	listener.onFinish();
        }
	}
	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, e.g. 2999 ms left shows 2.
		seconds = Integer.valueOf(Long.toString((millisUntilFinished / 1000)));
		view.setText(String.valueOf(seconds));
        if(listener!=null){
        	listener.onTick();
        }
	}
	public void setMaxSeconds(int maxSeconds) {
		this.maxSeconds = maxSeconds;
	}
	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
	public void setView(TextView view) {
		this.view = view;
	}
	public void setSoundCountDownTimerListener(SoundCountDownTimerListener listener){
		this.listener = listener;
	}
	
    //インタフェースを定義
    public interface SoundCountDownTimerListener extends EventListener{
        /**
         * Called after the TextView shows the new count.
         */
        abstract void onTick();
        abstract void onFinish();
    }
}
