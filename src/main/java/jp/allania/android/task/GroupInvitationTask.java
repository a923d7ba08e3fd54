/*
 * Runs a two-step group invitation: it looks up an invitation code on the server, asks the user in
 * a dialog whether to join, and on agreement confirms the code with a second request. The outer
 * task stores the code and the target group id in fields that the inner confirm task reads later.
 * Both tasks share one progressDialog field, each replacing it with its own spinner. A successful
 * join shows a toast and broadcasts ACTION_GROUP_LIST_NEED_UPDATE, telling receivers to reload the
 * group list.
 */
package jp.allania.android.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.allania.android.R;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Log;
import jp.allania.android.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * グループ招待 Task
 *
 */
public class GroupInvitationTask extends AsyncTask<String, Integer, Map<String, String> > {

    private String TAG = this.getClass().getName();
    private Context mContext;
    private ProgressDialog progressDialog;
    /**
     * Kept so the positive button can send the same code to the confirm request.
     */
    private String invitationCode;
    /**
     * Filled from the invitation's params.target_group_id; the confirm task returns it as its
     * success value.
     */
    private String groupId;
    private GroupInvitationConfirmTask confirmTask;

    public GroupInvitationTask(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("読み込み中...");
        progressDialog.show();
    }

    @Override
    protected Map<String, String> doInBackground(String... params) {
        // Only the first parameter is used, and the code is appended to the end of the invitation
        // path.
        invitationCode = params[0];
        HttpUtility httpUtility = new HttpUtility(mContext);
        String url = Utility.getBaseUrl(mContext)
                + mContext.getString(R.string.api_path_invitation) + invitationCode;
        try {
            String responseString = httpUtility.httpGet(url);
            JSONObject jObject = httpUtility.toJSONObject(responseString);
            // A null JSON object is logged and falls through to return null, so onPostExecute
            // shows no dialog.
            if (jObject == null) {
                Log.e(TAG, "invitation: jObject is null");
            } else {
                JSONObject json_data = jObject.getJSONObject("data");
                JSONObject invitation = json_data.getJSONObject("invitation");
                String targetGroupName = invitation.getJSONObject("group").getString("name");
                String targetUserName = invitation.getJSONObject("user").getString("name");
                JSONObject params1 = invitation.getJSONObject("params");
                // Stored on the task rather than in the map, because the map only carries the two
                // names the dialog shows.
                groupId = params1.getString("target_group_id");
                HashMap<String, String> invitationMap = new HashMap<String, String>();
                invitationMap.put("groupName", targetGroupName);
                invitationMap.put("fromUserName", targetUserName);
                return invitationMap;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "HttpUtility has error = " + e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON Parse error " + e.getMessage());
        } catch (HttpUtility.NeedAuthenticationException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Map<String, String> result) {
        // The spinner is dismissed whatever the outcome, so a null result simply closes it with no
        // message to the user.
        progressDialog.dismiss();
        if (result != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            alertDialogBuilder.setTitle("招待を受け取りました");
            alertDialogBuilder.setMessage(
                    String.format("%sさんがあなたに是非、%sに参加してほしいそうです！参加しますか？",
                            result.get("fromUserName"), result.get("groupName")));
            alertDialogBuilder.setPositiveButton("もちろん！",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A fresh confirm task is built on each tap, because an AsyncTask
                            // instance can run only once.
                            confirmTask = new GroupInvitationConfirmTask();
                            confirmTask.execute(new String[] { invitationCode });
                        }

                    });

            // Declining passes no listener, so the dialog just closes and no confirm request is
            // sent.
            alertDialogBuilder.setNegativeButton("いいえ", null);

            alertDialogBuilder.setCancelable(true);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * 招待コード確定するためのTask実装クラス
     *
     */
    private class GroupInvitationConfirmTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            // Overwrites the outer task's dialog field; the outer spinner was already dismissed
            // before the dialog appeared, so only this one is showing.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("参加中...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String invitationCode = params[0];
            HttpUtility httpUtility = new HttpUtility(mContext);
            // Here the code is placed into the confirm path with String.format instead of being
            // appended.
            String url = Utility.getBaseUrl(mContext)
                    + String.format(mContext.getString(R.string.api_path_invitation_confirm),
                            invitationCode);
            try {
                String responseString = httpUtility.httpGet(url);
                JSONObject jObject = httpUtility.toJSONObject(responseString);
                if (jObject == null) {
                    Log.e(TAG, "invitation: jObject is null");
                } else {
                    // Only a data value equal to OK counts as success; the returned groupId, read
                    // from the outer task's field, acts as a non-null success flag.
                    if (jObject.getString("data").equals("OK")) {
                        return groupId;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "HttpUtility has error = " + e.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "JSON Parse error " + e.getMessage());
            } catch (HttpUtility.NeedAuthenticationException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String groupId) {
            progressDialog.dismiss();
            if (groupId != null) {
                Toast.makeText(mContext, "参加しました", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                // The broadcast carries no extras, only the action name.
                intent.setAction("ACTION_GROUP_LIST_NEED_UPDATE");
                mContext.sendBroadcast(intent);
            }
        }
    }
}
