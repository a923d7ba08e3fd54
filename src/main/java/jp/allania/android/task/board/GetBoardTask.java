/*
 * Downloads the boards under one parent board of a group and mirrors them into the local board
 * table. Each server board is inserted when its id has no local row, updated when the stored
 * "modified" string differs, and left alone when it matches. Afterwards, local rows of the same
 * group and parent whose ids were not in the reply are deleted. One change notification on the
 * board URI is sent only if an insert, update or delete reported an effect. Network, JSON and
 * authentication errors are printed and swallowed, so callers get no signal of failure.
 */
package jp.allania.android.task.board;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;

import jp.allania.android.R;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBoardTask {

    private final Context mContext;

    /**
     * Group whose boards are fetched; also the first argument of the stale-row delete.
     */
    private final int mGroupId;

    /** 親の掲示板ID (replyIdと同じ) */
    private final int mParentBoardId;

    public GetBoardTask(final Context context, final int groupId, final int parentBoardId) {
        mContext = context;

        /** グループID */
        mGroupId = groupId;

        /** 親ID */
        mParentBoardId = parentBoardId;
    }

    public void execute() {
        String baseUrl = Utility.getBaseUrl(mContext);
        String requestPath = mContext.getString(R.string.api_path_board_show);
        String url = baseUrl + String.format(requestPath, mGroupId, mParentBoardId);
        HttpUtility httpUtility = new HttpUtility(mContext);
        // Set by any insert, update or delete that reports an effect, and decides whether
        // observers are notified at the end.
        boolean isContentChanged = false;
        try {
            String response = httpUtility.httpGet(url);
            JSONObject jsonResponse = httpUtility.toJSONObject(response);
            JSONObject data = jsonResponse.getJSONObject("data");
            JSONArray jsonArray = data.getJSONArray("boards");
            // Ids of every board in the reply, kept for the stale-row delete after the loop.
            ArrayList<String> boardIds = new ArrayList<String>(jsonArray.length());
            for (int i=0; i<jsonArray.length(); ++i) {
                JSONObject jsonBoard = jsonArray.getJSONObject(i);
                ContentValues values = new ContentValues();
                String[] propertyLabel = new String[] {
                        "id",
                        "title",
                        "body",
                        "last_replied",
                        "mime",
                        "is_allow_reply",
                        "reply_id",
                        "user_name",
                        "user_id",
                        "group_id",
                        "modified",
                        "created"
                };
                for (String label : propertyLabel) {
                    // Absent or JSON-null keys are left out of the row, except reply_id and
                    // is_allow_reply, which fall back to 0; present values are stored as strings,
                    // e.g. id 12 becomes "12".
                    if (!jsonBoard.isNull(label)) {
                        values.put(label, jsonBoard.getString(label));
                    } else {
                        if (label.equals("reply_id")) {
                            values.put(label, 0);
                        }

                        if (label.equals("is_allow_reply")) {
                            values.put(label, 0);
                        }
                    }
                }
                boardIds.add(values.getAsString("id"));

                String[] projection = {
                        "id",
                        "modified"};
                // Per-row URI such as the board URI plus "/12", used both to look up and to update
                // this board.
                String uri = AllaniaProvider.Board.CONTENTS_URI.toString() + "/";
                uri = uri + values.getAsString("id");
                Cursor cursor = null;
                try {
                    cursor = mContext.getContentResolver().query(
                            Uri.parse(uri),
                            projection,
                            null,
                            null,
                            null);
                    if (cursor.getCount() == 0) {
                        Uri newUri = mContext.getContentResolver().insert(AllaniaProvider.Board.CONTENTS_URI, values);
                        if (newUri != null) {
                            isContentChanged = true;
                        }
                    } else {
                        cursor.moveToFirst();
                        String modifiedAtLocal = cursor.getString(cursor.getColumnIndex("modified"));
                        String modifiedAtRemote = values.getAsString("modified");
                        // Equal timestamps mean the row is current; continue still runs the
                        // finally block, so the cursor is closed.
                        if (modifiedAtLocal.equals(modifiedAtRemote)) {
                            continue;
                        }

                        int count = mContext.getContentResolver().update(
                                Uri.parse(uri),
                                values,
                                null,
                                null);
                        if (count > 0) {
                            isContentChanged = true;
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            /** 存在しないボードを削除する */
            ArrayList<String> selectionArgs = new ArrayList<String>();
            // Deletes rows of this group and parent that the reply did not list, e.g. group 3,
            // parent 0 and ids [5, 7] give "group_id = ? AND reply_id = ?  AND id != ?  AND id !=
            // ? " with args ["3", "0", "5", "7"]; an empty reply removes every such row.
            StringBuilder where = new StringBuilder();
            where.append("group_id");
            where.append(" = ? AND ");
            selectionArgs.add(String.valueOf(mGroupId));

            where.append("reply_id");
            where.append(" = ? ");
            selectionArgs.add(String.valueOf(mParentBoardId));

            for (int i=0; i<boardIds.size(); ++i) {
                where.append(" AND ");
                where.append("id");
                where.append(" != ? ");
            }
            selectionArgs.addAll(boardIds);

            int count = mContext.getContentResolver().delete(
                    AllaniaProvider.Board.CONTENTS_URI,
                    where.toString(),
                    selectionArgs.toArray(new String[selectionArgs.size()]));
            if (count > 0) {
                isContentChanged = true;
            }

            // Notifying once after the whole pass lets observers reload a single time for all
            // changes.
            if (isContentChanged) {
                mContext.getContentResolver().notifyChange(AllaniaProvider.Board.CONTENTS_URI, null);
            }
        } catch (JSONException e) {
            // An exception before this point skips the stale-row delete and the notification,
            // while rows already written stay.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (HttpUtility.NeedAuthenticationException e) {
            e.printStackTrace();
        }
    }
}
