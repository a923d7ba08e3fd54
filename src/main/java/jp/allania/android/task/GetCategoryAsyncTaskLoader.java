/*
 * Downloads the group category list from the server and stores it through the app's content
 * provider, filling two tables from one JSON array. Each top-level entry (one with a JSON-null
 * parent id) goes into the Category table. Every entry, top-level or not, also goes into the
 * SubCategory table with a parent id. The Boolean result turns true once any insert returns a row
 * URI; a non-200 status leaves it false with no exception.
 */
package jp.allania.android.task;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import jp.allania.android.R;
import jp.allania.android.provider.AllaniaProvider;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetCategoryAsyncTaskLoader extends BaseAsyncTaskLoader<AsyncResult<?>> {

    public GetCategoryAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
    }

    @Override
    public AsyncResult<?> loadInBackground() {
        String url = getBaseURL() + getContext().getString(R.string.api_path_category_list);

        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet request = getHttpGet(url);

        AsyncResult<Boolean> result = new AsyncResult<Boolean>();
        // Starts false, so a non-200 reply, an empty array, or a pass where every insert returns
        // null all report that nothing was stored.
        result.setData(false);

        try {
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_OK) {
                String responseString = EntityUtils.toString(response.getEntity(),
                        getContext().getString(R.string.api_encode));
                JSONObject jsonObj = toJSONObject(responseString);
                JSONObject data = jsonObj.getJSONObject("data");
                JSONArray categories = data.getJSONArray("group_categories");
                // The isAbandoned check on each pass stops writing rows once the loader is
                // dropped; rows already inserted stay.
                for (int i = 0; i < categories.length() && isAbandoned() == false; i++) {
                    JSONObject category = categories.getJSONObject(i);
                    // Only entries whose parent_group_category_id is JSON null reach the Category
                    // table; a missing id, name or title makes getString throw, which ends the
                    // whole loop through the catch.
                    if (category.isNull("parent_group_category_id")) {
                        ContentValues categoryValues = new ContentValues();
                        String[] categoryKeyArray = new String[] {"id", "name", "title"};
                        for (String key : categoryKeyArray) {
                            categoryValues.put(key, category.getString(key));
                        }
                        Uri insert = getContext().getContentResolver().insert(
                                Uri.parse(AllaniaProvider.Category.CONTENT_URI + "?"), categoryValues);
                        if (insert != null) {
                            result.setData(true);
                        }

                    }
                    ContentValues subCategoryValues = new ContentValues();
                    String[] SubCategoryKeyArray = new String[] {"id", "name", "title"};
                    for (String key : SubCategoryKeyArray) {
                        subCategoryValues.put(key, category.getString(key));
                    }
                    // A top-level entry becomes its own parent in SubCategory. Example: {id 3,
                    // parent null} gives Category row 3 plus SubCategory row 3 with parent 3; {id
                    // 7, parent 3} gives only SubCategory row 7 with parent 3.
                    if (category.isNull("parent_group_category_id")) {
                        subCategoryValues.put("parent_group_category_id", category.getString("id"));
                    } else {
                        subCategoryValues.put("parent_group_category_id",
                                category.getString("parent_group_category_id"));
                    }
                    Uri insert = getContext().getContentResolver().insert(
                            Uri.parse(AllaniaProvider.SubCategory.CONTENT_URI + "?"), subCategoryValues);
                    if (insert != null) {
                        result.setData(true);
                    }

                }
            }
        } catch (Exception e) {
            // The data flag keeps the value it held before the failure, so it can be true
            // alongside an exception when earlier inserts succeeded.
            result.setException(e);
        }
        return result;
    }

}
