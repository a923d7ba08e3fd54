/*
 * Records a voice message while optionally playing looping background music and letting the user
 * fire two sound effects, then hands the result to a confirmation screen. onActivityCreated reads
 * the chosen BGM and effect IDs from shared preferences and builds a SoundRecorder, a
 * SoundPlayerUtil for the BGM and a two-stream SoundPool for effects; initView then wires the
 * buttons. The record button toggles between recordStart and recordStop, and a SoundCountDownTimer
 * ends the recording at the configured maximum seconds. Each effect press is appended to a
 * SoundEffectSequence, whose array goConfirm passes with the elapsed seconds to
 * SoundConfirmFragment. Lifecycle callbacks call recordPause and, on stop or destroy, recordStop
 * as well.
 */
package jp.allania.android.fragment.mbox.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import jp.allania.android.R;
import jp.allania.android.constant.SpinnerConstant;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.object.SoundCountDownTimer;
import jp.allania.android.object.SoundEffectSequence;
import jp.allania.android.object.SoundRecorder;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.SoundPlayerUtil;
import jp.allania.android.view.NavigationBar;

/**
 * 録音する
 */
public class SoundRecorderFragment extends BaseFragment implements View.OnClickListener {
    /** デバッグ用TAG */
    private static final String TAG = SoundRecorderFragment.class.getSimpleName();

    /**
     * Record toggle button; its background switches to the stop image when recording starts, and
     * recordPause clears its selected state.
     */
    private Button mButtonRecord;
    private NavigationBar mNavigationBar;
    private ResourceUtil mResource;
    private SoundRecorder mSoundRecorder;
    /**
     * File name from string resources, appended to the ResourceUtil temp folder to form the
     * recording path in recordStart.
     */
    private String soundTmpFile;
    /**
     * Looping BGM player; null when no BGM is configured or after onStop or onDestroy, and every
     * use checks for null.
     */
    private SoundPlayerUtil mSoundPlayer;
    private SoundCountDownTimer mSoundCountDownTimer;
    /**
     * True from the record button's first press until the second press or the timer's onFinish;
     * decides which branch onClick takes.
     */
    private boolean isRecording;

    private SoundPool mSoundPool;
    /**
     * SoundPool sample IDs returned by load; 0 marks an effect that was not configured, and
     * onClick ignores a press in that case.
     */
    private int soundIdSE1, soundIdSE2;
    private String stringBGM, stringSE1, stringSE2;
    /**
     * Index 0 belongs to SE1 and index 1 to SE2; number_SE holds the spinner IDs read from
     * preferences, which are what gets added to the sequence, and resId_SE the raw resource IDs
     * loaded into the pool.
     */
    private int[] resId_SE = {0, 0};
    private int[] number_SE = {0, 0};
    /**
     * Playback gain for both effects: the music stream's volume divided by its maximum, set in
     * adjustVolume.
     */
    private float volumeSE;
    private SoundEffectSequence soundEffectSequence;
    private View mRecordLayout;
    private View mRecordingLayout;

    /**
     * Default labels used until onActivityCreated reads the preferences.
     */
    public SoundRecorderFragment() {
        stringBGM = "なし";
        stringSE1 = "効果音なし";
        stringSE2 = "効果音なし";
        isRecording = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.sound_recorder, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mNavigationBar = (NavigationBar) getView().findViewById(R.id.navigationBar);
        mNavigationBar.setTitleText("VoiceCast");
        mNavigationBar.showBackButton(this);
        mNavigationBar.setRightButtonOnClickListener(this);

        mResource = ResourceUtil.getInstance(getActivity());

        Bundle args = getArguments();
        // Without arguments the fragment asks the activity to navigate back.
        if (args == null) {
            getActivity().onBackPressed();
        }

        soundTmpFile = getString(R.string.sound_tmp_file);

        isRecording = false;

        // 録音初期化
        int bitRate = mResource.getInteger(R.integer.recording_bit_rate);
        int samplingRate = mResource.getInteger(R.integer.recording_sampling_rate);
        // Bit rate and sampling rate come from integer resources, so recording quality is changed
        // there rather than here.
        mSoundRecorder = new SoundRecorder(bitRate, samplingRate);

        // ボリューム調整
        adjustVolume();

        // BGM, SE設定
        SpinnerConstant spinnerConstant = SpinnerConstant.getInstance(getActivity());
        Map<String, String> spinnerBgm;
        Map<String, String> spinnerSe;

        // BGM : id, テキスト, リソースID, プレイヤー設定
        mSoundPlayer = null;
        // A positive saved BGM ID selects a bundled track from the spinner constants; 0, the
        // default, falls through to a file path saved under voice_message_bgm_file, and an empty
        // or blank path means no BGM.
        int voice_message_bgm_id = mResource.getSharedPreference().getInt("voice_message_bgm_id",0);
        if (voice_message_bgm_id > 0) {
            spinnerBgm = spinnerConstant.getSpinnerBgm(voice_message_bgm_id);
            if (spinnerBgm==null || spinnerBgm.get("file")==null) {
                stringBGM = "なし";
            } else {
                stringBGM = spinnerBgm.get("title");
                // The spinner's file value is resolved as a name in the raw resource folder.
                mSoundPlayer = new SoundPlayerUtil(getActivity(),
                        mResource.getResourceId(String.valueOf(spinnerBgm.get("file")),"raw"));
                mSoundPlayer.setLooping(true);
            }
        } else {
            String voice_message_bgm_file = mResource.getSharedPreference().getString("voice_message_bgm_file", "");
            if (voice_message_bgm_file.trim().length() == 0) {
                stringBGM = "なし";
            } else {
                // Only the last path segment is shown: "music/song.mp3" splits into "music" and
                // "song.mp3", and the label becomes "song.mp3".
                String[] pathName = voice_message_bgm_file.split("/");
                stringBGM = pathName[pathName.length - 1];
                mSoundPlayer = new SoundPlayerUtil(voice_message_bgm_file);
                mSoundPlayer.setLooping(true);
            }
        }

        // SE用サウンドプール設定
        mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

        // SE1 : id, テキスト, リソースID, プレイヤー設定
        soundIdSE1=0;
        // An ID with no spinner entry or no file leaves the button label empty and soundIdSE1 at
        // 0, so presses on that button do nothing.
        number_SE[0] = mResource.getSharedPreference().getInt("voice_message_se_01_id", 0);
        spinnerSe = spinnerConstant.getSpinnerSe(number_SE[0]);
        if (spinnerSe==null || spinnerSe.get("file") == null) {
            stringSE1 = "";
        } else {
            resId_SE[0] = mResource.getResourceId(String.valueOf(spinnerSe.get("file")),"raw");
            soundIdSE1 = mSoundPool.load(getActivity(), resId_SE[0], 1);
            stringSE1 = spinnerSe.get("title");
        }

        // SE2 : id, テキスト, リソースID, プレイヤー設定
        soundIdSE2=0;
        // Same as SE1, using index 1 and the second preference key.
        number_SE[1] = mResource.getSharedPreference().getInt("voice_message_se_02_id", 0);
        spinnerSe = spinnerConstant.getSpinnerSe(number_SE[1]);
        if (spinnerSe==null || spinnerSe.get("file") == null) {
            stringSE2 = "";
        } else {
            resId_SE[1] = mResource.getResourceId(String.valueOf(spinnerSe.get("file")),"raw");
            soundIdSE2 = mSoundPool.load(getActivity(), resId_SE[1], 1);
            stringSE2 = spinnerSe.get("title");
        }

        // サウンドエフェクトのシーケンス再生クラス
        soundEffectSequence = new SoundEffectSequence();

        // 画面構築
        initView();
    }

    private void initView() {

        // The saved value "all" becomes 管理者 when the promotion flag is set and 全員 otherwise; any
        // other value is shown as stored.
        String toMemberName = mResource.getSharedPreference().getString("voice_message_to_user_names", "");
        Boolean toPromotion = mResource.getSharedPreference().getBoolean("voice_message_to_promotion", false);
        if (toMemberName.equals("all")) {
            if (toPromotion) {
                toMemberName = "管理者";
            } else {
                toMemberName = "全員";
            }
        }

        String toGroupName = mResource.getSharedPreference().getString("voice_message_to_group_name", "");

        TextView memberName = (TextView) getView().findViewById(R.id.member_name);
		// Member and group name views are null-checked, unlike the subject, BGM and effect button
		// views, which are dereferenced directly.
		if (memberName != null) {
			memberName.setText(toMemberName);
		}

		TextView groupName = (TextView) getView().findViewById(R.id.group_name);
		if (groupName != null) {
			groupName.setText(toGroupName);
		}
		
		TextView textBGMSubject = (TextView) getView().findViewById(R.id.text_bgm_subject);
		textBGMSubject.setText(mResource.getSharedPreference().getString("voice_message_title", "Voice Message"));
		
        TextView textviewBGMName = (TextView) getView().findViewById(R.id.textview_BGM_NAME);
        textviewBGMName.setText(stringBGM);

        Button buttonSE1 = (Button) getView().findViewById(R.id.button_se1);
        buttonSE1.setOnClickListener(this);
        buttonSE1.setText(stringSE1);

        Button buttonSE2 = (Button) getView().findViewById(R.id.button_se2);
        buttonSE2.setOnClickListener(this);
        buttonSE2.setText(stringSE2);

        mButtonRecord = (Button) getView().findViewById(R.id.button_record);
        mButtonRecord.setOnClickListener(this);

        Button mRecordingHintButton = (Button) getView().findViewById(R.id.button_recording_hint);
        // The hint open and close buttons are optional in the layout and only wired when present.
        if (mRecordingHintButton != null) {
        	mRecordingHintButton.setOnClickListener(this);
        }

        Button mRecordingHintCloseButton = (Button) getView().findViewById(R.id.button_recording_hint_close);
        if (mRecordingHintCloseButton != null) {
        	mRecordingHintCloseButton.setOnClickListener(this);
        }

        mNavigationBar.setTitleText("VoiceCast");
        // These two containers swap visibility when recording starts: the recording layout appears
        // and the recorder content is set to GONE.
        mRecordingLayout = getView().findViewById(R.id.recordingLayout);
        mRecordLayout = getView().findViewById(R.id.recorderContent);
    }

    /**
     * 音声メッセージ、録音ヘルプを表示する
     */
    private void showHintView() {
        // The view stays INVISIBLE while a 500 ms slide plays and only becomes VISIBLE in
        // onAnimationEnd; padding is reset to zero on each call.
        final LinearLayout layout = (LinearLayout) getView().findViewById(R.id.soundRecorderHintView);
        if (layout != null) {
            layout.setVisibility(View.INVISIBLE);
            layout.setPadding(0, 0, 0, 0);

            // Moving from the view's width to 0 slides it in from the right; the width is read at
            // call time, so an unmeasured view gives 0 and no movement.
            TranslateAnimation trans = new TranslateAnimation(layout.getWidth(), 0, 0, 0);
            trans.setDuration(500);
            trans.setFillAfter( false );
            trans.setFillBefore( true );
            trans.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
               }
                @Override
                public void onAnimationEnd(Animation animation) {
                    layout.setVisibility(View.VISIBLE);
                }
            });
            layout.startAnimation(trans);
        }
    }

    /**
     * 音声メッセージ、録音ヘルプを非表示にする
     */
    private void hideHintView() {
        LinearLayout layout = (LinearLayout) getView().findViewById(R.id.soundRecorderHintView);
        if (layout != null) {
            layout.setVisibility(View.INVISIBLE);

            // Reverse slide from 0 to the view's width, toward the right, over 500 ms; visibility
            // is set to INVISIBLE before the animation and no listener changes it afterwards.
            TranslateAnimation trans = new TranslateAnimation(0, layout.getWidth(), 0, 0);
            trans.setDuration(500);
            trans.setFillAfter( false );
            trans.setFillBefore( true );
            layout.startAnimation(trans);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        recordPause();
        recordStop();
        mSoundPlayer = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pausing cancels the timer and the recorder but leaves isRecording and the BGM player
        // untouched; only recordStop stops the player.
        super.onPause();
        recordPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        recordPause();
    }

    @Override
    public void onStop() {
        // recordPause then recordStop; both cancel the timer and stop the recorder, and recordStop
        // also stops the BGM player before the reference is cleared.
        recordPause();
        recordStop();
        mSoundPlayer = null;
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.navigationBarLeftButton:
            getActivity().onBackPressed();
            break;
        case R.id.button_se1: // 効果音１選択
            // Presses are recorded and played only when the sample loaded; play uses equal left
            // and right volume volumeSE, priority 1, no loop and normal rate 1f.
            if (soundIdSE1 != 0) {
                // SEシーケンスへ追加
                soundEffectSequence.add(0, number_SE[0]);
                // SE再生
                mSoundPool.play(soundIdSE1, volumeSE, volumeSE, 1, 0, 1f);
            }
            break;
        case R.id.button_se2: // 効果音２選択
            if (soundIdSE2 != 0) {
                // SEシーケンスへ追加
                soundEffectSequence.add(1, number_SE[1]);
                // SE再生
                mSoundPool.play(soundIdSE2, volumeSE, volumeSE, 1, 0, 1f);
            }
            break;
        case R.id.button_recording_hint:
        	showHintView();
        	break;
        case R.id.button_recording_hint_close:
        	hideHintView();
        	break;
        case R.id.button_record: // 録音ボタン
            // Second press: stop, clear the flag and move to the confirm screen. First press: swap
            // layouts and the button image, start the effect sequence, then start the recorder.
            if (isRecording) {
                recordStop();
                isRecording = false;
                goConfirm();
            } else {
                mRecordingLayout.setVisibility(View.VISIBLE);
                mRecordLayout.setVisibility(View.GONE);
                mButtonRecord.setBackgroundResource(R.drawable.voicemessage_button_rec_stop);

                soundEffectSequence.start();
                recordStart();
                isRecording = true;
            }
            break;
        }
    }

    /**
     * 録音一時停止
     */
    private void recordPause() {
        // ボタンの状態を変更
        mButtonRecord.setSelected(false);
        // The timer is null until the first recording starts.
        if (mSoundCountDownTimer != null) {
            mSoundCountDownTimer.cancel();
        }

        //普通は停止出来る
        if (mSoundRecorder != null) {
            // A RuntimeException from stopRecording is logged and swallowed so the remaining steps
            // still run.
            try {
                mSoundRecorder.stopRecording();
            } catch (java.lang.RuntimeException e) {
                Log.e(TAG, "SoundRecorder stop failed.");
            }
        }

        //エフェクトサウンド停止
        mSoundPool.pause(soundIdSE1);
        mSoundPool.stop(soundIdSE1);
        mSoundPool.pause(soundIdSE2);
        mSoundPool.stop(soundIdSE2);

        Log.d(TAG, "END recordPause");
    }

    /**
     * 録音開始
     */
    private void recordStart() {
        Log.d(TAG, "recordStart");
        // ボリューム調整
        adjustVolume();

        // カウントダウン設定
        mSoundCountDownTimer = new SoundCountDownTimer(
                mResource.getInteger(R.integer.recording_max_seconds) * 1000, 1000);
        // The timer runs for recording_max_seconds times 1000 ms and ticks every second, e.g. 60
        // gives 60000 ms; it writes to the minutes TextView, and its onFinish takes the same
        // stop-and-confirm path as a second record press.
        mSoundCountDownTimer.setMaxSeconds(mResource.getInteger(R.integer.recording_max_seconds));
        mSoundCountDownTimer.setView((TextView) getView().findViewById(R.id.textView_record_minutes));
        mSoundCountDownTimer.setSoundCountDownTimerListener(new SoundCountDownTimer.SoundCountDownTimerListener() {
            @Override
            public void onTick() {
            }

            @Override
            public void onFinish() {
                recordStop();
                isRecording = false;
                goConfirm();
            }
        });

        // The recorder starts before the timer and the BGM; the output path is the temp folder
        // plus soundTmpFile.
        mSoundRecorder.startRecording(mResource.getTmpFolder() + soundTmpFile);
        mSoundCountDownTimer.start();

        if (mSoundPlayer != null) {
            mSoundPlayer.start();
        }

        Log.d(TAG, "recordStart");
    }

    /**
     * 録音停止
     */
    private void recordStop() {

        Log.d(TAG, "START recordStop");
        // プレイヤー停止
        if (mSoundPlayer != null) {
            // The player is stopped first, then the timer is cancelled, so the timer's onFinish is
            // not reached after a manual stop.
            mSoundPlayer.stop();
        }

        // タイマー停止
        if (mSoundCountDownTimer != null) {
            mSoundCountDownTimer.cancel();
        }

        // 録音停止
        if (mSoundRecorder != null) {
            try {
                mSoundRecorder.stopRecording();
            } catch (java.lang.RuntimeException e) {
                Log.e(TAG, "SoundRecorder stop failed.");
            }
        }

        //エフェクトサウンド停止
        mSoundPool.pause(soundIdSE1);
        mSoundPool.stop(soundIdSE1);
        mSoundPool.pause(soundIdSE2);
        mSoundPool.stop(soundIdSE2);

        Log.d(TAG, "END recordStop");
    }

    /**
     * 録音確認画面へ遷移する
     */
    private void goConfirm() {

        // 録音時間を保持
        int seconds = mResource.getInteger(R.integer.recording_max_seconds) - mSoundCountDownTimer.getSeconds();
        // Elapsed seconds are the configured maximum minus the timer's getSeconds value, e.g. 60 −
        // 45 = 15, saved as voice_seconds. The timer is non-null here because goConfirm is only
        // reached after recordStart.
        mResource.putPreferenceInteger("voice_seconds", seconds);

        // 画面遷移
        Bundle args = new Bundle();
        // The effect sequence array goes into the same arguments as the seconds; pushFragment,
        // from BaseFragment, shows the confirm screen.
        args.putInt("seconds", seconds);
        // SEシーケンス配列格納
        args.putStringArray("soundEffectSequenceArray", soundEffectSequence.getSequenceArray());

        // 確認ページに遷移
        Fragment soundConfirmFragment = new SoundConfirmFragment();
        soundConfirmFragment.setArguments(args);
        pushFragment(soundConfirmFragment);
    }

    /**
     * ボリューム設定
     */
    private void adjustVolume() {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // When no music is playing, the music stream is set to the ring volume scaled by the
        // integer ratio of the maxima: with music max 15, ring max 7 and ring volume 5, 15/7 = 2
        // and the new volume is 10. Flag 0 shows no volume UI.
        int myStreamMaximumVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int myRingStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int myRingStreamMaximumVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        int myStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // 音楽再生中はボリューム変更しない
        if (!audioManager.isMusicActive()) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    ((myStreamMaximumVolume / myRingStreamMaximumVolume) * myRingStreamVolume), 0);
            if (mSoundPlayer != null) {
                mSoundPlayer.setVolume((float) myStreamVolume / (float) myStreamMaximumVolume);
            }
        }

        // SE用ボリューム調整
        volumeSE = (float) myStreamVolume / (float) myStreamMaximumVolume;
    }
}
