/*
 * Lets the user pick one preset background track for a voice message and saves the choice to
 * preferences. onStart builds the navigation bar title from the stored recipient names and group
 * name. It then fills a SingleChoiceAdapter with one AppData per preset from SpinnerConstant, each
 * with its own SoundPlayerUtil at the current music volume, and checks the entry whose id matches
 * the saved voice_message_bgm_id. Tapping a row checks it; the right button stores the selected id
 * and title, and the original-BGM button opens SoundFormOriginalBgmSelectActivity, whose RESULT_OK
 * closes this screen too.
 */
package jp.allania.android.activity.sound.form;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.allania.android.R;
import jp.allania.android.activity.base.GroupersActivity;
import jp.allania.android.adapter.SingleChoiceAdapter;
import jp.allania.android.constant.SpinnerConstant;
import jp.allania.android.object.AppData;
import jp.allania.android.util.GraphicUtil;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.SoundPlayerUtil;
import jp.allania.android.view.NavigationBar;

public class SoundFormBgmSelectActivity extends GroupersActivity implements
		View.OnClickListener , AdapterView.OnItemClickListener{

	private final String TAG = this.getClass().getName();
	/**
	 * Request code for the original-BGM screen, matched in onActivityResult.
	 */
	private static final int REQUEST_SELECT_ORIGINAL = 1;
	private SingleChoiceAdapter adapter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG,"onCreate");
		super.onCreate(savedInstanceState);

		// set layout
		setContentView(R.layout.sound_form_bgm_select);

	}

	/**
	 * Runs on every return to this screen, so the title, list, players and preselection are
	 * rebuilt from preferences each time, not only once in onCreate.
	 */
	@Override
	protected void onStart() {
		Log.v(TAG,"onStart");
		super.onStart();

		NavigationBar navigationBar = (NavigationBar) findViewById(R.id.soundFormBGMNavigationBar);
		navigationBar.showBackButton(this);
		navigationBar.setRightButtonOnClickListener(this);
		navigationBar.setRightButtonText(getString(R.string.str_save));
		
		
		// dst title
		String userNames = getRes().getSharedPreference().getString("voice_message_to_user_names", "");
		Boolean isPromotion = getRes().getSharedPreference().getBoolean("voice_message_to_promotion", false);
		// The stored value all stands for every member; it is shown as the administrator label
		// when the promotion flag is set, otherwise as the everyone label.
		if (userNames.equals("all")) {
		    if (isPromotion) {
		        userNames = "管理者";
		    } else {
		        userNames = "全員";
		    }
		}
		String textview_dst = getRes().getSharedPreference().getString("voice_message_to_group_name", "");
		// The sound_form_dst format takes the user label first and the group name second.
		textview_dst = String.format(this.getText(R.string.sound_form_dst)
				.toString(), userNames, textview_dst);
		navigationBar.setTitleText(textview_dst);

		// original bgm
		Button button_goto_bgm = (Button) findViewById(R.id.button_goto_origianl_bgm);
		button_goto_bgm.setOnClickListener(this);
		// システムの音量
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		//現在のサウンドボリューム保存用
		int currentVolume;
		int maxVolume;
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		ListView list_view_bgm = (ListView) findViewById(R.id.bgm_list);
		adapter = new SingleChoiceAdapter(this, 0, new ArrayList<AppData>());

		SpinnerConstant spinnerConstant = SpinnerConstant.getInstance(this);
		List<Map<String, String>> titles = spinnerConstant.getSpinnerBgmList(true);
		//前回選択済みのbgmを取得
		int selectedBgmId = getRes().getPreferenceInteger("voice_message_bgm_id", 0);
		AppData appData;

		for (Map<String, String> map : titles) {
			Log.v(TAG,"map:["+map.toString()+"]");
			appData = new AppData();
			appData.setIcon(GraphicUtil.getBitmap(getResources()
					.getDrawable(R.drawable.voicemessage_icon_sound_2x)));
			appData.setLabel(map.get("title"));
			appData.setFile(map.get("file"));
			appData.setSoundId(map.get("id"));
			appData.setPreset(true);

			// Preset ids are parsed as integers for this comparison, so a non-numeric id would
			// throw NumberFormatException here.
			if(selectedBgmId == Integer.parseInt(appData.getSoundId())){
				adapter.setSelectedAppData(appData);
				appData.setChecked(true);
			} else {
				appData.setChecked(false);
			}
			appData.setPlaying(false);
			SoundPlayerUtil player = new SoundPlayerUtil(this,ResourceUtil.getResourceId(this, appData.getFile(), "raw"));
			// Volume is the music stream's current level as a fraction of its maximum, e.g. 6 of
			// 15 gives 0.4; the cast makes the division floating point instead of integer
			// division, which would give 0.
			player.setVolume((float) currentVolume/maxVolume);
			player.setLooping(false);
			appData.setPlayer(player);
			Log.v(TAG,"appData:["+appData.toString()+"]");
			
			adapter.add(appData);
		}


		list_view_bgm.setAdapter(adapter);
		list_view_bgm.setOnItemClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_SELECT_ORIGINAL:
			if (resultCode == RESULT_OK) {
				// An original track saved on the other screen means this screen is done as well,
				// so it closes without saving a preset; a cancel leaves it open and onStart
				// rebuilds the list.
				finish(); // ひとつ前のアクティビティに戻る
			}
			break;
		default:
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//selected item check
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItemId(i) == id) {
				adapter.getItem(i).setChecked(true);
			} else {
				adapter.getItem(i).setChecked(false);
			}
		}
		
		
		//update view
		adapter.notifyDataSetChanged();
		
	}

	public void onClick(View v) {
		Log.v(TAG, "onClick:"+this.getText(v.getId()).toString());
		AppData selectedAppData;
		switch (v.getId()) {
		case R.id.navigationBarLeftButton:
			// The left navigation button leaves without changing stored preferences.
			adapter.stopPlaying();
			this.finish();
			break;
		case R.id.navigationBarRightButton:
			adapter.stopPlaying();
			selectedAppData = adapter.getSelectedAppData();
			// With nothing selected, the stored preset id and title are cleared.
			if(selectedAppData==null){
				//remove preferences
				getRes().removePreference("voice_message_bgm_id");
				getRes().removePreference("voice_message_bgm_title");
				finish();
				break;
			}
			Log.v(TAG,"onClick selectedBgmId:["+selectedAppData.getSoundId()+"] bgm_title:["+selectedAppData.getLabel()+"]");
			// Only id and title are written here; the file key written by the original-BGM screen
			// is not touched.
			getRes().putPreferenceInteger("voice_message_bgm_id", Integer.parseInt(selectedAppData.getSoundId()));
			getRes().putPreferenceString("voice_message_bgm_title", selectedAppData.getLabel());
			this.finish();
			break;
		case R.id.button_goto_origianl_bgm:
			adapter.stopPlaying();
			Intent intent = new Intent(this,
					SoundFormOriginalBgmSelectActivity.class);
			// Launched for a result so that onActivityResult can close this screen after an
			// original track is saved.
			startActivityForResult(intent, REQUEST_SELECT_ORIGINAL);
			break;

		default:
			break;
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;
		switch (keyCode) {
		// Back is consumed here so playback stops before the normal back handling; other keys
		// return false.
		case KeyEvent.KEYCODE_BACK:
			adapter.stopPlaying();
			onBackPressed();
			ret = true;
			break;
		}
		return ret;
	}

	
}
