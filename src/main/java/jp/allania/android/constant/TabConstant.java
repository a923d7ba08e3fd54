/*
 * Builds the tab definitions once from a raw JSON resource into a list of maps and serves them
 * through a shared instance. Each map carries the tag, the integer type, a label string and an
 * icon drawable resolved from resource names, and a URL that is made absolute when it starts with
 * "/". getByTag looks up a tab by its tag.
 */
package jp.allania.android.constant;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jp.allania.android.R;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * タブの定数クラス
 *
 */
public class TabConstant {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_SOUND = 2;
    public static final int TYPE_MY_GROUP = 3;
    public static final int TYPE_MY_MSG = 4;
    public static final int TYPE_MY_SCHEDULE = 5;
    public static final int TYPE_MENU = 6;

    String TAG = this.getClass().getName();

    private Context context;
    private Resources res;

    /**
     * Shared instance; only the first context passed to getInstance is used.
     */
    private static TabConstant instance;

    private List<HashMap<String, Object>> tabList;

    public TabConstant(Context context) {
        this.context = context;
        this.res = context.getResources();
        init();
    }

    public static TabConstant getInstance(Context context) {
        if (instance == null) {
            instance = new TabConstant(context);
        }
        return instance;
    }

    /**
     * タブ一覧を取得する
     */
    public List<HashMap<String, Object>> getAll() {
        return tabList;
    }

    /**
     * タグを指定してタブ情報を取得する
     */
    public HashMap<String, Object> getByTag(String tag) {
        // Linear scan that returns the first map whose "tag" equals the argument, or null when no
        // tab matches; init sets "tag" on every map.
        for (int i = 0; i < tabList.size(); ++i) {
            HashMap<String, Object> values = tabList.get(i);
            if (values.get("tag").equals(tag)) {
                return values;
            }
        }
        return null;
    }

    /**
     * タブ一覧をJSONから構築する
     */
    private void init() {
        tabList = new LinkedList<HashMap<String, Object>>();

        ResourceUtil conf = ResourceUtil.getInstance(context);
        JSONObject jObject = conf.getJSONObject(R.raw.list_tab);

        // If the resource cannot be read, the list stays empty but non-null, so getAll returns an
        // empty list and getByTag returns null.
        if (jObject == null) {
            Log.e(TAG, "jObject is null");
        } else {
            try {
                JSONArray jArray = jObject.getJSONArray("list_tab");

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject tabObject = jArray.getJSONObject(i);
                    // This local shadows the field, which is why the finished entry is added
                    // through this.tabList below.
                    HashMap<String, Object> tabList = new HashMap<String, Object>();
                    tabList.put("tag", tabObject.getString("tag"));
                    tabList.put("type", tabObject.getInt("type"));
                    // The JSON gives label and icon as resource names, which are turned into ids
                    // of type "string" and "drawable" before the actual resources are loaded.
                    tabList.put("label",
                            res.getString(conf.getResourceId(tabObject.getString("label"), "string")));
                    tabList.put(
                            "icon",
                            res.getDrawable(conf.getResourceId(tabObject.getString("icon"),
                                    "drawable")));

                    // optString yields an empty string when "url" is absent, and that is stored
                    // unchanged; a value such as "/help" becomes the base URL followed by "/help".
                    String url = tabObject.optString("url");
                    if (url.startsWith("/")) {
                        tabList.put("url", conf.getBaseUrl() + url);
                    } else {
                        tabList.put("url", url);
                    }

                    this.tabList.add(tabList);
                }
            } catch (JSONException e) {
                Log.e(TAG, "init", e);
            }
        }
    }
}
