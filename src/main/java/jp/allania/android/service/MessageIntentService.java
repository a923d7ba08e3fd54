/*
 * Downloads the received and sent message lists, for one group or for all groups, and reconciles
 * them with the content provider. Each listed message the provider lacks is passed by id to a
 * GetMessageTask. A known message on the received list has its stored row updated when its
 * modified value changed. Each list is handled in its own try block, so a failure on the first
 * still lets the second load. Loading start is broadcast at the start of each intent; the stop is
 * broadcast at its end and again in onDestroy.
 */
package jp.allania.android.service;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.allania.android.R;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.task.message.GetMessageTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Log;
import jp.allania.android.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageIntentService extends BaseIntentService {

    private static final String TAG = MessageIntentService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        hideLoadingDialog();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // ローディングダイアログの表示
        showLoadingDialog();
        HttpUtility httpUtility = new HttpUtility(this);
        String baseUrl = Utility.getBaseUrl(this);

        // The order of the two resource ids sets the order of the requests: received list first,
        // then sent list.
        List<Integer> paths = new ArrayList<Integer>();
        paths.add(R.string.api_path_group_message_list);
        paths.add(R.string.api_path_group_message_sent_list);

        for (Integer path : paths) {
            String url = null;
            // A null intent or a missing GROUP_ID, read as -1, falls back to the path argument
            // all; group 5 formats the path with the string 5.
            if (intent != null) {
                int groupId = intent.getIntExtra("GROUP_ID", -1);
                if (groupId != -1) {
                    url = baseUrl + String.format(getString(path), String.valueOf(groupId));
                }
            }
            if (url == null) {
                url = baseUrl + String.format(getString(path), "all");
            }
            try {
                boolean isContentChanged = false;
                String response = httpUtility.httpGet(url);
                JSONObject jsonObj = httpUtility.toJSONObject(response);
                JSONArray messagesJSON = jsonObj.getJSONObject("data").getJSONArray("messages");
                for (int i=0; i<messagesJSON.length(); i++) {
                    JSONObject row = messagesJSON.getJSONObject(i);

                    ContentValues values = new ContentValues();
                    String[] keys = new String[] {"id", "message_type_id", "message_category_id", "reply_id", "title", "body", "read", "is_pr", "group_id", "send_all_members", "from_user_id", "from_user_name", "recording_time", "modified", "created"};
                    for (String key : keys) {
                        if (!row.isNull(key)) {
                            values.put(key, row.getString(key));
                        }
                    }
                    String[] projection = new String[] {"id", "body", "modified"};
                    String msgUri = AllaniaProvider.Message.CONTENTS_URI.toString()+"/";
                    msgUri += values.getAsString("id");
                    Cursor c = null;
                    try {
                        c = getContentResolver().query(Uri.parse(msgUri), projection, null, null , null);
                        if (c != null) {
                            // New messages are not inserted from the list data here, and this
                            // branch leaves isContentChanged false, so the notification below
                            // reflects updates only.
                            if (c.getCount() == 0) {
                                // 未取得
                                GetMessageTask getMessageTask = new GetMessageTask(this, values.getAsInteger("id"));
                                getMessageTask.execute();
                            } else if (path == R.string.api_path_group_message_list && c != null) {
                                // modifiedが変わっていたら更新
                                c.moveToFirst();
                                String modified = c.getString(c.getColumnIndex("modified"));
                                String newModified = values.getAsString("modified");
                                // A null stored modified skips the update.
                                if (modified != null && !modified.equals(newModified)) {
                                    int update = getContentResolver().update(Uri.parse(msgUri), values, null, null);
                                    if (update > 0) {
                                        Log.d(TAG, "modified = " + modified + ", newModified = " + newModified);
                                        isContentChanged = true;
                                    }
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
                // Each list that updated a row sends both notifications, so one intent can notify
                // each URI up to twice.
                if (isContentChanged) {
                    // NotificationChange
                    getContentResolver().notifyChange(AllaniaProvider.Group.CONTENT_UNREAD_URI, null);
                    getContentResolver().notifyChange(AllaniaProvider.Message.CONTENTS_URI, null);
                }
            } catch (IOException e) {
                Log.e(TAG, "Load Error " + e.getMessage());
            } catch (JSONException e) {
                Log.e(TAG, "JSON Parse Error " + e.getMessage());
            } catch (HttpUtility.NeedAuthenticationException e) {
                e.printStackTrace();
            }
        }

        // ローディングダイアログを隠す
        hideLoadingDialog();
    }
}
