/*
 * Composes a text message to members of a group, using the subject, body, recipient flags and
 * group id passed in the fragment arguments. onActivityCreated starts a group query whose handler
 * either fills in a summary label directly or starts a second query for user names; both paths end
 * in setRecipientText, which records the heights that onClick uses to expand or collapse the
 * recipient box with ExpandAnimation. Picking a photo goes from selectPhoto through
 * onActivityResult to a metadata query that sets mSelectedPhoto, which sendMessage attaches if
 * present. sendMessage builds a TextMessage and runs SendTextMessageTask through enqueueRunnable,
 * posting the success handling to mHandler.
 */
package jp.allania.android.fragment.mbox;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import jp.allania.android.R;
import jp.allania.android.broadcast.AuthenticateBroadcastReceiver;
import jp.allania.android.exception.InvalidParameterException;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.object.Message.TextMessage;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.task.message.SendTextMessageTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Log;
import jp.allania.android.util.MultiPartFile;
import jp.allania.android.view.NavigationBar;

import org.json.JSONException;
import org.json.JSONObject;

public class ComposeTextMessageFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

	private final static String TAG = ComposeTextMessageFragment.class.getSimpleName();

	private NavigationBar mNavigationBar;
	
	private EditText mSubjectEditText;

	private EditText mBodyEditText;

	private TextView mRecipientTextView;
	
	private Button mSelectPhotoButton;
	
	/**
	 * Stays null until the metadata query for a picked image completes; picking again replaces it,
	 * and a cancelled pick leaves the earlier choice.
	 */
	private MultiPartFile mSelectedPhoto = null;

	/**
	 * Stays 0 until setRecipientText runs, so before any recipient text exists both heights are 0
	 * and the expand check in onClick fails.
	 */
	private int mRecipientTextViewHeight;

	private int mRecipientTextViewMaxHeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_compose_text_message, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		mNavigationBar = (NavigationBar) getView().findViewById(R.id.navigationBar);
		mNavigationBar.setTitleText(getString(R.string.create_message));
		mNavigationBar.showBackButton(this);
		mNavigationBar.setRightButtonOnClickListener(this);
		mNavigationBar.setRightButtonText(getString(R.string.str_send));

		mBodyEditText = (EditText) getView().findViewById(R.id.bodyEditText);
		mSubjectEditText = (EditText) getView().findViewById(R.id.subjectEditText);
		mRecipientTextView = (TextView) getView().findViewById(R.id.recipientsTextView);

		mSelectPhotoButton = (Button) getView().findViewById(R.id.selectPhotoButton);
		mSelectPhotoButton.setOnClickListener(this);

		View composeTextLayout = getView().findViewById(R.id.composeTextMessageLayout);
		View composeTextScrollView = getView().findViewById(R.id.composeTextMessageScrollView);
		
		composeTextLayout.setOnClickListener(this);
		composeTextScrollView.setOnClickListener(this);

		composeTextLayout.setOnTouchListener(this);
		composeTextScrollView.setOnTouchListener(this);

		// Every later step reads these arguments, so without them the fragment leaves by back
		// press and starts no query.
		Bundle args = getArguments();
		if (args == null) {
			getActivity().onBackPressed();
			return;
		}

		String subject = args.getString("MESSAGE_SUBJECT");
		if (subject != null) {
			mSubjectEditText.setText(subject);
			mSubjectEditText.setSelection(subject.length());
		}

		String body = args.getString("MESSAGE_BODY");
		if (body != null) {
			mBodyEditText.setText(body);
		}

		// Missing keys read as false and 0, so an absent group id queries for id "0".
		boolean recipientIsAll = args.getBoolean("MESSAGE_RECIPIENT_ALL");
		String groupId = String.valueOf(args.getInt("GROUP_ID"));
		
		String selection = "id = ?";
		String[] selectionArgs = {groupId};
		
		String[] projection = {
				"id", "is_promotion",
				"name"
		};
				
		GetGroupAsyncQueryHandler asyncQueryHandler = new GetGroupAsyncQueryHandler(recipientIsAll, getActivity().getContentResolver());
		asyncQueryHandler.startQuery(0, null, AllaniaProvider.Group.CONTENT_URI, projection, selection, selectionArgs, null);
	}

	@Override
	protected void showDialog(DialogFragment dialogFragment, String tag) {

		// Removing any fragment that has the same tag, in the same transaction as show, keeps at
		// most one dialog per tag.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}

		dialogFragment.show(ft, tag);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.recipientsTextView:

			// The current height picks the direction: with a collapsed height of 40 and a max of
			// 120, a height of 40 expands 40 to 120, and any other height collapses 120 to 40.
			int currentHeight = mRecipientTextView.getHeight();
			View recipientFrameLayout = getView().findViewById(R.id.recipientsFrameLayout);

			// check if it's expandable
			if (mRecipientTextViewHeight < mRecipientTextViewMaxHeight) {

				// collapsed: expand to full height, otherwise collapse back
				if (currentHeight == mRecipientTextViewHeight) {
					recipientFrameLayout.startAnimation(new ExpandAnimation(recipientFrameLayout, mRecipientTextViewHeight, mRecipientTextViewMaxHeight));
					// This break stops the collapse animation below from also starting on the same
					// click.
					break;
				}

				recipientFrameLayout.startAnimation(new ExpandAnimation(recipientFrameLayout, mRecipientTextViewMaxHeight, mRecipientTextViewHeight));
			}
			break;
			
		case R.id.selectPhotoButton:
			selectPhoto();
			break;

		case R.id.navigationBarLeftButton:
			getActivity().onBackPressed();
			break;

		case R.id.navigationBarRightButton:
			sendMessage();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Lets onActivityResult tell the image picker's result apart from other results.
	 */
	private static final int REQUEST_CODE_SELECT_PHOTO_FOR_MESSAGE = 1000;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQUEST_CODE_SELECT_PHOTO_FOR_MESSAGE && resultCode == Activity.RESULT_OK) {
			
			final Uri photoUri = data.getData();
			
			// A null projection asks for all columns of the picked image's row; only the first row
			// is read.
			AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getActivity().getContentResolver()) {
			
				@Override
				protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
					
					super.onQueryComplete(token, cookie, cursor);
					
					if (cursor != null && cursor.getCount() > 0) {
						
						cursor.moveToFirst();
						int titleIdx = cursor.getColumnIndex(Media.TITLE);
						int fileNameIdx = cursor.getColumnIndex(Media.DISPLAY_NAME);
						int mimeIdx = cursor.getColumnIndex(Media.MIME_TYPE);
						
						String fileName = fileNameIdx >= 0 ? cursor.getString(fileNameIdx) : null;
						// When the TITLE column is absent, the title falls back to the display
						// name, which may itself be null.
						String title = titleIdx >= 0 ? cursor.getString(titleIdx) : fileName;
						String mimeType = cursor.getString(mimeIdx);
						
						// The part is named "attachment" and refers to the content URI, not to
						// copied bytes.
						mSelectedPhoto = new MultiPartFile("attachment", fileName, mimeType, photoUri);
						mSelectPhotoButton.setText(title);
					}
				}
			};
			
			// The handler is built in every case, but the query only runs when the picker returned
			// a URI.
			if (photoUri != null) {
				asyncQueryHandler.startQuery(0, null, photoUri, null, null, null, null);
			}
		}
	}
	
	private void selectPhoto() {
		
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_SELECT_PHOTO_FOR_MESSAGE);
	}

	/**
	 * Animates a view's layout height linearly from startHeight to finishHeight over 220 ms.
	 */
	class ExpandAnimation extends Animation {

		private final View view;

		private final int startHeight;

		private final int finishHeight;

		public ExpandAnimation(View view, int startHeight, int finishHeight) {

			this.view = view;
			this.startHeight = startHeight;
			this.finishHeight = finishHeight;

			setDuration(220);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {

			// Example: from 40 to 120 at time 0.5 gives 0.5 * 80 + 40 = 80; from 120 to 40 at time
			// 0.25 gives 0.25 * -80 + 120 = 100.
			int newHeight = (int) (interpolatedTime * (finishHeight - startHeight) + startHeight);
			view.getLayoutParams().height = newHeight;
			// The new height only takes effect after a layout pass, so each frame requests one.
			view.requestLayout();
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {

			super.initialize(width, height, parentWidth, parentHeight);
		}

		@Override
		public boolean willChangeBounds() {

			// Returning true tells the framework that this animation changes the view's size.
			return true;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		Log.trace();

		boolean consumed = false;

		// Only ACTION_UP is consumed; down and move events return false and pass on. Any view
		// reaching here consumes ACTION_UP, but only the two layout views focus the body and open
		// the keyboard.
		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

			switch (view.getId()) {

			case R.id.composeTextMessageLayout:
			case R.id.composeTextMessageScrollView:
				mBodyEditText.requestFocus();
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(mBodyEditText, 0);
				break;
			}

			consumed = true;
		}

		return consumed;
	}

	/**
	 * Turns a cursor of user rows into one line per name, with the group name appended to the
	 * first line only.
	 */
	public class GetRecipientUserNamesQueryHandler extends AsyncQueryHandler {

		private String mGroupName;

		public GetRecipientUserNamesQueryHandler(String groupName, ContentResolver cr) {

			super(cr);
			this.mGroupName = groupName;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

			super.onQueryComplete(token, cookie, cursor);

			String userNames = null;

			// A null or empty result leaves the recipient text unchanged.
			if (cursor == null || cursor.getCount() <= 0)
				return;
			
			cursor.moveToFirst();
			
			int nameIdx = cursor.getColumnIndex("name");
			// Example: names "A" and "B" in group "G" give "A - G\nB\n".
			do {
				String name = cursor.getString(nameIdx);
				if (userNames == null) {
					userNames = name + " - " + mGroupName + "\n";
				} else {
					userNames += name + "\n";
				}
			} while (cursor.moveToNext());
			
			setRecipientText(userNames);
		}
	}

	/**
	 * Click-to-expand is only enabled here, once recipient text exists.
	 */
	private void setRecipientText(String text) {

		mRecipientTextView.setOnClickListener(this);
		mRecipientTextView.setText(text);

		// collapsed height and the height needed to show every line
		mRecipientTextViewHeight = mRecipientTextView.getHeight();
		mRecipientTextViewMaxHeight = mRecipientTextView.getLineHeight() * mRecipientTextView.getLineCount();

		// adjust pulldown image height
		View pullDownButtonImage = getView().findViewById(R.id.pullDownButtonImage);
		// Matches the pull-down image to the collapsed recipient height.
		pullDownButtonImage.getLayoutParams().height = mRecipientTextViewHeight;
	}

	/**
	 * Reads the group's name and promotion flag, then picks how to describe the recipients.
	 */
	public class GetGroupAsyncQueryHandler extends AsyncQueryHandler {

		private final boolean mRecipientIsAll;

		public GetGroupAsyncQueryHandler(boolean recipientIsAll, ContentResolver cr) {
			super(cr);
			this.mRecipientIsAll = recipientIsAll;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

			super.onQueryComplete(token, cookie, cursor);

			if (cursor == null)
				return;

			if (cursor.getCount() > 0) {

				cursor.moveToFirst();
				
				int groupNameIdx = cursor.getColumnIndex("name");
				int isPromotionIdx = cursor.getColumnIndex("is_promotion");
				
				String groupName = cursor.getString(groupNameIdx);
				// is_promotion is stored as an integer; only 1 counts as a promotion group.
				boolean isPromotion = cursor.getInt(isPromotionIdx) == 1;

				// Sending to all members shows a single label: the admin label for promotion
				// groups and the all-member label otherwise; any other case looks up the
				// individual recipients.
				if (isPromotion && mRecipientIsAll) {

					String recipientText = getString(R.string.str_admin) + " - " + groupName;
					setRecipientText(recipientText);

				} else if (!isPromotion && mRecipientIsAll) {

					String recipientText = getString(R.string.str_all_member) + " - " + groupName;
					setRecipientText(recipientText);

				} else {
					
					ArrayList<Integer> recipients = getArguments().getIntegerArrayList("MESSAGE_RECIPIENT");
					
					// One "id = ?" per recipient, joined with OR: ids [3, 7] give "id = ? OR id =
					// ?" with arguments {"3", "7"}.
					ArrayList<String> selectionArray = new ArrayList<String>(recipients.size());
					ArrayList<String> recipientsStr = new ArrayList<String>(recipients.size());
					
					for (Integer recipient : recipients) {
						selectionArray.add("id = ?");
						recipientsStr.add(String.valueOf(recipient));
					}
					
					String selection = TextUtils.join(" OR ", selectionArray);
					String[] selectionArgs = recipientsStr.toArray(new String[recipientsStr.size()]);
					
					String[] projection = {
							"id", "name"
					};
					
					// The fragment may have been detached while the group query ran; if it was,
					// the user-name query is skipped.
					Activity activity = getActivity();
					if (activity != null) {
						GetRecipientUserNamesQueryHandler asyncQueryHandler = new GetRecipientUserNamesQueryHandler(groupName, activity.getContentResolver());
						asyncQueryHandler.startQuery(0, null, AllaniaProvider.User.CONTENTS_URI, projection, selection, selectionArgs, null);
					}
				}
			}

			// Reached for an empty result as well as a full one, so the group cursor is closed on
			// every path past the null check.
			cursor.close();
		}
	}

	/**
	 * Packs the arguments and the edited fields into a TextMessage and sends it with
	 * SendTextMessageTask.
	 */
	private void sendMessage() {

		ArrayList<Integer> userIdArrayList = getArguments().getIntegerArrayList("MESSAGE_RECIPIENT");
		boolean recipientIsAll = getArguments().getBoolean("MESSAGE_RECIPIENT_ALL");
		final int groupId = getArguments().getInt("GROUP_ID");
		int replyId = getArguments().getInt("REPLY_ID");
		String subject = mSubjectEditText.getText().toString();

		// if subject is empty, set it as "Text Message"
		if (subject == null || subject.equals("")) {
			subject = "Text Message";
		}

		final TextMessage textMessage = new TextMessage();
		textMessage.setSubject(subject);
		textMessage.setBody(mBodyEditText.getText().toString());
		textMessage.setRecipientUserIds(userIdArrayList);
		textMessage.setSendAllMember(recipientIsAll);
		textMessage.setGroupId(groupId);
		textMessage.setReplyId(replyId);
		
		if (mSelectedPhoto != null) {
			textMessage.setAttachment(mSelectedPhoto);
		}

		// Every outcome below hides this dialog again, on success inside the posted runnable and
		// in each catch branch.
		showLoadingDialog();

		enqueueRunnable(new Runnable() {

			@Override
			public void run() {

				SendTextMessageTask task = new SendTextMessageTask(getActivity());

				try {
					// The returned message id is carried in the sent broadcast.
					final int messageId = task.execute(textMessage);

					mHandler.post(new Runnable() {

						@Override
						public void run() {

							hideLoadingDialog();
							showToast(getString(R.string.sent_message));

							Activity activity = getActivity();
							if (activity != null) {
								
								// Announces the sent message with its group and message ids, then
								// finishes the activity with RESULT_OK.
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("ACTION_MESSAGE_SENT");
								broadcastIntent.putExtra("GROUP_ID", groupId);
								broadcastIntent.putExtra("MESSAGE_ID", messageId);
								activity.sendBroadcast(broadcastIntent);
								
								activity.setResult(Activity.RESULT_OK);
								activity.finish();
							}
						}
					});

				} catch (HttpUtility.HttpPostException e) {

					hideLoadingDialog();

					// The error text is read from data.errors[0].message in the JSON response; if
					// parsing fails, no toast is shown.
					String response = e.getResponseString();
					String msg;
					try {

						JSONObject jsonObject = new JSONObject(response);
						Log.d(TAG, "response = " + jsonObject.toString());

						msg = jsonObject.getJSONObject("data").getJSONArray("errors").getJSONObject(0).getString("message");

						showToast(msg);

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} catch (InvalidParameterException e) {
					hideLoadingDialog();
					showToast(e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					hideLoadingDialog();
					// Any other I/O failure shows the generic network connectivity message.
					showToast(getString(R.string.error_network_connectivity));
					e.printStackTrace();
				} catch (HttpUtility.NeedAuthenticationException e) {
					
					hideLoadingDialog();
					
					// An authentication failure sends an ACTION_AUTHENTICATE broadcast with
					// NEED_AUTH instead of a toast.
					Intent intent = new Intent();
					intent.setAction("ACTION_AUTHENTICATE");
					intent.putExtra("AUTH_ACTION", AuthenticateBroadcastReceiver.NEED_AUTH);
					getActivity().sendBroadcast(intent);
					
					e.printStackTrace();
				}
			}
		});
	}
}
