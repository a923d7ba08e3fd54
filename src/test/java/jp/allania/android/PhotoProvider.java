/*
 * Acts as an image gallery for tests. install writes the given bytes to a temporary PNG, registers
 * this provider under AUTHORITY, and makes the resolver stream the bytes whenever PHOTO is opened.
 * query then answers any uri with a single row describing that picture, with the columns chosen by
 * titled. All state is static, so install must run before the app queries or opens PHOTO, and
 * every provider instance Robolectric creates sees the same picture.
 */
package jp.allania.android;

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
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The phone's picture gallery as the photo picker answers: one picture, its name, type and file
 * (Robolectric opens no provider files, so its content is streamed as the system would).
 */
public class PhotoProvider extends ContentProvider {

	public static final String AUTHORITY = "jp.allania.android.test.photos";
	public static final Uri PHOTO = Uri.parse("content://" + AUTHORITY + "/images/1");

	/**
	 * The stream supplier reads this field on each open, so assigning new bytes after install
	 * changes what later opens of PHOTO return; the temp file keeps the old bytes.
	 */
	public static byte[] content;
	static String title;
	/** False for a files app, whose pictures have a display name but no title column. */
	public static boolean titled;
	static File file;

	/** Puts the picture in the gallery. */
	public static void install(byte[] photo, String photoTitle) throws IOException {
		content = photo;
		title = photoTitle;
		// Each install restores the titled layout; a test clears titled afterwards to answer as a
		// files app would.
		titled = true;
		// The title becomes the temp file's prefix, and File.createTempFile rejects prefixes
		// shorter than three characters, so a short title makes install throw.
		file = File.createTempFile(photoTitle, ".png");
		file.deleteOnExit();
		Files.write(file.toPath(), photo);
		Robolectric.setupContentProvider(PhotoProvider.class, AUTHORITY);
		// Without this supplier, opening PHOTO through the shadow resolver would find no content
		// to stream.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(PHOTO,
				() -> new ByteArrayInputStream(content));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!titled) {
			// Example: with title "cat" the row is ("cat.png", "image/png"), with no title column
			// and no file path, so the reader must copy from the stream.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.MIME_TYPE });
			cursor.addRow(new Object[] { title + ".png", "image/png" });
			return cursor;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA });
		// Example: with title "cat" the row is ("cat", "cat.png", "image/png", the temp file's
		// absolute path); uri, projection and selection are ignored.
		cursor.addRow(new Object[] { title, title + ".png", "image/png", file.getAbsolutePath() });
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
