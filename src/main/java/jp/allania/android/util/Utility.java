/*
 * Static helpers that choose release or test settings from resources, turn a content URI into a
 * file path, and format or parse dates. isRelease reads an integer resource. getBaseUrl and the
 * two Twitter getters each call it and return the release string when it is 1, and the test string
 * otherwise. The date helpers create a new SimpleDateFormat on each call, so no formatter state is
 * shared between calls.
 */
package jp.allania.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Time;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.allania.android.R;

/**
 * Common Utilities without specific classes
 * 
 * 
 */
public class Utility {
	static final String TAG = Utility.class.getName();

    public static String getBaseUrl(Context ctx) {
        final String url;
        if (isRelease(ctx)) {
            url = ctx.getString(R.string.base_url_rel);
        } else {
            url = ctx.getString(R.string.base_url_test);
        }
        return url;
    }


    public static String getTwitterConsumerKey(Context ctx) {
        final String consumerKey;
        if (isRelease(ctx)) {
            consumerKey = ctx.getString(R.string.twitter_consumer_key);
        } else {
            consumerKey = ctx.getString(R.string.twitter_consumer_key_test);
        }
        return consumerKey;
    }

    public static String getTwitterConsumerSecret(Context ctx) {
        final String consumerSecret;
        if (isRelease(ctx)) {
            consumerSecret = ctx.getString(R.string.twitter_consumer_secret);
        } else {
            consumerSecret = ctx.getString(R.string.twitter_consumer_secret_test);
        }
        return consumerSecret;
    }

    /**
     * Any value other than 1, including 0, selects the test resources.
     */
    public static boolean isRelease(Context ctx) {
        return (ctx.getResources().getInteger(R.integer.rel) == 1);
    }

	/**
     * 画像のファイルパスを取得
     * @param context
     * @param uri
     * @return
     * @throws FileNotFoundException
     */
    public static String getImagePath(Context context, Uri uri) throws FileNotFoundException {
        ContentResolver cr = context.getContentResolver();
    	String[] columns = new String[] { MediaStore.Images.Media.DATA };

        // Only the DATA column is requested; when the first row has it, the stored path is
        // returned as is.
        Cursor cursor = cr.query(uri, columns, null, null, null);
        boolean found = cursor.moveToFirst();
        String path = null;
        int columnIndex;
        if (found && (columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)) != -1){
        	path = cursor.getString(columnIndex);
        } else if (found && cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME) != -1){
        	//ひとまず保存する
            InputStream is = context.getContentResolver().openInputStream(uri);
            // When DATA is missing but DISPLAY_NAME is present, the content is copied into the app
            // cache and the path of that copy is returned.
            File cache = context.getCacheDir();
            // The file name is fixed, so each call overwrites the previous copy, and a path
            // returned earlier then points at the new content.
            File temporarilyPhoto = new File(cache, "group-thumbnail-temporary-image");

            OutputStream outputStream = new FileOutputStream(temporarilyPhoto);
            ImageLoader.CopyStream(is, outputStream);
            path = temporarilyPhoto.getAbsolutePath();
        }
        cursor.close();
        // Null when the cursor has no row or has neither column.
        return path;
    }

    /**
     * 現在時刻取得
     * @return
     */
    public static String getCurrentTime() {
        // Uses the device time zone and gives zero-padded, 24-hour fields in year-month-day
        // hour:minute:second order.
        Time now = new Time();
        now.setToNow();
        return now.format("%Y-%m-%d %H:%M:%S");
    }

    /**
     * 日付のフォーマット変更
     * @param form
     * @param to
     * @param string
     * @return
     */
    public static String convertDateFormat(String form, String to, String string) {
        // form is the input pattern and to is the output pattern; text that does not parse comes
        // back unchanged, e.g. input abc returns abc.
        SimpleDateFormat formatter = new SimpleDateFormat(form);
        SimpleDateFormat fm = new SimpleDateFormat(to);
        Date date = null;

        try {
            date = formatter.parse(string);
        } catch (ParseException e) {
            return string;
        }

        return fm.format(date);
    }

    public static Date parseDate(String form, String string) {
        SimpleDateFormat formatter = new SimpleDateFormat(form);
        Date date = null;

        try {
            // On a parse failure date stays null, so callers get null back.
            date = formatter.parse(string);
        } catch (ParseException e) {
        }
        return date;
    }

    public static String strftime(Date date, String format) {
        // format is a SimpleDateFormat pattern such as yyyy-MM-dd.
        SimpleDateFormat fm = new SimpleDateFormat(format);
        return fm.format(date);
    }

}
