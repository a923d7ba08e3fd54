/*
 * Shows the group screen: it lays out a fragment container under a navigation bar, adds a
 * CreateGroupFragment to R.id.content, and wires the bar's back button to this activity.
 */
package jp.allania.android.activity.group;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import jp.allania.android.R;
import jp.allania.android.activity.base.NavigationBarActivity;
import jp.allania.android.fragment.group.CreateGroupFragment;
import jp.allania.android.object.Group;
import jp.allania.android.view.NavigationBar;

public class CreateGroupActivity extends NavigationBarActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		
        setNavigationBar((NavigationBar) findViewById(R.id.navigationBar));
		
		setNavigationBarTitle(getString(R.string.create_group));
		setBackButtonOnClickListener(this);

        CreateGroupFragment fragment = new CreateGroupFragment();

		// Bundleが空の場合、新規登録用Activity
		if (savedInstanceState == null && getIntent()!= null) {
		    
		    Bundle args = getIntent().getExtras();
		    if (args !=null){
		        Group group = (Group) args.getParcelable("GROUP");
		        fragment.setArguments(getIntent().getExtras());
		        setNavigationBarTitle(group.getName());
                setNavigationRightButton(getString(R.string.str_update), fragment);
		    }
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.content, fragment, "content");
		transaction.commit();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Only the navigation bar's left button is handled, and it goes back as a normal back
		// press.
		case R.id.navigationBarLeftButton:
		    super.onBackPressed();
			break;
		}

	}

}
