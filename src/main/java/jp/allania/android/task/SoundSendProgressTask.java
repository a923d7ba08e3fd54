/*
 * Uploads a recorded voice message as a multipart POST, then sends a GET that dispatches the
 * created message, with a horizontal progress dialog showing upload percentage. onPreExecute
 * builds the dialog, and the later callbacks use it. doInBackground reads recipients, title, reply
 * and BGM choice from shared preferences, adds sound-effect ids and timings, attaches the temp
 * recording, and calls submit once the server returns a positive message id. Every failure path
 * stores a user-facing text under "voice_message_error", which onPostExecute shows. On success,
 * closing the alert clears the draft preferences and broadcasts ACTION_MESSAGE_SENT.
 */
package jp.allania.android.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import jp.allania.android.R;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.object.SoundEffectSequence;
import jp.allania.android.util.CustomMultiPartEntity;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.UserAgentUtil;
import jp.allania.android.util.Utility;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundSendProgressTask extends  AsyncTask<Object, Integer, Boolean>
	implements  DialogInterface.OnCancelListener,DialogInterface.OnClickListener{

	/**
	 * getName gives the fully qualified class name, so log tags include the package.
	 */
	private String TAG = getClass().getName();
	
	/**
	 * Created in onPreExecute; onProgressUpdate, onCancelled, onPostExecute and both listeners
	 * dereference it, so none of them may run before onPreExecute.
	 */
	private ProgressDialog dialog;
	private Context mContext;
	private ResourceUtil mResource;
	/**
	 * Raw sequence entries; SoundEffectSequence turns them into the effect_ids and timings form
	 * fields.
	 */
	private String[] soundEffectSequenceArray;
	/**
	 * Sent unchanged as the recording_time field.
	 */
	private int soundSeconds;
	/** Size of the multipart body, for the upload percentage */
	private long totalSize;
	
	public SoundSendProgressTask(Context context,int sound_seconds,String[] _soundEffectSequenceArray) {
		super();
		mContext = context;
		soundEffectSequenceArray = _soundEffectSequenceArray;
		soundSeconds = sound_seconds;
		mResource = ResourceUtil.getInstance(context);
	}

	protected void onPreExecute() {
		Log.v(TAG,"onPreExecute");
		dialog = new ProgressDialog(mContext);

		dialog.setTitle("メッセージ送信中");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		// Max 100 lets the listener's percentage be passed straight to setProgress.
		dialog.setMax(100);
		dialog.setProgress(0);
		// Back-press cancel and the negative button both end in onCancel, because this object is
		// the cancel listener and the button listener calls dialog.cancel().
		dialog.setCancelable(true);
		dialog.setOnCancelListener(this);
		dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "キャンセル", this);

		dialog.show();

	}

	@Override
	protected Boolean doInBackground(Object... params) {
		Log.v(TAG,"doInBackground");
		
        // Resets the bar to 0 before any network work starts.
        publishProgress(0);
		String groupId = mResource.getSharedPreference().getString("voice_message_to_group_id", "");
		// The "0" defaults mean "no explicit recipients" and "not a reply"; the branches below
		// compare against these strings.
		String userIds = mResource.getSharedPreference().getString("voice_message_to_user_ids", "0");
		String replyId = mResource.getSharedPreference().getString("voice_message_reply_id", "0");
		int bgmId = mResource.getSharedPreference().getInt("voice_message_bgm_id", 0);
		FileBody bgmFile = null;
		
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		
		String url = Utility.getBaseUrl(mContext) + mContext.getText(R.string.api_path_message_new);
	    DefaultHttpClient client = new DefaultHttpClient();
	    HttpPost request = new HttpPost(url);
	    // User-Agentヘッダ構成
	    String userAgent = UserAgentUtil.getApplicationUserAgentString(mContext);
	    request.setHeader("User-Agent", userAgent);
	    
	    // ユーザー情報Cookieセット
	    ResourceUtil res = new ResourceUtil(mContext);
	    String cookieString = res.getPreferenceStringCrypted("Cookie", null);
	    request.setHeader("Cookie", cookieString);
	    
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
		parameters.add(new BasicNameValuePair("message_category_id",AllaniaConstant.Message.VALUE_MESSAGE_VOICE));
		parameters.add(new BasicNameValuePair("message_type_id",AllaniaConstant.Message.VALUE_MESSAGE_TYPE_GROUP));
		
		// "all" sends send_all_members=1 with no user_ids. Otherwise a list such as "3,7" yields
		// send_all_members=0 plus two user_ids fields, "3" and "7".
		if(userIds.equals("all")){
			parameters.add(new BasicNameValuePair("send_all_members","1"));
		}else{
			parameters.add(new BasicNameValuePair("send_all_members","0"));
			String[] userIdArray = userIds.split(",");
			for(int i = 0;i < userIdArray.length;i++){
				parameters.add(new BasicNameValuePair("user_ids",userIdArray[i]));
			}
		}			
		
		// The reply_id field is omitted for the "0" sentinel.
		if(!replyId.equals("0")){
			parameters.add(new BasicNameValuePair("reply_id",replyId));
		}

		String title = mResource.getSharedPreference().getString("voice_message_title", "Voice Message");
		// A stored title that is blank after trimming falls back to "Voice Message", just as a
		// missing one does.
		if(title == null || title.trim().length() == 0){
			title = "Voice Message";
		}
		parameters.add(new BasicNameValuePair("title",title));
		parameters.add(new BasicNameValuePair("body",""));
		parameters.add(new BasicNameValuePair("group_id",groupId));
		
		
		parameters.add(new BasicNameValuePair("recording_time",String.valueOf(soundSeconds)));
		
		// 0 means no BGM, a positive value is sent as bgm_id, and a negative value means a local
		// file path read from "voice_message_bgm_file".
		if(bgmId == 0){
			// bgm選択されていない場合
		}else if(bgmId > -1){
			// BGM IDを指定
			parameters.add(new BasicNameValuePair("bgm_id",String.valueOf(bgmId)));
		}else{
			// BGMファイルを指定
			String filename = mResource.getSharedPreference().getString("voice_message_bgm_file", "");
			if(filename.trim().length() == 0){
				// ファイル名なし
			}else{
				// Takes the text after the last dot, e.g. "/x/song.mp3" gives "mp3". With no dot,
				// lastIndexOf returns -1, so the whole name is used.
				String ext = filename.substring(filename.lastIndexOf(".")+1);
				// MimeTypeMap returns null for an extension it does not know.
				String mimeType = mime.getMimeTypeFromExtension(ext);
				bgmFile = new FileBody(new File(filename),mimeType);
				parameters.add(new BasicNameValuePair("bgm_format",mimeType));
			}
		}
		
		// 効果音ID
		Integer[] effectIdArray = SoundEffectSequence.getNumberSeList(soundEffectSequenceArray);
		// Adds one effect_ids field per entry. Repeated names become separate parts in the loop
		// below.
		for(int i = 0;i < effectIdArray.length;i++){
			parameters.add(new BasicNameValuePair("effect_ids",String.valueOf(effectIdArray[i])));
		}
		
		// 効果音タイミング
		Long[] timingArray = SoundEffectSequence.getTimingList(soundEffectSequenceArray);
		for(int i =0;i < timingArray.length;i++){
			// Converts milliseconds to seconds with three zero-padded decimals, e.g. 12345 gives
			// "12.345" and 5 gives "0.005".
			parameters.add(new BasicNameValuePair("timings",timingArray[i]/1000 + "." + String.format("%03d", timingArray[i]%1000)));
			
		}
		

			// The listener gets a running byte count while the body is written and turns it into a
			// percentage of totalSize.
			MultipartEntity multipartEntity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
				
				@Override
				public void transferred(long num) {
			        // The float cast avoids integer division. For example, 50000 of 200000 bytes
			        // gives 0.25, then 25.
			        publishProgress((int) ((num / (float) totalSize) * 100));
				}
			});
			
		// 録音ファイルを添付
		String filename = mResource.getTmpFolder() 
						+ mContext.getString(R.string.sound_tmp_file);
		String ext = filename.substring(filename.lastIndexOf(".")+1);
		String mimeType = mime.getMimeTypeFromExtension(ext);
		File file = new File(mResource.getTmpFolder() + mContext.getString(R.string.sound_tmp_file));
		// The recording is attached only if the temp file exists, but the "format" field below is
		// sent either way.
		if(file.exists()){
		    multipartEntity.addPart("attachment", new FileBody(file,mimeType));
		}
		if(bgmFile != null){
		    multipartEntity.addPart("bgm", bgmFile);
		}

		// Added to the list late but still sent, because every pair becomes a part in the loop
		// below, after the file parts.
		parameters.add(new BasicNameValuePair("format",mimeType));
		
			
			try {
				// Each pair becomes a UTF-8 StringBody, so non-ASCII titles keep their characters.
				for(NameValuePair pv : parameters){
					multipartEntity.addPart(pv.getName(),new StringBody(pv.getValue(),
							 Charset.forName("UTF-8")));
				}
				// Must run after the last addPart and before execute, because the progress
				// listener divides by it.
				totalSize = multipartEntity.getContentLength();
				request.setEntity(multipartEntity);
			
				HttpResponse response = client.execute(request);

				// The body is decoded with the charset named in the api_encode resource.
				String result = EntityUtils.toString(response.getEntity(),mContext.getString(R.string.api_encode));
				
				// Strips U+FEFF byte-order marks so the parser starts at the opening brace. A
				// missing "data" key throws JSONException, which is handled below.
				JSONObject jObject = new JSONObject(result.replace("\uFEFF", ""));
				JSONObject data = jObject.getJSONObject("data");
				if (data == null) {
					Log.e(TAG, "send : data is null");
					mResource.putPreferenceString("voice_message_error", "エラーが発生しました。");
					return false;
				} else if(!(data.optString("error") == null || data.optString("error").trim().length() == 0)){
					Log.e(TAG, "send : error : " + data.getString("error"));
					mResource.putPreferenceString("voice_message_error", data.getString("error"));
					return false;
				}
				
				int messageId = data.optInt("message_id");
				// optInt yields 0 when message_id is absent, so a missing id is also treated as
				// failure.
				if(messageId < 1){
					Log.e(TAG, "send : error : messageId < 1");
					mResource.putPreferenceString("voice_message_error", "音声メッセージ作成に失敗しました。");
					return false;
				}
				// If the dialog was cancelled during the upload, submit is skipped and the method
				// falls through to return false.
				if(!isCancelled()){
					// Stored so the success alert's listener can put it in the broadcast.
					mResource.putPreferenceInteger("voice_message_id",messageId);
					return submit(messageId);
				}
			
			} catch (JSONException e) {
				// None of these handlers returns, so each failure records its text and then
				// reaches the final return false.
				mResource.putPreferenceString("voice_message_error", "エラーが発生しました。");
				e.printStackTrace();
		    } catch (ClientProtocolException e) {
		    	mResource.putPreferenceString("voice_message_error",
	    				mContext.getString(R.string.error_network_connectivity));
		    	e.printStackTrace();
		    } catch (UnsupportedEncodingException e) {
		    	mResource.putPreferenceString("voice_message_error", "使用できない文字が含まれています");
		    	e.printStackTrace();
		    } catch (IOException e) {
		    	// IOException comes last because ClientProtocolException and
		    	// UnsupportedEncodingException both extend it and would otherwise be unreachable.
		    	mResource.putPreferenceString("voice_message_error",
	    				mContext.getString(R.string.error_network_connectivity));
		    	e.printStackTrace();
		    }

		
		return false;
	}

	/**
	 * Called on the worker thread after a successful upload. It sends a GET to the send path with
	 * the same User-Agent and stored Cookie, and returns true only for HTTP 200 with data equal to
	 * "OK". Any exception yields false.
	 */
	public boolean submit(int messageId){
		// The api_path_message_send resource is a format string that receives messageId.
		String url = Utility.getBaseUrl(mContext)
				+ String.format(mContext.getText(R.string.api_path_message_send).toString(), messageId);
		HttpGet request = new HttpGet(url);
		request.setHeader("User-Agent",
				UserAgentUtil.getApplicationUserAgentString(mContext));
		request.setHeader("X-Requested-With","XMLHttpRequest");
		ResourceUtil res = new ResourceUtil(mContext);
		// userinfo Cookieセット
		String cookieString = res.getPreferenceStringCrypted("Cookie", null);
		request.setHeader("Cookie", cookieString);
		
		HttpResponse response;
		boolean successFlag = false;
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			response = client.execute(request);
			// On a non-200 status the body is never read and the result stays false.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	            // 成功時処理
				String result = EntityUtils.toString(response.getEntity(),
						mContext.getString(R.string.api_encode));

				JSONObject jObject = new JSONObject(result.replace("\uFEFF", ""));
				
				// If "data" is absent, getString throws, and the outer catch turns that into
				// false.
				if (jObject == null
						|| !"OK".equals(jObject.getString("data")))
				{
					Log.v(TAG,"send ng");
				}else{
					Log.v(TAG,"send ok");
					successFlag = true;
				}
			}else{
				successFlag = false;
			}

		} catch (Exception e) {
			successFlag = false;
			Log.v(TAG,"send ng");
		}
		
		return successFlag;
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		dialog.setProgress(values[0]);
		Log.v(TAG,"onProgressUpdate :" +  values[0]);
	}

	@Override
	protected void onCancelled() {
		Log.v(TAG,"onCancelled");
		
		dialog.cancel();
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		Log.v(TAG,"onPostExecute");
		super.onPostExecute(result);
		
		dialog.dismiss();
		// Unboxes the value that doInBackground returned.
		boolean successUpload = (boolean) result;
		if(!successUpload){
			//エラー
        	AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert.setTitle("エラー");
        	// Shows the text stored under "voice_message_error" by doInBackground, or an empty
        	// message if none was stored.
        	alert.setMessage(mResource.getSharedPreference().getString("voice_message_error", ""));
	        alert.setPositiveButton("閉じる", null);
	        alert.show();
	        
			
		}else{
			//成功
        	AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert.setTitle("送信完了");
        	alert.setMessage("送信しました。");
	        // Runs only when the user closes the success alert, so the draft preferences survive
	        // until then.
	        alert.setPositiveButton("閉じる", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String groupId = mResource.getSharedPreference().getString("voice_message_to_group_id", "");
					int messageId = mResource.getPreferenceInteger("voice_message_id",0);
					// preference 削除
					mResource.removePreference("voice_message_bgm_id");
					mResource.removePreference("voice_message_bgm_file");
					mResource.removePreference("voice_message_title");
					mResource.removePreference("voice_message_se_01_id");
					mResource.removePreference("voice_message_se_02_id");
					mResource.removePreference("voice_message_bgm_title");
					mResource.removePreference("voice_message_se_01_title");
					mResource.removePreference("voice_message_se_02_title");
					
					// Receivers get the group id as an int when a group is set, and the message id
					// stored just before submit.
					Intent broadcastIntent = new Intent();
					// No component is set, so any receiver registered for this action gets it.
					broadcastIntent.setAction("ACTION_MESSAGE_SENT");
					
					if(groupId.trim().length() > 0){
						broadcastIntent.putExtra("GROUP_ID",Integer.parseInt(groupId.trim()));
					}
					broadcastIntent.putExtra("MESSAGE_ID",messageId);
					
					mContext.sendBroadcast(broadcastIntent);
					
				}
	        	
	        });
	        alert.show();
		}
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.v(TAG,"onClick");
		 this.dialog.cancel();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.v(TAG,"onCancel");
		this.dialog.dismiss();
		cancel(false);
	}



}
