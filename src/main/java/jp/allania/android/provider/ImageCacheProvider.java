/*
 * Stores cached images in a local SQLite table keyed by a unique text key and exposes them through
 * a content provider. onCreate builds the database helper and the URI matcher that every other
 * method uses, so no method works before it has run. Queries either return the whole table or,
 * through the filter URI, look up rows by key and optionally by a minimum created value. Inserts
 * skip duplicate keys, and deletes act only on the whole-table URI. Successful inserts and every
 * delete call notify observers of the URI involved.
 */
package jp.allania.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import jp.allania.android.util.Log;

public class ImageCacheProvider extends ContentProvider {
	private static final String TAG = ImageCacheProvider.class.getSimpleName();
	private static final String AUTHORITY = "jp.allania.android.provider.imagecache";
	private static final String URI_PATH = "ImageCache";
	/**
	 * getType returns these two types, the dir type for the whole-table URI and the item type for
	 * the filter URI.
	 */
	private static final String MIME_TYPE_ALL = "vnd.android.cursor.dir/" + AUTHORITY + ".item";
	private static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/" + AUTHORITY + ".item";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_PATH);
	/**
	 * Callers add key and, optionally, created query parameters to this URI to reach queryItem;
	 * the parameters play no part in URI matching.
	 */
	public static final Uri CONTENT_URI_FILTER = Uri.parse("content://" + AUTHORITY + "/" + URI_PATH + "/filter/?");
	private static final int URI_PATTERN_ALL = 1;
	private static final int URI_PATTERN_ITEM = 2;

	/**
	 * The matcher is static, so all instances share it, and each onCreate replaces it; any match()
	 * call before the first onCreate would dereference null.
	 */
	private static UriMatcher uriMatcher = null;

	// フィールド項目定義
	public static final String FIELD_ID = "_id";
	public static final String FIELD_KEY = "key";
	public static final String FIELD_IMAGE = "image";
	public static final String FIELD_CREATED = "created";

	private ImageCacheDBHelper helper = null;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int deleteCount = 0;

		SQLiteDatabase db = helper.getReadableDatabase();

		// Only the whole-table URI deletes rows. The filter URI and unknown URIs return 0, yet the
		// change notification below still fires for them.
		switch (uriMatcher.match(uri)) {
			case URI_PATTERN_ALL:
				deleteCount = db.delete(ImageCacheDBHelper.DATABASE_TABLENAME, selection, selectionArgs);
				break;
			default:
				break;
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return deleteCount;
	}

	@Override
	public String getType(Uri uri) {
		String result = null;
		// Unlike query, insert and delete, an unknown URI here throws instead of yielding null or
		// 0.
		switch (uriMatcher.match(uri)) {
		case URI_PATTERN_ALL:
			result = MIME_TYPE_ALL;
			break;
		case URI_PATTERN_ITEM:
			result = MIME_TYPE_ITEM;
			break;
		default:
			throw new IllegalArgumentException("unknown URI " + uri);
		}
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri ret = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db != null) {
			switch (uriMatcher.match(uri)) {
			case URI_PATTERN_ALL:
				// The key column is UNIQUE, so under CONFLICT_IGNORE a duplicate key keeps the
				// existing row and returns -1. In that case no URI is returned and nobody is
				// notified.
				final long cid = db.insertWithOnConflict(
						ImageCacheDBHelper.DATABASE_TABLENAME, null, values,
						SQLiteDatabase.CONFLICT_IGNORE);
				if (cid >= 0) {
					// For a new row id of 7, the result is CONTENT_URI with "/7" appended, and
					// observers of that item URI are notified.
					ret = ContentUris.withAppendedId(uri, cid);
					getContext().getContentResolver().notifyChange(ret, null);
				}
				break;
			default:
				break;
			}
		}
		return ret;
	}

	@Override
	public boolean onCreate() {
		boolean ret = true;
		helper = new ImageCacheDBHelper(getContext());
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, URI_PATH, URI_PATTERN_ALL);
		// The trailing slash drops out when the pattern is split into path segments, so this
		// matches the path of CONTENT_URI_FILTER.
		uriMatcher.addURI(AUTHORITY, URI_PATH + "/filter/", URI_PATTERN_ITEM);
		SQLiteDatabase db = null;
		try {
			// Opening the database once makes SQLiteOpenHelper create the table on a first run.
			// The handle is closed again because later calls reopen it through the helper.
			db = helper.getReadableDatabase();
			if (db == null) {
				return ret;
			}
		} catch(Exception e) {
			// Any exception while opening makes the provider report a failed start.
			ret = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return ret;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor ret = null;
		switch (uriMatcher.match(uri)) {
		case URI_PATTERN_ALL:
			ret = queryAll(uri, projection, selection, selectionArgs, sortOrder);
			break;
		case URI_PATTERN_ITEM:
			ret = queryItem(uri, projection, selection, selectionArgs, sortOrder);
			break;
		// An unmatched URI yields a null cursor rather than an exception.
		default:
			Log.d(TAG, "query not mutch uri = " + uri);
			break;
		}
		return ret;
	}

	private Cursor queryAll(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Returns every row in the table; only projection and sortOrder affect the result.
		SQLiteDatabase db = helper.getReadableDatabase();

		// クエリ投げる
		Cursor ret = db.query(ImageCacheDBHelper.DATABASE_TABLENAME,
				projection,
				null,
				null,
				null,
				null,
				sortOrder);

		// コンテントリゾルバに登録
		ret.setNotificationUri(getContext().getContentResolver(), uri);

		return ret;
	}

	private Cursor queryItem(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The key parameter is URL-encoded before matching, so stored keys must have been encoded
		// the same way to be found.
		String queryKey = Uri.encode(uri.getQueryParameter(FIELD_KEY));
		if (queryKey == null) queryKey = "";
		String where = FIELD_KEY + " = ?";
		String[] values = new String[] { queryKey };
		// With created present, the WHERE becomes "key = ? AND created >= ?" with two arguments.
		// Because created is a TEXT column, the values are compared as SQLite compares the stored
		// values, not as numbers.
		String queryCreated = uri.getQueryParameter(FIELD_CREATED);
		if (queryCreated != null) {
			where +=  " AND " + FIELD_CREATED + " >= ?";
			values = new String[] { queryKey, queryCreated };
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor ret = db.query(ImageCacheDBHelper.DATABASE_TABLENAME,
				projection,
				where,
				values,
				null,
				null,
				sortOrder);
		// Lets a cursor opened on the filter URI refresh when that URI is notified.
		ret.setNotificationUri(getContext().getContentResolver(), uri);
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// No row is ever changed through this provider; every call reports 0.
		return 0;
	}
	
	/**
	 * DBアクセスを簡単にするためのヘルパー
	 */
	public class ImageCacheDBHelper extends SQLiteOpenHelper {
		// データベースの名前
		private static final String DATABASE_FILENAME = "imagecache.db";
		// データベースのバージョン（テーブルの変更などでバージョンをあげる）
		private static final int DATABASE_VERSION = 1;
		// テーブルの名前
		public static final String DATABASE_TABLENAME = "images";

		// コンストラクタ
		public ImageCacheDBHelper(Context context) {
			// Version 1 of the "imagecache.db" file; onCreate below runs only when that file has
			// no table yet.
			super(context, DATABASE_FILENAME, null, DATABASE_VERSION);
		}

		// データベース作成時にテーブルを作成する
		@Override
		public void onCreate(SQLiteDatabase db) {
			// The UNIQUE constraint on key is what makes insert ignore duplicate keys.
			db.execSQL("CREATE TABLE " + DATABASE_TABLENAME + " (" +
					FIELD_ID + " INTEGER not null primary key," +
					FIELD_KEY + " TEXT UNIQUE," +
					FIELD_IMAGE + " BLOB," +
					FIELD_CREATED + " TEXT);");
		}

		// oldVersionで指定された以前のDBデータがあった場合に呼ばれる
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
