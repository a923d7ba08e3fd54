/*
 * Asks the server to delete one board of a group with a GET request. Once the reply's "data" field
 * reads "ok" in any letter case, it removes the matching row from the local board table. A failure
 * reply turns its error messages into a thrown Throwable, so the local row is kept.
 */
package jp.allania.android.task.board;

import android.content.Context;

import jp.allania.android.R;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteBoardTask {

    private final Context mContext;

    public DeleteBoardTask(Context context) {
        this.mContext = context;
    }

    public void execute(int groupId, int boardId) throws Throwable {
        HttpUtility httpUtility = new HttpUtility(mContext);
        String baseUrl = Utility.getBaseUrl(mContext);
        String url = baseUrl + String.format(
                mContext.getString(R.string.api_path_board_delete),
                groupId,
                boardId);
        String responseString = httpUtility.httpGet(url);
        JSONObject response = httpUtility.toJSONObject(responseString);
        String data = response.getString("data");
        // Any other value means failure; here "data" is an object and its "errors" messages are
        // joined by newlines, e.g. [{"message":"A"},{"message":"B"}] gives "A\nB".
        if (!data.toLowerCase().equals("ok")) {
            JSONArray jsonArray = response.getJSONObject("data").getJSONArray("errors");
            StringBuilder errorMes = new StringBuilder();
            for (int i = 0; i < jsonArray.length(); i++) {
                if (i != 0) {
                    errorMes.append("\n");
                }
                errorMes.append(jsonArray.getJSONObject(i).getString("message"));
            }
            throw new Throwable(errorMes.toString());
        }

        String where = "id = ?";
        String[] selectionArgs = new String[] { String.valueOf(boardId) };
        mContext.getContentResolver().delete(AllaniaProvider.Board.CONTENTS_URI, where, selectionArgs);
    }
}
