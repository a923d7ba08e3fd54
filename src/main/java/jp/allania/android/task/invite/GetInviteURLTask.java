/*
 * Requests the invite URL for a group and returns the message string from the response's data
 * object, or null when the JSON cannot be read.
 */
package jp.allania.android.task.invite;

import android.content.Context;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.task.AbstractTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招待URL取得タスク
 * 
 */
public class GetInviteURLTask extends AbstractTask {

    public GetInviteURLTask(Context context) {
        super(context);
    }
    
    /**
     * 対象のグループのinviteURLを取得する
     * @param groupId
     * @param isLong    長いurl
     * @throws IOException
     * @throws HttpUtility.NeedAuthenticationException
     */
    public String execute(int groupId, boolean isLong) throws IOException, HttpUtility.NeedAuthenticationException {

        String baseUrl = Utility.getBaseUrl(getContext());
        String url = baseUrl + String.format(getContext().getString(R.string.api_path_invite), groupId);
        // A short URL is the default: isLong false sends the invite path followed by ?short=1,
        // while true sends the bare path.
        if(!isLong){
            url += "?short=1";
        }
        HttpUtility httpUtility = new HttpUtility(getContext());
        String responseString = httpUtility.httpGet(url);
        // Stays null whenever parsing or a missing key throws JSONException, so callers must check
        // for null.
        String retValue = null;
        try {
            JSONObject jsonObj = httpUtility.toJSONObject(responseString);
            JSONObject data = jsonObj.getJSONObject("data");
            retValue = data.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return retValue;
    }
}
