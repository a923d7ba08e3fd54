/*
 * Sets up the base class's recorder for mono voice recording into an MPEG-4 file at getFilePath(),
 * with bit rate and sampling rate fixed at construction. Any file left at that path is deleted
 * first.
 */
package jp.allania.android.object;

import android.media.MediaRecorder;
import android.os.Build;

import java.io.File;

import jp.allania.android.object.base.MediaRecorderBase;
import jp.allania.android.util.Log;

public class SoundRecorder extends MediaRecorderBase{
	private static final String TAG = SoundRecorder.class.getSimpleName();

	private final int mBitRate;
	private final int mSamplingRate;


	public SoundRecorder(int bitRate, int samplingRate){
		mBitRate = bitRate;
		mSamplingRate = samplingRate;
	}

	@Override
	protected void initRecorderMore() {
		File file = new File(getFilePath());
		if(file.exists()){
			file.delete();
			Log.v(TAG, "deleted:["+getFilePath()+"]");
		}
		recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		// From API level 10 on, AAC is used with the given bit rate; older devices get the default
		// encoder, and the bit rate passed in is ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			recorder.setAudioEncoder( MediaRecorder.AudioEncoder.AAC );
			recorder.setAudioEncodingBitRate(mBitRate);
		} else {
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		}
		recorder.setAudioSamplingRate(mSamplingRate);
		recorder.setAudioChannels(1);

	}
}
