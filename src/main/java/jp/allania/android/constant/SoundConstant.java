/*
 * Loads the accepted BGM file extensions and MIME types from a raw JSON resource once, and checks
 * files against them either by filename suffix or by the MIME type Android's MimeTypeMap gives for
 * the file's extension. getInstance keeps one shared instance built with the first Context given.
 * The lists are created only while the resource is parsed, so if the resource is missing,
 * extensionList and mimeList stay null.
 */
package jp.allania.android.constant;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import jp.allania.android.R;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundConstant {
	private static SoundConstant instance;
	private List<String> mimeList;
	
	private MimeTypeMap  mime;
	
	String TAG = this.getClass().getName();
	/**
	 * Contextオブジェクト。
	 */
	private Context context;
	
	/*
	 * BGMファイルの拡張子
	 */
	private List<String> extensionList;
	
	/**
	 *コンストラクタ。 
	 */
	public SoundConstant(Context context) {
		this.context = context;
		init();
	}
	public static SoundConstant getInstance(Context context){
		if(instance == null){
			instance = new SoundConstant(context);  
		}
		return instance;
	}
	
	private void init(){
		mime = MimeTypeMap.getSingleton();
		ResourceUtil util = ResourceUtil.getInstance(context);
		
		JSONObject jObject = util.getJSONObject(R.raw.list_bgm_extension);
		if ( jObject == null) {
			Log.e(TAG, "jObject is null");
		
		} else {
			try {
				extensionList = new LinkedList<String>();
				//拡張子すべて
				JSONArray jsonArray = jObject.getJSONArray("list_bgm_extension");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					// Entries with an empty "extension" string are skipped, because an empty
					// suffix would match every filename.
					if(jo.getString("extension").length() != 0){
						extensionList.add(jo.getString("extension"));
					}
					
				}
				
				mimeList = new LinkedList<String>();
				// mimeList is created only after every extension entry parsed; an error above
				// leaves it null.
				jsonArray = jObject.getJSONArray("mime");
				for (int i = 0; i < jsonArray.length(); i++) {
					String mime = jsonArray.getString(i);
					mimeList.add(mime);
				}
				
				
			} catch (JSONException e) {
				Log.e(TAG, "init", e);
			}
		}
		
	}
	
	/**
	 * @return the extensionList
	 */
	public List<String> getExtensionList() {
		return extensionList;
	}
	/**
	 * @param extensionList the extensionList to set
	 */
	public void setExtensionList(final List<String> extensionList) {
		this.extensionList = extensionList;
	}

	public boolean matchExtension(final String filename){
		boolean rtn = false;
		
		if(null != filename){
			// Lowercased with the default locale before suffix matching, so entries must be lower
			// case; a null filename returns false.
			final String _filename = filename.toLowerCase(Locale.getDefault());

			for( int i = 0 ; i < extensionList.size() ; i++){
				if(_filename.endsWith(extensionList.get(i))){
					rtn = true;
					break;
				}
			}
		}
		return rtn;
	}
	
	
	
	
	public boolean matchMime(final File file){
		boolean rtn = false;
		if(file == null){
			Log.v(TAG,"file is null");
		}else if(file.isHidden()){
			Log.v(TAG,"file is hidden:[" + file.getAbsolutePath() + "]");
		}else if(file.isDirectory()){
			Log.v(TAG,"file is directory:[" + file.getAbsolutePath() + "]");
			
		}else{
		
			String filename = file.getName();
			// Takes the text after the last dot, so "a.b.mp3" gives "mp3"; a name with no dot
			// gives lastIndexOf -1, so the whole name, such as "track", is looked up.
			final String ext = filename.substring(filename.lastIndexOf(".") + 1);
			final String mimeType = mime.getMimeTypeFromExtension(ext);
			// Hidden files and directories never reach this check; contains compares with equals,
			// so the mapped MIME string must match a list entry exactly.
			if(mimeList.contains(mimeType)){
				rtn = true;
			}
		}
		
		
		
		
		return rtn;
	}
}
