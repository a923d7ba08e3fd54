/*
 * Syncs one group's questionnaires from the server into the content provider and fetches the
 * detail of each one that is new or changed. onHandleIntent downloads the list for GROUP_ID and
 * inserts or updates rows by comparing modified. It then deletes the group's rows whose ids the
 * response lacks and notifies the questionnaire URI if anything changed. Detail fetches run as
 * GetEnqueteTask jobs on a single-thread executor created at the start of each intent and shut
 * down at its end, so they run one at a time and may finish after onHandleIntent returns.
 */
package jp.allania.android.service;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.allania.android.R;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.task.enquete.GetEnqueteTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Log;
import jp.allania.android.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnqueteIntentService extends BaseIntentService {

    private static final String TAG = EnqueteIntentService.class.getSimpleName();
    /**
     * Replaced by a new pool on every intent; getEnquete and enqueueRunnable depend on it having
     * been set and not yet shut down.
     */
    private ExecutorService mExecutorService;

    @Override
    protected void onHandleIntent(Intent intent) {
        mExecutorService = Executors.newFixedThreadPool(1);

        // IntentよりグループIDを受け取る
        int groupId = intent.getIntExtra("GROUP_ID", 0);
        // SHOW_LOADING defaults to true and controls only the start broadcast; the stop broadcast
        // at the end is sent either way.
        boolean showLoading = intent.getBooleanExtra("SHOW_LOADING", true);
        // ローディングダイアログの表示
        if (showLoading) {
            showLoadingDialog();
        }

        // A GROUP_ID of 0, which is also the default, skips the fetch, but the executor is still
        // created and shut down.
        if (groupId != 0) {
            HttpUtility httpUtility = new HttpUtility(this);
            String baseUrl = Utility.getBaseUrl(this);
            String url = baseUrl + getString(R.string.api_path_enquete_list, groupId);
            try {
                boolean isContentChanged = false; // DB更新があったらtrue
                String response = httpUtility.httpGet(url);
                JSONObject jsonObj = httpUtility.toJSONObject(response);
                JSONArray jsonArray = jsonObj.getJSONObject("data").getJSONArray("enquetes");
                // 最新のレコードのIDを集める
                ArrayList<String> enqueteIds = new ArrayList<String>(jsonArray.length());
                for (int i=0; i<jsonArray.length(); i++) {
                    JSONObject row = jsonArray.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    String[] keys = new String[] {"id","title","body","answer_multiple","answered","name","user_id","group_id","deadline","modified","created"};
                    for (String key : keys) {
                        if (!row.isNull(key)) {
                            values.put(key, row.getString(key));
                        }
                    }
                    // 投稿情報をDBへ入れる
                    enqueteIds.add(row.getString("id"));
                    String[] projection = new String[] {"id", "modified"};
                    String enqueteUri = AllaniaProvider.Enquete.CONTENTS_URI.toString()+"/";
                    enqueteUri += values.getAsString("id");
                    Cursor c = null;
                    try {
                        c = getContentResolver().query(Uri.parse(enqueteUri), projection, null, null , null);
                        // A null cursor skips the row without touching isContentChanged or queuing
                        // a detail fetch.
                        if (c != null) {
                            if (c.getCount() == 0) {
                                // 未取得
                                Uri uri = getContentResolver().insert(AllaniaProvider.Enquete.CONTENTS_URI, values);
                                // Detail is queued only after an insert returns a URI, so a failed
                                // insert fetches nothing.
                                if (uri != null) {
                                    Log.d(TAG, "Insert uri = "+ uri);
                                    isContentChanged = true;
                                    // 同時にアンケート詳細を取得する
                                    getEnquete(groupId, row.getInt("id"));
                                }
                            } else {
                                // modifiedが変わっていたら更新
                                c.moveToFirst();
                                String modified = c.getString(c.getColumnIndex("modified"));
                                String newModified = values.getAsString("modified");
                                // A stored modified of null never triggers an update here, so such
                                // a row keeps its contents and no detail is fetched for it.
                                if (modified != null && !modified.equals(newModified)) {
                                    int update = getContentResolver().update(Uri.parse(enqueteUri), values, null, null);
                                    if (update > 0) {
                                        Log.d(TAG, "Update count = " + update);
                                        isContentChanged = true;
                                        // 同時にアンケート詳細を取得する
                                        getEnquete(groupId, row.getInt("id"));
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
                ArrayList<String> args = new ArrayList<String>();
                StringBuilder selectionSb = new StringBuilder();
                // 不要なデータを削除
                selectionSb.append("group_id");
                // Every row's id was collected above, not only parents. With ids 3 and 7 for group
                // 5 the selection is group_id = ? followed by AND id != ? twice, with args 5, 3,
                // 7. There is no reply filter, and an empty list deletes every row of the group.
                selectionSb.append(" = ? ");
                args.add(String.valueOf(groupId));
                for (int i=0; i<enqueteIds.size(); i++) {
                    selectionSb.append(" AND ");
                    selectionSb.append("id");
                    selectionSb.append(" != ? ");
                }
                args.addAll(enqueteIds);
                int deleteCount = getContentResolver().delete(AllaniaProvider.Enquete.CONTENTS_URI, selectionSb.toString(), args.toArray(new String[args.size()]));
                if (deleteCount > 0) {
                    isContentChanged = true;
                }
                if (isContentChanged) {
                    // NotificationChange
                    getContentResolver().notifyChange(AllaniaProvider.Enquete.CONTENTS_URI, null);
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
        // shutdown refuses new submissions but lets already queued detail jobs finish on the pool
        // thread.
        mExecutorService.shutdown();
    }

    // アンケート詳細取得。
    private void getEnquete(final int groupId, final int enqueteId) {
        // Runs on the executor thread, not the service's worker thread; each job's errors are
        // printed and do not affect the list sync or its notification.
        enqueueRunnable(new Runnable() {
            @Override
            public void run() {
                GetEnqueteTask task = new GetEnqueteTask(getBaseContext());
                try {
                    task.execute(groupId, enqueteId);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (HttpUtility.NeedAuthenticationException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The executor rejects a submit after shutdown, so calls must come from within onHandleIntent
     * before its last line.
     */
    protected void enqueueRunnable(Runnable runnable) {
        mExecutorService.submit(runnable);
    }
}
