/*
 * Creates a text message on the server and then triggers its sending. execute checks that the
 * required form fields are present and attaches the optional file. It then POSTs the fields to the
 * new-message path, reads the new id from data.message_id, and GETs the send path with that id.
 */
package jp.allania.android.task.message;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import jp.allania.android.R;
import jp.allania.android.exception.InvalidParameterException;
import jp.allania.android.object.Message.TextMessage;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Utility;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SendTextMessageTask {

    @SuppressWarnings("unused")
    private static final String TAG = SendTextMessageTask.class.getSimpleName();
    private static final int INVALID_ID = -1;

    private final Context mContext;

    public SendTextMessageTask(Context ctx) {
        mContext = ctx;
    }

    /**
     * Only presence is checked, in a fixed order: the first absent key is thrown, extra or
     * repeated keys are accepted, and empty values pass.
     */
    private void validate(ArrayList<NameValuePair> values) throws InvalidParameterException {
        String[] keys = {"group_id", "message_category_id", "message_type_id", "send_all_members", "title", "body"};
        ArrayList<String> valueKeys = getAllKeys(values);
        for(String key: keys) {
            if(valueKeys.contains(key) == false) {
                throw new InvalidParameterException(key);
            }
        }
    }

    /**
     * Names are returned in pair order, duplicates included.
     */
    private ArrayList<String> getAllKeys(ArrayList<NameValuePair> values) {
        ArrayList<String> valueKeys = new ArrayList<String>(values.size());
        for(NameValuePair valuePair: values) {
            valueKeys.add(valuePair.getName());
        }
        return valueKeys;
    }
    
    public int execute(TextMessage textMessage) throws HttpUtility.HttpPostException, IOException, InvalidParameterException, HttpUtility.NeedAuthenticationException {

        validate(textMessage.getValuePairs());

        HttpUtility httpUtility = new HttpUtility(mContext);
        // The file is registered on this HttpUtility instance, so the same instance must make the
        // POST.
        if(textMessage.getAttachment() != null) {
            httpUtility.addFile(textMessage.getAttachment());
        }

        String url = Utility.getBaseUrl(mContext);
        url += mContext.getString(R.string.api_path_message_new);
        try {
            String responseString = httpUtility.httpPost(url, textMessage.getValuePairs());
            JSONObject response = httpUtility.toJSONObject(responseString);
            int messageId = response.getJSONObject("data").getInt("message_id");
            // Send
            url = Utility.getBaseUrl(mContext);
            url += String.format(mContext.getString(R.string.api_path_message_send), messageId);
            // The reply to the send request is not parsed; only HTTP or authentication failures
            // raised by httpGet stop the id from being returned.
            httpUtility.httpGet(url);
            return messageId;
        } catch (JSONException e) {
            e.printStackTrace();
            // A create reply without a readable message id returns INVALID_ID (-1), and no send
            // request is made.
            return INVALID_ID;
        }
    }
}
