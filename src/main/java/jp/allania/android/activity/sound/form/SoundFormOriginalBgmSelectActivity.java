/*
 * Lets the user pick one track from the list returned by getAllMediaList as the voice-message
 * background and saves it to preferences. onStart sets the navigation bar title from the stored
 * recipient names and group name. It then fills a SingleChoiceAdapter with one AppData per entry,
 * each with a SoundPlayerUtil built from the entry's file at the current music volume. Saving
 * stores the file and title, sets voice_message_bgm_id to -1 and returns RESULT_OK so
 * SoundFormBgmSelectActivity closes as well; leaving by Back or the left button returns
 * RESULT_CANCELED.
 */
package jp.allania.android.activity.sound.form;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.allania.android.R;
import jp.allania.android.activity.base.GroupersActivity;
import jp.allania.android.adapter.SingleChoiceAdapter;
import jp.allania.android.object.AppData;
import jp.allania.android.util.GraphicUtil;
import jp.allania.android.util.Log;
import jp.allania.android.util.SoundPlayerUtil;
import jp.allania.android.view.NavigationBar;

public class SoundFormOriginalBgmSelectActivity extends GroupersActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	private final static String TAG = SoundFormOriginalBgmSelectActivity.class
			.getName();
	private NavigationBar navigationBar;
	private ListView list_view_bgm;
	private SingleChoiceAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// set layout
		setContentView(R.layout.sound_form_original_bgm_select);
	}

	@Override
	protected void onStart() {
		Log.v(TAG, "onStart");
		super.onStart();

		navigationBar = (NavigationBar) findViewById(R.id.soundFormBGMNavigationBar);
		navigationBar.showBackButton(this);
		navigationBar.setRightButtonOnClickListener(this);
		navigationBar.setRightButtonText(getString(R.string.str_save));

		// dst title
		String userNames = getRes().getSharedPreference().getString(
				"voice_message_to_user_names", "");
		Boolean isPromotion = getRes().getSharedPreference().getBoolean(
				"voice_message_to_promotion", false);
		// Same mapping of all to the administrator or everyone label as on the preset screen.
		if (userNames.equals("all")) {
			if (isPromotion) {
				userNames = "管理者";
			} else {
				userNames = "全員";
			}
		}
		String textview_dst = getRes().getSharedPreference().getString(
				"voice_message_to_group_name", "");
		textview_dst = String.format(this.getText(R.string.sound_form_dst)
				.toString(), userNames, textview_dst);
		Log.v(TAG, "textview_dst:[" + textview_dst + "]");
		navigationBar.setTitleText(textview_dst);

		// システムの音量
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// 現在のサウンドボリューム保存用
		int currentVolume;
		int maxVolume;
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		list_view_bgm = (ListView) findViewById(R.id.bgm_list);
		adapter = new SingleChoiceAdapter(this, 0, new ArrayList<AppData>());

		// Each map is read for its title, file and id keys.
		List<Map<String, String>> titles = getAllMediaList();
		AppData appData;

		for (int i = 0; i < titles.size(); i++) {
			Map<String, String> map = titles.get(i);
			Log.v(TAG, "map:[" + map.toString() + "]");
			appData = new AppData();
			appData.setIcon(GraphicUtil.getBitmap(getResources().getDrawable(
					R.drawable.voicemessage_icon_sound_2x)));
			appData.setLabel(map.get("title"));
			appData.setFile(map.get("file"));
			appData.setSoundId(map.get("id"));
			// Marked as not preset, and nothing is pre-checked, unlike the preset screen, which
			// restores the saved id.
			appData.setPreset(false);
			appData.setChecked(false);
			appData.setPlaying(false);
			SoundPlayerUtil player = new SoundPlayerUtil(appData.getFile());
			// A fraction of the music stream's maximum, e.g. 9 of 15 gives 0.6; the float cast
			// avoids integer division.
			player.setVolume((float) currentVolume / maxVolume);
			player.setLooping(false);
			appData.setPlayer(player);
			Log.v(TAG, "appData:[" + appData.toString() + "]");

			adapter.add(appData);
		}

		list_view_bgm.setAdapter(adapter);
		list_view_bgm.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Rows are matched by item id; those equal to the tapped id are checked and the rest are
		// cleared.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItemId(i) == id) {
				adapter.getItem(i).setChecked(true);
			} else {
				adapter.getItem(i).setChecked(false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		Log.v(TAG, "onClick:" + this.getText(v.getId()).toString());
		AppData selectedAppData;
		switch (v.getId()) {
		case R.id.navigationBarLeftButton:
			adapter.stopPlaying();
			// RESULT_CANCELED keeps SoundFormBgmSelectActivity open after this screen closes.
			setResult(RESULT_CANCELED);
			this.finish();
			break;
		case R.id.navigationBarRightButton:
			adapter.stopPlaying();
			selectedAppData = adapter.getSelectedAppData();
			// Saving with no selection clears id, file and title and still returns RESULT_OK, so
			// the calling screen closes too.
			if(selectedAppData==null){
				//remove preferences
				getRes().removePreference("voice_message_bgm_id");
				getRes().removePreference("voice_message_bgm_file");
				getRes().removePreference("voice_message_bgm_title");
				setResult(RESULT_OK);
				this.finish();
				break;
			}
			Log.v(TAG,"onClick selectedBgmFile:["+selectedAppData.getFile()+"] bgm_title:["+selectedAppData.getLabel()+"]");
			// The id is set to -1 in place of a preset id, and the chosen file is stored alongside
			// it.
			getRes().putPreferenceInteger("voice_message_bgm_id",	-1);
			getRes().putPreferenceString("voice_message_bgm_file", selectedAppData.getFile());
			getRes().putPreferenceString("voice_message_bgm_title", selectedAppData.getLabel());
			setResult(RESULT_OK);
			this.finish();

			break;

		default:
			break;
		}

	}

	/**
	 * Back is handled like the left navigation button: playback stops, RESULT_CANCELED is set and
	 * the screen finishes without calling onBackPressed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.v(TAG, "onKeyDown:KEYCODE_BACK");
			adapter.stopPlaying();
			setResult(RESULT_CANCELED);
			this.finish();
			ret = true;
			break;
		}
		return ret;
	}


}
