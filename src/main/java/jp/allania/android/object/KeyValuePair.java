/*
 * Integer/String pair built on Entry, exposing Entry's first value as the key and its second as
 * the value.
 */
package jp.allania.android.object;

/**
 * key/value形式の値を保持するクラス
 * 
 */
public class KeyValuePair extends Entry<Integer, String> {
	String TAG = getClass().getName();

	public KeyValuePair(Integer key, String value) {
		super(key, value);
	}

	public Integer getKey() {
		return first;
	}
	
	public String getValue() {
		return second;
	}
}
