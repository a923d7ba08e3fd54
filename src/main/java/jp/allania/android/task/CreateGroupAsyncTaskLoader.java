/*
 * Creates a new group or edits an existing one by posting the group's fields and optional
 * thumbnail as a multipart request, and returns the server's group id. A group id of
 * Group.NEW_GROUP selects the create endpoint; any other id is put into the edit path. Non-null
 * fields become UTF-8 string parts, and a thumbnail is resized, written as PNG to the cache
 * directory and attached as the image part. Preparation failures return before any request;
 * otherwise data.group_id becomes the result's data, or the data.errors messages become a
 * CreateGroupException.
 */
package jp.allania.android.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import jp.allania.android.R;
import jp.allania.android.object.Group;
import jp.allania.android.util.GraphicUtil;
import jp.allania.android.util.Utility;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * グループの新規作成画面でグループ作成用のAPIをコールするクラス
 * 
 */
public class CreateGroupAsyncTaskLoader extends BaseAsyncTaskLoader<AsyncResult<?>> {

	/**
	 * Groupクラスのインスタンス
	 */
	private Group mGroup = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param args
	 */
	public CreateGroupAsyncTaskLoader(Context context, Bundle args) {
		super(context);

		// loadInBackground uses mGroup directly, so args must carry a Group under GROUP.
		mGroup = (Group) args.getParcelable("GROUP");
	}

	@Override
	public AsyncResult<?> loadInBackground() {
		AsyncResult<Integer> result = new AsyncResult<Integer>();

		String url = getBaseURL();

		// For an existing id, e.g. 7, the edit path resource is used as a format string with 7
		// filled in.
		if (mGroup.getGroupId() != Group.NEW_GROUP) {
			// グループ編集APIを使う場合
			url += String.format(getContext().getString(R.string.api_path_group_edit), mGroup.getGroupId());
		} else {
			// グループ作成APIを使う場合
			url += getContext().getString(R.string.api_path_group_new);
		}

		DefaultHttpClient client = new DefaultHttpClient();

		HttpPost httpPost = getHttpPost(url);

		File groupImageFile = null;
		FileOutputStream output = null;
		MultipartEntity multiEntity = null;

		multiEntity = new MultipartEntity();

		try {
			ArrayList<NameValuePair> params = mGroup.toNameValuePairs();

			for (NameValuePair pair : params) {
				String value = pair.getValue();
				// Pairs with null values are left out of the request instead of being sent empty.
				if (value != null) {
					multiEntity.addPart(pair.getName(), new StringBody(pair.getValue(), Charset.forName("UTF-8")));
				}
			}

			Uri thumbnailUri = mGroup.getThumbnailUri();

			if (thumbnailUri != null) {
				Bitmap bitmap = null;
				String imagePathStr = Utility.getImagePath(getContext(), thumbnailUri);

				if (imagePathStr == null) {
					throw new Exception("サポートされていない画像です");
				}

				// The resolved path is used only for its file name, which names the copy written
				// to the cache directory.
				File imagePath = new File(imagePathStr);
				bitmap = GraphicUtil.openResizedBitmapFromContentProvider(getContext(), thumbnailUri, 640, 640);

				groupImageFile = new File(getContext().getCacheDir(), imagePath.getName());
				output = new FileOutputStream(groupImageFile);

				try {
					// The bitmap is already bounded to 640 by 640; PNG is lossless, so the quality
					// value 80 has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 80, output);
					output.flush();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						// Recycling frees the bitmap's pixels, and closing the stream finishes the
						// file before it is attached as the image part.
						bitmap.recycle();
						output.close();

						multiEntity.addPart("image", new FileBody(groupImageFile));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// 送信データの準備に失敗した場合はリクエストを送信しない
			result.setException(e);
			return result;
		}

		try {
			httpPost.setEntity(multiEntity);

			HttpResponse response = client.execute(httpPost);

			String responseString = EntityUtils.toString(response.getEntity(), getContext().getString(R.string.api_encode));
			JSONObject jsonObj = toJSONObject(responseString);

			JSONObject data = jsonObj.getJSONObject("data");
			// A group_id key marks success; without it, the messages in the errors array are
			// joined with newlines.
			if (data.has("group_id")) {
				Integer groupId = data.getInt("group_id");

				result.setData(groupId);
			} else {
				JSONArray jSONArray = jsonObj.getJSONObject("data").getJSONArray("errors");

				StringBuilder errorMes = new StringBuilder();
				for (int i = 0; i < jSONArray.length(); i++) {
					if (i != 0) {
						errorMes.append("\n");
					}
					errorMes.append(jSONArray.getJSONObject(i).getString("message"));
				}

				Exception e = new CreateGroupException(errorMes.toString());
				result.setException(e);
			}
		} catch (Exception e) {
			result.setException(e);
		}

		return result;
	}

	public class CreateGroupException extends Exception {

		/**
		 * コンストラクタ
		 * 
		 * @param message
		 */
		public CreateGroupException(String message) {
			super(message);
		}

	}

}
