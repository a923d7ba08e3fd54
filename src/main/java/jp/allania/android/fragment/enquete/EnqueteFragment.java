/*
 * Shows one enquete with a header of its details, a checkable list of its choices, and buttons to
 * answer it, view results or delete it. On activity creation it starts two cursor loaders keyed by
 * the ENQUETE_ID argument and queues a web fetch. The enquete row fills the header through
 * setEnqueteData, and the choice rows fill the adapter and re-check the user's earlier answers in
 * getMyCheckValues. Answering and deleting each go through a ConfirmDialogFragment whose tag is
 * routed in onConfirmButtonClick, then run a network task on a queued runnable and post back to
 * the main thread to leave the screen. The list carries a header row, so list positions are
 * adapter positions plus one.
 */
package jp.allania.android.fragment.enquete;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import jp.allania.android.R;
import jp.allania.android.adapter.EnqueteChoiceAdapter;
import jp.allania.android.broadcast.AuthenticateBroadcastReceiver;
import jp.allania.android.exception.AllaniaErrorException;
import jp.allania.android.fragment.BaseListFragment;
import jp.allania.android.fragment.dialog.ActionListDialogFragment;
import jp.allania.android.fragment.dialog.ConfirmDialogFragment;
import jp.allania.android.fragment.dialog.EnqueteActionListDialogFragment;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.task.enquete.AnswerEnqueteTask;
import jp.allania.android.task.enquete.DeleteEnqueteTask;
import jp.allania.android.task.enquete.GetEnqueteTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.ImageLoader;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.Utility;
import jp.allania.android.view.CheckableLinearLayout;
import jp.allania.android.view.NavigationBar;
import jp.allania.android.view.RoundedCornerImageView;

import org.json.JSONException;

public class EnqueteFragment extends BaseListFragment implements View.OnClickListener,
		ConfirmDialogFragment.OnConfirmListener,
		EnqueteActionListDialogFragment.OnSelectListener,
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Used only as the log tag when adding the footer fails.
	 */
	private static final String TAG = EnqueteFragment.class.getSimpleName();
	/**
	 * Used both as dialog fragment tags and as the "TAG" dialog argument; onConfirmButtonClick
	 * compares against them to pick the action.
	 */
	private static final String TAG_DO_ANSWER = "ANSWER";
	private static final String TAG_DELETE_ENQUETE = "DELETE";

	private static final int STOP_QUERY = 1000;

	/**
	 * Created in onActivityCreated and used only by showGroupThumbnail.
	 */
	protected ImageLoader imageLoader;
	protected NavigationBar mNavigationBar;

	/**
	 * Inflated once and reused; the header holds the enquete's text fields and counts, the footer
	 * holds the answer and result buttons.
	 */
	protected View mHeaderView;
	protected View mFooterView;

	/**
	 * Created on the first choice load; later loads only swap its cursor.
	 */
	private EnqueteChoiceAdapter mEnqueteChoiceAdapter;

	/**
	 * Taken from the loaded enquete row, so it stays 0 until the enquete loader delivers a row;
	 * the thumbnail, group name and delete use it.
	 */
	private int mGroupId;

	/**
	 * Loader ids that onCreateLoader and onLoadFinished switch on.
	 */
	protected static final int TAG_LOADER_ENQUETE_CHOICE = 100;
	protected static final int TAG_LOADER_ENQUETE = 101;

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_enquete, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();

		if (args == null) {
			// this fragment must have (enquete_id and group_id) in
			// arguments;
			getActivity().onBackPressed();
		}

		// create ImageLoader object for group thumbnail
		imageLoader = new ImageLoader(getActivity());

		// set navigation bar title
		mNavigationBar = (NavigationBar) getView().findViewById(R.id.navigationBar);
		// The back and right buttons both report to onClick, which tells them apart by view id.
		mNavigationBar.showBackButton(this);
		mNavigationBar.setTitleText(getString(R.string.enquete));

		mNavigationBar.setRightButtonText(getString(R.string.edit));
		mNavigationBar.setRightButtonOnClickListener(this);

		// The choice adapter is attached later, in getMyCheckValues, once the choice cursor
		// arrives.
		setListAdapter(null);

		// set header and footer menu into listview
		addListViewHeaderAndFooter();

		// load the enquete data from MobileDB, and show on a view
		// load the choice list for enquete fragment from MobileDB, display on the list fragment
		getLoaderManager().restartLoader(TAG_LOADER_ENQUETE, getArguments(), this);
		// restartLoader discards any earlier results for these ids, so both queries run again each
		// time the activity is created.
		getLoaderManager().restartLoader(TAG_LOADER_ENQUETE_CHOICE, getArguments(), this);
		// Runs alongside the local loads; its result is not read here.
		getEnqueteData();

	}

	/**
	 * Queues GetEnqueteTask with the group and enquete ids; it is also called again after a
	 * successful answer.
	 */
	private void getEnqueteData() {
		// The enquete id is read on the calling thread, while the group id is read inside the
		// runnable.
		final int enqueteId = getEnqueteId();

		// Get enquete data by Web API call
		enqueueRunnable(new Runnable() {
			@Override
			public void run() {
				GetEnqueteTask task = new GetEnqueteTask(getActivity());
				try {
					task.execute(getGroupId(), enqueteId);

				} catch (JSONException e) {
					showToast(getString(R.string.error_unknown));

				} catch (IOException e) {
					showToast(getString(R.string.error_network_connectivity));
					e.printStackTrace();

				} catch (HttpUtility.NeedAuthenticationException e) {
					Intent intent = new Intent();
					intent.setAction("ACTION_AUTHENTICATE");
					intent.putExtra("AUTH_ACTION", AuthenticateBroadcastReceiver.NEED_AUTH);
					getActivity().sendBroadcast(intent);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Because the views are kept in fields, repeated calls reuse the same header and footer.
	 */
	protected void addListViewHeaderAndFooter() {
		if (mHeaderView == null) {
			mHeaderView = getLayoutInflater(null).inflate(R.layout.header_enquete, null, false);
		}

		if (mFooterView == null) {
			mFooterView = getLayoutInflater(null).inflate(R.layout.footer_enquete, null, false);
		}

		ListView listView = getListView();
		if (listView != null) {
			// set header
			listView.removeHeaderView(mHeaderView);
			listView.addHeaderView(mHeaderView, null, false);

			// set footer
			listView.removeFooterView(mFooterView);
			// A NullPointerException here is logged and swallowed so the footer buttons below
			// still get their listeners.
			try {
				listView.addFooterView(mFooterView, null, false);
			} catch (NullPointerException e) {
				Log.e(TAG, "BUGS: ListView.addFooterView()");
			}
		}

		// Listeners are set even when the ListView is null.
		View doAnswerButton = mFooterView.findViewById(R.id.doAnswerButton);
		View showResultButton = mFooterView.findViewById(R.id.showResultButton);
		doAnswerButton.setOnClickListener(this);
		showResultButton.setOnClickListener(this);
	}

	protected int getEnqueteId() {
		return getArguments().getInt("ENQUETE_ID");
	}

	protected int getGroupId() {
		return getArguments().getInt("GROUP_ID");
	}

	/**
	 * Asynchronously reads the group row with this id and writes its name into the header.
	 */
	protected void showGroupName(final int groupId) {
		String _id = String.valueOf(groupId);

		String where = "id = ?";
		String[] args = new String[] {
			_id
		};
		String[] projection = {
				"id",
				"is_promotion",
				"name"
		};

		AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getActivity()
				.getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);

				// A null or empty result leaves the previous group name shown.
				if (cursor != null && cursor.getCount() != 0) {
					cursor.moveToFirst();
					final int groupNameIdx = cursor
							.getColumnIndex("name");

					String groupName = cursor.getString(groupNameIdx);

					TextView fromGroupTextView = (TextView) mHeaderView
							.findViewById(R.id.authorGroupNameTextView);
					fromGroupTextView.setText(groupName);

					cursor.close();
				}
			}
		};
		// Token 0 and a null cookie; the callback ignores both.
		asyncQueryHandler.startQuery(0, null, AllaniaProvider.Group.CONTENT_URI, projection,
				where, args, null);

	}

	/**
	 * Uses only the first row of the enquete cursor; a null or empty cursor changes nothing.
	 */
	protected void setEnqueteData(Cursor cursor) {

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			final int titleIdx = cursor.getColumnIndex("title");
			final int bodyIdx = cursor.getColumnIndex("body");
			final int deadlineIdx = cursor
					.getColumnIndex("deadline");
			final int fromNameIdx = cursor
					.getColumnIndex("name");
			final int groupIdIdx = cursor
					.getColumnIndex("group_id");
			final int multipleIdx = cursor.getColumnIndex("answer_multiple");

			String title = cursor.getString(titleIdx);
			String body = cursor.getString(bodyIdx);
			String deadline = cursor.getString(deadlineIdx);
			String fromName = cursor.getString(fromNameIdx);
			mGroupId = cursor.getInt(groupIdIdx);
			boolean multiple;
			// A stored 1 means multiple answers are allowed; any other value means single choice.
			if (cursor.getInt(multipleIdx) == 1) {
				multiple = true;
			} else {
				multiple = false;
			}

			// The stored deadline is parsed with the app's dateformat resource, then shown as
			// yyyy/MM/dd HH:mm:ss.
			Date deadlineDate = Utility.parseDate(getString(R.string.dateformat), deadline);
			deadline = Utility.strftime(deadlineDate, "yyyy/MM/dd HH:mm:ss");

			TextView bodyTextView = (TextView) mHeaderView.findViewById(R.id.bodyTextView);
			TextView titleTextView = (TextView) mHeaderView.findViewById(R.id.titleTextView);
			TextView deadLineTextView = (TextView) mHeaderView.findViewById(R.id.deadlineTextView);
			TextView fromTextView = (TextView) mHeaderView.findViewById(R.id.authorTextView);

			titleTextView.setText(title);
			// Only the body view is null-checked; the other header views must exist in
			// header_enquete.
			if (bodyTextView != null) {
				bodyTextView.setText(body);
			}
			deadLineTextView.setText(deadline);
			fromTextView.setText(fromName);

			showGroupThumbnail(mGroupId);
			showGroupName(mGroupId);
			final ListView listView = getListView();

			if (listView != null) {
				// In multiple mode each tap toggles its row; in single mode the ListView never
				// unchecks a tapped row, so the listener below adds that.
				if (multiple) {
					listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				} else {
					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					// tapping the checked choice again unchecks it
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						// List position of the last tapped row, or INVALID_POSITION for none. Tap
						// row 2 and it stores 2; tap row 2 again and the row is unchecked and the
						// value is reset. Rows checked by getMyCheckValues do not set it, so the
						// first tap on such a row only records it.
						public int lastCheckedPosition = AdapterView.INVALID_POSITION;

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
							if (lastCheckedPosition == position) {
								// Both the ListView's checked state and the row view are cleared;
								// the cast requires every choice row to be a
								// CheckableLinearLayout.
								listView.setItemChecked(position, false);
								((CheckableLinearLayout) view).setChecked(false);
								lastCheckedPosition = AdapterView.INVALID_POSITION;
							} else {
								lastCheckedPosition = position;
							}
						}
					});
				}
			}

			// The "multiple select" notice is visible only in multiple mode.
			View ableToMultipleSelectTextView = mHeaderView.findViewById(R.id.ableToMultipleSelectTextView);
			if (multiple) {
				ableToMultipleSelectTextView.setVisibility(View.VISIBLE);
			} else {
				ableToMultipleSelectTextView.setVisibility(View.GONE);
			}

			showEnqueteAnsweredCount(getEnqueteId());
		}
	}

	/**
	 * Shows the number of EnqueteAnswerer rows for this enquete; for example, 3 matching rows
	 * display "3". A null cursor leaves the text unchanged.
	 */
	protected void showEnqueteAnsweredCount(final int enqueteId) {
		String where = "enquete_id = ?";
		String[] args = new String[] {
			String.valueOf(enqueteId)
		};

		AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getActivity()
				.getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);

				if (cursor != null) {
					TextView answeredCountTextView = (TextView) mHeaderView
							.findViewById(R.id.answeredCountTextView);
					answeredCountTextView.setText(String.valueOf(cursor.getCount()));
					cursor.close();
				}
			}
		};

		asyncQueryHandler.startQuery(0, null, AllaniaProvider.EnqueteAnswerer.CONTENTS_URI, null,
				where, args, null);
	}

	/**
	 * Returns early when detached or when the view is gone; otherwise the URL is the base URL
	 * followed by the thumbnail path formatted with the group id.
	 */
	protected void showGroupThumbnail(int groupId) {
		if (getActivity() == null || getView() == null) {
			return;
		}

		String baseUrl = Utility.getBaseUrl(getActivity());
		String thumbnailUrl = baseUrl
				+ String.format(getString(R.string.api_path_group_thumbnail), groupId);

		RoundedCornerImageView thumbnailView = (RoundedCornerImageView) getView().findViewById(
				R.id.groupThumbnailImageView);
		imageLoader.DisplayImage(thumbnailUrl, thumbnailView);

	}

	/**
	 * Removes any fragment already under this tag in the same transaction, so repeated taps do not
	 * stack duplicate dialogs.
	 */
	@Override
	protected void showDialog(DialogFragment dialogFragment, String tag) {

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(tag);

		if (prev != null) {
			ft.remove(prev);
		}

		dialogFragment.show(ft, tag);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// @formatter:off
			case R.id.navigationBarLeftButton:
				getActivity().onBackPressed();
				break;
			
			// @formatter:on
			case R.id.navigationBarRightButton: {
				// show action list dialog menu

				EnqueteActionListDialogFragment dialogFragment = new EnqueteActionListDialogFragment();
				// Targeting this fragment lets the action list report back through onSelectDelete.
				dialogFragment.setTargetFragment(this, 0);
				showDialog(dialogFragment, ActionListDialogFragment.TAG);
				break;
			}
			case R.id.doAnswerButton: {

				// show answer enquete dialog
				Bundle args = new Bundle();
				args.putString("TITLE",
						getString(R.string.str_are_you_sure_answer_enquete));
				args.putString("MESSAGE",
						getString(R.string.str_answer_enquete_desc));
				args.putString("POSITIVE_BUTTON",
						getString(R.string.str_do_answer));
				args.putString("NEGATIVE_BUTTON",
						getString(R.string.word_cancel));
				args.putString("TAG", TAG_DO_ANSWER);

				ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
				confirmDialogFragment.setArguments(args);
				confirmDialogFragment.setTargetFragment(this, 0);

				showDialog(confirmDialogFragment, TAG_DO_ANSWER);
				break;
			}
			case R.id.showResultButton: {
				Fragment fragment = new EnqueteResultFragment();
				// The result screen receives the same argument bundle, with the same ENQUETE_ID
				// and GROUP_ID.
				fragment.setArguments(getArguments());
				pushFragment(fragment);
				break;
			}
			default:
				break;
		}

	}

	/**
	 * Routes on the dialog tag: delete runs deleteEnquete, answer collects the checked choices and
	 * submits them, and any other tag is ignored.
	 */
	@Override
	public void onConfirmButtonClick(String tag, Bundle data) {

		if (tag.equals(TAG_DELETE_ENQUETE)) {
			// delete enquete on WebAPI Server
			deleteEnquete();

		} else if (tag.equals(TAG_DO_ANSWER)) {

			// The list and activity are captured on the main thread before the runnable is queued.
			final ListView listView = getListView();
			final Activity activity = getActivity();
			// answer the enquete on WebAPI Server
			if (listView != null && activity != null) {
				showLoadingDialog(false);

				enqueueRunnable(new Runnable() {

					@Override
					public void run() {
						// Keys are list positions, with the header at 0, so each key minus 1 is
						// the adapter position: key 1 maps to adapter.get(0). Entries can hold
						// false for rows that were unchecked, hence the valueAt test.
						SparseBooleanArray checkedList = listView.getCheckedItemPositions();
						// Adding a header and footer makes getAdapter return a
						// HeaderViewListAdapter, so the choice adapter is unwrapped from it.
						HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) listView
								.getAdapter();
						EnqueteChoiceAdapter adapter = (EnqueteChoiceAdapter) headerViewListAdapter
								.getWrappedAdapter();

						ArrayList<Integer> checkedChoiceIds = new ArrayList<Integer>();

						for (int i = 0; i < checkedList.size(); i++) {
							if (checkedList.valueAt(i)) {
								// checked item
								int choiceId = adapter.get(checkedList.keyAt(i) - 1);
								checkedChoiceIds.add(choiceId);
							}
						}

						try {
							AnswerEnqueteTask task = new AnswerEnqueteTask(activity);
							// Submits the checked ids as collected, including an empty list when
							// nothing is checked.
							task.execute(getGroupId(), getEnqueteId(), checkedChoiceIds);

							// get new enquete data from WebAPI Server
							getEnqueteData();

							// Thread.interrupted also clears the flag. When the thread was
							// interrupted, the back navigation is skipped, but the dialog is still
							// hidden below.
							if (!Thread.interrupted()) {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										hideLoadingDialog();
										activity.onBackPressed();
									}
								});
							}

						} catch (IOException e) {
							showToast(getString(R.string.error_network_connectivity));

						} catch (AllaniaErrorException e) {
							showToast(e.getMessage());

						} catch (JSONException e) {
							showToast(getString(R.string.error_unknown));
							e.printStackTrace();
						}

						// Runs after success and after every caught failure.
						hideLoadingDialog();
					}
				});
			}
		}
	}

	/**
	 * Cancelling either dialog does nothing.
	 */
	@Override
	public void onCancelButtonClick(String tag, Bundle data) {

	}

	/**
	 * Dialog: confirms deleting the enquete
	 */
	private void showDeleteDialog() {

		Bundle args = new Bundle();
		args.putString("TITLE",
				getString(R.string.str_delete_enquete_title));
		args.putString("MESSAGE",
				getString(R.string.str_msg_delete_enquete));
		args.putString("POSITIVE_BUTTON", getString(R.string.word_yes));
		args.putString("NEGATIVE_BUTTON", getString(R.string.word_no));
		args.putString("TAG", TAG_DELETE_ENQUETE);

		// Uses the same confirm dialog as answering; TAG_DELETE_ENQUETE routes the confirmation to
		// deleteEnquete.
		DialogFragment dialogFragment = new ConfirmDialogFragment();
		dialogFragment.setArguments(args);
		dialogFragment.setTargetFragment(this, 0);

		showDialog(dialogFragment, TAG_DELETE_ENQUETE);
	}

	/**
	 * Deletes using mGroupId from the loaded row, not the GROUP_ID argument; on success it leaves
	 * through deletedEnquete.
	 */
	private void deleteEnquete() {
		showLoadingDialog(false);

		enqueueRunnable(new Runnable() {

			@Override
			public void run() {

				DeleteEnqueteTask task = new DeleteEnqueteTask(getActivity());
				try {
					task.execute(mGroupId, getEnqueteId());
					if (!Thread.interrupted()) {
						deletedEnquete();
					}
				} catch (AllaniaErrorException e) {
					e.printStackTrace();
					showToast(e.getMessage());

				} catch (IOException e) {
					e.printStackTrace();
					showToast(getString(R.string.error_network_connectivity));

				} catch (HttpUtility.NeedAuthenticationException e) {
					Intent intent = new Intent();
					intent.setAction("ACTION_AUTHENTICATE");
					intent.putExtra("AUTH_ACTION", AuthenticateBroadcastReceiver.NEED_AUTH);
					getActivity().sendBroadcast(intent);

					e.printStackTrace();
				}

				hideLoadingDialog();
			}
		});
	}

	/**
	 * Called from the worker runnable, so the back navigation is posted to the main-thread
	 * handler.
	 */
	protected void deletedEnquete() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				getActivity().onBackPressed();
			}
		});

	}

	/**
	 * Called by the action list dialog; it asks for confirmation instead of deleting at once.
	 */
	@Override
	public void onSelectDelete() {
		// show delete dialog then determine delete or cancel at its dialog
		showDeleteDialog();
	}

	/**
	 * Unknown ids get a null loader.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		switch (id) {
			case TAG_LOADER_ENQUETE_CHOICE:
				loader = createEnqueteChoiceLoader(args);
				break;
			case TAG_LOADER_ENQUETE:
				loader = createEnqueteLoader();
				break;
			default:
			break;
		}
		return loader;
	}

	/**
	 * Sorting by "id" makes adapter positions follow choice id order.
	 */
	protected Loader<Cursor> createEnqueteChoiceLoader(Bundle args) {
		final int enqueteId = args.getInt("ENQUETE_ID");

		String where = "enquete_id = ? ";
		String[] whereArgs = new String[] {
			String.valueOf(enqueteId)
		};

		CursorLoader cursorLoader = new CursorLoader(getActivity(),
				AllaniaProvider.EnqueteChoice.CONTENTS_URI, null, where, whereArgs,
				"id");

		return cursorLoader;
	}

	/**
	 * Reads the id from the fragment arguments, not from the loader's bundle.
	 */
	protected Loader<Cursor> createEnqueteLoader() {
		String where = "id = ?";
		String[] whereArgs = new String[] {
			String.valueOf(getEnqueteId())
		};

		return new CursorLoader(getActivity(), AllaniaProvider.Enquete.CONTENTS_URI,
				null, where, whereArgs, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// The choice cursor feeds the adapter and earlier answers; the enquete cursor feeds the
		// header.
		switch (loader.getId()) {
			case TAG_LOADER_ENQUETE_CHOICE:
				getMyCheckValues(cursor, getUserId(), getEnqueteId());
				break;
			case TAG_LOADER_ENQUETE:
				setEnqueteData(cursor);
				break;
			default:
				break;
		}


	}

	/**
	 * Does nothing, so the adapter keeps its current cursor.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}

	/**
	 * Binds the choice cursor to the list, then asynchronously queries this user's answers for the
	 * enquete and checks those rows.
	 */
	private void getMyCheckValues(Cursor cursor, final int userId, final int enqueteId) {
		if (mEnqueteChoiceAdapter == null) {
			// On the first call the same cursor goes to the constructor and then to swapCursor
			// below.
			mEnqueteChoiceAdapter = new EnqueteChoiceAdapter(getActivity(), cursor);
		}

		if (getListAdapter() == null) {
			setListAdapter(mEnqueteChoiceAdapter);
		}
		

		mEnqueteChoiceAdapter.swapCursor(cursor);
		mEnqueteChoiceAdapter.notifyDataSetChanged();

		final ListView listView = getListView();

		AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getActivity()
				.getContentResolver()) {

			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor asyncQueryCursor) {
				super.onQueryComplete(token, cookie, asyncQueryCursor);

				if (asyncQueryCursor != null) {
					final int choiceIdIdx = asyncQueryCursor
							.getColumnIndex("enquete_choice_id");
					// Each answered choice id found in the adapter checks list row position + 1.
					// For example, a choice at adapter position 2 checks list row 3, and ids the
					// adapter returns -1 for are skipped.
					if (listView != null && asyncQueryCursor.getCount() > 0) {

						asyncQueryCursor.moveToFirst();

						// check the choices this user has already answered (list row = position + header)
						do {
							int choiceId = asyncQueryCursor.getInt(choiceIdIdx);
							if (mEnqueteChoiceAdapter.getPositionById(choiceId).intValue() != -1) {
								listView.setItemChecked(mEnqueteChoiceAdapter.getPositionById(
										choiceId).intValue() + 1, true);
							}
						} while (asyncQueryCursor.moveToNext());
					}
					asyncQueryCursor.close();
				}
			}
		};
		// The selection is null; the arguments are passed in the order user id, then enquete id.
		String[] projection = null;
		String[] args = new String[] {
				String.valueOf(userId), String.valueOf(enqueteId)
		};
		asyncQueryHandler.startQuery(0, null,
				AllaniaProvider.Enquete.CONTENTS_MY_ANSWERS_URI, projection, null, args, null);
	}

	/**
	 * Read from preferences under KEY_USER_ID, with 0 when the key is unset.
	 */
	public int getUserId() {
		return ResourceUtil.getInstance(getActivity()).getPreferenceInteger(
				"KEY_USER_ID", 0);
	}

}
