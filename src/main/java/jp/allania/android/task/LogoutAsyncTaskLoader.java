/*
 * Calls the logout API with a GET and reports a Boolean result that is TRUE only when the status
 * is 200 and the JSON data field reads OK. Any other status or reply gives FALSE, and a thrown
 * exception is stored together with FALSE, so callers always find non-null data.
 */
package jp.allania.android.task;

import android.content.Context;

import jp.allania.android.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LogoutAsyncTaskLoader extends BaseAsyncTaskLoader<AsyncResult<Boolean>> {

    public static int ID = 2;

    public LogoutAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public AsyncResult<Boolean> loadInBackground() {
        AsyncResult<Boolean> result = new AsyncResult<Boolean>();
        String url = getBaseURL() + getContext().getString(R.string.api_path_logout);

        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet request = getHttpGet(url);
        try {
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_OK) {
                String responseString = EntityUtils.toString(response.getEntity(),
                        getContext().getString(R.string.api_encode));
                JSONObject jsonObj;
                jsonObj = toJSONObject(responseString);
                String str = jsonObj.getString("data");
                // No cookie or broadcast work happens here; the loader only reports the server's
                // answer.
                if (str.equals("OK")) {
                    result.setData(Boolean.TRUE);
                } else {
                    result.setData(Boolean.FALSE);
                }
            } else {
                result.setData(Boolean.FALSE);
            }
        } catch (Exception e) {
            result.setException(e);
            result.setData(Boolean.FALSE);
        }
        return result;
    }
}
