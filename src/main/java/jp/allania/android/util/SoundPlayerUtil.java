/*
 * Plays one sound through an Android MediaPlayer, taken either from a file path or from a raw
 * resource id. getInstance keeps a single shared object. Whichever overload runs first fixes the
 * source, and later calls return that object unchanged. volume and looping are plain fields that
 * are read only when start builds a new MediaPlayer, so set them before calling start. start
 * always calls stop first, so any earlier player is released before a new one is made. inProgress
 * records whether a player is live and needs releasing.
 */
package jp.allania.android.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;

public class SoundPlayerUtil {
	private static SoundPlayerUtil instance = null;

	/**
	 * getInstance
	 * @param inputFile
	 * @return SoundPlayerUtil instance
	 */
	public static SoundPlayerUtil getInstance(String inputFile) {
		// Later calls with a different file still return the first instance and its source.
		if(instance == null){
			instance = new SoundPlayerUtil(inputFile);
		}
		return instance;
	}

	/**
	 * getInstance
	 * @param context
	 * @param resId
	 * @return SoundPlayerUtil instance
	 */
	public static SoundPlayerUtil getInstance(Context context,int resId) {
		if(instance == null){
			instance = new SoundPlayerUtil(context,resId);
		}
		return instance;
	}

	//-----------------------------------------------
	String TAG = getClass().getName();
	String inputFile = null;
	boolean inProgress = false;

	/**
	 * constructor
	 * @param context
	 * @param resId
	 */
	public SoundPlayerUtil(Context context,int resId){
		Log.v(TAG, "init:resId");
		inputFile = null;
		inProgress = false;
		this.context = context;
		this.resId   = resId;
		this.volume  = 1.0f;
		this.looping = false;
		Log.v(TAG, "construct resId:["+this.resId+"] volume:["+this.volume+"]");
	}

	/**
	 * constructor
	 * @param inputFile
	 */
	public SoundPlayerUtil(String inputFile){
		Log.v(TAG, "init:inputFile");
		this.inputFile = inputFile;
		inProgress = false;
		// resId 0 is the marker that start uses to choose the file-path branch.
		this.resId   = 0;
		this.volume  = 1.0f;
		this.looping = false;
		Log.v(TAG, "construct resId:["+this.resId+"] volume:["+this.volume+"]");
	}

	//-----------------------------------------------
	private Context context = null;
	private MediaPlayer mPlayer = null;
	private int resId      = 0;
	private float volume   = 1.0f;
	private boolean looping = false;

	/**
	 * getVolume
	 * @return 音量
	 */
	public float getVolume() {
		return volume;
	}

	/**
	 * setVolume
	 * @param volume
	 */
	public void setVolume(float volume) {
		this.volume = volume;
	}

	/**
	 * isLooping
	 * @return ループ再生か否か
	 */
	public boolean isLooping() {
		return looping;
	}

	/**
	 * setLooping
	 * @param looping
	 */
	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	/**
	 * 現在の再生位置をミリ秒単位で取得
	 * @return double 現在の再生位置（ミリ秒）
	 */
	public double getCurrentPosition() {
		// Returns 0 when no player exists, that is, before start or after stop.
		if (mPlayer != null){
			return mPlayer.getCurrentPosition();
		} else {
			return 0;
		}
	}

	/**
	 * start
	 * @return 再生を開始できた場合はtrue
	 */
	public boolean start() {
		boolean result = false;
		Log.v(TAG, "start resId:["+this.resId+"] volume:["+this.volume+"]");
		try{
			stop();
			// A missing file makes start return false before any player is created. The stop call
			// above has already released the previous player.
			if(this.resId == 0){
				File outFile = new File(this.inputFile);
				if(!outFile.exists()){
					Log.e(TAG, "file not found:"+this.inputFile);
					return result;
				}
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(this.inputFile);
				mPlayer.setVolume(volume, volume);
				mPlayer.setLooping(looping);
				// prepare runs synchronously and has to complete before start for a data-source
				// player. MediaPlayer.create in the other branch returns a player that is already
				// prepared.
				mPlayer.prepare();
			} else {
				// create returns null when the resource cannot be played. The next call then
				// throws, the catch logs it, and start returns false.
				mPlayer = MediaPlayer.create(context, resId);
				mPlayer.setVolume(volume, volume);
				mPlayer.setLooping(looping);
			}
			Log.v(TAG, "start mPlayer:["+mPlayer.toString()+"]");
			mPlayer.start();
			this.inProgress = true;
			result = true;
		}catch(Exception e){
			Log.e(TAG, "start",e);
		}
		return result;
	}

	/**
	 * stop
	 */
	public void stop(){
		Log.v(TAG, "stop");
		// Releasing only when inProgress is set means a second stop does not touch a player that
		// was already released.
		if(mPlayer != null && this.inProgress){
			try{
				mPlayer.pause();
				mPlayer.stop();
				mPlayer.release();
			}catch(Exception e){
				Log.e(TAG, "start",e);
			}
			mPlayer = null;
		}
		this.inProgress = false;
	}
}
