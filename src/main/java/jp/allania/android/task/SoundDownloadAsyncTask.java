/*
 * Shows a spinner while a SoundDownloadTask fetches the sound for one message id on a background
 * thread, then hands the resulting File to a listener. onComplete runs on the UI thread, and only
 * when both the file and the listener are non-null.
 */
package jp.allania.android.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;

import jp.allania.android.task.message.SoundDownloadTask;

public class SoundDownloadAsyncTask extends AsyncTask<Integer, Integer, File> {

    private ProgressDialog progressDialog;
    private Activity mActivity;
    private DownloadCompleteListener mListener;
    
    public SoundDownloadAsyncTask(Activity activity, DownloadCompleteListener listener) {
        mActivity = activity;
        mListener = listener;
    }
    
    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("読み込み中...");
        progressDialog.show();
    }

    @Override
    protected File doInBackground(Integer... params) {
        // Only the first Integer is used as the message id, so calling execute with no arguments
        // throws.
        int messageId = params[0];
        SoundDownloadTask task = new SoundDownloadTask(mActivity, messageId);
        return task.execute();
    }
    
    @Override
    protected void onPostExecute(File result) {
        progressDialog.dismiss();
        // A null file just closes the spinner and calls no listener method.
        if (result != null && mListener != null) {
            mListener.onComplete(result);
        }
    }

    public interface DownloadCompleteListener {
        public void onComplete(File result);
        public void onFail();
    }
}
