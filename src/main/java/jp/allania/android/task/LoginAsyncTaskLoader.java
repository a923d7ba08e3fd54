/*
 * Logs the user in by posting form-encoded credentials to the login API and reports the outcome as
 * a Boolean AsyncResult. Credentials come either from a mail address and password given to the
 * constructor or from a UserBase parcelable under the USER key of a Bundle. Cookies are synced
 * whenever the status is 200. On an OK reply it also starts UserIntentService and broadcasts
 * ACTION_AUTHENTICATE with the LOGIN action; otherwise it gathers the server's error messages into
 * a LoginException.
 */
package jp.allania.android.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import jp.allania.android.R;
import jp.allania.android.broadcast.AuthenticateBroadcastReceiver;
import jp.allania.android.object.User.UserBase;
import jp.allania.android.object.User.UserBasic;
import jp.allania.android.service.UserIntentService;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginAsyncTaskLoader extends BaseAsyncTaskLoader<AsyncResult<Boolean>> {

    public static int ID = 2;
    private UserBase mUser;

    public LoginAsyncTaskLoader(Context context, String username, String password) {
        super(context);
        UserBasic user = new UserBasic();
        user.setMailAddress(username);
        user.setPassword(password);
        mUser = user;
    }

    public LoginAsyncTaskLoader(Context context, Bundle args) {
        super(context);
        // The bundle must hold a UserBase parcelable under USER, because loadInBackground calls
        // getLoginParams on it.
        mUser = args.getParcelable("USER");
    }

    @Override
    public AsyncResult<Boolean> loadInBackground() {
        AsyncResult<Boolean> result = new AsyncResult<Boolean>();

        String url = getBaseURL() + getContext().getString(R.string.api_path_login);

        DefaultHttpClient client = new DefaultHttpClient();
        ArrayList<NameValuePair> params = mUser.getLoginParams();

        HttpPost request = getHttpPost(url);

        try {
            request.setEntity(new UrlEncodedFormEntity(params, getContext().getString(
                    R.string.api_encode)));
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            // The body is read before checking the status, so error replies can also be parsed for
            // their messages.
            String responseString = EntityUtils.toString(response.getEntity(),
                    getContext().getString(R.string.api_encode));
            if (status == HttpStatus.SC_OK) {
                List<Cookie> cookies = client.getCookieStore().getCookies();
                // syncCookies is inherited; it receives every cookie the client's store holds
                // after this request.
                syncCookies(cookies);
            }

            JSONObject jsonObj = toJSONObject(responseString);
            // data is read as text first: a plain OK means success, and anything else is then read
            // as an object holding an errors array.
            String str = jsonObj.getString("data");
            if ("OK".equals(str)) {
                result.setData(Boolean.TRUE);

                Intent userIntent = new Intent(getContext(), UserIntentService.class);
                getContext().startService(userIntent);

                Intent intent = new Intent();
                intent.setAction("ACTION_AUTHENTICATE");
                intent.putExtra(
                        "AUTH_ACTION", AuthenticateBroadcastReceiver.LOGIN);
                getContext().sendBroadcast(intent);
            } else {
                result.setData(Boolean.FALSE);
                JSONObject dataJson = jsonObj.getJSONObject("data");
                JSONArray jSONArray = dataJson.getJSONArray("errors");
                StringBuilder errorMes = new StringBuilder();
                // Messages are joined with line breaks: errors with messages A and B give the text
                // A, a line break, then B.
                for (int i = 0; i < jSONArray.length(); i++) {
                    if (i != 0) {
                        errorMes.append("\n");
                    }
                    JSONObject jsonObject = jSONArray.getJSONObject(i);
                    errorMes.append(jsonObject.getString("message"));
                }
                // Callers can tell a rejected login (a LoginException) from a transport or parse
                // failure (any other exception) by the exception type; data is FALSE in both
                // cases.
                LoginException e = new LoginException(errorMes.toString());
                result.setException(e);
            }
        } catch (Exception e) {
            // If data was neither OK nor an object with errors, getJSONObject throws and that
            // JSONException is stored here.
            result.setException(e);
            result.setData(Boolean.FALSE);
        }
        return result;
    }

    public class LoginException extends Exception {
        private static final long serialVersionUID = -2623417553936350552L;

        public LoginException(String message) {
            super(message);
        }
    }

}
