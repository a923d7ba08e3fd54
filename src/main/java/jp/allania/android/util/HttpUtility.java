/*
 * Sends the app's API requests through a new DefaultHttpClient each time, and builds GET and POST
 * requests that all carry the shared headers from setHeaders. httpGet turns a 401 into
 * NeedAuthenticationException. httpPost turns any non-2xx status into HttpPostException, which
 * keeps the body. Files queued with addFile are instance state: they switch the next httpPost to
 * multipart and are consumed by it. cookieString is static and shared by all instances.
 */
package jp.allania.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

import jp.allania.android.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * サーバとのHTTP通信を行うクラス
 * 
 * Every request carries the headers User-Agent (the app's), Cookie (the session cookie from the
 * encrypted preferences, else the one given to setCookie) and X-Requested-With. Bodies are decoded
 * with the api_encode charset. Also used by task.BaseAsyncTaskLoader.
 */
public class HttpUtility {

	private static final String TAG = HttpUtility.class.getSimpleName();

	/**
	 * Cookie文字列 ("name=value")。プリファレンスにCookieが無い場合に使う
	 */
	private static String cookieString = null;

	private final Context mContext;

	/**
	 * 次のPOSTで送信する添付ファイル
	 */
	private final ArrayList<MultiPartFile> mFiles = new ArrayList<MultiPartFile>();

	/**
	 * コンストラクタ
	 * 
	 * @param ctx
	 */
	public HttpUtility(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Cookie文字列をセットするメソッド
	 * 
	 * @param cookie
	 *            "name=value"
	 */
	public static void setCookie(String cookie) {
		cookieString = cookie;
	}

	/**
	 * Cookie文字列を取得するメソッド
	 */
	public static String getCookie() {
		return cookieString;
	}

	/**
	 * HttpGetを取得するメソッド（共通ヘッダ付き）
	 */
	public HttpGet getHttpGet(String url) {
		HttpGet httpGet = new HttpGet(url);
		setHeaders(httpGet);
		return httpGet;
	}

	/**
	 * HttpPostを取得するメソッド（共通ヘッダ付き）
	 */
	public HttpPost getHttpPost(String url) {
		HttpPost httpPost = new HttpPost(url);
		setHeaders(httpPost);
		return httpPost;
	}

	private void setHeaders(HttpRequestBase request) {
		// The User-Agent string is rebuilt from the context for every request.
		request.setHeader("User-Agent", UserAgentUtil.getApplicationUserAgentString(mContext));

		// The cookie in preferences takes precedence. The static value is sent only when
		// preferences hold none.
		String cookie = new ResourceUtil(mContext).getPreferenceStringCrypted("Cookie", null);
		// The preference is read on every request, so a cookie stored after login is used from the
		// next request on.
		if (cookie != null) {
			request.setHeader("Cookie", cookie);
		} else if (cookieString != null) {
			request.setHeader("Cookie", cookieString);
		}

		request.setHeader("X-Requested-With", "XMLHttpRequest");
	}

	/**
	 * リクエストを送信するメソッド（ステータスコードに関わらずレスポンスを返す）
	 * 
	 * A new client per call, so the session travels only in the Cookie header.
	 */
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		// Each client has its own cookie store and connections, so cookies set by a response are
		// not kept for the next call.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		return httpclient.execute(request);
	}

	/**
	 * リクエストを送信し、ステータスコードに関わらずレスポンス本文を返すメソッド
	 */
	public String getResponseString(HttpUriRequest request) throws IOException {
		return getResponseString(execute(request));
	}

	private String getResponseString(HttpResponse response) throws IOException {
		// The api_encode charset applies only when the response declares no charset of its own.
		return EntityUtils.toString(response.getEntity(), mContext.getString(R.string.api_encode));
	}

	/**
	 * GETリクエストを送信するメソッド
	 * 
	 * @param url
	 *            リクエスト送信先のURL
	 * @return レスポンス本文 (also for error statuses other than 401)
	 * @throws IOException
	 * @throws NeedAuthenticationException
	 *             サーバが401(未認証)を返した場合
	 */
	public String httpGet(String url) throws IOException, NeedAuthenticationException {
		HttpResponse response = execute(getHttpGet(url));
		int status = response.getStatusLine().getStatusCode();
		if (status == HttpStatus.SC_UNAUTHORIZED) {
			// The body is consumed before throwing so the connection is freed; the 401 body is not
			// returned to the caller.
			EntityUtils.consume(response.getEntity());
			throw new NeedAuthenticationException(response.getStatusLine().toString());
		}
		return getResponseString(response);
	}

	/**
	 * POSTリクエストを送信するメソッド
	 * 
	 * After addFile the request is multipart: each non-null parameter as a UTF-8 text part, then
	 * the files. Otherwise the parameters are form-encoded with api_encode.
	 * 
	 * @param url
	 *            リクエスト送信先のURL
	 * @param params
	 *            POSTデータ
	 * @return レスポンス本文
	 * @throws IOException
	 * @throws HttpPostException
	 *             サーバが2xx以外を返した場合。レスポンス本文を持つ
	 */
	public String httpPost(String url, ArrayList<NameValuePair> params) throws IOException, HttpPostException {
		HttpPost httpPost = getHttpPost(url);
		httpPost.setEntity(getPostEntity(params));
		HttpResponse response = execute(httpPost);
		int status = response.getStatusLine().getStatusCode();
		// The body is read before the status check because HttpPostException needs it to extract
		// the server's error message.
		String responseString = getResponseString(response);
		// Any status outside 200 to 299 fails, such as 302 or 422; unlike in httpGet, a 401 also
		// ends up here.
		if (status < 200 || status >= 300) {
			Log.e(TAG, "httpPost " + url + " : " + response.getStatusLine());
			throw new HttpPostException(response.getStatusLine().toString(), responseString);
		}
		return responseString;
	}

	/**
	 * POSTデータのエンティティを作成するメソッド
	 * 
	 * Multipart when files were added (they are sent once, then cleared), otherwise form-encoded
	 * with api_encode.
	 */
	@SuppressWarnings("deprecation")
	private HttpEntity getPostEntity(ArrayList<NameValuePair> params) throws IOException {
		if (mFiles.isEmpty()) {
			return new UrlEncodedFormEntity(params, mContext.getString(R.string.api_encode));
		}

		MultipartEntity entity = new MultipartEntity();
		// Text parts are always UTF-8, while the form branch uses api_encode, so the same
		// parameters can reach the server in different charsets.
		Charset utf8 = Charset.forName("UTF-8");
		for (NameValuePair pair : params) {
			// A null value cannot be a text part, so the pair is left out.
			if (pair.getValue() != null) {
				entity.addPart(pair.getName(), new StringBody(pair.getValue(), utf8));
			}
		}
		for (MultiPartFile file : mFiles) {
			addFilePart(entity, file);
		}
		// Cleared only after every part is built, so if reading a file throws, the queued files
		// remain and go out with the next post.
		mFiles.clear();
		return entity;
	}

	@SuppressWarnings("deprecation")
	private void addFilePart(MultipartEntity entity, MultiPartFile file) throws IOException {
		// A file without a MIME type is sent as generic binary.
		String mimeType = file.getMimeType() != null ? file.getMimeType() : "application/octet-stream";
		// The whole file is read into memory before the part is built.
		byte[] data = readUri(file);

		if (file.isResizeImage() && file.getResizeWidth() > 0) {
			// Decode subsampled, scale to at most resizeWidth wide, and re-encode.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// A height of 1 lets only the width limit the subsample. A 4000-wide image with
			// resizeWidth 640 halves to 2000, then steps 1 to 2 to 4 and stops when 500 < 640. It
			// decodes at 1000 wide before scaleDown brings it to 640.
			options.inSampleSize = GraphicUtil.calculateInSampleSize(options, file.getResizeWidth(), 1);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// If the bytes cannot be decoded as an image, the original data and MIME type are sent
			// unchanged.
			if (bitmap != null) {
				bitmap = GraphicUtil.scaleDown(bitmap, file.getResizeWidth(), 0);
				// Only PNG keeps its format; any other image type is re-encoded as JPEG at quality
				// 90.
				boolean png = "image/png".equals(mimeType);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
				bitmap.recycle();
				data = out.toByteArray();
				mimeType = png ? "image/png" : "image/jpeg";
			}
		}

		entity.addPart(file.getName(), new ByteArrayBody(data, ContentType.create(mimeType), file.getFileName()));
	}

	private byte[] readUri(MultiPartFile file) throws IOException {
		InputStream in = mContext.getContentResolver().openInputStream(file.getUri());
		// openInputStream can return null, and that becomes an IOException so the post fails
		// instead of sending an empty part.
		if (in == null) {
			throw new IOException("cannot open " + file.getUri());
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int size;
			while ((size = in.read(buffer)) != -1) {
				out.write(buffer, 0, size);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * 次のPOSTで送信するファイルを追加するメソッド
	 */
	public void addFile(MultiPartFile file) {
		mFiles.add(file);
	}

	/**
	 * 文字列をJSONObjectに変換するメソッド
	 * 
	 * Strips U+FEFF byte-order marks, which JSONObject would reject. A null string gives null.
	 */
	public JSONObject toJSONObject(String jsonString) throws JSONException {
		// replace removes every U+FEFF in the text, not only a leading one, so one inside a JSON
		// string value is dropped as well.
		return jsonString == null ? null : new JSONObject(jsonString.replace("\uFEFF", ""));
	}

	/**
	 * ContentValuesをPOSTデータに変換するメソッド
	 */
	public static ArrayList<NameValuePair> getArrayListFromContentValues(ContentValues values) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Map.Entry<String, Object> entry : values.valueSet()) {
			Object value = entry.getValue();
			// Values become text through toString, so Integer 5 becomes "5" and Boolean true
			// becomes "true"; a null value stays null.
			params.add(new BasicNameValuePair(entry.getKey(), value == null ? null : value.toString()));
		}
		return params;
	}

	/**
	 * POSTリクエストでサーバがエラーを返した場合の例外
	 * 
	 * getMessage() is the first error message of a {"data":{"errors":[{"message":..}]}} body, else
	 * the status line.
	 */
	public static class HttpPostException extends Exception {

		private static final long serialVersionUID = 1L;

		private final String responseString;

		public HttpPostException(String statusLine, String responseString) {
			// The message is worked out inside the super call, because super must be the first
			// statement.
			super(getErrorMessage(statusLine, responseString));
			this.responseString = responseString;
		}

		/**
		 * レスポンス本文
		 */
		public String getResponseString() {
			return responseString;
		}

		private static String getErrorMessage(String statusLine, String responseString) {
			try {
				// A missing key, an empty errors array, a non-JSON body or a null body all fall
				// into the catch; for example, an HTML body yields the status line, such as
				// "HTTP/1.1 500 Internal Server Error".
				return new JSONObject(responseString.replace("\uFEFF", "")).getJSONObject("data")
						.getJSONArray("errors").getJSONObject(0).getString("message");
			} catch (Exception e) {
				return statusLine;
			}
		}
	}

	/**
	 * 認証（再ログイン）が必要な場合の例外
	 */
	public static class NeedAuthenticationException extends Exception {

		private static final long serialVersionUID = 1L;

		public NeedAuthenticationException(String message) {
			super(message);
		}
	}
}
