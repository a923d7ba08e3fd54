/*
 * Syncs one group's board posts from the server into the content provider. onHandleIntent
 * broadcasts the loading start and downloads the board list for GROUP_ID. It inserts rows the
 * provider lacks and updates those whose modified value differs, then deletes the group's parent
 * posts that the response no longer contains. Parent posts are rows whose reply_id is null in the
 * JSON; their ids are collected while fields are copied and become exclusions in the delete.
 * Observers of the board URI are notified once, only if a write took effect, and the loading stop
 * is broadcast whether or not the fetch ran.
 */
package jp.allania.android.service;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;

import jp.allania.android.R;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Log;
import jp.allania.android.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardIntentService extends BaseIntentService {

    private static final String TAG = BoardIntentService.class.getSimpleName();

    @Override
    protected void onHandleIntent(Intent intent) {
        // ローディングダイアログの表示
        showLoadingDialog();

        // IntentよりグループIDを受け取る
        int groupId = intent.getIntExtra("GROUP_ID", 0);
        // A missing GROUP_ID reads as 0, which skips the whole sync; the loading start and stop
        // are still broadcast.
        if (groupId != 0) {
            HttpUtility httpUtility = new HttpUtility(this);
            String baseUrl = Utility.getBaseUrl(this);
            String url = baseUrl + getString(R.string.api_path_board_list, groupId);
            try {
                boolean isContentChanged = false; // DB更新があったらtrue
                String response = httpUtility.httpGet(url);
                JSONObject jsonObj = httpUtility.toJSONObject(response);
                JSONArray jsonArray = jsonObj.getJSONObject("data").getJSONArray("boards");
                // 最新の親投稿のIDを集める
                ArrayList<String> boardIds = new ArrayList<String>(jsonArray.length());
                for (int i=0; i<jsonArray.length(); i++) {
                    JSONObject row = jsonArray.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    // Every present value is copied as a string, and keys whose JSON value is null
                    // are left out of values, except reply_id, which is handled below.
                    String[] keys = new String[] {"id", "title", "body", "last_replied", "mime", "is_allow_reply", "reply_id", "user_name", "user_id", "group_id", "modified", "created"};
                    for (String key : keys) {
                        if (!row.isNull(key)) {
                            values.put(key, row.getString(key));
                        } else if (key.equals("reply_id")){
                            // 親投稿なので、削除対象から除外するためにIDを保存する
                            values.put(key, 0);
                            // id comes before reply_id in keys, so it is already in values when
                            // the parent's id is recorded here.
                            boardIds.add(values.getAsString("id"));
                        }
                    }
                    String[] projection = new String[] {"id", "modified"};
                    String boardUri = AllaniaProvider.Board.CONTENTS_URI.toString()+"/";
                    boardUri += values.getAsString("id");
                    Cursor c = null;
                    try {
                        c = getContentResolver().query(Uri.parse(boardUri), projection, null, null , null);
                        // If the provider returns a null cursor, getCount throws and the
                        // NullPointerException catch below skips this row; the same happens when
                        // the stored modified is null.
                        if (c.getCount() == 0) {
                            // 未取得
                            Uri uri = getContentResolver().insert(AllaniaProvider.Board.CONTENTS_URI, values);
                            if (uri != null) {
                                Log.d(TAG, "Insert uri = "+ uri);
                                isContentChanged = true;
                            }
                        } else {
                            // modifiedが変わっていたら更新
                            c.moveToFirst();
                            String modified = c.getString(c.getColumnIndex("modified"));
                            String newModified = values.getAsString("modified");
                            // Only a changed modified string triggers an update; a row sent again
                            // unchanged costs one query and no write.
                            if (!modified.equals(newModified)) {
                                int update = getContentResolver().update(Uri.parse(boardUri), values, null, null);
                                if (update > 0) {
                                    Log.d(TAG, "Update count = " + update);
                                    isContentChanged = true;
                                }
                            }
                        }
                    } catch (NullPointerException e) {
                        Log.e(TAG, "NullPointerException");
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
                ArrayList<String> args = new ArrayList<String>();
                StringBuilder selectionSb = new StringBuilder();
                // 不要なデータを削除
                selectionSb.append("group_id");
                // The selection becomes group_id = ? AND reply_id = 0 followed by one AND id != ?
                // per kept parent. For group 5 with parent ids 3 and 7 the args are 5, 3, 7, so
                // only parents other than 3 and 7 in group 5 are removed. Replies are never
                // matched, and a response with no parents deletes every parent post of the group.
                selectionSb.append(" = ? AND ");
                selectionSb.append("reply_id");
                selectionSb.append(" = 0 ");
                args.add(String.valueOf(groupId));
                for (int i=0; i<boardIds.size(); i++) {
                    selectionSb.append(" AND ");
                    selectionSb.append("id");
                    selectionSb.append(" != ? ");
                }
                args.addAll(boardIds);
                int deleteCount = getContentResolver().delete(AllaniaProvider.Board.CONTENTS_URI, selectionSb.toString(), args.toArray(new String[args.size()]));
                if (deleteCount > 0) {
                    isContentChanged = true;
                }
                if (isContentChanged) {
                    // NotificationChange
                    getContentResolver().notifyChange(AllaniaProvider.Board.CONTENTS_URI, null);
                }
            } catch (IOException e) {
                Log.e(TAG, "Load Error " + e.getMessage());
            } catch (JSONException e) {
                // A parse error part-way through the rows leaves the earlier inserts and updates
                // in place and skips both the delete and the change notification.
                Log.e(TAG, "JSON Parse Error " + e.getMessage());
            } catch (HttpUtility.NeedAuthenticationException e) {
                e.printStackTrace();
            }
        }

        // ローディングダイアログを隠す
        hideLoadingDialog();
    }

}
