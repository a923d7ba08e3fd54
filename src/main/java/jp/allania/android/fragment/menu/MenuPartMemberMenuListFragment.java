/*
 * Shows the member menu as three lists whose items are loaded from string-array resources; debug
 * builds get two extra cache-clearing items in the third list. All three lists share one click
 * listener. It picks a handler by list view id, then acts on the item position through the int
 * constants below, so each constant must equal its item's index in the matching array. Logout
 * queues the network work in a runnable, then right away clears local state, opens the login
 * screen and broadcasts the change.
 */
package jp.allania.android.fragment.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.activity.LoginActivity;
import jp.allania.android.activity.user.EditUserActivity;
import jp.allania.android.broadcast.AuthenticateBroadcastReceiver;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.fragment.dialog.HowToDialogFragment;
import jp.allania.android.task.user.DeRegisterDeviceTokenTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.Utility;

public class MenuPartMemberMenuListFragment extends BaseFragment
    implements AdapterView.OnItemClickListener {
  /*
   * Class Static Variables.
   */
  private static final String TAG = MenuPartMemberMenuListFragment.class.getSimpleName();

  /**
   * Positions in member_menu_list1: index 0 opens the how-to-use web page and index 1 opens the
   * how-to dialog.
   */
  private static final int HOW_TO_PLAY_ALLANIA = 1;
  private static final int HOW_TO_USE = 0;
  
  /**
   * Positions in member_menu_list2; reordering that array without changing these swaps which terms
   * page opens.
   */
  private static final int TERMS_OF_MEMBER = 0;
  private static final int TERMS_OF_USE = 1;
  
  /**
   * Positions in member_menu_list3. The two debug values match the appended items only when that
   * array has exactly three entries, so the items land at indices 3 and 4.
   */
  private static final int EDIT_USER = 1;
  private static final int LOGOUT = 0;
  private static final int FAQ = 2;
  private static final int DEBUG_CLEAR_IMAGE_CACHE = 3;
  private static final int DEBUG_CLEAR_DATA_CACHE = 4;
  
	/* (Non Javadoc)
	 * @see jp.allania.android.fragment.BaseFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager inserts the returned view into the
		// container itself.
		return inflater.inflate(R.layout.fragment_menu_part_member_menu, container, false);
	}
	
	/* (Non Javadoc)
	 * @see jp.allania.android.fragment.BaseFragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		String[] menu1 = getResources().getStringArray(R.array.member_menu_list1);
		String[] menu2 = getResources().getStringArray(R.array.member_menu_list2);
		String[] menu3 = getResources().getStringArray(R.array.member_menu_list3);

    // Example: with three entries in menu3, the new array has length 5, and the debug labels sit
    // at indices 3 and 4. In release builds those positions do not exist, so the debug cases
    // cannot fire.
    if (!Utility.isRelease(getActivity())) {
      String[] menuWithDebug = new String[menu3.length + 2];
      System.arraycopy(menu3, 0, menuWithDebug, 0, menu3.length);
      menuWithDebug[menu3.length] = "[DBG] Clear Image Cache";
      menuWithDebug[menu3.length + 1] = "[DBG] Clear Data Cache";
      menu3 = menuWithDebug;
    }
		
		// getView() is non-null here because onCreateView has already returned the inflated
		// layout, which must contain list1, list2 and list3.
		ListView listView1 = (ListView)getView().findViewById(R.id.list1);
		ListView listView2 = (ListView)getView().findViewById(R.id.list2);
		ListView listView3 = (ListView)getView().findViewById(R.id.list3);
		
		ArrayAdapter<String> menuAdapter1 = new ArrayAdapter<String>(
				getActivity(), R.layout.item_menu_list, R.id.textView, menu1);
		ArrayAdapter<String> menuAdapter2 = new ArrayAdapter<String>(
				getActivity(), R.layout.item_menu_list, R.id.textView, menu2);
		ArrayAdapter<String> menuAdapter3 = new ArrayAdapter<String>(
				getActivity(), R.layout.item_menu_list, R.id.textView, menu3);
		
		listView1.setAdapter(menuAdapter1);
		listView2.setAdapter(menuAdapter2);
		listView3.setAdapter(menuAdapter3);
		
		// The same listener serves all three lists; onItemClick tells them apart by view id, not
		// by adapter.
		listView1.setOnItemClickListener(this);
		listView2.setOnItemClickListener(this);
		listView3.setOnItemClickListener(this);
	}
	
	/* (Non Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Clicks from a view whose id is not one of the three lists fall to the default case and
		// are ignored.
		switch (adapterView.getId()) {
		case R.id.list1:
			onList1ItemClick(position);
			break;
		case R.id.list2:
			onList2ItemClick(position);
			break;
		case R.id.list3:
			onList3ItemClick(position);
			break;
		default:
			break;
		}
	}
	
	private void onList1ItemClick(int position) {
		switch (position) {
		case HOW_TO_USE:
			showWebViewActivity(getString(R.string.uri_how_to_use), getString(R.string.how_to_use));
			break;
		case HOW_TO_PLAY_ALLANIA:
			showHowToDialog();
			break;

		default:
			break;
		}
	}
	
	private void onList2ItemClick(int position) {
		switch (position) {
		case TERMS_OF_MEMBER:
			showWebViewActivity(getString(R.string.uri_path_term_of_member), getString(R.string.memberOfTerms));
			break;
		case TERMS_OF_USE:
			showWebViewActivity(getString(R.string.uri_path_term_of_use), getString(R.string.useOfTerms));
			break;
		default:
			break;
		}
	}
	
	private void onList3ItemClick(int position) {
		switch (position) {
		case LOGOUT:
			logout();
			break;
		case EDIT_USER:
			showUserEditActivity();
			break;
		case FAQ:
			showWebViewActivity(getString(R.string.uri_path_faq), getString(R.string.faq));
			break;
		case DEBUG_CLEAR_IMAGE_CACHE:
		  ResourceUtil.getInstance(getActivity()).clearImageCache();
		  break;
		case DEBUG_CLEAR_DATA_CACHE:
		  ResourceUtil.getInstance(getActivity()).clearDataCache();
		  break;
		default:
			break;
		}
	}
	
	private void logout() {
		final ResourceUtil resourceUtil = ResourceUtil.getInstance(getActivity());
		// Read here: removeAll below clears it before the queued runnable runs.
		final String registrationId = resourceUtil.getPreferenceString("registration_id", "");
		
		// Only the HTTP and messaging calls go into the runnable. Everything after this call runs
		// at once on the calling thread, so the user is logged out locally whether or not the
		// server calls succeed.
		enqueueRunnable(new Runnable() {
		  
			@Override
			public void run() {
				HttpUtility httpUtility = new HttpUtility(getActivity());
				try {
          
          // An empty default means no token was ever stored, so deregistration is skipped and the
          // logout request still goes out.
          if (registrationId != null && !registrationId.equals("")) {
            DeRegisterDeviceTokenTask task = new DeRegisterDeviceTokenTask(getActivity());
            task.execute(registrationId);
          }
          
					StringBuilder url = new StringBuilder();
					url.append(Utility.getBaseUrl(getActivity()));
					url.append(getString(R.string.api_path_logout));

					// The response body is unused; only the exceptions caught below change the
					// outcome.
					httpUtility.httpGet(url.toString());

					// Unregistering comes after the logout request, so an exception from httpGet
					// skips it.
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getActivity());
					
					if (gcm != null) {
					  gcm.unregister();
					}
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, "HTTP Error: " + e.getMessage());
				} catch (HttpUtility.HttpPostException e) {
					e.printStackTrace();
					Log.e(TAG, "HTTP Error: " + e.getMessage());
				} catch (HttpUtility.NeedAuthenticationException e) {
				  // Sends ACTION_AUTHENTICATE with AUTH_ACTION NEED_AUTH, unlike the LOGOUT sent at the end of
				  // logout().
				  Intent intent = new Intent();
	        intent.setAction("ACTION_AUTHENTICATE");
	        intent.putExtra("AUTH_ACTION", AuthenticateBroadcastReceiver.NEED_AUTH);
	        // getActivity() is read when the runnable runs, not when logout() was called.
	        getActivity().sendBroadcast(intent);
	        
					e.printStackTrace();
				}
			}
		});
		
		Toast.makeText(getActivity(), getString(R.string.logout), Toast.LENGTH_LONG).show();
		
		// Preferences and both caches are cleared after the registration id was captured above and
		// before the login screen starts.
		resourceUtil.removeAll();
		ResourceUtil.getInstance(getActivity()).clearImageCache();
    ResourceUtil.getInstance(getActivity()).clearDataCache();
		
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// REORDER_TO_FRONT brings an existing LoginActivity in the task to the front instead of
		// stacking a new instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("ACTION_AUTHENTICATE");
    broadcastIntent.putExtra("AUTH_ACTION", AuthenticateBroadcastReceiver.LOGOUT);
    // The action string must match the one the authentication receiver listens for, or the logout
    // goes unnoticed.
    getActivity().sendBroadcast(broadcastIntent);
	}
	
	private void showUserEditActivity() {
		Intent intent = new Intent(getActivity(), EditUserActivity.class);
		startActivity(intent);
	}
	
	private void showHowToDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		
		// Any earlier how-to dialog is removed in the same transaction, so only one copy is shown;
		// show(ft, tag) adds the new dialog and commits.
		Fragment prev = getFragmentManager().findFragmentByTag(HowToDialogFragment.TAG);
		
		if (prev != null) {
			ft.remove(prev);
		}
		
		HowToDialogFragment dialogFragment = new HowToDialogFragment();
		dialogFragment.show(ft, HowToDialogFragment.TAG);
	}
}
