/*
 * Menu panel with two buttons: one starts OfficialGroupActivity, the other opens a web page
 * explaining official groups through the base class's showWebViewActivity. onActivityCreated makes
 * this fragment the click listener for both, and onClick routes by view id.
 */
package jp.allania.android.fragment.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.allania.android.R;
import jp.allania.android.activity.official.OfficialGroupActivity;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.util.Log;

/**
 * 公式グループ一覧を表示するメニューFragment.
 */
public class MenuPartOfficialGroupFragment extends BaseFragment implements View.OnClickListener {
  /*
   * Class Static Variables.
   */
  public static String TAG = MenuPartOfficialGroupFragment.class.getSimpleName();


  /*
   * (Non Javadoc)
   * @see
   * jp.allania.android.fragment.BaseFragment#onCreateView(android.view.LayoutInflater,
   * android.view.ViewGroup, android.os.Bundle)
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_menu_part_officialgruop, container, false);
  }

  /*
   * (Non Javadoc)
   * @see
   * jp.allania.android.fragment.BaseFragment#onActivityCreated(android.os.Bundle)
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Both ids must exist in the layout inflated above; findViewById returns null otherwise and
    // setOnClickListener would throw.
    View gotoOfficialGroupListButton = getView().findViewById(R.id.gotoOfficialGroupListButton);
    View whatIsOfficialGroupbutton = getView().findViewById(R.id.whatIsOfficialGroupButton);

    gotoOfficialGroupListButton.setOnClickListener(this);
    whatIsOfficialGroupbutton.setOnClickListener(this);
  }

  /* (Non Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View view) {
    Log.d(TAG, "onClick#" + view);

    // Clicks from any other view match no case and do nothing.
    switch (view.getId()) {
    case R.id.gotoOfficialGroupListButton:
      showOfficialGroupList();
      break;
    case R.id.whatIsOfficialGroupButton:
      showWebViewActivity(getString(R.string.uri_path_what_is_official),
          getString(R.string.what_is_official_group));
      break;
    }
  }

  private void showOfficialGroupList() {
    // A plain explicit intent, with no extras, opens the official group list.
    Intent intent = new Intent(getActivity(), OfficialGroupActivity.class);
    startActivity(intent);
  }
}
