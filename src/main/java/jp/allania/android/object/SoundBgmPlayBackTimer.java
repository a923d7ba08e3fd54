/*
 * Plays a recorded voice file, an optional looping background track and a timed sound effect
 * sequence together, bounded by a countdown. play() first calls init(), which releases old
 * players, opens the temporary recording, picks the background track from a stored preset ID or a
 * stored file path, resolves the two chosen effect resources and builds a new effect thread. It
 * then starts all of them and the countdown. stop(), which onFinish also calls, halts and releases
 * the players, stops the thread and cancels the timer.
 */
package jp.allania.android.object;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.CountDownTimer;

import java.util.Map;

import jp.allania.android.R;
import jp.allania.android.Thread.SoundEffectPlaybackThread;
import jp.allania.android.constant.SpinnerConstant;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;

public class SoundBgmPlayBackTimer extends CountDownTimer{

    String TAG = getClass().getName();
    int maxSeconds = 0;
    int seconds = 0;

    private Context context;
    private ResourceUtil res;
    /**
     * Raw resource IDs of the two selectable effects, slots 0 and 1; a slot stays 0 when its
     * preset has no file.
     */
    private int[] resId_SE = new int[]{0,0};

    private MediaPlayer mPlayer;
    private MediaPlayer mPlayer_bgm;
    
	private SoundEffectPlaybackThread seThread;
    private String[] soundEffectSequenceArray;
    
    private boolean isPlaying = false;
    
	public SoundBgmPlayBackTimer(long millisInFuture, long countDownInterval,
			Context context, String[] soundEffectSequenceArray) {
		super(millisInFuture, countDownInterval);
		this.context = context;
		this.res = ResourceUtil.getInstance(context);
		this.soundEffectSequenceArray = soundEffectSequenceArray;
	}

	public void init(){
		Log.trace();
		seconds = 0;
		maxSeconds = 0;
		isPlaying = false;

		// Releasing players left from an earlier run before creating new ones lets play() be
		// called again without keeping the old media players alive.
		if(mPlayer != null){
			mPlayer.release();
			mPlayer = null;
		}
		if(mPlayer_bgm != null){
			mPlayer_bgm.release();
			mPlayer_bgm = null;
		}

		SpinnerConstant spinnerConstant = SpinnerConstant.getInstance(context);
		AudioManager audioMgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);  
		int currentvolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxvolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		mPlayer = new MediaPlayer();
		mPlayer.setLooping(false);
		try{
			mPlayer.setDataSource(res.getTmpFolder() + context.getString(R.string.sound_tmp_file));
			mPlayer.setVolume(1, 1);
			mPlayer.prepare();
		}catch(Exception e){
			Log.e(TAG, "mPlayer", e);
		}
		
		//BGMのID
		int bgmId = res.getSharedPreference().getInt("voice_message_bgm_id", 0);
		// A positive stored BGM ID selects a bundled raw resource through the spinner table;
		// otherwise a non-blank stored file path is played instead, and with neither no BGM player
		// is created.
		if(bgmId > 0){
			Map<String,String> map = spinnerConstant.getSpinnerBgm(bgmId);
			if(map.get("file")!=null){
				mPlayer_bgm = MediaPlayer.create(this.context, res.getResourceId(map.get("file"), "raw"));
				mPlayer_bgm.setLooping(true);
				mPlayer_bgm.setVolume((float)currentvolume/maxvolume,(float)currentvolume/maxvolume);
				
				// This later call sets the volume that stays in effect, 0.1 on both channels,
				// replacing the level taken from the stream volume just above.
				mPlayer_bgm.setVolume((float)0.1,(float)0.1);// BGMの再生ボリュームをデフォルトの1/10
			}
		}else{
			String path = res.getSharedPreference().getString("voice_message_bgm_file", "");
			if(path.trim().length()!=0) {
				//BGMファイル再生用MediaPlayerクラスの生成
				mPlayer_bgm = new MediaPlayer();
				try{
					mPlayer_bgm.setDataSource(path);
					mPlayer_bgm.setVolume((float)0.1,(float)0.1);// BGMの再生ボリュームをデフォルトの1/10
					mPlayer_bgm.setLooping(true);
					mPlayer_bgm.prepare();
				}catch(Exception e){
					Log.e(TAG, "mPlayer_bgm", e);
				}
			}
		}
		Map<String,String> map_se = spinnerConstant.getSpinnerSe(res.getSharedPreference().getInt("voice_message_se_01_id", 0));
		if(map_se!=null&&map_se.get("file")!=null){
			resId_SE[0] = res.getResourceId(map_se.get("file"), "raw");
		}
		map_se = spinnerConstant.getSpinnerSe(res.getSharedPreference().getInt("voice_message_se_02_id", 0));
		if(map_se!=null&&map_se.get("file")!=null){
			resId_SE[1] = res.getResourceId(map_se.get("file"), "raw");
		}
		
		//効果音再生用スレッドの生成
		seThread = new SoundEffectPlaybackThread(context,soundEffectSequenceArray,resId_SE);
	}
	
	public void play(){
		init();

		mPlayer.start();
		if(mPlayer_bgm != null){
			mPlayer_bgm.start();
		}
		
		seThread.start();
		
		isPlaying = true;
		super.start();
	}
	
	public void stop(){
		// Each player is set to null after release so that a second stop(), e.g. from onFinish
		// after a manual stop, skips it.
		if(mPlayer != null){
			mPlayer.pause();
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		if(mPlayer_bgm != null){
			mPlayer_bgm.pause();
			mPlayer_bgm.stop();
			mPlayer_bgm.release();
			mPlayer_bgm = null;
		}
		if(seThread != null){
			seThread.doStop();
		}
		isPlaying = false;
		super.cancel();
	}

	@Override
	public void onFinish() {
		stop();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Whole seconds left, rounded down; e.g. 4500 ms left gives 4.
		seconds = Integer.valueOf(Long.toString((millisUntilFinished / 1000)));
	}
	
	public boolean isPlaying(){
		return this.isPlaying;
	}
	public void setPlaying(boolean isPlaying){
		this.isPlaying = isPlaying;
	}
	
	/**
	 * Only objects that already exist get the listener; since play() rebuilds both through init(),
	 * a listener set before play() is not carried over to the new ones.
	 */
	public void setOnCompleteListener(OnCompletionListener listener){
		
		if(mPlayer != null){
			mPlayer.setOnCompletionListener(listener);
		}
		if(seThread != null){
			seThread.setOnCompleteListener(listener);
		}
	}
}
