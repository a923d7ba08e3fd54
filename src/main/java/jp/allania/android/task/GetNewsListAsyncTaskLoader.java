/*
 * Fetches the news list from the URL in the uri_news string resource and turns each entry into a
 * News object with a title and a parsed link. The list is set on the result only after every entry
 * parsed, so a failure partway through never yields a partial list.
 */
package jp.allania.android.task;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import jp.allania.android.R;
import jp.allania.android.object.News;
import jp.allania.android.util.HttpUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNewsListAsyncTaskLoader extends BaseAsyncTaskLoader2<AsyncResult<?>> {

    public GetNewsListAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public AsyncResult<?> loadInBackground() {
        String url = getContext().getString(R.string.uri_news);
        
        AsyncResult<ArrayList<News>> result = new AsyncResult<ArrayList<News>>();
        
        try {
            // httpGet and toJSONObject are inherited; an authentication failure is only printed,
            // and the result then returns with neither data nor exception set.
            String response = httpGet(url);
            JSONObject resultJson = toJSONObject(response);
            JSONObject data = resultJson.getJSONObject("data");
            JSONArray news = data.getJSONArray("news");
            
            ArrayList<News> newsList = new ArrayList<News>();
            for (int i = 0; i < news.length(); i++) {
                JSONObject newsJson = news.getJSONObject(i);
                News n = new News();
                n.setTitle(newsJson.getString("title"));
                n.setNewsUrl(Uri.parse(newsJson.getString("newsUrl")));
                newsList.add(n);
            }
            
            result.setData(newsList);
        } catch (HttpUtility.NeedAuthenticationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            result.setException(e);
        }
        
        return result;
    }
}
