/*
 * Deletes one enquete on the server with a GET request. Only after the reply's "data" reads "ok"
 * in any letter case does it delete the local enquete row with that id. JSON problems are rethrown
 * as IOException, so callers see network and parsing failures the same way.
 */
package jp.allania.android.task.enquete;

import android.content.Context;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.exception.AllaniaErrorException;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.task.AbstractTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteEnqueteTask extends AbstractTask {

    public DeleteEnqueteTask(Context ctx) {
        super(ctx);
    }

    /**
     * アンケートの削除
     *
     * @param groupId グループID
     * @param enqueteId アンケートID
     */
    public void execute(int groupId, int enqueteId) throws IOException,
            AllaniaErrorException, HttpUtility.NeedAuthenticationException {
        String url = Utility.getBaseUrl(getContext());
        url += String.format(getContext().getString(R.string.api_path_enquete_delete),
                groupId, enqueteId);

        HttpUtility httpUtility = new HttpUtility(getContext());
        // Exceptions from httpGet are not caught here and reach the caller.
        String responseString = httpUtility.httpGet(url);

        JSONObject jsonResponse;
        // A response that cannot be read is thrown as an IOException and a server error message as
        // AllaniaErrorException; either skips the local delete.
        try {
            jsonResponse = httpUtility.toJSONObject(responseString);

            String data = jsonResponse.getString("data");
            // On failure "data" is an object; its "errors" messages are joined with newlines
            // between them, e.g. "A\nB" for two errors.
            if (!data.toLowerCase().equals("ok")) {
                JSONArray jsonArray = jsonResponse.getJSONObject("data").getJSONArray("errors");
                StringBuilder errorMes = new StringBuilder();
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (i != 0) {
                        errorMes.append("\n");
                    }
                    errorMes.append(jsonArray.getJSONObject(i).getString("message"));
                }
                throw new AllaniaErrorException(errorMes.toString());
            }
         } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException(e.toString());
         }

        String where = "id = ?";
        String[] selectionArgs = new String[] { String.valueOf(enqueteId) };
        // Only the enquete table is cleared here; its choices and answers, kept under other
        // provider URIs, are not touched and no change notification is sent.
        mContext.getContentResolver().delete(AllaniaProvider.Enquete.CONTENTS_URI, where, selectionArgs);
    }
}
