/*
 * Builds a screen for creating a schedule in the group whose id arrives in the fragment arguments.
 * Title, body and place are typed into text dialogs, and the begin and end times come from a
 * date-time picker. Each dialog reports back to onFinishDialog under its tag, which stores the
 * chosen value as the tag of the matching view. On submit those tags are read back and checked,
 * then sent to the server by InsertOrUpdateScheduleTask; when it returns an id, the row is
 * inserted into the local provider and the activity finishes. The group name is fetched
 * asynchronously to title the navigation bar.
 */
package jp.allania.android.fragment.schedule;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.allania.android.R;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.fragment.dialog.BaseDialogFragment;
import jp.allania.android.fragment.dialog.DateTimePickerDialogFragment;
import jp.allania.android.fragment.dialog.EditTextDialogFragment;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.task.AsyncTaskOnCompleteListener;
import jp.allania.android.task.schedule.InsertOrUpdateScheduleTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.StringUtil;
import jp.allania.android.util.Utility;
import jp.allania.android.view.NavigationBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the screen's buttons and as the listener for the dialogs it
 * opens. The values that submit sends are held in view tags, not in the displayed text.
 */
public class CreateScheduleFragment extends BaseFragment implements
		View.OnClickListener,
		AsyncTaskOnCompleteListener,
		BaseDialogFragment.OnFinishDialogListener {

	private final static String TAG = CreateScheduleFragment.class
			.getSimpleName();

	/**
	 * Each tag is both the fragment-manager tag of the shown dialog and the key onFinishDialog
	 * switches on to pick the view that receives the result.
	 */
	private final static String TAG_SCHEDULE_TITLE = "SCHEDULE_TITLE";
	private final static String TAG_SCHEDULE_BODY = "SCHEDULE_BODY";
	private final static String TAG_SCHEDULE_PLACE = "SCHEDULE_PLACE";
	private final static String TAG_SCHEDULE_BEGIN_TIME = "SCHEDULE_BEGIN_TIME";
	private final static String TAG_SCHEDULE_END_TIME = "SCHEDULE_END_TIME";

	private NavigationBar mNavigationBar;
	/**
	 * Starts at -1 until onActivityCreated reads GROUP_ID. Bundle.getInt yields 0 when the key is
	 * absent, so a missing id becomes 0 rather than staying -1.
	 */
	private int mGroupId = -1;

	private Button mScheduleTitleButton;
	private Button mScheduleBodyButton;
	private Button mSchedulePlaceButton;

	private TextView mScheduleBeginTextView;
	private TextView mScheduleEndTextView;

	/**
	 * The fields are month, day, weekday label, hour and minute. For 5 March at 09:07 the numeric
	 * parts read 03月05日 and 09:07, with the weekday label in parentheses between them.
	 */
	private static String dateFormat = "%02d月%02d日(%s) %02d:%02d";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_create_schedule, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = this.getArguments();
		if (args == null) {
			// 想定外のエラーなのでActivityを終了させる
			getActivity().onBackPressed();
		} else {
			mNavigationBar = (NavigationBar) getView().findViewById(
					R.id.navigationBar);
			if (mNavigationBar != null) {
				mNavigationBar.showBackButton(this);
			}
			
			mScheduleTitleButton = (Button)getView().findViewById(R.id.scheduleTitleButton);
			mScheduleBodyButton = (Button)getView().findViewById(R.id.scheduleBodyButton);
			mSchedulePlaceButton = (Button)getView().findViewById(R.id.schedulePlaceButton);

			mScheduleBeginTextView = (TextView)getView().findViewById(R.id.scheduleBeginDateTextView);
			mScheduleEndTextView = (TextView)getView().findViewById(R.id.scheduleEndDateTextView);
			
			mGroupId = args.getInt("GROUP_ID");

			// Asks for the name column of the group row with this id. The answer arrives in
			// GetGroupTitleAsyncQueryHandler.onQueryComplete, which sets the navigation bar title.
			GetGroupTitleAsyncQueryHandler asyncQueryHandler = new GetGroupTitleAsyncQueryHandler(
					getActivity().getContentResolver());
			String selection = "id = ?";
			String[] selectionArgs = { String.valueOf(mGroupId) };
			String[] projection = { "name" };
			asyncQueryHandler.startQuery(0, null, AllaniaProvider.Group.CONTENT_URI,
					projection, selection, selectionArgs, null);

			// ボタンリスナー登録
			Button titleButton = (Button) getView().findViewById(
					R.id.scheduleTitleButton);
			Button bodyButton = (Button) getView().findViewById(
					R.id.scheduleBodyButton);
			Button placeButton = (Button) getView().findViewById(
					R.id.schedulePlaceButton);
			Button beginDateButton = (Button) getView().findViewById(
					R.id.scheduleBeginDateButton);
			Button endDateButton = (Button) getView().findViewById(
					R.id.scheduleEndDateButton);
			Button submitButton = (Button) getView().findViewById(
					R.id.submitButton);
			// Every button routes to onClick, which dispatches on the view id.
			titleButton.setOnClickListener(this);
			bodyButton.setOnClickListener(this);
			placeButton.setOnClickListener(this);
			beginDateButton.setOnClickListener(this);
			endDateButton.setOnClickListener(this);
			submitButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.submitButton:
			submit();
			break;
		case R.id.scheduleTitleButton:
			// The boolean selects a single-line editor; of the three text fields, only the body
			// allows multiple lines.
			showEditTextDialog(v, getString(R.string.dialog_input_title), true, TAG_SCHEDULE_TITLE);
			break;
		case R.id.scheduleBodyButton:
			showEditTextDialog(v, getString(R.string.dialog_input_body), false, TAG_SCHEDULE_BODY);
			break;
		case R.id.scheduleBeginDateButton:
		{
			// For dates the TextView is passed rather than the button, because its tag holds the
			// current time in milliseconds that seeds the picker.
			TextView textView = (TextView)getView().findViewById(R.id.scheduleBeginDateTextView);
			showDateTimePickerDialog(textView, getString(R.string.dialog_input_begin_date), TAG_SCHEDULE_BEGIN_TIME);
		}
			break;
		case R.id.scheduleEndDateButton:
		{
			TextView textView = (TextView)getView().findViewById(R.id.scheduleEndDateTextView);
			showDateTimePickerDialog(textView, getString(R.string.dialog_input_end_date), TAG_SCHEDULE_END_TIME);
		}
			break;
		case R.id.schedulePlaceButton:
			showEditTextDialog(v, getString(R.string.dialog_input_place), true, TAG_SCHEDULE_PLACE);
			break;
		// The navigation bar's left button leaves the screen.
		case R.id.navigationBarLeftButton:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the loading dialog, then hands the work to enqueueRunnable. Every path through the
	 * runnable hides the dialog, either on an early return after a validation toast or at its last
	 * line.
	 */
	private void submit() {
		showLoadingDialog();
		this.enqueueRunnable(new Runnable() {
			@Override
			public void run() {
				Button titleButton = (Button)getView().findViewById(R.id.scheduleTitleButton);
				Button bodyButton = (Button)getView().findViewById(R.id.scheduleBodyButton);
				TextView beginDateTextView = (TextView)getView().findViewById(R.id.scheduleBeginDateTextView);
				TextView endDateTextView = (TextView)getView().findViewById(R.id.scheduleEndDateTextView);
				Button placeButton = (Button)getView().findViewById(R.id.schedulePlaceButton);
				
				String beginDateTimeStr = null;
				String endDateTimeStr = null;

				Calendar beginDateTime = new GregorianCalendar();
				// An unset date leaves the calendar at the time it was created. It takes no
				// part in the order check below and is not sent.
				Long beginDateTimeInMillis = (Long)beginDateTextView.getTag();
				if (beginDateTimeInMillis != null) {
					beginDateTime.setTimeInMillis(beginDateTimeInMillis);
					beginDateTimeStr = Utility.strftime(beginDateTime.getTime(), 
							getString(R.string.dateformat));
				}
				Calendar endDateTime = new GregorianCalendar();
				Long endDateTimeInMillis = (Long)endDateTextView.getTag();
				if (endDateTimeInMillis != null) {
					endDateTime.setTimeInMillis(endDateTimeInMillis);
					endDateTimeStr = Utility.strftime(endDateTime.getTime(), 
							getString(R.string.dateformat));
				}
				// These tags are set only when a dialog returned text. A field that was never
				// edited has no tag and becomes an empty string below.
				String title = (String)titleButton.getTag();
				String body = (String)bodyButton.getTag();
				String place = (String)placeButton.getTag();
				
				if (title == null) title = "";
				if (body == null) body = "";
				if (place == null) place = "";
				
				// Applies only when both times are set. A begin of 10:00 with an end of 09:30
				// compares greater than zero and is rejected as ending early, and identical times
				// are rejected separately. Either way the request is never sent.
				if (beginDateTimeInMillis != null && endDateTimeInMillis != null
						&& beginDateTime.compareTo(endDateTime) > 0) {
					showToast(getString(R.string.error_schedule_end_time_earler_than_begin_time));
					hideLoadingDialog();
					return;
				} else if (beginDateTimeInMillis != null && endDateTimeInMillis != null
						&& beginDateTime.compareTo(endDateTime) == 0) {
					showToast(getString(R.string.error_schedule_equal_time));
					hideLoadingDialog();
					return;
				}
				
				ResourceUtil res = ResourceUtil.getInstance(getActivity());
				// The user id comes from preferences, defaulting to 0 when not stored. Its row in
				// the provider supplies the name sent with the schedule; if the cursor is null or
				// empty, the name stays empty.
				int userId = res.getPreferenceInteger(
						"KEY_USER_ID", 0);
				String username = "";
				String uri = AllaniaProvider.User.CONTENTS_URI.toString() + "/" + String.valueOf(userId);
				Cursor c = getActivity().getContentResolver().query(Uri.parse(uri),
						null, null, null, null);
				if (c != null) {
					if (c.getCount() > 0) {
						c.moveToFirst();
						username = c.getString(c.getColumnIndex("name"));
					}
					c.close();
				}

				// Declared final so the posted insert runnable can reach it. The server's id is
				// added to this same object after the reply, so the local row holds what was sent
				// plus that id.
				final ContentValues values = new ContentValues();
				values.put("group_id", mGroupId);
				values.put("title", title);
				values.put("body", body);
				values.put("place", place);
				values.put("user_id", userId);
				values.put("name", username);
				// Both created and modified carry the literal text now(), not a formatted time.
				values.put("created", "now()");
				values.put("modified", "now()");
				// An unset time is left out of the values entirely rather than sent empty.
				if (beginDateTimeStr != null) {
					values.put("begin_datetime", beginDateTimeStr);
				}
				if (endDateTimeStr != null) {
					values.put("end_datetime", endDateTimeStr);
				}

				// The task's execute returns the new id directly, so this call blocks the runnable
				// until the server answers. INVALID_ID means nothing is stored locally.
				try {
					InsertOrUpdateScheduleTask task = new InsertOrUpdateScheduleTask(getContext());
					int scheduleId = task.execute(HttpUtility.getArrayListFromContentValues(values));

					if (scheduleId != InsertOrUpdateScheduleTask.INVALID_ID) {
						values.put("id", scheduleId);
						// ローカルDBに保存
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								ScheduleInsertAsyncQueryHandler asyncQueryHandler = new ScheduleInsertAsyncQueryHandler(
										getActivity().getContentResolver());
								asyncQueryHandler.startInsert(0, null,
										AllaniaProvider.Schedule.CONTENTS_URI, values);
							}
						});
					}
				} catch (IOException e) {
					showToast(getString(R.string.error_network_connectivity));
					e.printStackTrace();
				} catch (HttpUtility.HttpPostException e) {
					// The error body is read as {"data":{"errors":[{"message":...}]}} and the
					// first message is shown. If the body does not parse or lacks those keys, only
					// the stack trace is printed and no toast appears.
					String response = e.getResponseString();
					try {
						JSONObject jsonObject = new JSONObject(response);
						JSONArray errors =
							jsonObject.getJSONObject("data").getJSONArray("errors");
						JSONObject error = errors.getJSONObject(0);
						String msg = error.getString("message");
						showToast(msg);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} catch (JSONException e) {
					showToast(getString(R.string.error_unknown));
					e.printStackTrace();
				}

				// Reached after success, after an invalid id, or after any caught exception, so
				// the loading dialog closes even when nothing is inserted.
				hideLoadingDialog();
			}
		});
	}

	/**
	 * Seeds the editor with the button's current text, or an empty string when it has none. The
	 * result returns to onFinishDialog under the same tag.
	 */
	private void showEditTextDialog(View v, String title, boolean isSingleLine, String tag) {
		CharSequence text = ((Button)v).getText();
		String defaultValue = null;
		if (text != null) {
		    defaultValue = text.toString();
		}
		if (defaultValue == null) {
			defaultValue = "";
		}
		
		EditTextDialogFragment dialogFragment = EditTextDialogFragment
				.newInstance(this, title, defaultValue, isSingleLine, tag);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(dialogFragment, tag);
		// commitAllowingStateLoss lets the dialog be added even after the fragment's state has
		// been saved, where commit would throw.
		ft.commitAllowingStateLoss();
	}
	
	private void showDateTimePickerDialog(View v, String title, String tag) {
		// Null until a time has been chosen; the picker receives it as is.
		Long dateTime = (Long)v.getTag();
		DateTimePickerDialogFragment dialogFragment = DateTimePickerDialogFragment.newInstance(this, title, dateTime, tag); 
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(dialogFragment, tag);
		ft.commitAllowingStateLoss();		
	}

	public class GetGroupTitleAsyncQueryHandler extends AsyncQueryHandler {
		public GetGroupTitleAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			// Only the first row is used, and with no rows the bar keeps its current title. The
			// cursor is closed in both cases.
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					int groupTitleIndex = cursor
							.getColumnIndex("name");
					String groupTitle = cursor.getString(groupTitleIndex);
					if (mNavigationBar != null) {
						mNavigationBar.setTitleText(groupTitle);
					}
				}
				cursor.close();
			}
		}
	}

	public class ScheduleInsertAsyncQueryHandler extends AsyncQueryHandler {
		public ScheduleInsertAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			// Runs once the local insert finishes. It announces success, notifies observers of the
			// schedule URI so they see the new row, and finishes the activity.
			hideLoadingDialog();
			super.onInsertComplete(token, cookie, uri);
			showToast(getString(R.string.created_schedule));
			getActivity().getContentResolver().notifyChange(
					AllaniaProvider.Schedule.CONTENTS_URI, null);
			getActivity().finish();
		}
	}

	@Override
	public void onComplete(Bundle response) {
		// The completion callback of an async task simply leaves the screen.
		getActivity().onBackPressed();
	}

	@Override
	public void onFailed() {

	}

	private void setDateString(TextView textView, Calendar cal) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and StringUtil turns it into a
		// label. MONTH is zero-based, hence the + 1.
		int week = cal.get(Calendar.DAY_OF_WEEK);
		String dateString = String.format(dateFormat, cal.get(Calendar.MONTH) + 1, 
				cal.get(Calendar.DAY_OF_MONTH), StringUtil.getWeekString(getContext(), week), 
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		textView.setText(dateString);
		// The tag is stored as a Long, the type that submit and showDateTimePickerDialog cast it
		// back to.
		textView.setTag(cal.getTimeInMillis());
	}
	

	@Override
	public void onFinishDialog(String tag, boolean isSuccess, Bundle args) {
        if (tag.equals(TAG_SCHEDULE_BEGIN_TIME)) {
        	// Bundle.getLong returns 0 when KEY_DATE_TIME is absent, and the label then shows the
        	// start of the epoch in local time.
        	long timeInMillis = args.getLong("KEY_DATE_TIME");
			Calendar cal = new GregorianCalendar();
        	cal.setTimeInMillis(timeInMillis);
        	setDateString(mScheduleBeginTextView, cal);
        	mScheduleBeginTextView.setTag(timeInMillis);
        	
        } else if (tag.equals(TAG_SCHEDULE_END_TIME)) {
        	long timeInMillis = args.getLong("KEY_DATE_TIME");
			Calendar cal = new GregorianCalendar();
        	cal.setTimeInMillis(timeInMillis);
        	setDateString(mScheduleEndTextView, cal);
        	mScheduleEndTextView.setTag(timeInMillis);

        } else if (tag.equals(TAG_SCHEDULE_TITLE)) {
        	String text = args.getString("EDIT_TEXT_VALUE");
        	// Null text leaves both the label and the tag unchanged, so an earlier entry survives.
        	if (text != null) {
	        	mScheduleTitleButton.setTag(text);
	        	mScheduleTitleButton.setText(text);
        	}
        } else if (tag.equals(TAG_SCHEDULE_BODY)) {
        	String text = args.getString("EDIT_TEXT_VALUE");
        	if (text != null) {
	        	mScheduleBodyButton.setTag(text);
	        	mScheduleBodyButton.setText(text);
        	}
        } else if (tag.equals(TAG_SCHEDULE_PLACE)) {
        	String text = args.getString("EDIT_TEXT_VALUE");
        	if (text != null) {
	        	mSchedulePlaceButton.setTag(text);
	        	mSchedulePlaceButton.setText(text);
        	}
        } 
	}
}
