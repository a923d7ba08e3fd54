/*
 * Marks one message as read on the server and mirrors the flag locally. execute sends a GET to the
 * read path with the message id. When the reply's data is "ok" in any case, it sets read to 1 on
 * the row addressed by the id URI and notifies observers if a row changed.
 */
package jp.allania.android.task.message;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadMessageTask {

    @SuppressWarnings("unused")
    private static final String TAG = ReadMessageTask.class.getSimpleName();
    private static final int INVALID_ID = -1;

    private final Context mContext;

    public ReadMessageTask(Context ctx) {
        mContext = ctx;
    }

    /**
     * Returns messageId on a confirmed read and INVALID_ID (-1) when the server answers anything
     * else or the reply is not the expected JSON; network and authentication failures are thrown
     * instead.
     */
    public int execute(int messageId) throws IOException, HttpUtility.NeedAuthenticationException {

        HttpUtility httpUtility = new HttpUtility(mContext);

        String url = Utility.getBaseUrl(mContext);
        url += String.format(mContext.getString(R.string.api_path_message_read), messageId);
        try {
            String responseString = httpUtility.httpGet(url);
            JSONObject response = httpUtility.toJSONObject(responseString);
            String data = response.getString("data");
            if(data.toLowerCase().equals("ok")) {
                ContentValues values = new ContentValues();
                values.put("read", Integer.valueOf(1));
                String msgUri = AllaniaProvider.Message.CONTENTS_URI.toString() + "/";
                msgUri += String.valueOf(messageId);
                int update = mContext.getContentResolver().update(Uri.parse(msgUri), values,
                        null, null);
                if (update > 0) {
                    mContext.getContentResolver().notifyChange(
                            AllaniaProvider.Message.CONTENTS_URI, null);
                }
                // messageId is returned even when no local row was updated, since confirmation
                // depends only on the server reply.
                return messageId;
            } else {
                return INVALID_ID;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return INVALID_ID;
        }
    }
}
