/*
 * Submits a user's choices for one enquete by POST and reports server-side errors. The success
 * reply is only checked to parse as JSON. When the POST fails, the "errors" messages in the error
 * body are joined into an AllaniaErrorException.
 */
package jp.allania.android.task.enquete;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import jp.allania.android.R;
import jp.allania.android.exception.AllaniaErrorException;
import jp.allania.android.task.AbstractTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Utility;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerEnqueteTask extends AbstractTask {

    public AnswerEnqueteTask(Context ctx) {
        super(ctx);
    }

    public void execute(int groupId,
            int enqueteId,
            ArrayList<Integer> choice) throws IOException, AllaniaErrorException, JSONException {
        String url = Utility.getBaseUrl(getContext());
        url += String.format(getContext().getString(R.string.api_path_enquete_answer), groupId, enqueteId);

        HttpUtility httpUtility = new HttpUtility(getContext());
        ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
        // One "body" pair with no value, then one "enquete_choice_ids" pair per choice, so [2, 5]
        // sends the key twice with "2" and "5"; an empty list sends only body.
        values.add(new BasicNameValuePair("body", null));

        for (Integer choiceId : choice) {
            values.add(new BasicNameValuePair("enquete_choice_ids", String.valueOf(choiceId)));
        }

        try {
            String response = httpUtility.httpPost(url, values);

            // Parse only to make sure the response is valid JSON
            new JSONObject(response);
        } catch (HttpUtility.HttpPostException e) {
            JSONObject jsonObj = httpUtility.toJSONObject(e.getResponseString());
            JSONObject data = jsonObj.getJSONObject("data");
            // Without an "errors" key the HttpPostException is dropped and the method returns as
            // if the answer was accepted.
            if (data.has("errors")) {
                JSONArray jsonArray = data.getJSONArray("errors");
                StringBuilder errorMes = new StringBuilder();
                // Messages are separated by newlines with none at the end, e.g. two errors give
                // "A\nB".
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (i != 0) {
                        errorMes.append("\n");
                    }
                    errorMes.append(jsonArray.getJSONObject(i).getString("message"));
                }
                throw new AllaniaErrorException(errorMes.toString());
            }
        }
    }
}
