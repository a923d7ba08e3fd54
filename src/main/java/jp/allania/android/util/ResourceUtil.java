/*
 * Gathers helpers that read app resources, build paths on device storage, read and write the
 * default shared preferences, and clear cached files and provider data. getInstance keeps one
 * shared instance, created from the first context it is given. The constructor binds that context
 * and its default SharedPreferences, and every instance method works through them. getText is the
 * base for the numeric readers, getBaseUrl and the temporary-folder paths, and getTmpFile is built
 * from getTmpFolder and getFile. The static methods take their own context or file and keep no
 * state.
 */
package jp.allania.android.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.allania.android.R;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.provider.ImageCacheProvider;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ResourceUtil {
	static final String TAG = ResourceUtil.class.getName();
	/**
	 * Holds the single shared instance. It is set lazily by the first getInstance call and is
	 * never reset in this class.
	 */
	private static ResourceUtil instance = null;

	/**
	 * getInstance
	 * @param context
	 * @return ResourceUtil instance
	 */
	public static ResourceUtil getInstance(Context context) {
		// Only the first call uses its context. Later calls return the same instance whatever
		// context they pass.
		if(instance == null) {
			instance = new ResourceUtil(context);
		}
		return instance;
	}

	// instance variable
	private Context context = null;
	/**
	 * Every put, get and remove helper goes through this field, so a value set by
	 * setSharedPreference redirects all of them.
	 */
	private SharedPreferences sharedPreference = null;

	/**
	 * constractor
	 * @param context
	 */
	public ResourceUtil(Context context){
		this.context = context;
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * getStringObject
	 * @param resId
	 * @return String object(file content)
	 */
	public String getStringObject(int resId) {
		String result = null;
		// Reads the raw resource as UTF-8 text in chunks of up to 1024 chars. If reading throws
		// partway, the error is logged and the text read so far is still returned.
		InputStream is = this.context.getResources().openRawResource(resId);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            // read returns -1 at end of stream. Each chunk writes only its n filled chars, so
            // leftover chars from a longer earlier read are never copied.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (Exception e) {
			Log.e(TAG, "getStringObject",e);
        } finally {
            try {
                // Only the raw input stream is closed, and the finally block closes it even when
                // reading threw.
                is.close();
            } catch (IOException e) {
    			Log.e(TAG, "getStringObject",e);
            }
        }
        result = writer.toString();
        if(result==null){
			Log.v(TAG, "result : null");
			return null;
		} else {
			return result;
		}
	}

	/**
	 * getJSONObject
	 * @param resId
	 * @return JSONObject objects(file content)
	 */
	public JSONObject getJSONObject(int resId) {
		JSONObject result = null;
		// Any text that is not a JSON object makes the JSONObject constructor throw. The error is
		// logged and null is returned.
		String raw_String = getStringObject(resId);
		if(raw_String == null) {
			result = null;
		} else{
			try {
				result = new JSONObject(raw_String);
			} catch (JSONException e) {
				Log.e(TAG, "getJSONObject",e);
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * 문자열에 해당하는 id 구하기
	 * @param target_name
	 * @param resource_type
	 * @return id
	 */
	public int getResourceId(String target_name, String resource_type) {
	    // getIdentifier looks the name up in this app's package under the given type, for example
	    // name "tmp_folder" with type "string". It returns 0 when no such resource exists.
	    int target_res_id = this.context.getResources().getIdentifier(
	    	target_name, resource_type, this.context.getPackageName());
		Log.v(TAG, "getResourceId:["+target_name+"/"+resource_type+"/"+target_res_id+"]");
	    return target_res_id;
	}

	/**
	 * 문자열에 해당하는 id 구하기(정적 메서드)
	 * @param target_name
	 * @param resource_type
	 * @return id
	 */
	public static int getResourceId(Context context,String target_name, String resource_type) {
	    // Does the same lookup as the instance version but uses the caller's context, so it needs
	    // no shared instance.
	    int target_res_id = context.getResources().getIdentifier(
	    	target_name, resource_type, context.getPackageName());
		Log.v(ResourceUtil.class.getName(), "getResourceId:["+target_name+"/"+resource_type+"/"+target_res_id+"]");
	    return target_res_id;
	}

	/**
	 * 리소스 이름으로 문자열 가져오기
	 * @param target_string_name
	 * @return 문자열
	 */
	public String getText(String target_string_name) {
		// A name with no string resource gives id 0. getString then throws
		// Resources.NotFoundException, which is not caught here.
		int target_string_id = getResourceId(target_string_name, "string");
		String target_string =  this.context.getResources().getString(target_string_id);
	    return target_string;
	}

	/**
	 * 리소스 아이디로 문자열 가져오기
	 * @param target_string_id
	 * @return 문자열
	 */
	public String getText(int target_string_id) {
		String target_string =  this.context.getResources().getString(target_string_id);
	    return target_string;
	}

	/**
	 * 리소스 아이디로 부동소수값 가져오기
	 * @param id
	 * @return 부동소수값
	 */
	public Float getFloat(int id) {
		// The resource text must parse as a float. For example "0.5" gives 0.5f, while "abc"
		// throws NumberFormatException to the caller.
		return Float.parseFloat(getText(id));
	}

	/**
	 * 리소스 아이디로 정수값 가져오기
	 * @param id
	 * @return 정수값
	 */
	public Integer getInteger(int id) {
		// Parsing is base 10 with no trimming, so a value with a leading space, such as " 3",
		// throws NumberFormatException.
		return Integer.parseInt(getText(id));
	}

	/**
	 * 리소스 아이디로 longint값 가져오기
	 * @param id
	 * @return Long값
	 */
	public Long getLong(int id) {
		return Long.parseLong(getText(id));
	}
	
	/**
	 * Returns the external storage root when it is present and exists, and the data directory
	 * otherwise. getTmpFolder and getStrageFile append text to this result by plain concatenation,
	 * with no separator added between the parts.
	 */
	public String getStragePath() {
		Log.v(TAG, "getStragePath");
		String path = "";
        if (Environment.getExternalStorageDirectory() != null && Environment.getExternalStorageDirectory().exists()) {
        	path = Environment.getExternalStorageDirectory().getAbsolutePath();
			Log.v(TAG, "getStragePath:["+path+"]");
        } else {
		    File dir = Environment.getDataDirectory();
		    path = dir.getAbsolutePath();
			Log.v(TAG, "getStragePath:["+path+"]");
        }
        return path;
	}

	/**
	 * 一時フォルダ取得
	 * @return 一時フォルダパス
	 */
	public String getTmpFolder() {
		// The path is the storage root plus the tmp_folder text. A missing folder is created, and
		// a regular file sitting at that path is deleted and replaced by a directory. mkdirs
		// results are not checked, so the path is returned even if creation failed.
		String path = getStragePath()+getText(R.string.tmp_folder);
		Log.v(TAG, "getTmpFolder:"+path);
	    File file = new File(path);
        if (!file.exists()) {
        	file.mkdirs();
        } else {
        	if (file.isFile()){
        		file.delete();
            	file.mkdirs();
        	}
        }
        return path;
	}

	/**
	 * 一時フォルダ取得
	 * @return 一時フォルダパス
	 */
	public String getTmpFolder(int string_id) {
		// Works like getTmpFolder() but appends one more name, the text of string_id: storage root
		// + tmp_folder + that text. The same create-or-replace steps apply to the longer path.
		String path = getStragePath()+getText(R.string.tmp_folder)+getText(string_id);
		Log.v(TAG, "getTmpFolder:"+path);
	    File file = new File(path);
        if (!file.exists()) {
        	file.mkdirs();
        } else {
        	if (file.isFile()){
        		file.delete();
            	file.mkdirs();
        	}
        }
        return path;
	}

	/**
	 * ストレージファイル取得
	 * @param filename
	 * @return
	 */
	public File getStrageFile(String filename) {
		// Only builds the path. The file does not have to exist.
		return new File(getStragePath()+filename);
	}

	/**
	 * ファイル取得
	 * @param path
	 * @return ファイルまたはnull
	 */
	public File getFile(String arg_path) {
		// Returns null both for a missing path and for a directory, so a non-null result is an
		// existing regular file.
		Log.v(TAG, "path:["+arg_path+"]");
	    File file = new File(arg_path);
	    if (!file.exists()) {
	        file = null;
	    } else {
	    	if (!file.isFile()) {
	    		file = null;
	    	}
	    }
	    return file;
	}

	/**
	 * 一時フォルダ内ファイル取得
	 * @param path
	 * @return ファイルまたはnull
	 */
	public File getTmpFile(String path) {
		// getTmpFolder creates the folder as a side effect, even when the requested file turns out
		// to be absent.
		return getFile(getTmpFolder() + path);
	}

	/**
	 * 一時フォルダ内ファイル取得
	 * @param path
	 * @return ファイルまたはnull
	 */
	public File getTmpFile(int string_id, String path) {
		return getFile(getTmpFolder(string_id) + path);
	}

	/**
	 * 共有プリファレンスインスタンス取得
	 * @return 共有プリファレンスインスタンス
	 */
	public SharedPreferences getSharedPreference() {
		return this.sharedPreference;
	}

	/**
	 * 共有プリファレンスインスタンス設定
	 * @param sharedPreference
	 */
	public void setSharedPreference(SharedPreferences sharedPreference) {
		this.sharedPreference = sharedPreference;
	}

	/**
	 * 共有プリファレンス文字列書き出し
	 * @param name
	 * @param value
	 */
	public void putPreferenceString(String name, String value) {
	    // commit writes synchronously, and its boolean success result is ignored.
	    SharedPreferences.Editor editor = this.sharedPreference.edit();
	    editor.putString(name, value);
	    editor.commit();
		Log.v(TAG, "putPreferenceString key:["+name+"] value:["+value+"]");
	}

	/**
	 * 共有プリファレンスboolean書き出し
	 * @param name
	 * @param value
	 */
	public void putPreferenceBoolean(String name, Boolean value) {
	    SharedPreferences.Editor editor = this.sharedPreference.edit();
	    // putBoolean takes a primitive, so a null Boolean unboxes and throws NullPointerException.
	    // The Float, Integer and Long writers below behave the same way.
	    editor.putBoolean(name, value);
	    editor.commit();
		Log.v(TAG, "putPreferenceBoolean key:["+name+"] value:["+value+"]");
	}
	/**
	 * 共有プリファレンスfloat書き出し
	 * @param name
	 * @param value
	 */
	public void putPreferenceFloat(String name, Float value) {
	    SharedPreferences.Editor editor = this.sharedPreference.edit();
	    editor.putFloat(name, value);
	    editor.commit();
		Log.v(TAG, "putPreferenceFloat key:["+name+"] value:["+value+"]");
	}
	
	/**
	 * 共有プリファレンスinteger書き出し
	 * @param name
	 * @param value
	 */
	public void putPreferenceInteger(String name, Integer value) {
	    SharedPreferences.Editor editor = this.sharedPreference.edit();
	    editor.putInt(name, value);
	    editor.commit();
		Log.v(TAG, "putPreferenceInteger key:["+name+"] value:["+value+"]");
	}
	
	/**
	 * 共有プリファレンスlong書き出し
	 * @param name
	 * @param value
	 */
	public void putPreferenceLong(String name, Long value) {
	    SharedPreferences.Editor editor = this.sharedPreference.edit();
	    editor.putLong(name, value);
	    editor.commit();
		Log.v(TAG, "putPreferenceLong key:["+name+"] value:["+value+"]");
	}

	
	/**
	 * 共有プリファレンス削除
	 * @param name
	 */
	public void removePreference(String name) {
		SharedPreferences.Editor editor = this.sharedPreference.edit();
		editor.remove(name);
		editor.commit();
		Log.v(TAG, "removePreference key:["+name+"]");
	}

	/**
	 * 保存データ全削除
	 */
	public void removeAll() {
		SharedPreferences.Editor editor = this.sharedPreference.edit();
		// Every current key is removed through one editor and committed once at the end, so the
		// whole clear is a single write.
		Map<String, ?> all = getSharedPreference().getAll();
		// mapにセットされた値をkeyと値に分けてログ表示
		for (Map.Entry<String, ?> entry : all.entrySet()) {
			Log.d(TAG, entry.getKey() + ": " + entry.getValue().toString());
			editor.remove(entry.getKey());
		}
		editor.commit();
	}
	
	
	/**
	 * 暗号化共有プリファレンス文字列書き出し
	 * @param name
	 * @param value
	 */
	public boolean putPreferenceStringCrypted(String name, String value) {
		boolean _result = false;
		try {
			// The value goes through CryptUtil.encrypt together with the crypt_seed resource text
			// and is then stored as a plain string preference. If encrypt throws, nothing is
			// stored and false is returned.
			putPreferenceString(name,CryptUtil.encrypt(getText(R.string.crypt_seed), value));
			_result = true;
		} catch (Exception e) {
			Log.e(TAG, "putPreferenceStringCrypted", e);
		}
		return _result;
	}

	/**
	 * 暗号化共有プリファレンス文字列読み込み
	 * @param key
	 * @param defValue
	 * @return 保存文字列 エラー発生時の場合はdefValue
	 */
	public String getPreferenceStringCrypted(String key, String defValue) {
		String _str = defValue;
		try {
			// Returns defValue when the key is absent or when decryption throws. Reading relies on
			// the same crypt_seed text that putPreferenceStringCrypted used.
			if (getSharedPreference().contains(key)) {
				_str = CryptUtil.decrypt(getText(R.string.crypt_seed), getSharedPreference().getString(key,""));
			}
		} catch (Exception e) {
			Log.e(TAG, "getPreferenceStringCrypted", e);
		}
		return _str;
	}

	/**
	 * 共有プリファレンス整数読み込み
	 * @param key
	 * @param defValue
	 * @return 保存整数値
	 */
	public int getPreferenceInteger(String key, int defValue) {
		// getInt throws ClassCastException when the key holds another type, for example a value
		// written by putPreferenceLong.
		return getSharedPreference().getInt(key, defValue);
	}


	/**
	 * 共有プリファレンス文字列読み込み
	 * @param key
	 * @param defValue
	 * @return 保存文字列
	 */
	public String getPreferenceString(String key, String defValue) {
		return getSharedPreference().getString(key, defValue);
	}
	
	/**
	 * ディスプレイ情報取得
	 * @return Display ディスプレイ情報オブジェクト
	 */
	public Display getDisplay() {
		// Reads the default display from the window service of the bound context.
		final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		final Display disp = wm.getDefaultDisplay();
		return disp;
	}

	/**
	 * uriからパス文字列を取得
	 * @param context
	 * @param uri
	 * @return パス文字列
	 */
	public static String getPath(Context context,Uri uri) {
		// uriからパス文字列を取得
		final ContentResolver cr = context.getContentResolver();
		// Queries only the MediaStore DATA column and reads the first row. The result is null when
		// the cursor has no rows, and the cursor is closed before returning.
		final String[] columns = { MediaStore.Images.Media.DATA };
		final Cursor c = cr.query(uri, columns, null, null, null);
		final String path = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		Log.v(ResourceUtil.class.getName(), "getPath:["+path+"]");
		return path;
	}


	/**
	 * ファイル一覧を取得
	 * @param f
	 * @param ext
	 * @return ArrayList<File> ファイル一覧
	 */
	@SuppressLint("DefaultLocale")
	public static List<File> searchFiles(final File f, final String[] ext) {
		// Walks directories depth first. Each regular file is tested case-insensitively against
		// each extension with a dot added in front; for example {"JPG","png"} matches "a.jpg" and
		// "b.PNG" but not "cjpg".
		List<File> list = new LinkedList<File>();
	    if (f.isDirectory()) {
	        final File[] files = f.listFiles();
	        // listFiles returns null for an unreadable directory, and such a directory adds
	        // nothing to the list.
	        if (files != null) {
		        for (final File file: files) {
		        	list.addAll(searchFiles(file,ext));
				}
	        }
	    } else {
	    	for(int i = 0; i < ext.length; i++) {
	        	// Each matching extension adds the file again, so {"jpg","JPG"} lists the same
	        	// file twice.
	        	if (f.getName().toLowerCase().endsWith("."+ext[i].toLowerCase())) {
	        		list.add(f);
	    			Log.v(ResourceUtil.class.getName(), "searchFiles:["+f.getAbsolutePath()+"]");
	        	}
	    	}
	    }
	    return list;
	}
	

	/**
	 * Delete stored files through reason and dates 
	 * 
	 * @param dir
	 * @param numDays
	 * @return int number of deleted files
	 */
	static int clearCacheFolder(final File dir, final int numDays) {
		int deletedFiles = 0;
		// Returns 0 for a null argument or one that is not a directory.
		if (dir != null && dir.isDirectory()) {
		    try {
		        // If listFiles returns null, the loop throws NullPointerException. The catch logs
		        // it, and the count reached so far is returned.
		        for (File child:dir.listFiles()) {
		            //first delete subdirectories recursively
		            if (child.isDirectory()) {
		                // Recursion runs before the age check, so a subdirectory it empties can
		                // pass that check and be deleted in the same pass. delete simply returns
		                // false for a directory that is not empty.
		                deletedFiles += clearCacheFolder(child, numDays);
		            }
		            //then delete the files and subdirectories in this dir
		            //only empty directories can be deleted, so subdirs have been done first
		            if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) {
		                if (child.delete()) {
		                    deletedFiles++;
		                }
		            }
		        }
		    } catch (Exception e) {
		        Log.e(TAG, String.format("Failed to clean the cache, error %s", e.getMessage()),e);
		    }
		}
	    return deletedFiles;
	}
	
	/**
	 * Clear cache
	 * 
	 * @param context
	 * @param numDays
	 */
	public static void clearCache(final Context context, final int numDays) {
		Log.v(TAG, String.format("Starting cache prune, deleting files older than %d days", numDays));
	    // Prunes only the app's internal cache directory.
	    int numDeletedFiles = clearCacheFolder(context.getCacheDir(), numDays);
		Log.v(TAG, String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
	}
	
	/**
	 * 接続中のWebAPIベースURLを取得する
	 * @return ベースURL
	 */
	public String getBaseUrl() {
		// The rel integer resource chooses the URL. A value of exactly 1 picks base_url_rel, and
		// any other value picks base_url_test.
		String base_url = "";
		
		// リソースからベースurlを取得
		if(getInteger(R.integer.rel) == 1){
			// リリースモード
			base_url = getText(R.string.base_url_rel);
		} else {
			base_url = getText(R.string.base_url_test);
		}
		
		Log.v(TAG, "getBaseUrl ["+base_url+"]");
		return base_url;
	}
	
	/**
	 * Delete Data Cache
	 */
	public void clearDataCache() {
		// Issues one delete per provider table, each with a null selection, in the order listed.
		context.getContentResolver().delete(AllaniaProvider.Enquete.CONTENTS_URI,null,null);
		context.getContentResolver().delete(AllaniaProvider.EnqueteChoice.CONTENTS_URI,null,null);
		context.getContentResolver().delete(AllaniaProvider.EnqueteChoiceAnswer.CONTENTS_URI,null,null);
		context.getContentResolver().delete(AllaniaProvider.EnqueteAnswerer.CONTENTS_URI,null,null);
		context.getContentResolver().delete(AllaniaProvider.Schedule.CONTENTS_URI,null,null);
		context.getContentResolver().delete(AllaniaProvider.Board.CONTENTS_URI,null,null);
		context.getContentResolver().delete(AllaniaProvider.Message.CONTENTS_URI,null,null);
		context.getContentResolver().delete(AllaniaProvider.MessageUsers.CONTENT_URI,null,null);
		context.getContentResolver().delete(AllaniaProvider.Member.CONTENTS_URI,null,null);
		context.getContentResolver().delete(AllaniaProvider.Group.CONTENT_URI,null,null);
		// The toast is shown only when Utility.isRelease returns false.
		if(!Utility.isRelease(context)){
			Toast.makeText(context, "Cleared Data Cache", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Delete Image Cache
	 */
	public void clearImageCache() {
		// Issues a single delete on the image cache provider with a null selection.
		context.getContentResolver().delete(ImageCacheProvider.CONTENT_URI,null,null);
		if(!Utility.isRelease(context)){
			Toast.makeText(context, "Cleared Image Cache", Toast.LENGTH_SHORT).show();
		}
	}
}
