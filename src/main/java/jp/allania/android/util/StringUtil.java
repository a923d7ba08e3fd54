/*
 * Static string helpers: regex tests, URL query parsing, cache-busting URLs, MD5 hex digests,
 * rewriting one kind of short URL, integer checks and weekday names from Calendar day numbers.
 * Each method works only on its arguments and shares no state with the others. The lone instance
 * field is not used by any of the static methods.
 */
package jp.allania.android.util;

import android.content.Context;
import android.net.Uri;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.allania.android.R;

public class StringUtil {
	String TAG = getClass().getName();
	
	/**
	 * 文字列内パターンマッチングテスト
	 * @param haystack
	 * @param ptn
	 * @return 一致する場合はtrue
	 */
	public static boolean isPatternFind(String haystack, String ptn) {
		// ptn is compiled on every call, and find succeeds on a match anywhere in haystack; for
		// example "ab" is found in "xaby". An invalid pattern throws PatternSyntaxException to the
		// caller.
		Pattern p = Pattern.compile(ptn);
		Matcher m = p.matcher(haystack);
		boolean result = m.find();
		Log.v(StringUtil.class.getName(), "isPatternFind haystack:["+haystack+"] needle:["+ptn+"] result:["+result+"]");
		return result;
	}
	
	/**
	 * String url内のパラメータ解析
	 * @param url
	 * @return parameter keys and values on map
	 */
	public static Map<String, String> getUrlParameter(String url){
		try {
			// Splits at every "?", so only the text between the first and second "?" is parsed;
			// for example "a?x=1?y=2" gives x=1 only. A URL with no "?" returns null.
			String[] _url = url.split("\\?");
			if (_url.length < 2) {
				return null;
			}

			Map<String, String> map = new HashMap<String, String>();
			String[] _url_param = _url[1].split("&");
			for (int i=0; i < _url_param.length; i++) {
				try{
					// A pair with no "=" or with an empty value fails on index 1, is logged and is
					// skipped. For "a=b=c", key a gets "b". A repeated key keeps its last value,
					// and no URL decoding is done.
					String[] _pair = _url_param[i].split("=");
					map.put(_pair[0], _pair[1]);
				}catch (Exception e) {
		            Log.e(StringUtil.class.getName(),"getUrlParameter",e);
				}
			}	

			return map;
		} catch (Exception e) {
            Log.e(StringUtil.class.getName(),"getUrlParameter",e);
            try{
            	return null;
            }catch (Exception ee) {
	            Log.e(StringUtil.class.getName(),"getUrlParameter",ee);
            }
		}
		return null;
	}
	
	
	/**
	 * キャッシュさせないURLを取得
	 * @param url
	 * @return 現在時刻を付加したURL
	 */
	public static String uncachedUrl(String url){
		Date date = new Date();
		String s;
		// Appends the current epoch milliseconds as a bare query token, so "p?a=1" becomes
		// "p?a=1&" followed by the millis.
		if (url.contains("?")) {
			s = url + "&" + date.getTime();
		} else {
			s = url + "?" + date.getTime();
		}
		Log.v(StringUtil.class.getName(), "uncachedUrl:["+s+"]");
		return s;
	}
	
	/**
	 * MD5ハッシュを取得
	 * @param input
	 * @return String MD5値
	 */
	public static String md5(String input) {
		String md5 = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset. Each digest byte is masked to 0..255 and
			// printed as two lowercase hex digits, giving 32 characters. An empty string is
			// returned if MD5 is unavailable.
			md.update(input.getBytes());
			byte[] b = md.digest();
			StringBuilder sb = new StringBuilder();
	        for (int i = 0; i < b.length; i++) {
	            sb.append(String.format("%02x", b[i] & 0xff));
	        }
			md5 = sb.toString();
		} catch (NoSuchAlgorithmException e) {
	        Log.i(StringUtil.class.getName(), "md5",e);
		}
		return md5;
	}
	
	/**
	 * URLの非短縮化
     * @param shortenedUrl String 短縮URL
	 * @return String 非短縮化URL
	 */
	public static String expandUrl(String shortenedUrl) {
		
		String url = null;
		Uri uri = Uri.parse(shortenedUrl);
		//ホストが"og"の場合は公式ページのパスに変換し、それ以外はそのまま返す
		if("og".equals(uri.getHost())){
			String paths[]=uri.getPath().split("/");
			// Only a path whose second segment is "show" is rewritten. For example, host og with
			// path "/123/show" splits into "", "123", "show" and yields the detail path ending in
			// "#123". Any other og path returns null.
			if(paths.length>2 && paths[2].equals("show"))	{
				url="/info/official/detail#"+paths[1];
			}
		}
		else
		{
			url = shortenedUrl;
		}
		return url;
	}
	
	/**
	 * String型の慈雨の形式判定
	 * @param number 正否を判断したい文字列
	 * @return 正しい形なら真 不正な形式の場合は偽を返す
	 * **/
	public static boolean isInteger(String number) {
	    boolean result = true;

	    try {
	        // Returns false for anything parseInt rejects, including null, surrounding spaces and
	        // values outside the int range such as "2147483648".
	        Integer.parseInt(number);
	    } catch (NumberFormatException e) {
	        result = false;
	    }
	    return result;
	}
	
	/**
	 * 曜日数値から曜日取得
	 * @param num 数値
	 * @return
	 */
	public static String getWeekString(Context ctx,int num){
		String week = null;
		// Matches the Calendar day constants, from 1 for SUNDAY to 7 for SATURDAY. Any other
		// number returns null.
		switch (num) {
		case Calendar.SUNDAY:
			week = ctx.getString(R.string.word_sunday);
			break;
		case Calendar.MONDAY:
			week = ctx.getString(R.string.word_monday);
			break;
		case Calendar.TUESDAY:
			week = ctx.getString(R.string.word_tuesday);
			break;
		case Calendar.WEDNESDAY:
			week = ctx.getString(R.string.word_wednesday);
			break;
		case Calendar.THURSDAY:
			week = ctx.getString(R.string.word_thursday);
			break;
		case Calendar.FRIDAY:
			week = ctx.getString(R.string.word_friday);
			break;
		case Calendar.SATURDAY:
			week = ctx.getString(R.string.word_saturday);
			break;
		default:
			break;
		}
		return week;
	}
}
