package jp.allania.android.message;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

/** The phone's picture gallery as the photo picker answers: one picture, its name and type. */
public class PhotoProvider extends ContentProvider {

	public static final String AUTHORITY = "jp.allania.android.test.photos";
	public static final Uri PHOTO = Uri.parse("content://" + AUTHORITY + "/images/1");

	static byte[] content;
	static String title;

	/** Puts the picture in the gallery; its content is read as the system streams it. */
	static void install(byte[] photo, String photoTitle) {
		content = photo;
		title = photoTitle;
		Robolectric.setupContentProvider(PhotoProvider.class, AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(PHOTO,
				() -> new ByteArrayInputStream(content));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE });
		cursor.addRow(new Object[] { title, title + ".png", "image/png" });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
