/*
 * A generic key/value holder; since it extends Pair, equals and hashCode compare both the key and
 * the value.
 */
package jp.allania.android.object;

import android.util.Pair;

/**
 * key/value形式の値を保持する汎用クラス
 * 
 * getKey returns Pair.first and getValue returns Pair.second.
 */
public class Entry<K, V> extends Pair<K, V> {

	public Entry(K key, V value) {
		super(key, value);
	}

	public K getKey() {
		return first;
	}

	public V getValue() {
		return second;
	}
}
