/*
 * Adds a title-less window and two ways to list audio files, both returning maps keyed "file",
 * "title" and "id", so callers can use either source. getAllMediaList walks external storage for
 * files whose extensions come from a resource array. getMediaList queries the media store at a
 * given content URI for music rows. Both leave out the app's temporary sound file, the first by
 * path and the second by title.
 */
package jp.allania.android.activity.base;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Window;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.allania.android.R;
import jp.allania.android.constant.SpinnerConstant;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;

@SuppressLint("DefaultLocale")
public abstract class GroupersActivity extends BaseActivity {
    /**
     * Redeclares the tag with the same runtime-class value, hiding the base field inside this
     * class.
     */
    String TAG = getClass().getName();
    private SpinnerConstant spinnerConstant;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
        // Window features can only be requested before content is added, so subclasses must call
        // setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinnerConstant = SpinnerConstant.getInstance(getApplicationContext());
    }

    public SpinnerConstant getSpinnerConstant(){
        return spinnerConstant;
    }

    /**
     * SDCardから音楽データのファイルリストを取得します
     * @return SDCardから取得した音楽データファイルリスト
     */
    @SuppressLint("DefaultLocale")
    public List<Map<String, String>> getAllMediaList() {

        // The same extension array drives both the file search and the title stripping below.
        String[] ext = getResources().getStringArray(R.array.original_sound_extension);
        List<File> fileList = ResourceUtil.searchFiles(Environment.getExternalStorageDirectory(), ext);
        Log.v(TAG, "getAllMediaList l:[" + fileList.toString() + "]");
        List<Map<String, String>> mediaList = new LinkedList<Map<String, String>>();
        if (fileList != null && fileList.size() != 0) {
            for (int i = 0; i < fileList.size(); i++) {
                File f = fileList.get(i);
                // Exact path comparison against the temporary sound file resource keeps that file
                // out of the list.
                if (!f.getAbsolutePath().equals(getResources().getString(R.string.sound_tmp_file))) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("file", f.getAbsolutePath());
                    String title = f.getName();
                    for (int j = 0; j < ext.length; j++) {
                        // The check lower-cases both sides, so "Song.MP3" with extension "mp3"
                        // matches; the removal then tries the lower- and upper-case forms and
                        // leaves the title "Song".
                        if (title.toLowerCase().endsWith("." + ext[j].toLowerCase())) {
                            title = title.replaceAll("." + ext[j].toLowerCase(), "").replaceAll("." + ext[j].toUpperCase(), "");
                        }
                    }
                    map.put("title", title);
                    // The id is the file's index in the search result, not in mediaList, so
                    // skipping the temporary file leaves a gap in the numbering.
                    map.put("id", String.valueOf(i));
                    mediaList.add(map);
                }
            }
            Log.v(TAG, "getAllMediaList mediaList:[" + mediaList.toString() + "]");

        }
        return mediaList;
    }

    /**
     * DBから音楽データのファイルリストを取得します
     * @return DBから取得した音楽データファイルリスト
     */
    public List<Map<String, String>> getMediaList(Uri uri) {
        List<Map<String, String>> mediaList = new LinkedList<Map<String, String>>();
        ContentResolver cr = getContentResolver();
        // Only rows flagged as music are selected; with a null projection and sort order, all
        // columns come back in the provider's default order.
        Cursor cur = cr.query(
                uri,
                null,
                MediaStore.Audio.Media.IS_MUSIC + " = 1",
                null,
                null);

        if (cur == null) {
            // クエリ取得に失敗
            Log.v(TAG, "getMediaList cur:null");
        } else if (cur.getCount() < 1) {
            // 該当するクエリが無し
        } else {

            // The do/while reads the first row unconditionally, which this branch allows because
            // the count is at least one.
            cur.moveToFirst();
            do {
                int artistColumn = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int titleColumn = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int albumColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
                int dataColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
                Log.v(TAG, "getMediaList cur.getPosition():[" + cur.getPosition() + "] artistColumn:[" + artistColumn
                        + "] titleColumn:[" + titleColumn + "] albumColumn:[" + albumColumn + "] idColumn:[" + idColumn + "]");

                String artist = cur.getString(artistColumn);
                // A missing or blank artist or title falls back to the fixed label "不明".
                if (artist == null || artist.trim().length() == 0) artist = "不明";
                String title = cur.getString(titleColumn);
                if (title == null || title.trim().length() == 0) title = "不明";
                String album = cur.getString(albumColumn);
                String data = cur.getString(dataColumn);

                String value = artist + " - " + title;

                if (album != null && album.trim().length() != 0) {
                    value += " - " + album;
                }
                // The id comes from the _ID column, while the DATA column supplies the file path
                // stored under "file".
                int id = Integer.parseInt(String.valueOf(cur.getLong(idColumn)));
                Log.v(TAG, "getMediaList id:[" + id + "] value:[" + value + "]");

                // The media store holds a title rather than a path, so the title is compared with
                // the temporary file's resource string after its first ".mp4" and first "/" are
                // removed.
                String compareTitle = getText(R.string.sound_tmp_file).toString().replaceFirst(".mp4", "").replaceFirst("/", "");
                Log.v(TAG, "compareTitle:[" + compareTitle + "]");

                if (!title.equals(compareTitle)) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("title", title);
                    map.put("id", String.valueOf(id));
                    map.put("file", data);
                    mediaList.add(map);
                    Log.v(TAG, "getMediaList map:[" + map.toString() + "]");
                }
            } while (cur.moveToNext());
            cur.close();
        }
        return mediaList;
    }
}
