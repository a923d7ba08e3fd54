/*
 * Stand-in for the Facebook SDK 3.x Request (sign-in service, not rebuilt): the "me" request
 * answers, on the main thread, with the user that facebook-standin.properties names.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    /**
     * Returns a plain Request; the SDK's executeMeRequestAsync returns a RequestAsyncTask.
     */
    public static Request executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session == null || !session.isOpened()) {
                    callback.onCompleted(null, new Response(new IllegalStateException("session is not open")));
                    return;
                }
                final Map<String, Object> properties = new HashMap<String, Object>();
                for (String key : new String[] { "id", "name", "email", "birthday" }) {
                    properties.put(key, StandInAccount.get(key));
                }
                GraphUser user = properties.get("id") == null ? null : new GraphUser() {
                    public String getId() {
                        return (String) properties.get("id");
                    }

                    public String getName() {
                        return (String) properties.get("name");
                    }

                    public String getBirthday() {
                        return (String) properties.get("birthday");
                    }

                    public Object getProperty(String name) {
                        return properties.get(name);
                    }

                    @Override
                    public String toString() {
                        return "GraphUser" + properties;
                    }
                };
                callback.onCompleted(user, new Response(null));
            }
        });
        return new Request();
    }
}
