/*
 * Synchronizes the local Group table with the server's list of the user's groups. For each group
 * in the response it inserts a missing row, or updates an existing row whose modified stamp
 * differs and then deletes that group's thumbnail and image entries from the image cache.
 * Afterwards it deletes local groups the response did not list. One notifyChange on the Group URI
 * is sent only when some insert, update or delete happened, and the loader returns null in every
 * case, so callers learn of changes only through content observers.
 */
package jp.allania.android.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.allania.android.R;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.provider.ImageCacheProvider;
import jp.allania.android.util.Utility;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetMyGroupListAsyncTaskLoader extends BaseAsyncTaskLoader<AsyncResult<?>> {

    private static final String TAG = "GetMyGroupListAsyncTaskLoader";

    public GetMyGroupListAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
    }

    @Override
    public AsyncResult<?> loadInBackground() {
        String url = getBaseURL() + getContext().getString(R.string.api_path_group_list);

        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet request = getHttpGet(url);

        try {
            boolean isContentChanged = false;
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_OK) {
                String responseString = EntityUtils.toString(response.getEntity(),
                        getContext().getString(R.string.api_encode));
                JSONObject jsonObj = toJSONObject(responseString);
                JSONObject data = jsonObj.getJSONObject("data");
                JSONArray groups = data.getJSONArray("groups");

                List<String> groupIds = new ArrayList<String>();
                int i;
                // The index i is declared outside so the deletion loop below can reuse it; the
                // isAbandoned check lets an abandoned load stop between groups.
                for (i = 0; i < groups.length() && isAbandoned() == false; i++) {
                    JSONObject group = groups.getJSONObject(i);
                    ContentValues groupValues = new ContentValues();
                    // All ten keys are copied as strings; a group lacking any of them makes
                    // getString throw and abandons the rest of the sync, including the deletion
                    // step.
                    String[] groupKeyArray = new String[] {
                            "id", "group_category_id", "name", "prefecture_id", "profile",
                            "visible", "is_promotion", "admin_user_id", "created", "modified"
                    };
                    for (String key : groupKeyArray) {
                        groupValues.put(key, group.getString(key));
                    }
                    // Every id seen is recorded before any database work so the cleanup step knows
                    // which rows to keep.
                    groupIds.add(groupValues.getAsString("id"));
                    // 既存DBにある場合は
                    String[] projection = new String[] {
                            "id", "modified"
                    };
                    StringBuilder selection = new StringBuilder();
                    selection.append("id").append(" = ?");
                    String[] selectionArgs = {
                        groupValues.getAsString("id")
                    };
                    // Only id and modified are fetched because row existence and its stamp are all
                    // the insert-or-update choice needs.
                    Cursor c = getContext().getContentResolver().query(AllaniaProvider.Group.CONTENT_URI,
                            projection, selection.toString(), selectionArgs, null);
                    // A null cursor skips this group entirely: no insert and no update.
                    if (c != null) {
                        if (c.getCount() == 0) {

                            // DBにグループがない場合は Insert
                            Uri insert = getContext().getContentResolver().insert(
                                    Uri.parse(AllaniaProvider.Group.CONTENT_URI + "?"),
                                    groupValues);
                            Log.d(TAG, "Insert = " + insert);
                            isContentChanged = true;
                        } else {
                            // 既存のグループの場合
                            // グループは更新時に modified が更新されるので、その値をもとに変更されているかチェック
                            c.moveToFirst();
                            String currentModified = c.getString(c
                                    .getColumnIndex("modified"));
                            String designateModified = groupValues.getAsString("modified");
                            // 既存のDBと更新値が異なるようなら
                            if (currentModified != null
                                    && currentModified.equals(designateModified) == false) {
                                // グループは更新されているので、Update する。
                                // その後、画像のCacheを消去。
                                {
                                    StringBuilder where = new StringBuilder();
                                    where.append("id").append(" = ?")
                                            .append(" AND ")
                                            .append("modified")
                                            .append(" != ?");

                                    // The extra modified != ? condition makes the update match
                                    // nothing when the row already carries the server's stamp, so
                                    // updateCount stays 0 and the cache is left alone.
                                    String[] whereArgs = {
                                            groupValues.getAsString("id"),
                                            groupValues.getAsString("modified")
                                    };
                                    int updateCount = getContext()
                                            .getContentResolver()
                                            .update(Uri
                                                    .parse(AllaniaProvider.Group.CONTENT_URI
                                                            + "?"), groupValues, where.toString(),
                                                    whereArgs);
                                    // The cache is cleared only after a real update, so a changed
                                    // group's pictures are loaded again instead of being served
                                    // from the old cache entries.
                                    if (updateCount > 0) {
                                        String baseUrl = Utility.getBaseUrl(getContext());
                                        
                                        // グループの サムネイルキャッシュを消去
                                        String thumbnailUrl = baseUrl
                                                + String.format(getContext().getString(
                                                                R.string.api_path_group_thumbnail),
                                                        groupValues.getAsInteger("id"));
                                        {
                                            StringBuilder deleteWhere = new StringBuilder();
                                            deleteWhere.append("key").append(
                                                    " = ?");

                                            // Cache rows are keyed by the URI-encoded full URL, so
                                            // the key is built the same way: base URL plus the
                                            // thumbnail path formatted with this group id.
                                            String[] deleteWhereArgs = {
                                                Uri.encode(thumbnailUrl)
                                            };
                                            int delete = getContext().getContentResolver().delete(
                                                    ImageCacheProvider.CONTENT_URI,
                                                    deleteWhere.toString(), deleteWhereArgs);
                                            Log.d(TAG, "ImageCache clear = " + delete);
                                        }
                                        // グループの画像キャッシュを消去
                                        String imageUrl = baseUrl
                                                + String.format(
                                                        getContext().getString(
                                                                R.string.api_path_group_image),
                                                        groupValues.getAsInteger("id"));
                                        {
                                            StringBuilder deleteWhere = new StringBuilder();
                                            deleteWhere.append("key").append(
                                                    " = ?");

                                            // Same lookup as for the thumbnail, using the
                                            // full-size image path.
                                            String[] deleteWhereArgs = {
                                                Uri.encode(imageUrl)
                                            };
                                            int delete = getContext().getContentResolver().delete(
                                                    ImageCacheProvider.CONTENT_URI,
                                                    deleteWhere.toString(), deleteWhereArgs);
                                            Log.d(TAG, "ImageCache clear = " + delete);
                                        }

                                        isContentChanged = true;
                                    }
                                }
                            }
                        }
                        c.close();
                    }
                }
                // APIで取得されたグループID以外のグループを削除
                if (isAbandoned() == false && groupIds.size() > 0) {
                    StringBuilder where = new StringBuilder();
                    // Builds one "id != ?" clause per kept id, joined with AND. For ids 4 and 9 it
                    // yields "id != ?  AND id != ? " with arguments {"4", "9"}, which deletes
                    // every other group.
                    for (i = 0; i < groupIds.size(); i++) {
                        if (i == 0) {
                            where.append("id").append(" != ? ");
                        } else {
                            where.append(" AND ").append("id")
                                    .append(" != ? ");
                        }
                    }
                    int deleteCount = getContext().getContentResolver().delete(
                            AllaniaProvider.Group.CONTENT_URI,
                            where.toString(), groupIds.toArray(new String[groupIds.size()]));
                    if (deleteCount > 0) {
                        isContentChanged = true;
                    }
                }

                // Observers of the Group URI get a single notification for the whole pass, and
                // none when nothing changed.
                if (isContentChanged) {
                    getContext().getContentResolver().notifyChange(AllaniaProvider.Group.CONTENT_URI, null);
                }
            }
        } catch (Exception e) {
            // Errors are only logged; rows changed before the failure stay changed, and since the
            // jump skips notifyChange, no notification is sent for them.
            Log.e(TAG, "Exception: ", e);
        }
        return null;
    }
}
