/*
 * Shows the confirmation screen for a recorded voice message before it is sent. The recording
 * length and sound-effect sequence come from the fragment arguments. The subject, recipients and
 * BGM choice come from shared preferences written by earlier screens. One SoundBgmPlayBackTimer is
 * built from these values and plays the preview. The play button toggles that timer, and the
 * lifecycle callbacks and the other buttons stop it. Send hands the length and effects to
 * SoundSendProgressTask. Revert asks for confirmation, then clears the stored sound and title
 * settings and returns to the top fragment.
 */
package jp.allania.android.fragment.mbox.sound;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Map;

import jp.allania.android.R;
import jp.allania.android.constant.SpinnerConstant;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.object.SoundBgmPlayBackTimer;
import jp.allania.android.task.SoundSendProgressTask;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.view.NavigationBar;

public class SoundConfirmFragment extends BaseFragment implements View.OnClickListener, MediaPlayer.OnCompletionListener {
	//
    // member values.
	//
	private static final String TAG = SoundConfirmFragment.class.getSimpleName();
	// resource.
	private ResourceUtil      mResource;
	// views.
	private Button buttonSoundConfirmPlay;
	// 録音時間
	private int soundSeconds = 60;
	// サウンドBGMタイマー
	private SoundBgmPlayBackTimer soundBgmPlayBackTimer;
	// 効果音の情報
	private String[] soundEffectSequenceArray;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sound_confirm, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle == null) {
        	getActivity().onBackPressed();
        }

        SpinnerConstant spinnerConstant = SpinnerConstant.getInstance(getActivity());

        NavigationBar mNavigationBar = (NavigationBar)getView().findViewById(R.id.navigationBar);
        mNavigationBar.setTitleText("VoiceCast");
        mNavigationBar.setLeftButtonText(getString(R.string.str_back));
        mNavigationBar.setLeftButtonOnClickListener(this);

        // 録音時間
        soundSeconds = bundle.getInt("seconds", 60);
        
        mResource = ResourceUtil.getInstance(getActivity());
        // 件名
        TextView subjectTextView = (TextView) getView().findViewById(R.id.text_bgm_subject);
        subjectTextView.setText(mResource.getSharedPreference().getString("voice_message_title", "Voice Message"));

        // 録音秒数ラベル
        TextView textViewSoundConfirmRecordingTime = (TextView) getView().findViewById(R.id.sound_confirm_recording_time);
        textViewSoundConfirmRecordingTime.setText(String.format(getText(R.string.sound_confirm_recording_time).toString(), soundSeconds));

        // recipient user name label
        TextView textViewSoundConfirmToAddress = (TextView) getView().findViewById(R.id.sound_confirm_to_address);
        String userNames = mResource.getSharedPreference().getString("voice_message_to_user_names", "");
        Boolean isPromotion = mResource.getSharedPreference().getBoolean("voice_message_to_promotion", false);
        // "all" is the marker SoundFormFragment stores when the whole group is the recipient. It
        // becomes a fixed label whose choice depends on the promotion flag. Any other value is the
        // comma-joined name list stored by that fragment's query handler, trailing comma included.
        if (userNames.equals("all")) {
        	if (isPromotion) {
        		userNames = "管理者";
        	}
        	else {
        		userNames = "全員";
        	}
        }
        // group name
        String groupName = mResource.getSharedPreference().getString("voice_message_to_group_name", "");
        // The format gets the group name first and the user names second.
        textViewSoundConfirmToAddress.setText(String.format(getText(R.string.sound_confirm_to_address).toString(),
        		groupName, userNames));

        // BGM名
        String stringBGM;
        int voice_message_bgm_id = mResource.getSharedPreference().getInt("voice_message_bgm_id", 0);
        // BGM IDが取得できた場合
		if (voice_message_bgm_id > 0) {
			Map<String, String> map = spinnerConstant.getSpinnerBgm(voice_message_bgm_id);
			// 取得結果存在チェック
			if ((map != null) && (map.get("file") != null)) {
				// BGM名の取得
				stringBGM = map.get("title");
			} else {
				stringBGM = "なし";
		 	}
		// BGM IDなしの場合
		} else {
			// Without an ID, the label is the last path segment of the stored file. For example
			// "bgm/a/song.mp3" splits on "/" and shows "song.mp3". A blank or whitespace-only
			// value shows the "none" label.
			String voice_message_bgm_file = mResource.getSharedPreference().getString("voice_message_bgm_file", "");
			if (voice_message_bgm_file.trim().length() != 0) {
				 String[] ary = voice_message_bgm_file.split("/");
				 stringBGM = ary[ary.length-1];
			// ファイル名が未設定
			} else {
				 stringBGM = "なし";
			}
		}
		// BGMラベル設定
        TextView textViewTextSoundConfirmBgm = (TextView) getView().findViewById(R.id.textview_BGM_NAME);
        textViewTextSoundConfirmBgm.setText(stringBGM);

        // やりなおすボタン
        Button mButton = (Button) getView().findViewById(R.id.button_sound_confirm_revert);
        mButton.setOnClickListener(this);
        // 再生ボタン
        buttonSoundConfirmPlay = (Button) getView().findViewById(R.id.button_sound_confirm_play);
        buttonSoundConfirmPlay.setOnClickListener(this);
        // 送信ボタン
        Button buttonSoundConfirmSend = (Button) getView().findViewById(R.id.button_sound_confirm_send);
        buttonSoundConfirmSend.setOnClickListener(this);
        
        soundEffectSequenceArray = bundle.getStringArray("soundEffectSequenceArray");
		// The length is converted to milliseconds with a one-second tick. For example 60 seconds
		// gives 60000 ms and 1000 ms.
		soundBgmPlayBackTimer = new SoundBgmPlayBackTimer(soundSeconds*1000, 1000L, getActivity(), soundEffectSequenceArray);
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		soundBgmPlayBackTimer.stop();
	}
    @Override
	public void onPause() {
		super.onPause();
		soundBgmPlayBackTimer.stop();
	}
    @Override
	public void onResume() {
		super.onResume();
		// Stops the preview on resume as well, so a preview never carries on after the fragment
		// comes back to the foreground.
		soundBgmPlayBackTimer.stop();
	}
    @Override
	public void onStop() {
		super.onStop();
		soundBgmPlayBackTimer.stop();
	}
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        	case R.id.navigationBarLeftButton:
        		getActivity().onBackPressed();
        		break;
            case R.id.button_sound_confirm_play:
                Log.v(TAG, "onClick buttonSoundConfirmPlay");
                // 再生 / 停止の切り替え
    			if(soundBgmPlayBackTimer.isPlaying()) {
    				soundBgmPlayBackTimer.stop();
    				buttonSoundConfirmPlay.setText(R.string.str_preview_sound);
    			} else {
    				soundBgmPlayBackTimer.play();
                	soundBgmPlayBackTimer.setOnCompleteListener(this);
                	buttonSoundConfirmPlay.setText(R.string.str_stop);
    			}
                break;
            case R.id.button_sound_confirm_send:
                // Send
                Log.v(TAG, "onClick buttonSoundConfirmSend");
                // Stops the preview before the send task starts. The task receives the same length
                // and effect sequence that the preview used.
                soundBgmPlayBackTimer.stop();
                SoundSendProgressTask mSoundSendProgressTask = new SoundSendProgressTask(getActivity(), soundSeconds, soundEffectSequenceArray);
                mSoundSendProgressTask.execute();
                break;
            case R.id.button_sound_confirm_revert:
                // やりなおす
                Log.v(TAG, "onClick buttonSoundConfirmRevert");
                soundBgmPlayBackTimer.stop();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setMessage("「やりなおす」を実行すると録音時の「BGM」「効果音」設定が解除されます。\n" +
                	"「BGM」「効果音」設定を保持したまま再録音を行う場合、戻るキーを押してください。");

                //肯定ボタン押した時
                alertDialogBuilder.setPositiveButton("やりなおす", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	
                        // Removes the BGM, sound-effect and subject keys, which SoundFormFragment
                        // reads to label its buttons. The recipient and group keys are left in
                        // place.
                        mResource.removePreference("voice_message_bgm_id");
                        mResource.removePreference("voice_message_bgm_file");
                        mResource.removePreference("voice_message_title");
                        mResource.removePreference("voice_message_se_01_id");
                        mResource.removePreference("voice_message_se_02_id");
                        mResource.removePreference("voice_message_bgm_title");
                        mResource.removePreference("voice_message_se_01_title");
                        mResource.removePreference("voice_message_se_02_title");
                        showTopFragment();
                    }
                });

                //否定ボタン押した時
                alertDialogBuilder.setNegativeButton("キャンセル", null ); // 何もしない。ダイアログを消すだけ。

                alertDialogBuilder.setCancelable(true);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;
        }
    }


	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Reached through the listener set when playback starts. It only restores the preview
		// label.
		buttonSoundConfirmPlay.setText(R.string.str_preview_sound);
	}
}
