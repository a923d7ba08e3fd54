/*
 * Asks the server to delete one message and, once it confirms, removes the matching row from the
 * local message table. The sent box and the received box use different API paths, chosen by
 * isSent, both formatted with the message id and fetched with a GET.
 */
package jp.allania.android.task.message;

import android.content.Context;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMessageTask {

    @SuppressWarnings("unused")
    private static final String TAG = DeleteMessageTask.class.getSimpleName();
    private static final int INVALID_ID = -1;

    private final Context mContext;

    public DeleteMessageTask(Context ctx) {
        mContext = ctx;
    }

    public void execute(int messageId, boolean isSent) throws IOException, HttpUtility.NeedAuthenticationException {

        HttpUtility httpUtility = new HttpUtility(mContext);

        String url;
        // isSent picks the sent-box delete path; false uses the general message delete path.
        if(isSent) {
            url = Utility.getBaseUrl(mContext);
            url += String.format(
                    mContext.getString(R.string.api_path_message_sent_del),
                    messageId);
        } else {
            url = Utility.getBaseUrl(mContext);
            url += String.format(
                    mContext.getString(R.string.api_path_message_del),
                    messageId);
        }
        // A response that cannot be read is thrown as an IOException, so the caller does not take
        // it for a delete.
        try {
            String responseString = httpUtility.httpGet(url);
            JSONObject response = httpUtility.toJSONObject(responseString);
            String data = response.getString("data");
            // The reply's data string is compared case-insensitively, so "OK" and "ok" both count;
            // any other value returns normally and leaves the local row in place.
            if(data.toLowerCase().equals("ok")) {
                // The local row is matched on its id column, with the message id bound as a string
                // argument.
                String where = "id = ?";
                String[] selectionArgs = { String.valueOf(messageId) };
                mContext.getContentResolver().delete(AllaniaProvider.Message.CONTENTS_URI, where, selectionArgs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException(e.toString());
        }
    }
}
