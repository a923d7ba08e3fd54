/*
 * Fetches one enquete with its choices and answers and copies them into the local provider tables.
 * The enquete row is inserted or refreshed by comparing its "modified" string, and choices are
 * inserted one by one. Each answer is inserted with its per-choice links replaced. The three
 * helpers each report whether they changed anything; when any did, observers of the enquete,
 * choice and choice-answer URIs are notified. JSON and network errors from the main request
 * propagate to the caller.
 */
package jp.allania.android.task.enquete;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.task.AbstractTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEnqueteTask extends AbstractTask {

    public GetEnqueteTask(Context ctx) {
        super(ctx);
    }

    public void execute(int groupId, int enqueteId) throws IOException,
            JSONException, HttpUtility.NeedAuthenticationException {
        String url = Utility.getBaseUrl(getContext());

        url += String.format(getContext().getString(R.string.api_path_enquete_show),
                groupId, enqueteId);

        HttpUtility httpUtility = new HttpUtility(getContext());
        String response = httpUtility.httpGet(url);
        JSONObject jsonObj = httpUtility.toJSONObject(response);
        JSONObject jsonData = jsonObj.getJSONObject("data");
        // The helpers all read from this one "enquete" object, so a reply without it throws
        // JSONException before anything is stored.
        JSONObject jsonEnquete = jsonData.getJSONObject("enquete");

        boolean isContentChanged = insertOrUpdateEnquete(jsonEnquete);
        // |= instead of || makes every helper run even after an earlier one reported a change.
        isContentChanged |= insertEnqueteChoice(jsonEnquete);
        isContentChanged |= insertAnswers(jsonEnquete);

        if (isContentChanged) {
            mContext.getContentResolver().notifyChange(AllaniaProvider.Enquete.CONTENTS_URI, null);
            mContext.getContentResolver().notifyChange(AllaniaProvider.EnqueteChoice.CONTENTS_URI, null);
            mContext.getContentResolver().notifyChange(AllaniaProvider.EnqueteChoiceAnswer.CONTENTS_URI, null);
        }
    }

    /**
     * Builds a row from the enquete's non-null fields and looks it up by id through the URI
     * "<enquete URI>/<id>". With no row it inserts. A row whose stored "modified" is non-null and
     * differs from the server's is updated. A matching or null local "modified" leaves the row as
     * it is. Returns true only when the insert returned a URI or the update touched a row.
     */
    private boolean insertOrUpdateEnquete(JSONObject jsonObject) throws JSONException {
        boolean isContentChanged = false;

        ContentValues values = new ContentValues();
        String[] propertyLabel = new String[] {
                "id",
                "group_id",
                "user_id",
                "name",
                "title",
                "body",
                "answered",
                "answer_multiple",
                "deadline",
                "modified",
                "created"};
        // Keys that are absent or JSON null are left out, so they are not part of the insert or
        // update values.
        for (String label : propertyLabel) {
            if (!jsonObject.isNull(label)) {
                values.put(label, jsonObject.getString(label));
            }
        }

        Cursor cursor = null;
        try {
            String[] projection = {
                    "id",
                    "modified"
            };
            String uri = AllaniaProvider.Enquete.CONTENTS_URI.toString() + "/";
            uri = uri + values.getAsString("id");
            cursor = mContext.getContentResolver().query(
                    Uri.parse(uri),
                    projection,
                    null,
                    null,
                    null);
            // A null cursor skips both insert and update, and the method returns false.
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    Uri newUri = mContext.getContentResolver().insert(AllaniaProvider.Enquete.CONTENTS_URI, values);
                    if (newUri != null) {
                        isContentChanged = true;
                    }
                } else {
                    cursor.moveToFirst();
                    String modifiedAtLocal = cursor.getString(cursor.getColumnIndex("modified"));
                    String modifiedAtRemote = values.getAsString("modified");
                    if (modifiedAtLocal!=null && !modifiedAtLocal.equals(modifiedAtRemote)) {
                        int count = mContext.getContentResolver().update(
                                Uri.parse(uri),
                                values,
                                null,
                                null);
                        if (count > 0) {
                            isContentChanged = true;
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isContentChanged;
    }

    /**
     * Inserts every element of "choices" with its id, enquete_id and title, without first looking
     * for an existing row; any non-null result URI counts as a change. A missing "choices" key
     * returns false.
     */
    private boolean insertEnqueteChoice(JSONObject jsonObject) throws JSONException {
        boolean isContentChanged = false;
        if (jsonObject.has("choices")) {
            JSONArray jsonChoices = jsonObject.getJSONArray("choices");
            for (int i = 0; i < jsonChoices.length(); ++i) {
                JSONObject jsonChoice = jsonChoices.getJSONObject(i);
                ContentValues values = new ContentValues();
                String[] propertyLabel = new String[] {
                        "id",
                        "enquete_id",
                        "title"
                };
                for (String property : propertyLabel) {
                    if (!jsonChoice.isNull(property)) {
                        values.put(property, jsonChoice.getString(property));
                    }
                }

                // Each insert stands alone: a NullPointerException from one is printed and the
                // loop moves on to the next choice.
                try {
                    Uri uri = mContext.getContentResolver().insert(
                            AllaniaProvider.EnqueteChoice.CONTENTS_URI,
                            values);
                    if (uri != null) {
                        isContentChanged = true;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        return isContentChanged;
    }

    /**
     * For each element of "answers", inserts the answerer row, deletes every choice-answer row
     * whose enquete_answer_id is that answer's id, then inserts the answer's current
     * "choice_answers". The delete-then-insert order makes the stored choices for an answer match
     * the reply; e.g. an answer that moved from choice 3 to choice 4 loses the old link before the
     * new one is added. The delete's row count does not affect the returned flag.
     */
    private boolean insertAnswers(JSONObject jsonObject) throws JSONException {
        boolean isContentChanged = false;
        if (jsonObject.has("answers")) {
            JSONArray jsonAnswers = jsonObject.getJSONArray("answers");
            for (int i = 0; i < jsonAnswers.length(); ++i) {
                JSONObject jsonAnswer = jsonAnswers.getJSONObject(i);
                ContentValues values = new ContentValues();
                String[] propertyLabel = new String[] {
                        "id",
                        "body",
                        "enquete_id",
                        "group_id",
                        "user_id",
                        "name",
                        "modified",
                        "created"
                };
                for (String property : propertyLabel) {
                    if (!jsonAnswer.isNull(property)) {
                        values.put(property, jsonAnswer.getString(property));
                    }
                }

                try {
                    Uri uri = mContext.getContentResolver().insert(
                            AllaniaProvider.EnqueteAnswerer.CONTENTS_URI,
                            values);
                    if (uri != null) {
                        isContentChanged = true;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // Selection argument is the answer id taken from the row just built, e.g. "12".
                String where = "enquete_answer_id = ?";
                mContext.getContentResolver().delete(
                        AllaniaProvider.EnqueteChoiceAnswer.CONTENTS_URI,
                        where,
                        new String[] {values.getAsString("id")});

                // Unlike "choices" and "answers", this key is read without a has() check, so an
                // answer without it throws JSONException.
                JSONArray jsonChoiceAnswers = jsonAnswer.getJSONArray("choice_answers");
                isContentChanged |= insertChoiceAnswer(jsonChoiceAnswers);
            }
        }
        return isContentChanged;
    }

    /**
     * Inserts one row per element with its id, enquete_answer_id and enquete_choice_id; true if
     * any insert returned a URI, false for an empty array.
     */
    private boolean insertChoiceAnswer(JSONArray jsonChoiceAnswers) throws JSONException {
        boolean isContentChanged = false;
        for (int i = 0; i < jsonChoiceAnswers.length(); ++i) {
            JSONObject jsonChoiceAnswer = jsonChoiceAnswers.getJSONObject(i);
            ContentValues values = new ContentValues();
            String[] propertyLabel = new String[] {
                    "id",
                    "enquete_answer_id",
                    "enquete_choice_id"
            };
            for (String property : propertyLabel) {
                if (!jsonChoiceAnswer.isNull(property)) {
                    values.put(property, jsonChoiceAnswer.getString(property));
                }
            }

            try {
                Uri uri = mContext.getContentResolver().insert(
                        AllaniaProvider.EnqueteChoiceAnswer.CONTENTS_URI,
                        values);
                if (uri != null) {
                    isContentChanged = true;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return isContentChanged;
    }
}
