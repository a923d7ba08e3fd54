/*
 * Fetches one message by id from the server and inserts or refreshes it in the local message
 * table. execute copies the listed top-level fields that are not null as strings, fills body and
 * the attachment flag from the nested text object and the recording time from the nested voice
 * object, then looks the message up by its id URI. An absent row is inserted; an existing row is
 * updated only when its modified value differs or its body is null. After a successful insert or
 * update, insertMessageUsers adds a recipient row for each entry of user_ids, and a single change
 * notification follows.
 */
package jp.allania.android.task.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageTask {

    private final Context mContext;
    private int mMessageId;

    public GetMessageTask(Context context, int messageId) {
        mContext = context;
        mMessageId = messageId;
    }

    public int execute() throws IOException, HttpUtility.NeedAuthenticationException {
        String url = Utility.getBaseUrl(mContext);
        url += String.format(
                mContext.getString(R.string.api_path_message_show),
                mMessageId);
        HttpUtility httpUtility = new HttpUtility(mContext);
        // count is never reassigned, so execute returns 0 whenever it returns.
        int count = 0;
        try {
            String responseString = httpUtility.httpGet(url);
            JSONObject response = httpUtility.toJSONObject(responseString);
            JSONObject data = response.getJSONObject("data");
            JSONObject messageJSON = data.getJSONObject("message");
            boolean isContentChanged = false;
            
            // Store to the message table
            ContentValues values = new ContentValues();
            for (String label : new String[] { "id",
                    "message_type_id", "message_category_id", "reply_id",
                    "title", "read", "is_pr", "group_id",
                    "send_all_members", "from_user_id",
                    "from_user_name", "recording_time", "modified",
                    "created", }) {
                // JSON nulls are skipped rather than stored, so those columns keep whatever the
                // provider already holds or defaults to.
                if(messageJSON.isNull(label) == false) {
                    values.put(label, messageJSON.getString(label));
                } 
            }
            // For the voice category, body is set to an empty string when nothing has supplied it
            // yet, so the stored body is not null and later fetches with an unchanged modified
            // value do not trigger an update.
            if(Integer.valueOf(AllaniaConstant.Message.VALUE_MESSAGE_VOICE_INT).equals(values.getAsInteger("message_category_id"))) {
                String body = values.getAsString("body");
                if(body == null) {
                    body = "";
                    values.put("body", body);
                }
            }
            if (messageJSON.has("text")) {
                JSONObject textJSON = messageJSON.getJSONObject("text");
                if(textJSON.has("body")) {
                    // The text object's body overrides the empty placeholder set above.
                    values.put("body", textJSON.getString("body"));
                }
                if(textJSON.has("exists_attachment")) {
                // Stored as a Boolean: 1 gives true, while 0 or any other integer gives false.
                values.put("exists_attachment",
                        Boolean.valueOf(textJSON.getInt("exists_attachment") == 1));
                }
            }
            if (messageJSON.has("voice")) {
                JSONObject voiceJSON = messageJSON.getJSONObject("voice");
                if(voiceJSON.has("recording_time")) {
                // The nested value replaces any top-level recording_time copied earlier.
                values.put("recording_time", voiceJSON.getString("recording_time"));
                }
            }
            
            String[] projection = new String[] { "body", "id", "modified" };
            String msgUri = AllaniaProvider.Message.CONTENTS_URI.toString() + "/";
            // The row is addressed by appending the id to the content URI, e.g. .../42 for message
            // 42.
            msgUri += values.getAsString("id");
            Cursor c = null;
            try {
                c = mContext.getContentResolver().query(Uri.parse(msgUri), projection, null, null, null);
                if(c.getCount() == 0) {
                    // New message.
                    Uri uri = mContext.getContentResolver().insert(AllaniaProvider.Message.CONTENTS_URI, values);
                    if(uri != null) {
                        insertMessageUsers(messageJSON);
                        isContentChanged = true;
                    }
                } else {
                    c.moveToFirst();
                    String modified = c.getString(c.getColumnIndex("modified"));
                    String body = c.getString(c.getColumnIndex("body"));
                    String newModified = values.getAsString("modified");
                    // A reply without modified makes newModified null, so equals is false and the
                    // row is updated.
                    if (modified.equals(newModified) == false || body == null) {
                    	// Message is already present but we need to fetch the content.
                        int update = mContext.getContentResolver().update(Uri.parse(msgUri), values, null, null);
                        if (update > 0) {
                            insertMessageUsers(messageJSON);
                            isContentChanged = true;
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            if (isContentChanged) {
                mContext.getContentResolver().notifyChange(
                        AllaniaProvider.Message.CONTENTS_URI, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    private void insertMessageUsers(JSONObject messageJSON) throws JSONException {
        JSONArray userIds = messageJSON.getJSONArray("user_ids");
        for (int j = 0; j < userIds.length(); ++j) {
            ContentValues values = new ContentValues();
            // Rows are keyed on mMessageId from the constructor, not on the id inside the reply.
            values.put("message_id", Integer.valueOf(mMessageId));
            values.put("user_id", Integer.valueOf(userIds.getInt(j)));
            mContext.getContentResolver().insert(AllaniaProvider.MessageUsers.CONTENT_URI,
                    values);
        }
    }
}
