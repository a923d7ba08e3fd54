/*
 * Syncs every schedule returned by the schedule list endpoint into the content provider.
 * onHandleIntent broadcasts the loading start, downloads the list, inserts rows the provider lacks
 * and updates those whose stored modified differs. If any write took effect it notifies the group
 * unread URI and the schedule URI, then broadcasts the loading stop. There is no delete step, so
 * schedules missing from the response stay stored.
 */
package jp.allania.android.service;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Log;
import jp.allania.android.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleIntentService extends BaseIntentService {

    private static final String TAG = ScheduleIntentService.class.getSimpleName();

    @Override
    protected void onHandleIntent(Intent intent) {
        // ローディングダイアログの表示
        showLoadingDialog();

        HttpUtility httpUtility = new HttpUtility(this);
        String baseUrl = Utility.getBaseUrl(this);
        // No group id is involved; one request covers the whole list.
        String url = baseUrl + getString(R.string.api_path_schedule_list);
        try {
            boolean isContentChanged = false; // DB更新があったらtrue
            String response = httpUtility.httpGet(url);
            JSONObject jsonObj = httpUtility.toJSONObject(response);
            JSONArray jsonArray = jsonObj.getJSONObject("data").getJSONArray("schedules");
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                ContentValues values = new ContentValues();
                // read is among the copied keys, so an update passes the server's read value along
                // with the other columns when the server sends it.
                String[] keys = new String[] {"id","title","body","read","place","begin_datetime","end_datetime","name","user_id","group_id","modified","created"};
                for (String key : keys) {
                    if (!row.isNull(key)) {
                        values.put(key, row.getString(key));
                    }
                }
                String[] projection = new String[] {"id", "modified"};
                String scheduleUri = AllaniaProvider.Schedule.CONTENTS_URI.toString()+"/";
                scheduleUri += values.getAsString("id");
                Cursor c = null;
                try {
                    c = getContentResolver().query(Uri.parse(scheduleUri), projection, null, null , null);
                    // A null cursor skips the row without any write.
                    if (c != null) {
                        if (c.getCount() == 0) {
                            // 未取得
                            Uri uri = getContentResolver().insert(AllaniaProvider.Schedule.CONTENTS_URI, values);
                            if (uri != null) {
                                Log.d(TAG, "Insert uri = "+ uri);
                                isContentChanged = true;
                            }
                        } else {
                            // modifiedが変わっていたら更新
                            c.moveToFirst();
                            String modified = c.getString(c.getColumnIndex("modified"));
                            String newModified = values.getAsString("modified");
                            // A null stored modified never triggers an update, and an unchanged
                            // one costs a query and no write.
                            if (modified != null && !modified.equals(newModified)) {
                                int update = getContentResolver().update(Uri.parse(scheduleUri), values, null, null);
                                if (update > 0) {
                                    Log.d(TAG, "Update count = " + update);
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
            // One notification pair covers the whole list, however many rows changed.
            if (isContentChanged) {
                // NotificationChange
                getContentResolver().notifyChange(AllaniaProvider.Group.CONTENT_UNREAD_URI, null);
                getContentResolver().notifyChange(AllaniaProvider.Schedule.CONTENTS_URI, null);
            }
        } catch (IOException e) {
            // An error part-way through the rows leaves earlier writes in place and skips the
            // notification.
            Log.e(TAG, "Load Error " + e.getMessage());
        } catch (JSONException e) {
            Log.e(TAG, "JSON Parse Error " + e.getMessage());
        } catch (HttpUtility.NeedAuthenticationException e) {
            e.printStackTrace();
        }

        // ローディングダイアログを隠す
        hideLoadingDialog();
    }

}
