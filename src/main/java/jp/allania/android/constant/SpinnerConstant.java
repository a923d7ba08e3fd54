/*
 * Loads the BGM and sound-effect choices from two raw JSON resources once, when the shared
 * instance is built. Each set is kept in two parallel forms in the same order: a list of string
 * maps with "file", "title" and "id" keys, and a list of id/title pairs. Lookups scan the map
 * lists by numeric id, and the filtered getters copy a list while dropping entries whose id is
 * below 1. The lists are filled only during construction, so every getter reflects what init read.
 */
package jp.allania.android.constant;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.allania.android.R;
import jp.allania.android.object.KeyValuePair;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * スピナーアイテム（BGM、Se）の定数クラス
 *
 */
public class SpinnerConstant {

    /**
     * Shared instance; the context passed on the first getInstance call is the one kept, and later
     * calls return this object without using their argument.
     */
    private static SpinnerConstant instance;
    String TAG = this.getClass().getName();
    private Context context;

    /**
     * Each map holds "file" (null when the JSON file name is empty), "title" and "id" as a decimal
     * string, in JSON array order.
     */
    private List<Map<String, String>> spinnerBgmList;
    private List<Map<String, String>> spinnerSeList;

    /**
     * Same entries and order as the map lists, paired as Integer id and title.
     */
    private List<KeyValuePair> spinnerBgmKVList;
    private List<KeyValuePair> spinnerSeKVList;

    public SpinnerConstant(Context context) {
        this.context = context;
        init();
    }

    public static SpinnerConstant getInstance(Context context) {
        if (instance == null) {
            instance = new SpinnerConstant(context);
        }
        return instance;
    }

    /**
     * BGM・効果音のスピナー一覧をJSONから構築する
     */
    private void init() {
        ResourceUtil conf = ResourceUtil.getInstance(context);

        /*
         * BGMスピナー
         */
        spinnerBgmList = new LinkedList<Map<String, String>>();
        spinnerBgmKVList = new LinkedList<KeyValuePair>();

        // When the resource cannot be read as a JSON object, the BGM lists stay empty but
        // non-null, so the getters return empty results rather than null.
        JSONObject jObject = conf.getJSONObject(R.raw.list_bgm);

        if (jObject == null) {
            Log.e(TAG, "jObject is null");
        } else {
            try {
                JSONArray jArray = jObject.getJSONArray("list_bgm");

                // A JSONException on any entry, such as a missing "title" or a non-integer "id",
                // jumps to the catch and skips the rest of the array; entries added before it are
                // kept.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject tabObject = jArray.getJSONObject(i);
                    Map<String, String> tabList = new HashMap<String, String>();

                    //何もないファイルを入れる場合ある
                    if(tabObject.getString("file").length() != 0){
                        tabList.put("file", tabObject.getString("file"));
                    }else{
                        tabList.put("file", null);
                    }

                    tabList.put("title", tabObject.getString("title"));
                    tabList.put("id", String.valueOf(tabObject.getInt("id")));

                    spinnerBgmList.add(tabList);

                    spinnerBgmKVList.add(new KeyValuePair(Integer.valueOf(tabObject.getInt("id")), tabObject.getString("title")));

                }
            } catch (JSONException e) {
                Log.e(TAG, "init", e);
            }
        }

        /*
         * SEスピナー
         */
        spinnerSeList = new LinkedList<Map<String, String>>();
        spinnerSeKVList = new LinkedList<KeyValuePair>();

        // Sound effects come from a separate resource whose array key is "list_se", and are read
        // the same way as the BGM list.
        jObject = conf.getJSONObject(R.raw.list_soundeffect);

        if (jObject == null) {
            Log.e(TAG, "jObject is null");
        } else {
            try {
                JSONArray jArray = jObject.getJSONArray("list_se");

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject tabObject = jArray.getJSONObject(i);
                    Map<String, String> tabList = new HashMap<String, String>();

                    //何もないファイルを入れる場合ある
                    if(tabObject.getString("file").length() != 0){
                        tabList.put("file", tabObject.getString("file"));
                    }else{
                        tabList.put("file", null);
                    }

                    tabList.put("title", tabObject.getString("title"));
                    tabList.put("id", String.valueOf(tabObject.getInt("id")));

                    spinnerSeList.add(tabList);

                    spinnerSeKVList.add(new KeyValuePair(Integer.valueOf(tabObject.getInt("id")), tabObject.getString("title")));
                }
            } catch (JSONException e) {
                Log.e(TAG, "init", e);
            }
        }

    }

    /**
     * 音楽を取得する
     */
    public Map<String, String> getSpinnerBgm(int soundId) {
        // Linear scan by id that returns the first map whose id equals soundId. It returns null
        // when none matches, including when loading failed and the list is empty.
        for (int i = 0; i < spinnerBgmList.size(); ++i) {
            Map<String, String> values = spinnerBgmList.get(i);
            if (Integer.parseInt(String.valueOf(values.get("id"))) == soundId) {
                return values;
            }
        }
        return null;
    }

    /**
     * 効果音を取得する
     */
    public Map<String, String> getSpinnerSe(int soundId) {
        // Same id lookup as getSpinnerBgm, run over the sound-effect list; null when no entry has
        // this id.
        for (int i = 0; i < spinnerSeList.size(); ++i) {
            Map<String, String> values = spinnerSeList.get(i);
            if (Integer.parseInt(String.valueOf(values.get("id"))) == soundId) {
                return values;
            }
        }
        return null;
    }

    /**
     * BGMのアイテムリストを取得する
     */
    public List<Map<String, String>> getSpinnerBgmList() {
        // Returns the internal list itself, so changes made through it are seen by every later
        // caller.
        return spinnerBgmList;
    }

    /**
     * 効果音のアイテムリストを取得する
     */
    public List<Map<String, String>> getSpinnerSeList() {
        return spinnerSeList;
    }

    /**
     * BGMのアイテムリストを取得する ダミーのアイテムを除外するかを選択
     */
    public List<Map<String, String>> getSpinnerBgmList(boolean flag) {
        // Builds a new list on each call. With flag true, only entries whose id is 1 or more are
        // kept, so ids 0, 1 and 2 yield the entries for 1 and 2; with flag false, every entry is
        // copied.
        List<Map<String, String>> _spinnerBgmList = new LinkedList<Map<String, String>>();

        for (int i = 0; i < getSpinnerBgmList().size(); i++) {
            Map<String, String> mapBgm = getSpinnerBgmList().get(i);
            if (flag) {
                if (Integer.parseInt(mapBgm.get("id")) >= 1) {
                    _spinnerBgmList.add(mapBgm);
                }
            } else {
                _spinnerBgmList.add(mapBgm);
            }
        }

        return _spinnerBgmList;
    }

    /**
     * 効果音のアイテムリストを取得する ダミーのアイテムを除外するかを選択
     */
    public List<Map<String, String>> getSpinnerSeList(boolean flag) {
        // Same filtering as the BGM variant: a fresh list, dropping ids below 1 when flag is true.
        List<Map<String, String>> _spinnerSeList = new LinkedList<Map<String, String>>();

        for (int i = 0; i < getSpinnerSeList().size(); i++) {
            Map<String, String> mapSe = getSpinnerSeList().get(i);
            if (flag) {
                if (Integer.parseInt(mapSe.get("id")) >= 1) {
                    _spinnerSeList.add(mapSe);
                }
            } else {
                _spinnerSeList.add(mapSe);
            }
        }

        return _spinnerSeList;
    }

    /**
     * Returns the internal pair list, unfiltered and in JSON order.
     */
    public List<KeyValuePair> getSpinnerBgmKVList() {
        return spinnerBgmKVList;
    }

    public List<KeyValuePair> getSpinnerSeKVList() {
        return spinnerSeKVList;
    }
}
