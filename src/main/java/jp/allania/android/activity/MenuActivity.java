/*
 * Builds the menu tab: it titles the navigation bar, reloads the banner and, on first creation
 * only, stacks three menu fragments in R.id.content. Afterwards it checks the link data left in
 * shared preferences. A pending "setting" link starts OfficialGroupActivity, with a GROUP_ID extra
 * when the path has a numeric id before "show". Both preference keys are then removed, so the link
 * is acted on once.
 */
package jp.allania.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import jp.allania.android.R;
import jp.allania.android.activity.base.BaseActivity;
import jp.allania.android.activity.official.OfficialGroupActivity;
import jp.allania.android.fragment.menu.MenuPartMemberMenuListFragment;
import jp.allania.android.fragment.menu.MenuPartNewsListFragment;
import jp.allania.android.fragment.menu.MenuPartOfficialGroupFragment;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.StringUtil;
import jp.allania.android.view.AllaniaBannerView;
import jp.allania.android.view.NavigationBar;

/**
 * Menu tab. Shows the three menu parts one below the other in R.id.content: news, official groups
 * and the member menu.
 */
public class MenuActivity extends BaseActivity {

	@SuppressWarnings("unused")
	private static String TAG = MenuActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		navigationBar.setTitleText(getString(R.string.menu));

		AllaniaBannerView banner = (AllaniaBannerView) findViewById(R.id.bannerView);
		banner.reloadBanner();

		// Restored fragments are kept; the parts are added only on first creation. One transaction
		// per part: within a single transaction the support library activates the last fragment of
		// a container first, which would put the member menu on top.
		if (savedInstanceState == null) {
			addPart(new MenuPartNewsListFragment(), "news");
			addPart(new MenuPartOfficialGroupFragment(), "official_group");
			addPart(new MenuPartMemberMenuListFragment(), "member_menu");
		}

		// URLスキーム(og)で起動された時
		processScheme();
	}

	/**
	 * Appends a menu part below the ones already in R.id.content.
	 */
	private void addPart(Fragment fragment, String tag) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.content, fragment, tag);
		// Each commit is queued and run in call order, so the three parts end up in the order
		// addPart was called.
		transaction.commit();
	}

	/**
	 * The "og" link (tab "setting") stores its path, e.g. "/12/show" or "/list". It opens the
	 * official groups: the page of the group whose id stands before "show", as the banner's og
	 * links have it, or the list when there is none.
	 */
	private void processScheme() {
		ResourceUtil res = getRes();
		// Read on every onCreate, restores included, so a link stored before a recreation is still
		// handled.
		String tab = res.getSharedPreference().getString("url_scheme_tab", null);
		String param = res.getSharedPreference().getString("url_scheme_parameter", null);
		Log.d("TRACE", "URL Scheme Parameter = " + param);

		// A link for another tab, or no link at all, leaves both keys untouched.
		if ("setting".equals(tab) && param != null) {
			Intent intent = new Intent(this, OfficialGroupActivity.class);
			// "/12/show" splits into ["", "12", "show"].
			String[] paramArray = param.split("/");
			// The length check keeps index length - 2 valid. For "/list" the last element is
			// "list", so no GROUP_ID is added and the list is shown.
			if (paramArray.length > 1 && "show".equals(paramArray[paramArray.length - 1])) {
				String groupIdStr = paramArray[paramArray.length - 2];
				if (StringUtil.isInteger(groupIdStr)) {
					intent.putExtra("GROUP_ID", Integer.parseInt(groupIdStr));
				}
			}
			// Started with or without GROUP_ID; without it OfficialGroupActivity falls back to its
			// list.
			startActivity(intent);

			// parameterを失効させる
			res.removePreference("url_scheme_parameter");
			res.removePreference("url_scheme_tab");
		}
	}
}
