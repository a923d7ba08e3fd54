/*
 * Downloads the member list of one group from the server and mirrors it into the local provider.
 * execute builds the URL from the base URL and a path formatted with the group id, then reads
 * data.users from the JSON reply. For each entry it writes a user row (id, name) and a membership
 * row (user_id, group_id). It then deletes this group's membership rows whose user is absent from
 * the reply, and sends one change notification on the member URI only if a membership insert
 * returned a Uri or the delete removed rows.
 */
package jp.allania.android.task.member;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.allania.android.R;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMemberListTask {

	private final Context mContext;
	private int mGroupId;

    public GetMemberListTask(Context context, int groupId) {
        mContext = context;
        mGroupId = groupId;
    }

    public int execute() throws IOException, HttpUtility.NeedAuthenticationException {
        String url = Utility.getBaseUrl(mContext);
        url += String.format(
                mContext.getString(R.string.api_path_member_list),
                mGroupId);
        HttpUtility httpUtility = new HttpUtility(mContext);
        // count is set from the array length before any row is written, so if parsing fails
        // partway the JSONException is printed and that length is still returned.
        int count = 0;
        boolean isContentChanged = false;
        List<String> memberIds = new ArrayList<String>();
        try {
            String responseString = httpUtility.httpGet(url);
            JSONObject response = httpUtility.toJSONObject(responseString);
            JSONObject data = response.getJSONObject("data");
            JSONArray members = data.getJSONArray("users");
            count = members.length();
            for (int i = 0; i < members.length(); i++) {
                JSONObject row = members.getJSONObject(i);
                // Store to the user table
                ContentValues values = new ContentValues();
                for(String label: new String[] {"id","name"}) {
                    values.put(label, row.getString(label));
                }
                mContext.getContentResolver().insert(AllaniaProvider.User.CONTENTS_URI, values);
                // Store to the member table
                ContentValues values1 = new ContentValues();
                values1.put("user_id", Integer.valueOf(row.getInt("id")));
                values1.put("group_id", Integer.valueOf(mGroupId));
                // Only the membership insert decides whether a change is reported; the result of
                // the user-table insert is not checked.
                Uri insertedUri = mContext.getContentResolver().insert(AllaniaProvider.Member.CONTENTS_URI, values1);
                if(insertedUri != null) {
                    isContentChanged = true;
                }
                // The collected ids keep the reply's order and form the keep-list for the delete
                // below.
                memberIds.add(String.valueOf(row.getInt("id")));
            }
            // An empty reply skips the delete, so a group whose list comes back empty keeps its
            // stored members.
            if(memberIds.size() > 0) {
                StringBuilder where = new StringBuilder();
                where.append("group_id");
                where.append(" == ?");
                // One "user_id != ?" clause is added per fetched id; for group 3 with ids 5 and 9
                // the clause is group_id == ? AND user_id != ? AND user_id != ? with args 3, 5, 9,
                // which removes every other member of group 3.
                for(int i = 0; i < memberIds.size(); ++i) {
                    where.append(" AND ");
                    where.append("user_id");
                    where.append(" != ? ");
                }
                // Slot 0 carries the group id so the args line up with the placeholders in the
                // order they were appended.
                String[] selectionArgs = new String[memberIds.size() + 1];
                selectionArgs[0] = String.valueOf(mGroupId);
                for(int i = 0; i < memberIds.size(); ++i) {
                    selectionArgs[i + 1] = memberIds.get(i);
                }
                int deleteCount = mContext.getContentResolver().delete(AllaniaProvider.Member.CONTENTS_URI, where.toString(), selectionArgs);
                if(deleteCount > 0) {
                    isContentChanged = true;
                }
            }
            if(isContentChanged) {
                mContext.getContentResolver().notifyChange(AllaniaProvider.Member.CONTENTS_URI, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }
}
