/*
 * Posts a new board entry, with an optional image attachment, to a group and turns any "errors"
 * list in the reply into an AllaniaErrorException. Nothing is written locally; a normal return
 * means the reply carried no non-null errors.
 */
package jp.allania.android.task.board;

import android.content.Context;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.exception.AllaniaErrorException;
import jp.allania.android.exception.InvalidParameterException;
import jp.allania.android.object.Board.Board;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Log;
import jp.allania.android.util.MultiPartFile;
import jp.allania.android.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostCommentTask {

    private final Context mContext;

    private static final String TAG = PostCommentTask.class.getSimpleName();

    public PostCommentTask(Context ctx) {
        super();
        mContext = ctx;
    }

    public void execute(Board board) throws HttpUtility.HttpPostException, InvalidParameterException, IOException, JSONException, AllaniaErrorException {
        // A true result from validateValues stops the post before any network call.
        if (board.validateValues()) {
            /** 保持しているボードのチェックに引っかかった */
            throw new InvalidParameterException(
                    mContext.getString(R.string.error_invalid_input));
        }

        HttpUtility httpUtility = new HttpUtility(mContext);
        // The attachment is set to be resized to width 640 before it is added to the multipart
        // request.
        if (board.getAttachment() != null) {
            MultiPartFile attachFile = board.getAttachment();
            attachFile.setResizeImage(true);
            attachFile.setResizeWidth(640);
            httpUtility.addFile(board.getAttachment());
        }

        String url = Utility.getBaseUrl(mContext);
        url += String.format(mContext.getString(R.string.api_path_board_new), board.groupId);
        String response = httpUtility.httpPost(url, board.getValuePairs());
        JSONObject jsonObj = httpUtility.toJSONObject(response);
        JSONObject data = jsonObj.getJSONObject("data");
        // A missing or JSON-null "errors" key counts as success. Each error is taken as a string
        // and followed by a newline, e.g. ["a","b"] gives "a\nb\n".
        if (data.has("errors")
                && !data.isNull("errors")) {
            JSONArray errors = data.getJSONArray("errors");
            if (errors != null) {
                // toString(4) logs the array indented by four spaces.
                Log.d(TAG, "Errors = " + errors.toString(4));
                String err = "";
                for (int i=0; i<errors.length(); ++i) {
                    err += errors.getString(i) + "\n";
                }
                throw new AllaniaErrorException(err);
            }
        }
    }
}
