/*
 * Holds one list entry's display data (icon bitmap, label, checked flag) together with its sound
 * file path, sound ID, preset flag, playing flag and the player used for it. Every field is read
 * and written only through plain getters and setters with no checks, so callers must keep
 * isPlaying in step with the player's real state.
 */
package jp.allania.android.object;

import android.graphics.Bitmap;

import jp.allania.android.util.SoundPlayerUtil;

/**
 * アプリケーションデータ
 */
public class AppData{
	
	private Bitmap icon = null;
	private String label = null;
	private boolean isChecked = false;
	private String	file;	//サウンドのファイル
	private String	soundId;	//サウンドのID

	private boolean isPreset = false;
	private boolean isPlaying = false;
	/**
	 * Stays null until setPlayer is called; getPlayer returns whatever was last stored.
	 */
	private SoundPlayerUtil player;
	
	public Bitmap getIcon(){
		return icon;
	}
	public String getLabel(){
		return label;
	}
	public boolean isChecked(){
		return isChecked;
	}
	public void setIcon(Bitmap icon){
		this.icon = icon;
	}
	public void setLabel(String label){
		this.label = label;
	}
	public void setChecked(boolean checked){
		isChecked = checked;
	}
	
	public String getSoundId() {
		return soundId;
	}
	public void setSoundId(String soundId) {
		this.soundId = soundId;
	}
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
	public boolean isPreset() {
		return isPreset;
	}
	public void setPreset(boolean isPreset) {
		this.isPreset = isPreset;
	}
	public SoundPlayerUtil getPlayer() {
		return player;
	}
	public void setPlayer(SoundPlayerUtil player) {
		this.player = player;
	}
	public boolean isPlaying() {
		return isPlaying;
	}
	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
	
	
}
