/*
 * Builds the form where a voice message is set up before recording. It copies the recipients from
 * the fragment arguments into shared preferences, which later screens read. It then resolves
 * display names through the content provider with AsyncQueryHandler. For an explicit recipient
 * list, a user-name query runs first and starts a group query when it completes. For the whole
 * group, only the group query runs. Each chain ends by writing the recipients into the navigation
 * bar title. The BGM and sound-effect buttons open picker activities, and their labels are re-read
 * from preferences when a result returns. The typed subject is saved to preferences before every
 * navigation, and submit pushes SoundRecorderFragment with the same arguments.
 */
package jp.allania.android.fragment.mbox.sound;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;

import jp.allania.android.R;
import jp.allania.android.activity.sound.form.SoundFormBgmSelectActivity;
import jp.allania.android.activity.sound.form.SoundFormSeSelectActivity;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.view.NavigationBar;

public class SoundFormFragment extends BaseFragment implements View.OnClickListener {

	//
    // member values.
	//
	private static final String TAG = SoundFormFragment.class.getSimpleName();
	// resource.
	private ResourceUtil      mResource;
	// views.
	private EditText editTextTitle;
	private Button buttonSubmit;
    private NavigationBar mNavigationBar;
    
    // request codes
    private static final int REQUEST_BGM = 0;
    private static final int REQUEST_SE1 = 1;
    private static final int REQUEST_SE2 = 2;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sound_form, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mNavigationBar = (NavigationBar)getView().findViewById(R.id.navigationBar);
        mNavigationBar.setTitleText("VoiceCast");
        mNavigationBar.showBackButton(this);
        mNavigationBar.setRightButtonOnClickListener(this);
        
        // init 
        mResource = ResourceUtil.getInstance(getActivity());
        
        // get recipients from bundle and hold them to preference
        Bundle bundle = getArguments();
        if (bundle == null) {
        	getActivity().onBackPressed();
        }
        // A missing key gives 0. Both IDs are stored as strings, and the user-name handler reads
        // the group ID back as a string.
        int groupId = bundle.getInt("GROUP_ID");
        int replyId = bundle.getInt("REPLY_ID");
        mResource.putPreferenceString("voice_message_to_group_id", String.valueOf(groupId));
        mResource.putPreferenceString("voice_message_reply_id", String.valueOf(replyId));
        boolean isAllMember = bundle.getBoolean("MESSAGE_RECIPIENT_ALL");
        String selection;
        String[] selectionArgs;
        String[] projection;
        // The whole-group path stores the "all" marker for both names and IDs. It skips the user
        // query and goes straight to the group lookup.
        if (isAllMember) {
        	mResource.putPreferenceString("voice_message_to_user_names", "all");
        	mResource.putPreferenceString("voice_message_to_user_ids", "all");
	        // get name of group recipient is a member of
	       	selection = "id = ?";
	       	selectionArgs = new String[]{String.valueOf(groupId)};
	       	projection = new String[]{"is_promotion", "name"};
	       	GetGroupAsyncQueryHandler asyncQueryHandler = new GetGroupAsyncQueryHandler(getActivity().getContentResolver());
	       	asyncQueryHandler.startQuery(0, null, AllaniaProvider.Group.CONTENT_URI, projection, selection, selectionArgs, null);
        }
        else {
	        // Builds one "id = ?" clause per recipient, joined with OR. For example [5, 9] gives
	        // "id = ? OR id = ?" with args {"5","9"}, and "5,9" is stored as the ID list.
	        ArrayList<Integer> recipients = bundle.getIntegerArrayList("MESSAGE_RECIPIENT");
	        ArrayList<String> selectionArray = new ArrayList<String>(recipients.size());
	        ArrayList<String> recipientsStr = new ArrayList<String>(recipients.size());
	        for (Integer userId : recipients) {
	        	selectionArray.add("id = ?");
	        	recipientsStr.add(String.valueOf(userId));
	        }
	        mResource.putPreferenceString("voice_message_to_user_ids", TextUtils.join(",", recipientsStr));
	        selection = TextUtils.join(" OR ", selectionArray);
	        
	        selectionArgs = recipientsStr.toArray(new String[recipientsStr.size()]);
	        projection = new String[]{"id", "name"};
	        GetRecipientUserNamesQueryHandler asyncQueryHandler = new GetRecipientUserNamesQueryHandler(getActivity().getContentResolver());
	        asyncQueryHandler.startQuery(0, null, AllaniaProvider.User.CONTENTS_URI, projection, selection, selectionArgs, null);
        }
        // subject
        editTextTitle = (EditText) getView().findViewById(R.id.edittext_title);
        editTextTitle.setFocusable(true);
        
        // submit button
        buttonSubmit = (Button) getView().findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(this);
        buttonSubmit.setFocusable(false);
        // bgm button
        Button buttonBgm = (Button) getView().findViewById(R.id.button_bgm);
        // se
        Button buttonSE01 = (Button) getView().findViewById(R.id.button_se_01);
        // se 2
        Button buttonSE02 = (Button) getView().findViewById(R.id.button_se_02);

        buttonBgm.setOnClickListener(this);
        buttonSE01.setOnClickListener(this);
        buttonSE02.setOnClickListener(this);

        // Fills the three sound buttons from preferences and the subject from the arguments. This
        // must come after the views are looked up above.
        initializeSettings();
    }

    private void initializeSettings() {
        setButtonBgmTitle();
        setButtonSE1Title();
        setButtonSE2Title();

        setSubject();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
        // Refreshes the matching label whatever the result code, so any title stored while the
        // picker was open is shown.
        switch (requestCode) {
        	case REQUEST_BGM:
	            setButtonBgmTitle();
	            break;
        	case REQUEST_SE1:
                setButtonSE1Title();
	            break;
        	case REQUEST_SE2:
                setButtonSE2Title();
	            break;
        }
    }

    private void setSubject() {
        String subject;
        // Read from the "MESSAGE_SUBJECT" argument each time the view is set up, not from the
        // stored title. A missing key gives null.
        subject = getArguments().getString("MESSAGE_SUBJECT");

        // 件名設定
        editTextTitle.setText(subject);
    }
    private void setButtonSE2Title(){

        Button buttonSE02 = (Button) getView().findViewById(R.id.button_se_02);
        // When no effect is stored, the default is an empty string, so the button shows no text.
        String title = mResource.getSharedPreference().getString("voice_message_se_02_title", "");

        buttonSE02.setText(title);
    }

    private void setButtonSE1Title() {

        Button buttonSE01 = (Button) getView().findViewById(R.id.button_se_01);
        String title = mResource.getSharedPreference().getString("voice_message_se_01_title", "");

        buttonSE01.setText(title);
    }

    private void setButtonBgmTitle() {

        Button buttonBGM = (Button) getView().findViewById(R.id.button_bgm);
        String title = mResource.getSharedPreference().getString("voice_message_bgm_title", "");

        buttonBGM.setText(title);
    }

    @Override
    public void onClick(View v) {
        // Sound select
        switch (v.getId()) {
        case R.id.navigationBarLeftButton:
    		getActivity().onBackPressed();
    		break;
        case R.id.button_bgm:
            goBgmSelect();
            break;
        case R.id.button_se_01:
            goSeSelect(1);
            break;
        case R.id.button_se_02:
            goSeSelect(2);
            break;
        case R.id.button_submit:
            // Next
            goRecorder();
            break;
        }
    }
    
    /**
     * goRecorder
     */
    public void goRecorder() {
   		// hold subject to preference
   		mResource.putPreferenceString("voice_message_title", editTextTitle.getText().toString());        
    	Fragment fragment = new SoundRecorderFragment();
    	fragment.setArguments(getArguments());
        pushFragment(fragment);
    }


    /**
     * goBgmSelect
     *
     * Intent to SoundFormBgmSelectActivity.
     */
    public void goBgmSelect() {
    	// hold subject to preference
    	mResource.putPreferenceString("voice_message_title", editTextTitle.getText().toString());        
        Intent activityIntent = new Intent(getActivity(), SoundFormBgmSelectActivity.class);

        startActivityForResult(activityIntent, REQUEST_BGM);
    }

    /**
     * goSeSelect
     *
     * Intent to SoundFormSeSelectActivity.
     *
     * @param se_no 1 or 2.
     */
    public void goSeSelect(int se_no) {
    	// hold subject to preference
    	mResource.putPreferenceString("voice_message_title", editTextTitle.getText().toString());        
        Intent activityIntent = new Intent(getActivity(), SoundFormSeSelectActivity.class);

        activityIntent.putExtra("se_no", se_no);

        // se_no doubles as the request code, either REQUEST_SE1 or REQUEST_SE2.
        startActivityForResult(activityIntent, se_no);
    }
    

    public class GetRecipientUserNamesQueryHandler extends AsyncQueryHandler {
    	public GetRecipientUserNamesQueryHandler(ContentResolver cr) {
    		super(cr);
    	}
    	@Override
    	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
    		super.onQueryComplete(token, cookie, cursor);
    		// Each name is followed by a comma, for example "Ann,Bob,". With no cursor or no rows,
    		// an empty string is stored.
    		String userNames = "";
    		if (cursor != null) {
    			if (cursor.getCount() > 0) {
	    			cursor.moveToFirst();
	    			int nameIdx = cursor.getColumnIndex("name");
	    			do {
	    				String name = cursor.getString(nameIdx);
	    				userNames += name;
	    				userNames += ",";
	    			} while (cursor.moveToNext());
    			}
    		}
   			mResource.putPreferenceString("voice_message_to_user_names", userNames);

   			// get name of group recipient is a member of
   			String groupId = mResource.getSharedPreference().getString("voice_message_to_group_id", null);
   	       	String selection = "id = ?";
   	       	String[] selectionArgs = new String[]{ groupId };
   	       	String[] projection = new String[]{"is_promotion", "name"};
   	       	GetGroupAsyncQueryHandler asyncQueryHandler = new GetGroupAsyncQueryHandler(getActivity().getContentResolver());
   	       	asyncQueryHandler.startQuery(0, null, AllaniaProvider.Group.CONTENT_URI, projection, selection, selectionArgs, null);
    	}
    }
    
    public class GetGroupAsyncQueryHandler extends AsyncQueryHandler {
    	public GetGroupAsyncQueryHandler(ContentResolver cr) {
    		super(cr);
    	}
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // Stays null with isPromotion false when no row comes back. In that case nothing is
            // written to preferences, and any earlier group values remain.
            String groupName = null;
           	Boolean isPromotion = false;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
        	    	cursor.moveToFirst();
        	    	int nameIdx = cursor.getColumnIndex("name");
        	    	int isPromotionIdx = cursor.getColumnIndex("is_promotion");
       	    		groupName = cursor.getString(nameIdx);
           	    	// Only an is_promotion value of 1 counts as true.
           	    	isPromotion = cursor.getInt(isPromotionIdx) == 1 ? true : false;
                	mResource.putPreferenceString("voice_message_to_group_name", groupName);
                	mResource.putPreferenceBoolean("voice_message_to_promotion", isPromotion);
                }
                cursor.close();
            }
            // Runs even when the cursor is null, so the title is always updated.
            setNavigationBarTitle(groupName, isPromotion);
        }
    }
    

    private void setNavigationBarTitle(String groupName, boolean isPromotion) {
    	// recipient user names
    	String  userNames = mResource.getSharedPreference().getString("voice_message_to_user_names", "");
        // Uses the same "all" marker mapping as SoundConfirmFragment, with the label chosen by the
        // promotion flag.
        if (userNames.equals("all")) {
        	if (isPromotion) {
        		userNames = "管理者";
        	}
        	else {
        		userNames = "全員";
        	}
        }
        // recipient user name label
       	String text = String.format(getText(R.string.sound_form_dst).toString(), userNames, groupName);
       	mNavigationBar.setTitleText(text);
    }
}
