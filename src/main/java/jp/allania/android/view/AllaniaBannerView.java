/*
 * An image button that fetches and shows the ad banner for a spot and opens the banner's link when
 * tapped. The spot id comes from the spotId layout attribute or from setSpotId. reloadBanner
 * queues loadBanner on a single background thread; loadBanner asks the server which banner belongs
 * to the spot, reads that banner's link, and hands the image URL to ImageLoader at the width
 * recorded in onLayout. onClick opens allania links inside the app by host and path segments, and
 * opens any other scheme through ACTION_VIEW.
 */
package jp.allania.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.allania.android.R;
import jp.allania.android.activity.TabLayoutActivity;
import jp.allania.android.activity.message.MessageActivity;
import jp.allania.android.activity.official.OfficialGroupActivity;
import jp.allania.android.task.GroupInvitationTask;
import jp.allania.android.util.ImageLoader;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.UserAgentUtil;
import jp.allania.android.util.Utility;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * バナー表示ビュー
 * 
 * 
 */
public class AllaniaBannerView extends ImageButton implements
		View.OnClickListener {

	/**
	 * A one-thread pool, so queued reloads run one after another and loadBanner's writes to
	 * bannerId and bannerActionUrl come only from that thread.
	 */
	ExecutorService executorService;
	private ImageLoader imageLoader;
	/**
	 * Width in pixels from the last layout pass; it is 0 until onLayout has run, and it is passed
	 * to ImageLoader as the wanted size.
	 */
	private int mRequireSize;

	/**
	 * Link opened on click; null until a banner's details have loaded or after loading them fails,
	 * and onClick then does nothing.
	 */
	private String bannerActionUrl = null;
	/**
	 * Id of the banner last found; loadBanner compares each newly looked-up id with it so that the
	 * same banner is not fetched again.
	 */
	private int bannerId = NO_BANNER;

	/**
	 * バナー広告IDなし
	 */
	public final static int NO_BANNER = -1;

	/**
	 * スポットID
	 */
	public final static int SPOT_GROUP_MESSAGE = 11;
	public final static int SPOT_GROUP_MEMBER = 12;
	public final static int SPOT_GROUP_BOARD = 13;
	public final static int SPOT_GROUP_SCHEDULE = 14;
	public final static int SPOT_GROUP_ENQUETE = 15;
	public final static int SPOT_MY_GROUP = 16;
	public final static int SPOT_MENU = 17;
	public final static int SPOT_OFFICIAL_GROUP_LIST = 18;
	public final static int SPOT_MESSAGE_TAB = 19;
	public final static int SPOT_SCHEDULE_TAB = 20;

	/**
	 * スポットID
	 */
	private int mSpotId = 0;

	/**
	 * コンテキスト
	 */
	private Context mContext;

	private static final String TAG = AllaniaBannerView.class
			.getSimpleName();

	public AllaniaBannerView(final Context context) {
		super(context);
		this.mContext = context;
		init(null, 0);
	}

	public AllaniaBannerView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(attrs, 0);
	}

	public AllaniaBannerView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init(attrs, defStyle);
	}

	/**
	 * Returns at once; the image is sized with whatever width onLayout has stored by the time
	 * showBanner runs.
	 */
	public void reloadBanner() {
		executorService.submit(new Runnable() {

			public void run() {
				loadBanner(mSpotId);
			}
		});

	}

	public void setSpotId(int spotId) {
		this.mSpotId = spotId;
	}

	public int getSpotId() {
		return mSpotId;
	}

	/**
	 * Shared by all three constructors; the spot id defaults to 0 when the attribute is absent,
	 * and the view becomes its own click listener.
	 */
	private void init(final AttributeSet attrs, final int defStyle) {
		// Load attributes
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.AllaniaBannerView, defStyle, 0);

		// 先頭の属性をスポットIDとして読む
		final int spotId = a.getInteger(R.styleable.AllaniaBannerView_spotId, 0);

		// Hands the attribute array back to the system; it must not be read after this.
		a.recycle();

		executorService = Executors.newFixedThreadPool(1);

		imageLoader = new ImageLoader(getContext());
		setOnClickListener(this);
		Log.d(TAG, "spotId = " + spotId);
		mSpotId = spotId;
	}

	@Override
	protected void onLayout(final boolean changed, final int left,
			final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// For example, left 0 and right 720 give a wanted size of 720.
		mRequireSize = right - left;
	}

	/**
	 * バナー情報ロード
	 * 
	 * @param spotId
	 */
	private void loadBanner(final int spotId) {

		final DefaultHttpClient client = new DefaultHttpClient();
		HttpGet request;
		// The first request maps the spot to a banner id through the banner-id API path; the
		// second, further down, fetches that banner's data for its link.
		String url = Utility.getBaseUrl(getContext())
				+ String.format(
						getContext().getString(R.string.api_path_banner_id),
						spotId);
		request = createRequest(url);
		String responseString = null;

		try {
			final HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				responseString = EntityUtils.toString(response.getEntity(),
						getContext().getString(R.string.api_encode));

				// json decode
				if (responseString == null) {
					return;
				}
				// Strips a U+FEFF byte order mark that may precede the JSON, then reads the object
				// under data.
				final JSONObject json = new JSONObject(responseString.replace(
						"\ufeff", "")).getJSONObject("data");

				final int _bannerId = json.getInt("id");
				Log.d(TAG, "BannerId = " + _bannerId);
				// Same id as last time: returns without fetching the link or the image again.
				if (_bannerId == bannerId) {
					return;
				}
				bannerId = _bannerId;
			}
		} catch (final Exception e) {
			// Non-200 answers and any exception in the lookup are only logged and leave bannerId
			// as it was, so the method goes on with the previous banner.
			Log.d(TAG, "loadBanner " + e);
			Log.d(TAG, "loadBanner " + e.getMessage());
			Log.d(TAG, "loadBanner " + responseString);

		}

		// Reached with a new id, or with the old id after a failed lookup; NO_BANNER (-1) means no
		// banner has been found yet, and nothing is fetched.
		if (bannerId != NO_BANNER) {
			url = Utility.getBaseUrl(getContext())
					+ String.format(
							getContext().getString(R.string.api_path_banner),
							bannerId);
			request = createRequest(url);

			try {
				final HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					responseString = EntityUtils.toString(response.getEntity(),
							getContext().getString(R.string.api_encode));

					// json decode
					final JSONObject json = new JSONObject(responseString
							.replace("\ufeff", "")).getJSONObject("data");
					// The link sits at data.ad.url; the image is requested only after the link has
					// been read.
					bannerActionUrl = json.getJSONObject("ad").getString("url");
					showBanner();
				}
			} catch (final Exception e) {
				// Clearing the link makes taps do nothing while this banner's details are
				// unavailable.
				bannerActionUrl = null;
				Log.e(TAG, "Failed banner " + bannerId, e);
			}
		}

	}

	/**
	 * バナー表示
	 */
	private void showBanner() {
		// The image URL is the base URL plus the banner-image API path formatted with bannerId.
		final String showUrl = Utility.getBaseUrl(getContext())
				+ String.format(getContext().getString(
						R.string.api_path_banner_image), bannerId);
		Log.d(TAG, "showBanner = " + showUrl);
		this.imageLoader.DisplayImage(showUrl, this, mRequireSize);
	}

	/**
	 * HTTP GET リクエスト生成
	 * 
	 * @param url
	 * @return
	 */
	private HttpGet createRequest(final String url) {
		// Every banner request carries the app's user agent and an X-Requested-With header.
		HttpGet request;
		request = new HttpGet(url);

		final String userAgent = UserAgentUtil
				.getApplicationUserAgentString(getContext());
		request.setHeader("User-Agent", userAgent);
		request.setHeader("X-Requested-With", "XMLHttpRequest");

		return request;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(final View v) {
		// No link loaded yet, or no context: the tap is ignored.
		if (bannerActionUrl == null || mContext == null) {
			return;
		}

		Log.d(TAG, "onClick: " + bannerActionUrl);
		final Uri uri = Uri.parse(bannerActionUrl);
		// The allania scheme is routed inside the app. Any other scheme is opened through
		// ACTION_VIEW.
		if (uri.getScheme().equals("allania")) {
			processInnerUri(uri);
		} else {
			final Intent i = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(i);
		}
	}

	/**
	 * allania://
	 * 
	 * @param uri
	 */
	private void processInnerUri(final Uri uri) {
		// Dispatches on the host: og for official groups, g for group schedules and enquetes, m
		// for messages, invite for invitations; any other host does nothing.
		final String host = uri.getHost();
		if (host == null) {
			return;
		}

		if (host.equals("og")) {
			// 公式グループ
			final String lastPath = uri.getLastPathSegment();
			// For og, the last segment picks the action: list opens the group list, and show reads
			// the group id from the first segment, so a path of 42/show opens group 42.
			if (lastPath != null && lastPath.equals("list")) {
				// 公式グループ一覧
				showOfficialGroupList();

			} else if (lastPath != null && lastPath.equals("show")) {
				final List<String> pathSegments = uri.getPathSegments();
				final String path = pathSegments.get(0);

				// A non-numeric id is only logged, and nothing opens.
				try {
					final int groupId = Integer.valueOf(path);

					// show officialgroup
					showOfficialGroup(groupId);

				} catch (final NumberFormatException e) {
					e.printStackTrace();
				}
			}
		} else if (host.equals("g")) {
			// マイグループ(グループページ)
			final List<String> pathSegments = uri.getPathSegments();

			try {
				// The path is group id, kind, item id, so 7/schedules/3 opens schedule 3 of group
				// 7; missing segments or non-numeric ids are logged and ignored, and kinds other
				// than schedules and enquetes do nothing.
				final int groupId = Integer.valueOf(pathSegments.get(0));
				final String path = pathSegments.get(1);
				if (path.equals("schedules")) {
					// スケジュール表示
					final int scheduleId = Integer
							.valueOf(pathSegments.get(2));
					showGroupSchedule(groupId, scheduleId);

				} else if (path.equals("enquetes")) {
					// アンケート表示
					final int enqueteId = Integer.valueOf(pathSegments.get(2));
					showGroupEnquete(groupId, enqueteId);
				}
			} catch (final NumberFormatException e) {
				e.printStackTrace();
			} catch (final IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

		} else if (host.equals("m")) {
			// メッセージ
			final String lastSegment = uri.getLastPathSegment();
			// The segment all opens the full message list; any other last segment is read as a
			// message id.
			if (lastSegment.equals("all")) {
				// 全メッセージ表示
				showAllGroupMessageList();
			} else {
				// 単一メッセージ表示
				final int messageId = Integer.valueOf(lastSegment);
				showMessage(messageId);
			}
		} else if (host.equals("invite")) {
			// 招待受け取り
			final String lastSegment = uri.getLastPathSegment();
			// The last segment is passed as the invitation code to GroupInvitationTask.
			showInvite(lastSegment);
		}

	}

	/**
	 * 招待受け取り
	 * 
	 * @param inviteCode
	 */
	private void showInvite(final String inviteCode) {
		final GroupInvitationTask task = new GroupInvitationTask(getContext());
		task.execute(new String[] { inviteCode });
	}

	/**
	 * 単一ショートメッセージ表示
	 * 
	 * @param messageId
	 */
	private void showMessage(final int messageId) {
		final Intent i = new Intent(mContext, MessageActivity.class);
		final Bundle args = new Bundle();
		// The id travels under the MESSAGE_ID extra; showAllGroupMessageList starts the same
		// activity without it.
		args.putInt("MESSAGE_ID", messageId);
		i.putExtras(args);
		mContext.startActivity(i);

	}

	/**
	 * 全グループメッセージ一覧表示
	 */
	private void showAllGroupMessageList() {
		final Intent i = new Intent(mContext, MessageActivity.class);
		mContext.startActivity(i);

	}

	/**
	 * グループアンケート表示
	 * 
	 * @param groupId
	 * @param enqueteId
	 */
	private void showGroupEnquete(final int groupId, final int enqueteId) {
		showTab("group", "/g/" + groupId + "/enquetes/" + enqueteId);
	}

	/**
	 * グループスケジュール表示
	 * 
	 * @param groupId
	 * @param scheduleId
	 */
	private void showGroupSchedule(final int groupId, final int scheduleId) {
		showTab("schedule", "/g/" + groupId + "/schedules/" + scheduleId);
	}

	/**
	 * Stores the path and the tab as MainActivity does for a link, and starts the tabs anew: the
	 * tab's screens open the item when they are created.
	 */
	private void showTab(final String tab, final String path) {
		final ResourceUtil res = ResourceUtil.getInstance(mContext);
		res.putPreferenceString("url_scheme_parameter", path);
		res.putPreferenceString("url_scheme_tab", tab);
		final Intent i = new Intent(mContext, TabLayoutActivity.class);
		// The two preferences are written before the start so that the new tabs find them;
		// CLEAR_TASK takes effect only together with NEW_TASK.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mContext.startActivity(i);
	}

	/**
	 * 公式グループ表示
	 * 
	 * @param groupId
	 */
	private void showOfficialGroup(final int groupId) {
		final Intent i = new Intent(mContext, OfficialGroupActivity.class);
		final Bundle args = new Bundle();
		// The GROUP_ID extra selects one group; showOfficialGroupList starts the same activity
		// without it.
		args.putInt("GROUP_ID", groupId);
		i.putExtras(args);
		mContext.startActivity(i);

	}

	/**
	 * 公式グループ一覧表示
	 */
	private void showOfficialGroupList() {
		final Intent i = new Intent(mContext, OfficialGroupActivity.class);
		mContext.startActivity(i);
	}

}
