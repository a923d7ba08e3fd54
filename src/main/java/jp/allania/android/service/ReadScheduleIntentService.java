/*
 * Marks one schedule as read: it requests the schedule's detail URL from the server, discarding
 * the response, then sets the local read flag and notifies observers if a row changed. It extends
 * IntentService directly rather than BaseIntentService, so it sends no loading broadcasts.
 */
package jp.allania.android.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Log;
import jp.allania.android.util.Utility;

public class ReadScheduleIntentService extends IntentService {

    private static final String TAG = ReadScheduleIntentService.class.getSimpleName();

    public ReadScheduleIntentService(String name) {
        super(name);
    }

    public ReadScheduleIntentService() {
        // クラス名をサービス名とする
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HttpUtility httpUtility = new HttpUtility(this);

        // intentよりバンドル情報を取得
        int groupId = intent.getIntExtra("GROUP_ID", -1);
        int scheduleId = intent.getIntExtra("KEY_SCHEDULE_ID", -1);

        String baseUrl = Utility.getBaseUrl(this);
        String url = baseUrl + String.format(getString(R.string.api_path_schedule_show), groupId, scheduleId);

        // The local flag is set only after the request returns; an IOException or authentication
        // error skips the update and notification.
        try {
            boolean isContentChanged = false;
            // スケジュールの既読を付ける
            httpUtility.httpGet(url);
            ContentValues values = new ContentValues();
            // 詳細を読んだのでフラグを立てる
            values.put("read", 1);
            // NOT read limits the update to unread rows, so opening an already read schedule
            // updates nothing and sends no notification.
            String where = "id = ? AND NOT read";
            String[] selectionArgs = {String.valueOf(scheduleId)};
            int updateCount = getContentResolver().update(AllaniaProvider.Schedule.CONTENTS_URI, values, where, selectionArgs);
            if (updateCount > 0) {
                isContentChanged = true;
            }
            if (isContentChanged) {
                // 既読マークを更新したことを伝える
                getContentResolver().notifyChange(AllaniaProvider.Schedule.CONTENTS_URI, null);
            }
        } catch (IOException e) {
            Log.e(TAG, "Load Error " + e.getMessage());
        } catch (HttpUtility.NeedAuthenticationException e) {
            e.printStackTrace();
        }
    }
}
