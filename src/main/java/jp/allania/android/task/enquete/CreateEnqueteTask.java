/*
 * Creates an enquete in a group by posting the Enquete's value pairs, after the object checks its
 * own values against the context. A null reply raises the app's unknown-error message as
 * AllaniaErrorException; otherwise the reply's "data" object decides the outcome.
 */
package jp.allania.android.task.enquete;

import android.content.Context;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.exception.AllaniaErrorException;
import jp.allania.android.exception.InvalidParameterException;
import jp.allania.android.object.Enquete.Enquete;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Log;
import jp.allania.android.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateEnqueteTask {

    private static final String TAG = CreateEnqueteTask.class.getSimpleName();

    private final Context mContext;

    public CreateEnqueteTask(Context ctx) {
        mContext = ctx;
    }

    /**
     * アンケートの作成
     *
     * @param enquete アンケートオブジェクト
     * @return アンケートの作成に成功した場合true, 失敗した場合false
     */
    public boolean execute(Enquete enquete) throws HttpUtility.HttpPostException,
            InvalidParameterException, IOException, AllaniaErrorException, JSONException {
        boolean isCreated = false;

        // Called before the HttpUtility is made, so anything it throws happens before a request is
        // sent.
        enquete.validateValues(mContext);

        HttpUtility httpUtility = new HttpUtility(mContext);
        String host = Utility.getBaseUrl(mContext);
        String urlPath = mContext.getString(R.string.api_path_enquete_new);
        String url = host + String.format(urlPath, enquete.groupId);
        String response = httpUtility.httpPost(url, enquete.getValuePairs());
        // Checked so that a null reply never reaches toJSONObject and instead gives the app's
        // unknown-error message.
        if (response == null) {
            throw new AllaniaErrorException(mContext.getString(R.string.error_unknown));
        }
        JSONObject jsonObj = httpUtility.toJSONObject(response);
        // getJSONObject throws JSONException when "data" is missing or not an object, which this
        // method declares.
        JSONObject data = jsonObj.getJSONObject("data");

        // Returns true only when data has no "errors" key. A present key either throws
        // JSONException or ends in AllaniaErrorException, so failures never return false.
        // Messages each end with a newline.
        if (data.has("errors")) {
            JSONArray errors = data.getJSONArray("errors");
            if (errors != null) {
                // toString(4) pretty-prints the error array with four-space indents for the debug
                // log.
                Log.d(TAG, "Errors = " + errors.toString(4));
                String errMessage = "";
                for (int i=0; i<errors.length(); ++i) {
                    errMessage += errors.getString(i) + "\n";
                }
                throw new AllaniaErrorException(errMessage);
            }
        } else {
            isCreated = true;
        }

        return isCreated;
    }
}
