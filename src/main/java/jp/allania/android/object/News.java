/*
 * Plain holder for one notice, pairing its title with the Uri that opens it; both are null until
 * set.
 */
package jp.allania.android.object;

import android.net.Uri;

/**
 * お知らせ1件分の情報
 */
public class News {

	private String title;

	private Uri newsUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Uri getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(Uri newsUrl) {
		this.newsUrl = newsUrl;
	}
}
