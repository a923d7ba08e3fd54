/*
 * Lets the user choose one preset sound effect for a numbered slot and saves that choice to
 * preferences. onStart fills the navigation bar and the title, which shows the slot number and the
 * recipient. It then builds a SingleChoiceAdapter holding one AppData per entry from
 * SpinnerConstant's sound-effect list, and gives each entry its own SoundPlayerUtil. onClick reads
 * the adapter's selected item and either writes the slot's id and title preferences or removes
 * them. Both leaving paths stop playback first. se_no is set in onStart and read again in onClick
 * to build the preference keys.
 */
package jp.allania.android.activity.sound.form;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

/**
 * 効果音選択
 */
public class SoundFormSeSelectActivity extends GroupersActivity implements View.OnClickListener {

    private static final String TAG = SoundFormSeSelectActivity.class.getName();

    private NavigationBar navigationBar;
    /**
     * Slot number from the "se_no" intent extra, defaulting to 1; it is inserted after
     * "voice_message_se_0" in the keys, so slot 2 uses "voice_message_se_02_id" and
     * "voice_message_se_02_title".
     */
    private int se_no;
    private ListView mListView;
    private SingleChoiceAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sound_form_se_select);
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");
        super.onStart();

        // All setup runs in onStart rather than onCreate, so each return to this screen rereads
        // the preferences and builds a new adapter and a new set of players.
        navigationBar = (NavigationBar) findViewById(R.id.soundFormBGMNavigationBar);
        navigationBar.showBackButton(this);
        navigationBar.setRightButtonOnClickListener(this);
        navigationBar.setRightButtonText(getString(R.string.str_save));

        se_no = getIntent().getIntExtra("se_no", 1);
        Log.v(TAG, "se_no:[" + se_no + "]");

        TextView textview_se_title = (TextView) findViewById(R.id.sound_form_se_title);
        String text_se_title = String.format(getText(R.string.sound_form_se_list_title).toString(), se_no);
        Log.v(TAG, "text:[" + text_se_title + "]");
        textview_se_title.setText(text_se_title);

        // 送信先ユーザー
        String user = getRes().getSharedPreference().getString("voice_message_to_user_names", "");
        Boolean is_promotion = getRes().getSharedPreference().getBoolean("voice_message_to_promotion", false);
        // Only the literal value "all" is rewritten: it becomes 管理者 when the promotion flag is
        // true and 全員 otherwise; any other stored names are shown unchanged.
        if (user.equals("all")) {
            if (is_promotion) {
                user = "管理者";
            } else {
                user = "全員";
            }
        }
        // 送信先グループ
        String group = getRes().getSharedPreference().getString("voice_message_to_group_name", "");
        String textview_dst = String.format(getText(R.string.sound_form_dst).toString(), user, group);
        Log.v(TAG, "textview_dst:[" + textview_dst + "]");
        navigationBar.setTitleText(textview_dst);

        /* get volume */
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The music-stream level becomes a player volume of current / max, with a float cast so
        // that int division does not truncate it to 0; for example, 5 of 15 gives 0.333 for every
        // entry.
        int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        mListView = (ListView) findViewById(R.id.bgm_list);
        mAdapter = new SingleChoiceAdapter(this, 0, new ArrayList<AppData>());

        SpinnerConstant mSpinnerConstant;
        mSpinnerConstant = SpinnerConstant.getInstance(this);
        List<Map<String, String>> se_list = mSpinnerConstant.getSpinnerSeList(true);
        // With no stored id the default is 0, so an entry is pre-checked only if its own id is 0;
        // otherwise nothing is checked and the adapter's selection stays unset.
        int se_id = getRes().getPreferenceInteger("voice_message_se_0" + se_no + "_id", 0);

        for (int i = 0; i < se_list.size(); i++) {
            Map<String, String> se = se_list.get(i);
            Log.v(TAG, "map:[" + se.toString() + "]");

            AppData mData = new AppData();
            mData.setIcon(GraphicUtil.getBitmap(getResources().getDrawable(R.drawable.voicemessage_icon_sound_2x)));
            mData.setLabel(se.get("title"));
            mData.setFile(se.get("file"));
            mData.setSoundId(se.get("id"));
            mData.setPreset(true);
            // The id string from the list is parsed as an int, which throws NumberFormatException
            // if it is not numeric; if several entries match, all of them are checked but the last
            // match is the one kept as the selected item.
            if (se_id == Integer.parseInt(mData.getSoundId())) {
                mAdapter.setSelectedAppData(mData);
                mData.setChecked(true);
            } else {
                mData.setChecked(false);
            }

            mData.setPlaying(false);
            // Each entry's "file" value is resolved as a raw resource name, so each row owns a
            // separate non-looping player for previewing.
            SoundPlayerUtil player = new SoundPlayerUtil(this, ResourceUtil.getResourceId(this, mData.getFile(), "raw"));
            player.setVolume((float) current / max);
            player.setLooping(false);
            mData.setPlayer(player);
            Log.v(TAG, "appData:[" + mData.toString() + "]");
            mAdapter.add(mData);
        }

        mListView.setAdapter(mAdapter);
    }

    public void onClick(View v) {
        Log.v(TAG, "onClick:" + getText(v.getId()).toString());

        switch (v.getId()) {
        case R.id.navigationBarLeftButton:
            // Stopping the adapter's playback before finish keeps a previewed sound from
            // continuing after the screen closes.
            mAdapter.stopPlaying();
            finish();
            break;
        case R.id.navigationBarRightButton:
            mAdapter.stopPlaying();
            AppData mData = mAdapter.getSelectedAppData();
            // With no selection both keys are removed, so the next onStart falls back to id 0 when
            // deciding which entry to pre-check.
            if (mData == null) {  // 選択が外された場合（無音）
                getRes().removePreference("voice_message_se_0" + se_no + "_id");
                getRes().removePreference("voice_message_se_0" + se_no + "_title");
                finish();
                break;
            }
            Log.v(TAG, "onClick se_id:[" + mData.getSoundId() + "] se_title:[" + mData.getLabel() + "]");
            // The numeric id and the label are stored as a pair under keys built from the same
            // se_no.
            getRes().putPreferenceInteger("voice_message_se_0" + se_no + "_id", Integer.parseInt(mData.getSoundId()));
            getRes().putPreferenceString("voice_message_se_0" + se_no + "_title", mData.getLabel());
            finish();
            break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled, stopping playback before the normal back behaviour; every
        // other key returns false without calling super.
        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.v(TAG, "onKeyDown:KEYCODE_BACK");
            mAdapter.stopPlaying();
            this.onBackPressed();
            result = true;
        }
        return result;
    }

}
