/*
 * Edits one existing schedule. The loader started in onActivityCreated reads the row whose id
 * arrives as "KEY_SCHEDULE_ID" in the arguments. onLoadFinished then fills the title, body, place
 * and date widgets, remembers the schedule and group ids, and only then wires up the click
 * listeners. Each field opens an edit-text or date-time dialog whose result comes back through
 * onFinishDialog, keyed by the dialog tag, and is written onto the widget's text or tag.
 * Submitting checks the begin/end order, sends the values to the server through
 * InsertOrUpdateScheduleTask inside a queued runnable, and on success applies the same values to
 * the local schedule row through an AsyncQueryHandler that closes the screen when the update
 * completes.
 */
package jp.allania.android.fragment.schedule;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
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
import jp.allania.android.util.Log;
import jp.allania.android.util.StringUtil;
import jp.allania.android.util.Utility;
import jp.allania.android.view.NavigationBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * イベント編集画面のフラグメント
 */
public class EditScheduleFragment extends BaseFragment implements View.OnClickListener, AsyncTaskOnCompleteListener,
		LoaderManager.LoaderCallbacks<Cursor>, BaseDialogFragment.OnFinishDialogListener{
	
	private static final String TAG 	= EditScheduleFragment.class.getSimpleName();
	
	// スケジュール開始日時
	private static final String TAG_SCHEDULE_BEGIN_TIME = "SCHEDULE_BEGIN_TIME";
	
	// スケジュール終了日時
	private static final String TAG_SCHEDULE_END_TIME = "SCHEDULE_END_TIME";
	
	// スケジュールタイトル
	private static final String TAG_SCHEDULE_TITLE = "SCHEDULE_TITLE";
	
	// スケジュール本文
	private static final String TAG_SCHEDULE_BODY = "SCHEDULE_BODY";
	
	// スケジュール場所
	private static final String TAG_SCHEDULE_PLACE = "SCHEDULE_PLACE";
	
	// 表示用日時フォーマット
	private static String dateFormat = "%02d月%02d日(%s) %02d:%02d";
	
	// ナビゲーションバー
	private NavigationBar mNavigationBar;
    
	/** タイトルボタン */
	private Button mScheduleTitleButton;
	
	/** 本文ボタン */
	private Button mScheduleBodyButton;
	
	/** イベント開始日ボタン */
	private Button mScheduleBeginTimeButton;
	
	/** イベント終了日ボタン */
	private Button mScheduleEndTimeButton;
	
	/** イベント開始日テキスト */
	private TextView mScheduleBeginTextView;
	
	/** イベント終了日テキスト */
	private TextView mScheduleEndTextView;
	
	/** イベント場所ボタン */
	private Button mSchedulePlaceButton;
	
	/**
	 * Created along with the fragment, so it posts to the looper of the thread that constructed
	 * the fragment; submit uses it to hand the local update back out of the queued runnable.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Both stay -1 until onLoadFinished copies them from the loaded row; submit sends whatever
	 * they hold, and the local update matches its row on mScheduleId.
	 */
	private int mGroupId = -1;
	private int mScheduleId = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_schedule, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Without arguments there is no schedule id to load, so the screen is left at once and
		// nothing below runs.
		Bundle args = getArguments();
		if (args == null) {
			getActivity().onBackPressed();
			return;
		}
		
		mNavigationBar = (NavigationBar) getView().findViewById(R.id.navigationBar);
        if (mNavigationBar != null) {
        	// The fragment is the back button's listener, and onClick handles that button as
        	// navigationBarLeftButton.
        	mNavigationBar.showBackButton(this);
        }
        
        // onFinishDialog writes to these references, while submit and onLoadFinished look the same
        // views up again by id.
        mScheduleBeginTimeButton = (Button) getView().findViewById(R.id.scheduleBeginDateButton);
        mScheduleEndTimeButton = (Button) getView().findViewById(R.id.scheduleEndDateButton);
        mScheduleTitleButton = (Button) getView().findViewById(R.id.scheduleTitleButton);
        mScheduleBodyButton = (Button) getView().findViewById(R.id.scheduleBodyButton);
        mSchedulePlaceButton = (Button) getView().findViewById(R.id.schedulePlaceButton);
        mScheduleBeginTextView = (TextView) getView().findViewById(R.id.scheduleBeginDateTextView);
        mScheduleEndTextView = (TextView) getView().findViewById(R.id.scheduleEndDateTextView);

        // restartLoader, unlike initLoader, drops any earlier loader 0 and queries again with the
        // current arguments.
        getLoaderManager().restartLoader(0, args, this);
	}
	
	@Override
	public void onClick(View v) {
		// The field and submit buttons only reach here after onLoadFinished has set this fragment
		// as their listener; before that, and when no row was found, only the navigation bar's
		// back button reacts.
		switch (v.getId()) {
		case R.id.submitButton:
			submit();
			break;
        case R.id.scheduleTitleButton:
			// タイトルボタンがクリックされたらダイアログを表示
        	showEditTextDialog(v, getString(R.string.dialog_input_title), true, TAG_SCHEDULE_TITLE);

            break;
        case R.id.scheduleBodyButton:
			// 本文ボタンがクリックされたらダイアログを表示
        	showEditTextDialog(v, getString(R.string.dialog_input_body), false, TAG_SCHEDULE_BODY);

            break;
        // The date dialogs are handed the text view, not the button, because the text view's tag
        // holds the current time in milliseconds.
        case R.id.scheduleBeginDateButton:
        	// 開始日ボタンがクリックされたらダイアログを表示
        	TextView beginTextView = (TextView) getView().findViewById(R.id.scheduleBeginDateTextView);
        	showDateTimePickerDialog(beginTextView, getString(R.string.dialog_input_begin_date), TAG_SCHEDULE_BEGIN_TIME);
        	
        	break;
        case R.id.scheduleEndDateButton:
        	// 終了日ボタンがクリックされたらダイアログを表示
        	TextView endTextView = (TextView) getView().findViewById(R.id.scheduleEndDateTextView);
        	showDateTimePickerDialog(endTextView, getString(R.string.dialog_input_end_date), TAG_SCHEDULE_END_TIME);
        	
        	break;
        case R.id.schedulePlaceButton:
        	// 場所ボタンがクリックされたらダイアログを表示
        	showEditTextDialog(v, getString(R.string.dialog_input_place), true, TAG_SCHEDULE_PLACE);

            break;
        case R.id.navigationBarLeftButton:
        	getActivity().onBackPressed();
            
            break;
		}
	}
	
	/**
	 * 投稿する
	 */
	private void submit() {
		// Reads every value from the widgets rather than from fields, so it sends whatever the
		// screen shows at the moment of the tap, including text put there by onLoadFinished.
		Button titleButton = (Button) getView().findViewById(R.id.scheduleTitleButton);
        Button bodyButton = (Button) getView().findViewById(R.id.scheduleBodyButton);
        TextView beginDateTextView = (TextView) getView().findViewById(R.id.scheduleBeginDateTextView);
        TextView endDateTextView = (TextView) getView().findViewById(R.id.scheduleEndDateTextView);
        Button placeButton = (Button) getView().findViewById(R.id.schedulePlaceButton);
        
        // 日付チェック
        Calendar beginCal = new GregorianCalendar();
        // A text view carries a Long tag in epoch milliseconds, put there by setDateString or
        // onFinishDialog, only once its time has been set. As on the create form, an unset time
        // takes no part in the order check below and is not sent.
        Long beginTag = (Long)beginDateTextView.getTag();
        Long endTag = (Long)endDateTextView.getTag();
        if (beginTag != null) beginCal.setTimeInMillis(beginTag);
        
        Calendar endCal = new GregorianCalendar();
        if (endTag != null) endCal.setTimeInMillis(endTag);
        
        // Example: begin 10:00 and end 09:00 on the same day gives compareTo > 0 and is rejected;
        // identical instants are rejected separately with their own message.
        if (beginTag != null && endTag != null && beginCal.compareTo(endCal) > 0) {
        	showToast(getString(R.string.error_schedule_end_time_earler_than_begin_time));
        	
        	hideLoadingDialog();
        	
        	return;
        } else if (beginTag != null && endTag != null && beginCal.compareTo(endCal) == 0) {
        	showToast(getString(R.string.error_schedule_equal_time));
        	
        	hideLoadingDialog();
        	
        	return;
        }
        
        // Both strings are formatted even when a tag is missing, in which case that calendar holds
        // the current time; they are only used below under the same null checks.
        String beginTimeString = Utility.strftime(beginCal.getTime(), getString(R.string.dateformat));
        String endTimeString = Utility.strftime(endCal.getTime(), getString(R.string.dateformat));
        
        // The same ContentValues go to the server and, after success, to the local provider, so
        // the keys must suit both the request parameters and the schedule columns.
        final ContentValues values = new ContentValues();
        values.put("id", mScheduleId);
        values.put("group_id", mGroupId);
        values.put("title", titleButton.getText().toString());
        values.put("body", bodyButton.getText().toString());
        values.put("place", placeButton.getText().toString());
        if (beginTag != null) values.put("begin_datetime", beginTimeString);
        if (endTag != null) values.put("end_datetime", endTimeString);
        
        // 送信
        showLoadingDialog();
        
        // task.execute declares the IOException, HttpPostException and JSONException caught below,
        // so the server call completes inside this runnable, and view work is pushed back through
        // mHandler.
        enqueueRunnable(new Runnable() {
			
			@Override
			public void run() {
				try {
					InsertOrUpdateScheduleTask task = new InsertOrUpdateScheduleTask(getContext());
					// The ContentValues are turned into the list form HttpUtility takes as request
					// parameters; any of the three failures skips the local update.
					task.execute(HttpUtility.getArrayListFromContentValues(values));
					
					// Built from mScheduleId as it stands now, so the local update with id = ?
					// targets the same row that was sent to the server.
					final String[] selectionArgs = new String[] { String.valueOf(mScheduleId) };
					
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// ScheduleUpdateAsyncQueryHandler leaves the screen once the update
							// reports completion; getActivity() must still return the activity
							// when this runs.
							ScheduleUpdateAsyncQueryHandler asyncQueryHandler = new ScheduleUpdateAsyncQueryHandler(getActivity().getContentResolver());
							asyncQueryHandler.startUpdate(0, null, AllaniaProvider.Schedule.CONTENTS_URI, values,
									"id = ?", selectionArgs);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					
				} catch (HttpUtility.HttpPostException e) {
					// サーバーからのエラーレスポンス
					String response = e.getResponseString();
					
					try {
						JSONObject jsonObject = new JSONObject(response);
						
						Log.d(TAG, "response = " + jsonObject.toString());
						
						// The error text is expected at data.errors[0].message, as in
						// {"data":{"errors":[{"message":"..."}]}}; any other shape falls into the
						// inner JSONException, which only prints a stack trace.
						JSONObject errorObject = jsonObject.getJSONObject("data").getJSONArray("errors").getJSONObject(0);
						String msg = errorObject.getString("message");
						showToast(msg);
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} catch (JSONException e) {
					showToast(R.string.error_unknown);
					
					e.printStackTrace();
				}
				
				// Reached on every path out of the try, so on success the dialog is hidden right
				// after the update is posted, before ScheduleUpdateAsyncQueryHandler hides it
				// again.
				hideLoadingDialog();
			}
		});
	}
	
	/**
	 * テキスト入力用のダイアログを表示する
	 * @param v 呼び出し元のビュー
	 * @param title ダイアログタイトル
	 * @param isSingleLine 一行かどうか
	 * @param tag ダイアログ用タグ
	 */
	private void showEditTextDialog(View v, String title, boolean isSingleLine, String tag) {
		// The button's current text seeds the dialog, so reopening it shows the last value; a null
		// text becomes the empty string.
		CharSequence text = ((Button)v).getText();
		String curStr = null;
		
		if (text != null) {
			curStr = text.toString();
		}
		
		if (curStr == null) {
			curStr = "";
		}
		
		// The tag serves both as the fragment tag and as the key onFinishDialog switches on, so it
		// must be one of the TAG_SCHEDULE_ constants.
		EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(this, title, curStr, isSingleLine, tag);
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(dialogFragment, tag);
	    // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
	    // state, at the cost that this transaction may be lost if the state is restored.
	    ft.commitAllowingStateLoss();
	}
	
	/**
	 * 日時入力用のダイアログを表示する
	 * @param v 呼び出し元のビュー
	 * @param title ダイアログタイトル
	 * @param tag ダイアログ用のタグ
	 */
	private void showDateTimePickerDialog(View v, String title, String tag) {
		// Null when the time was never set, as when the loaded row had none; the picker receives
		// that null as is.
		Long curTime = (Long)v.getTag();
		
		DateTimePickerDialogFragment dialogFragment = DateTimePickerDialogFragment.newInstance(this, title, curTime, tag);
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(dialogFragment, tag);
	    ft.commitAllowingStateLoss();
	}
	
	/**
	 * A completion reported to this listener leaves the screen, while onFailed below does nothing.
	 */
	@Override
	public void onComplete(Bundle response) {
		getActivity().onBackPressed();
	}

	@Override
	public void onFailed() {
		
	}
	
	/**
	 * The schedule is addressed as CONTENTS_URI/<id>, e.g. id 42 gives CONTENTS_URI/42, so at most
	 * one row is expected and the begin_datetime sort matters only if more come back.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		int scheduleId = bundle.getInt("KEY_SCHEDULE_ID");
		
		String uri = AllaniaProvider.Schedule.CONTENTS_URI.toString() + "/" + scheduleId;
		CursorLoader loader = new CursorLoader(getActivity(), Uri.parse(uri), null, null, null, "begin_datetime");
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor scheduleCursor) {
		// With no row the widgets stay empty, the ids stay -1 and no click listener is attached.
		if (scheduleCursor == null || scheduleCursor.getCount() <= 0) {
			return;
		}
		
		scheduleCursor.moveToFirst();
		
		int scheduleIdIdx = scheduleCursor.getColumnIndex("id");
		int titleIndex = scheduleCursor.getColumnIndex("title");
		int groupIdIndex = scheduleCursor.getColumnIndex("group_id");
		int beginDateIndex = scheduleCursor.getColumnIndex("begin_datetime");
		int endDateIndex = scheduleCursor.getColumnIndex("end_datetime");
		int placeIndex = scheduleCursor.getColumnIndex("place");
		int bodyIndex = scheduleCursor.getColumnIndex("body");
		
		// Only the first row is read.
		int scheduleId = scheduleCursor.getInt(scheduleIdIdx);
		String title = scheduleCursor.getString(titleIndex);
		int groupId = scheduleCursor.getInt(groupIdIndex);
		String beginDate = scheduleCursor.getString(beginDateIndex);
		String endDate = scheduleCursor.getString(endDateIndex);
		String place = scheduleCursor.getString(placeIndex);
		String body = scheduleCursor.getString(bodyIndex);
		
		Button titleButton = (Button) getView().findViewById(R.id.scheduleTitleButton);
        Button bodyButton = (Button) getView().findViewById(R.id.scheduleBodyButton);
        TextView beginDateTextView = (TextView) getView().findViewById(R.id.scheduleBeginDateTextView);
        TextView endDateTextView = (TextView) getView().findViewById(R.id.scheduleEndDateTextView);
        Button placeButton = (Button) getView().findViewById(R.id.schedulePlaceButton);
        Button beginDateButton = (Button) getView().findViewById(R.id.scheduleBeginDateButton);
        Button endDateButton = (Button) getView().findViewById(R.id.scheduleEndDateButton);
        Button submitButton = (Button) getView().findViewById(R.id.submitButton);
		
        // Listeners are attached here rather than in onActivityCreated, so nothing can be edited
        // or submitted before the row has arrived.
        titleButton.setOnClickListener(this);
        bodyButton.setOnClickListener(this);
        placeButton.setOnClickListener(this);
        beginDateButton.setOnClickListener(this);
        endDateButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        
		titleButton.setText(title);
		bodyButton.setText(body);
		placeButton.setText(place);
		
		// デフォルトの日付
		if (beginDate != null) {
			// 日付をパース
			Date date = Utility.parseDate(getString(R.string.dateformat), beginDate);
			// The stored string is parsed with the same R.string.dateformat pattern that submit
			// writes with, and setDateString then sets both the display text and the millisecond
			// tag.
			Calendar cal = new GregorianCalendar();
        	cal.setTimeInMillis(date.getTime());
        	
        	// Viewに反映       	
			setDateString(beginDateTextView, cal);
		} else {
			// With no stored time the text shows the word_suspense string and the tag stays null,
			// so submit leaves this time out of both the order check and the update.
			beginDateTextView.setText(R.string.word_suspense);
		}
		
		// デフォルトの日付
		if (endDate != null) {
			// 日付をパース
			Date date = Utility.parseDate(getString(R.string.dateformat), endDate);
			Calendar cal = new GregorianCalendar();
        	cal.setTimeInMillis(date.getTime());
        	
        	// Viewに反映
			setDateString(endDateTextView, cal);
		} else {
			endDateTextView.setText(R.string.word_suspense);
		}
		
		// 所属グループを取得
		String uri = AllaniaProvider.Group.CONTENT_URI.toString() + "/" + groupId;
		// The group name is fetched with a direct query on the calling thread; an empty result
		// leaves the title as the empty string, and the cursor is closed either way.
		Cursor groupCursor = getActivity().getContentResolver().query(Uri.parse(uri), null, null, null, null);
		
		String groupTitle = "";
		if (groupCursor != null) {
			if (groupCursor.getCount() > 0) {
				groupCursor.moveToFirst();
				int groupTitleIndex = groupCursor.getColumnIndex("name");
				groupTitle = groupCursor.getString(groupTitleIndex);
			}
			groupCursor.close();
		}
		
		// submit and the local update rely on these ids, which are set only once a row has been
		// read.
		mScheduleId = scheduleId;
		mGroupId = groupId;
		
		if (mNavigationBar != null) {
			mNavigationBar.setTitleText(groupTitle);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// do nothing.
	}
	
	/**
	 * Setting up the specified text view with specified calendar.
	 * @param textView
	 * @param cal
	 */
	private void setDateString(TextView textView, Calendar cal) {
		// 曜日を取得
        int week = cal.get(Calendar.DAY_OF_WEEK);
    	
        // テキストをセット
		String dateString = String.format(dateFormat, (cal.get(Calendar.MONTH)+1),
				cal.get(Calendar.DAY_OF_MONTH), StringUtil.getWeekString(getContext(), week), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		
		// TextViewに反映
		textView.setText(dateString);
		// The text shows month, day, weekday, hour and minute; Calendar.MONTH counts from zero,
		// hence the +1, so 5 March 14:07 shows as 03月05日(weekday) 14:07. The tag then keeps the
		// same instant as a Long of epoch milliseconds, which submit and showDateTimePickerDialog
		// read back.
		textView.setTag(cal.getTimeInMillis());
	}
	

	/**
	 * Dispatches on the tag given in showEditTextDialog or showDateTimePickerDialog. isSucceeded
	 * is not consulted, so a result is applied whenever the bundle carries it. Date results arrive
	 * as KEY_DATE_TIME milliseconds, and a missing key reads as 0 through getLong.
	 */
	@Override
	public void onFinishDialog(String tag, boolean isSucceeded, Bundle data) {
		if (tag.equals(TAG_SCHEDULE_BEGIN_TIME)) {
			// 開始日を設定
			long time = data.getLong("KEY_DATE_TIME");
			
			Calendar cal = new GregorianCalendar();
			cal.setTimeInMillis(time);
			
			// Viewに反映
			setDateString(mScheduleBeginTextView, cal);
			mScheduleBeginTextView.setTag(time);
		} else if (tag.equals(TAG_SCHEDULE_END_TIME)) {
			// 終了日を設定
			long time = data.getLong("KEY_DATE_TIME");
			
			Calendar cal = new GregorianCalendar();
			cal.setTimeInMillis(time);
			
			// Viewに反映
			setDateString(mScheduleEndTextView, cal);
			mScheduleEndTextView.setTag(time);
		} else if (tag.equals(TAG_SCHEDULE_TITLE)) {
			// タイトルを設定
			String title = data.getString("EDIT_TEXT_VALUE");
			
			// A null result leaves the button unchanged; submit reads the button's text, and the
			// tag only mirrors it.
			if (title != null) {
				mScheduleTitleButton.setTag(title);
				mScheduleTitleButton.setText(title);
			}
		} else if (tag.equals(TAG_SCHEDULE_BODY)) {
			// 本文を設定
			String body = data.getString("EDIT_TEXT_VALUE");
			
			if (body != null) {
				mScheduleBodyButton.setTag(body);
				mScheduleBodyButton.setText(body);
			}
		} else if (tag.equals(TAG_SCHEDULE_PLACE)) {
			// 場所を設定
			String place = data.getString("EDIT_TEXT_VALUE");
			
			if (place != null) {
				mSchedulePlaceButton.setTag(place);
				mSchedulePlaceButton.setText(place);
			}
		}
	}
	
	/**
	 * スケジュールを更新するためのAsyncQueryHandler
	 *
	 */
	public class ScheduleUpdateAsyncQueryHandler extends AsyncQueryHandler {

		/**
		 * Inner class so that its callback can reach the fragment's loading dialog, toast and
		 * activity; submit creates it for the local update.
		 */
		public ScheduleUpdateAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}
		
		@Override
		protected void onUpdateComplete(int token, Object cookie, int result) {
			// Called on the looper the handler was created on; it hides the loading dialog, shows
			// a toast and leaves the screen whatever the updated row count in result, including 0.
			hideLoadingDialog();
			
			super.onUpdateComplete(token, cookie, result);
			
			showToast(getString(R.string.updated_schedule));
			
			getActivity().onBackPressed();
		}
		
	}
	
}
