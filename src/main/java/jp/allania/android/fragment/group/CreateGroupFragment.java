/*
 * Drives a form that creates a new group or edits an existing one. Buttons forward clicks to
 * hidden spinners, a photo picker or text dialogs, and the chosen values are held in fields until
 * submit packs them into a Group and starts CreateGroupLoader. Categories come from a provider
 * cursor; when it is empty, GetCategoryListLoader fetches them, and its completion notifies the
 * category URI so the ContentObserver re-queries and rebuilds the spinner. When the arguments
 * carry a "GROUP" parcelable, the form switches to edit mode and is filled from it once categories
 * exist.
 */
package jp.allania.android.fragment.group;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.allania.android.R;
import jp.allania.android.adapter.CategoryListSpinnerAdapter;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.fragment.dialog.BaseDialogFragment;
import jp.allania.android.fragment.dialog.EditTextDialogFragment;
import jp.allania.android.object.Group;
import jp.allania.android.object.GroupCategory;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.task.AsyncResult;
import jp.allania.android.task.loader.CreateGroupLoader;
import jp.allania.android.task.loader.GetCategoryListLoader;
import jp.allania.android.task.loader.AllaniaLoaderCallback;
import jp.allania.android.util.GraphicUtil;
import jp.allania.android.util.ImageLoader;
import jp.allania.android.util.Log;

/**
 * Acts as its own click, spinner, dialog-result and loader callback, so every handler below tells
 * its sources apart by view id, dialog tag or loader id.
 */
public class CreateGroupFragment extends BaseFragment 
	implements View.OnClickListener, AdapterView.OnItemSelectedListener, BaseDialogFragment.OnFinishDialogListener, 
	AllaniaLoaderCallback 
{

	/* Constants */
	private static final String TAG = CreateGroupFragment.class.getSimpleName();
	/**
	 * Passed to EditTextDialogFragment and handed back in onFinishDialog, which uses it to tell
	 * which field the edited text belongs to.
	 */
	private static final String TAG_EDIT_GROUP_NAME = "GROUP_NAME";
	private static final String TAG_EDIT_DESCRIPTION = "DESCRIPTION";

	/* Member Variables */
	private Spinner prefectureSpinner;
	private Spinner groupCategorySpinner;
	private Spinner groupSubCategorySpinner;
	/**
	 * Kept open for as long as the observer is registered; onChange sets it to null so the next
	 * loadCategoryList call queries again.
	 */
	private Cursor mCategoryListCursor;
	private ContentObserver mCategoryContentObserver;
	private String groupName = null;
	private String groupDescription = null;
	/**
	 * Stays -1 until a category is chosen; a top-level pick sets it and a later sub-category pick
	 * overwrites it, so submit sends the most specific id.
	 */
	private int groupCategoryId = -1;
	/**
	 * Holds either the URI returned by the photo picker or, in edit mode, the group's existing
	 * thumbnail URI, which submit drops when it is an http one.
	 */
	private Uri groupThumbnailUri = null;
	private SpinnerAdapter groupSubCategoryAdapter;
	/**
	 * Set only when arguments are present; onLoaderFinished uses it to choose between the "edited"
	 * and "created" toast.
	 */
	private boolean mEditMode = false;
	/**
	 * Built in loadCategoryList but attached to the category spinner only on the first button
	 * click or by showExistsGroupInfo.
	 */
	private SpinnerAdapter categorySpinnerAdapter;
	private ImageLoader imageLoader;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_create_group, container, false);
		return view;
	}
	
	/**
	 * Runs after the view exists, so findViewById works here; loading categories last makes sure
	 * the spinners are already looked up when edit mode fills them.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Button prefectureButton = (Button) getView().findViewById(R.id.prefectureButton);
		Button groupNameButton = (Button) getView().findViewById(R.id.GroupNameButton);
		Button groupDescButton = (Button) getView().findViewById(R.id.GroupDescriptionButton);
		Button groupCategoryButton = (Button) getView().findViewById(R.id.groupCategoryButton);
		Button groupSubCategoryButton = (Button) getView().findViewById(R.id.groupSubCategoryButton);
		Button registerButton = (Button) getView().findViewById(R.id.registButton);
		Button publicButton = (Button) getView().findViewById(R.id.publicGroupButton);
		ImageButton groupThumbButton = (ImageButton) getView().findViewById(R.id.groupThumbnailButton);
		prefectureButton.setOnClickListener(this);
		groupNameButton.setOnClickListener(this);
		groupDescButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		publicButton.setOnClickListener(this);
		groupCategoryButton.setOnClickListener(this);
		groupSubCategoryButton.setOnClickListener(this);
		groupThumbButton.setOnClickListener(this);
		prefectureSpinner = (Spinner)getView().findViewById(R.id.prefectureSpinner);
		prefectureSpinner.setOnItemSelectedListener(this);
		// Position 12 is the default; submit adds one, so it is sent as prefecture id 13.
		prefectureSpinner.setSelection(12);
		groupCategorySpinner = (Spinner)getView().findViewById(R.id.groupCategorySpinner);
		groupSubCategorySpinner = (Spinner)getView().findViewById(R.id.groupSubCategorySpinner);
		loadCategoryList();
	}
	
	/**
	 * Decodes the picked image in two passes: the first reads only its bounds, the second decodes
	 * a subsampled bitmap for the thumbnail button.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    switch(requestCode) { 
	    case AllaniaConstant.REQ_CODE_PICK_PHOTO:
	        if(resultCode == getActivity().RESULT_OK){  
	        	groupThumbnailUri = data.getData();
	        	// サムネイルを設定する
	        	try {
	        		BitmapFactory.Options options = new BitmapFactory.Options();
	        		// With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight
	        		// and allocates no pixels.
	        		options.inJustDecodeBounds = true;
					InputStream inputStream = getActivity().getContentResolver().openInputStream(groupThumbnailUri);
		        	BitmapFactory.decodeStream(inputStream, null, options);
		        	if (inputStream != null)
		        		inputStream.close();
		        	// インサンプルサイズの計算
		        	options.inSampleSize = GraphicUtil.calculateInSampleSize(options, 144, 144);
		        	// The first pass used up the stream, which is why it is closed and the URI is
		        	// opened again before the real decode.
		        	options.inJustDecodeBounds = false;
		        	// 再度URIからInputStreamを開く
		        	inputStream = getActivity().getContentResolver().openInputStream(groupThumbnailUri);
		        	Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		        	if (inputStream != null)
		        		inputStream.close();
					ImageButton groupThumbButton = (ImageButton) getView().findViewById(R.id.groupThumbnailButton);
					groupThumbButton.setImageBitmap(bitmap);
				} catch (FileNotFoundException e) {
					Toast.makeText(getActivity(), R.string.error_file_not_found, Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					Toast.makeText(getActivity(), R.string.error_unknown, Toast.LENGTH_SHORT).show();
				}
	        }
	    }
	}

	/**
	 * The observer may already have been unregistered by its own onChange, in which case the
	 * cursor throws IllegalStateException, which is logged here.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (mCategoryListCursor != null && mCategoryContentObserver != null)
			try {
				mCategoryListCursor.unregisterContentObserver(mCategoryContentObserver);				
			} catch (IllegalStateException e) {
				Log.e(TAG, "Already unregistered.");
			}
	}

	@Override
	public void onClick(View view) {
		// Visible buttons stand in for the spinners and toggle: each one forwards the click with
		// performClick, or opens a dialog or the picker.
		int id = view.getId();
		switch (id) {
		case R.id.prefectureButton:
			prefectureSpinner.performClick();
			break;
		case R.id.groupThumbnailButton: {
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);  
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, AllaniaConstant.REQ_CODE_PICK_PHOTO);
			break;
		}
		case R.id.groupCategoryButton:
			// OnItemSelectedイベントが2重発生するのを防ぐ
			if (groupCategorySpinner.getAdapter() == null) {
				// In edit mode showExistsGroupInfo has already attached the adapter, so this
				// branch is skipped and its preselection is kept.
				groupCategorySpinner.setAdapter(categorySpinnerAdapter);
				groupCategorySpinner.setOnItemSelectedListener(this);
			}
			groupCategorySpinner.performClick();
			break;
		case R.id.GroupNameButton: {
			EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(this, getString(R.string.dialog_edit_group_name), groupName, true, TAG_EDIT_GROUP_NAME);
			showDialog(dialogFragment, EditTextDialogFragment.TAG);
			break;
		}
		case R.id.groupSubCategoryButton:
			// OnItemSelectedイベントが2重発生するのを防ぐ
			if (groupSubCategorySpinner.getOnItemSelectedListener() == null) {
				groupSubCategorySpinner.setOnItemSelectedListener(this);
			}
			groupSubCategorySpinner.performClick();
			break;
		case R.id.GroupDescriptionButton: {
			EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(this, getString(R.string.dialog_edit_group_description), groupDescription, false, TAG_EDIT_DESCRIPTION);
			showDialog(dialogFragment, EditTextDialogFragment.TAG);
		}
			break;
		case R.id.publicGroupButton:
			ToggleButton publicToggleButton = (ToggleButton)getView().findViewById(R.id.publicGroupToggleButton);
			publicToggleButton.performClick();
			break;
		case R.id.navigationBarRightButton:
		// The navigation-bar button and the register button both route to submit.
		case R.id.registButton:
			submit();
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		switch (adapterView.getId()) {
		case R.id.prefectureSpinner:
			// The prefecture button mirrors the spinner's text, so the default selection set in
			// onActivityCreated shows up on it as well.
			String pref = adapterView.getSelectedItem().toString(); 
			Button prefectureButton = (Button) getView().findViewById(R.id.prefectureButton);
			prefectureButton.setText(pref);
			break;
		case R.id.groupCategorySpinner:
			groupCategorySpinnerClicked(adapterView);
			break;
		case R.id.groupSubCategorySpinner:
			groupSubCategorySpinnerClicked(adapterView);
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		// Nothing to do
	}
	
	/**
	 * A new top-level pick resets groupCategoryId to that category and rebuilds the sub-category
	 * choices under it.
	 */
	private void groupCategorySpinnerClicked(AdapterView<?> adapterView) {
		GroupCategory category = (GroupCategory)adapterView.getSelectedItem();
		Button groupCategoryButton = (Button)getView().findViewById(R.id.groupCategoryButton);
		groupCategoryButton.setText(category.name);
		groupCategoryId = category.categoryId;
		setSubCategory(category.categoryId);
	}
	
	/**
	 * Lists the children of a category in the sub-category spinner, or hides the sub-category
	 * button when there are none.
	 */
	private void setSubCategory(int parentCategoryId) {
		String[] projection = new String[]{ 
				"title",
				"id",
				"parent_group_category_id"
			};

		String selection =  "parent_group_category_id = ?";
		String[] selectionArgs = new String[] { String.valueOf(parentCategoryId) };
		// The parent id is put both in the URI path and in the selection argument; rows come back
		// sorted by id.
		Uri queryUri = Uri.parse(AllaniaProvider.SubCategory.CONTENT_URI.toString() + "/" + String.valueOf(parentCategoryId));
		Cursor cursor = getActivity().getContentResolver().query(queryUri, projection, selection, selectionArgs, "id");
		if (cursor != null) {
			cursor.moveToFirst();
			// A single row means no children: the button is hidden. For example, rows with ids 5,
			// 51 and 52 under parent 5 give a count of 3, and the list keeps 51 and 52 because the
			// row equal to the parent is skipped.
			if (cursor.getCount() > 1) {
				ArrayList<GroupCategory> groupCategoryArrayList = new ArrayList<GroupCategory>();			
				do {
					int catTitleColumn = cursor.getColumnIndex("title");
					int catIdColumn = cursor.getColumnIndex("id");					
					GroupCategory category = new GroupCategory();
					category.categoryId = cursor.getInt(catIdColumn);
					category.name = cursor.getString(catTitleColumn);
					if (category.categoryId != parentCategoryId)
						groupCategoryArrayList.add(category);
				} while (cursor.moveToNext());
				showGroupSubCategoryButton();
				groupSubCategoryAdapter = new CategoryListSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, groupCategoryArrayList);
				groupSubCategorySpinner.setAdapter(groupSubCategoryAdapter);
				// The listener is attached together with the new adapter, so selections made in
				// the rebuilt list are reported to onItemSelected.
				groupSubCategorySpinner.setOnItemSelectedListener(this);
			} else {
				hideGroupSubCategoryButton();
			}
		}
	}
	
	/**
	 * Overwrites the top-level id chosen earlier, so a sub-category, when picked, is what submit
	 * sends.
	 */
	private void groupSubCategorySpinnerClicked(AdapterView<?> adapterView) {
		GroupCategory subCategory = (GroupCategory)adapterView.getSelectedItem();
		Button groupSubCategoryButton = (Button)getView().findViewById(R.id.groupSubCategoryButton);
		groupSubCategoryButton.setText(subCategory.name);
		groupCategoryId = subCategory.categoryId;
	}

	/**
	 * Resets the sub-category label to the select prompt each time a new list is shown, so an old
	 * choice does not stay on display.
	 */
	private void showGroupSubCategoryButton() {
		Button groupCategoryButton = (Button)getView().findViewById(R.id.groupCategoryButton);
		Button groupSubCategoryButton = (Button)getView().findViewById(R.id.groupSubCategoryButton);
		groupCategoryButton.setBackgroundResource(R.drawable.button_white_corner_top);
		groupSubCategoryButton.setText(R.string.create_group_select_category);
		groupSubCategoryButton.setVisibility(View.VISIBLE);
	}
	
	private void hideGroupSubCategoryButton() {
		Button groupCategoryButton = (Button)getView().findViewById(R.id.groupCategoryButton);
		Button groupSubCategoryButton = (Button)getView().findViewById(R.id.groupSubCategoryButton);
		groupCategoryButton.setBackgroundResource(R.drawable.button_white);
		groupSubCategoryButton.setVisibility(View.GONE);		
	}
	
	/**
	 * Fills every control from an existing group; it needs categorySpinnerAdapter, which is why
	 * loadCategoryList calls it only after that adapter is built.
	 */
	private void showExistsGroupInfo(Group group) {
		Button groupNameButton = (Button)getView().findViewById(R.id.GroupNameButton);
		Button groupDescButton = (Button)getView().findViewById(R.id.GroupDescriptionButton);
		Button groupCategoryButton = (Button)getView().findViewById(R.id.groupCategoryButton);
		Button groupSubCategoryButton = (Button)getView().findViewById(R.id.groupSubCategoryButton);
		ImageButton groupThumbButton = (ImageButton)getView().findViewById(R.id.groupThumbnailButton);
		groupName = group.getName();
		groupNameButton.setText(group.getName());		
		groupDescription = group.getProfile();
		groupDescButton.setText(group.getProfile());
		prefectureSpinner.setSelection(group.getPrefectureId());
		groupCategoryId = group.getGroupCategoryId();
		// カテゴリをセット
		int i;
		int parentCategoryId = -1;
		// Looks up the group's own category row to read its parent; if no row comes back,
		// parentCategoryId stays -1 and the id is treated as a top-level one.
		Uri queryUri = Uri.parse(AllaniaProvider.SubCategory.CONTENT_URI.toString() + "/" + String.valueOf(groupCategoryId));
		Cursor categoryCursor = getActivity().getContentResolver().query(queryUri, null, null, null, null);
		if (categoryCursor != null && categoryCursor.getCount() > 0) {
			categoryCursor.moveToFirst();
			int parentCategoryIdIdx = categoryCursor.getColumnIndex("parent_group_category_id");
			parentCategoryId = categoryCursor.getInt(parentCategoryIdIdx);
		}
		for (i = 0; i < categorySpinnerAdapter.getCount(); i++) {
			GroupCategory c = (GroupCategory)categorySpinnerAdapter.getItem(i);
			// Matches either id so the top-level spinner shows the parent when the group sits in a
			// sub-category. For example, category 52 with parent 5 selects the entry with id 5.
			if (c.categoryId == groupCategoryId || c.categoryId == parentCategoryId) {
				groupCategoryButton.setText(c.name);
				groupCategorySpinner.setAdapter(categorySpinnerAdapter);
				// Selecting before attaching the listener keeps this programmatic selection from
				// running groupCategorySpinnerClicked.
				groupCategorySpinner.setSelection(i, false);
				groupCategorySpinner.setOnItemSelectedListener(this);
				break;
			}
		}
		// Only when the group's category differs from its parent is it a sub-category; in that
		// case the child list is rebuilt and the matching entry selected.
		if (parentCategoryId != -1 && group.getGroupCategoryId() != parentCategoryId) {
			setSubCategory(parentCategoryId);
			for (i = 0; i < groupSubCategoryAdapter.getCount(); i++) {
				GroupCategory c = (GroupCategory)groupSubCategoryAdapter.getItem(i);
				if (c.categoryId == group.getGroupCategoryId()) {
					showGroupSubCategoryButton();
					groupSubCategorySpinner.setSelection(i);
					groupSubCategoryButton.setText(c.name);
					break;
				}
			}
		}
		if (categoryCursor != null)
			categoryCursor.close();
		groupThumbnailUri = group.getThumbnailUri();
		imageLoader=new ImageLoader(getActivity());
		// The existing thumbnail is shown from its URI string through ImageLoader instead of the
		// two-pass decode used for picked photos.
		imageLoader.DisplayImage(groupThumbnailUri.toString(), groupThumbButton);
		// 公開/非公開
		ToggleButton publicToggleButton = (ToggleButton)getView().findViewById(R.id.publicGroupToggleButton);
		publicToggleButton.setChecked(group.getVisible());
	}
	
	/**
	 * Shows the loading dialog, which onLoaderFinished hides, then builds the Group from the form
	 * fields and runs the create loader.
	 */
	private void submit() {
		// Show loading dialog
		showLoadingDialog();
		// グループ情報をセット
		ToggleButton publicToggleButton = (ToggleButton)getView().findViewById(R.id.publicGroupToggleButton);
		Bundle args = getArguments();
		Group group = null;
		if (args != null) {
			// In edit mode the passed-in Group is reused, so any fields it has that are not set
			// below keep their values.
			group = (Group) args.getParcelable("GROUP");
			// A thumbnail still pointing at an http URI is the unchanged remote image, so it is
			// cleared and only a newly picked local image is sent.
			if (groupThumbnailUri.getScheme().startsWith("http")) {
				groupThumbnailUri = null;
			}
		}
		if (group == null) {
			group = new Group();
		}
		group.setName(groupName);
		group.setProfile(groupDescription);
		// Spinner positions start at 0 and prefecture ids at 1: position 0 is sent as 1.
		group.setPrefectureId(prefectureSpinner.getSelectedItemPosition() + 1);
		group.setGroupCategoryId(groupCategoryId);
		group.setVisible(publicToggleButton.isChecked());
		group.setThumbnailUri(groupThumbnailUri);
		Bundle loaderArgs = new Bundle();
		// restartLoader, not initLoader, so a second submit runs again with the new arguments
		// instead of reusing the last result.
		loaderArgs.putParcelable("GROUP", group);
		// Initialize loader
	    getLoaderManager().restartLoader(CreateGroupLoader.LOADER_ID, loaderArgs, new CreateGroupLoader(getActivity(), this));
	}
	
	/**
	 * Either builds the category adapter from cached rows or, when none are cached, starts a fetch
	 * whose completion fires the observer and calls this method again.
	 */
	private void loadCategoryList() {
		if (mCategoryListCursor == null) {
			mCategoryListCursor = getActivity().getContentResolver().query(AllaniaProvider.Category.CONTENT_URI, null, null, null, null);
			// On a change to the category data the observer detaches itself, drops the cursor and
			// reloads, so each reload registers exactly one new observer.
			mCategoryContentObserver = new ContentObserver(new Handler()) {
				
				@Override
				public void onChange(boolean selfChange) {
					super.onChange(selfChange);
					mCategoryListCursor.unregisterContentObserver(this);
					mCategoryListCursor = null;
					loadCategoryList();
				}
				
			};
			mCategoryListCursor.registerContentObserver(mCategoryContentObserver);
		}
		// The edit-mode setup inside this branch runs only once categories exist, because
		// showExistsGroupInfo searches categorySpinnerAdapter.
		if (mCategoryListCursor != null && mCategoryListCursor.getCount() > 0) {
			// 通信用ダイアログを非表示にする
			hideLoadingDialog();
			// Categoryリストを取得してSpinnerAdapterに設定する
			ArrayList<GroupCategory> groupCategoryArrayList = new ArrayList<GroupCategory>();			
			mCategoryListCursor.moveToFirst();
			do {
				int catTitleColumn = mCategoryListCursor.getColumnIndex("title");
				int catIdColumn = mCategoryListCursor.getColumnIndex("id");
				GroupCategory category = new GroupCategory();
				category.categoryId = mCategoryListCursor.getInt(catIdColumn);
				category.name = mCategoryListCursor.getString(catTitleColumn);
				groupCategoryArrayList.add(category);
			} while (mCategoryListCursor.moveToNext());
			categorySpinnerAdapter = new CategoryListSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, groupCategoryArrayList);
			Bundle args = getArguments();
			if (args != null) {
				mEditMode = true;
				Group group = (Group) args.getParcelable("GROUP");
				showExistsGroupInfo(group);
				// Edit mode hides the register footer and swaps the create header for the edit
				// header.
				getView().findViewById(R.id.registerFooter).setVisibility(View.GONE);
				getView().findViewById(R.id.createGroupDescriptionHeader).setVisibility(View.INVISIBLE);
				getView().findViewById(R.id.editGroupDescriptionHeader).setVisibility(View.VISIBLE);
			}
		} else {
			// カテゴリリストの取得はモーダルにする
			getActivity().getSupportLoaderManager().restartLoader(GetCategoryListLoader.LOADER_ID, null, new GetCategoryListLoader(getActivity(), this));
			showLoadingDialog();
		}
	}

	/**
	 * Applies the text returned by a dialog to the field named by the tag; a null text keeps the
	 * previous value and button label.
	 */
	@Override
	public void onFinishDialog(String tag, boolean isSuccess, Bundle args) {
		Log.d(TAG, "onFinishDialog " + args);
		if (args != null) {
			if (tag.equals(CreateGroupFragment.TAG_EDIT_GROUP_NAME)) {
				String text = args.getString("EDIT_TEXT_VALUE");
				if (text != null) {
					Button groupNameButton = (Button) getView().findViewById(R.id.GroupNameButton);
					groupNameButton.setText(text);
					groupName = text;
				}
			} else if (tag.equals(CreateGroupFragment.TAG_EDIT_DESCRIPTION)) {
				String text = args.getString("EDIT_TEXT_VALUE");
				if (text != null) {
					Button groupDescButton = (Button) getView().findViewById(R.id.GroupDescriptionButton);
					groupDescButton.setText(text);
					groupDescription = text;
				}
			}
		}
	}
	
	/**
	 * Both loaders report here; any loader error is shown as a toast and the form stays open for
	 * another try.
	 */
	@Override
	public void onLoaderFinished(Loader<AsyncResult<?>> loader, AsyncResult<?> result) {
		Log.d(TAG, "onLoaderFinished " + result.getData() + ", " + result.getException());
		hideLoadingDialog();
		Exception e = result.getException();
		if (e != null) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		} else {
			// Category fetch done: notifying the category URI triggers the observer, which
			// re-queries and rebuilds the spinner.
			if (loader.getId() == GetCategoryListLoader.LOADER_ID) {
				// カテゴリ取得完了
				getActivity().getContentResolver().notifyChange(AllaniaProvider.Category.CONTENT_URI, null);
			} else {
				// グループ作成 or グループ編集 完了
				if (mEditMode) {
					Toast.makeText(getActivity(), 
							R.string.group_edited, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), 
							R.string.group_created, Toast.LENGTH_SHORT).show();
				}
				// ブロードキャストを送信する
				Intent broadcastIntent = new Intent();
				// Broadcasts an update request for group lists, then sets RESULT_OK and finishes
				// the activity.
				broadcastIntent.setAction("ACTION_GROUP_LIST_NEED_UPDATE");
				getActivity().sendBroadcast(broadcastIntent);
				// 自身を閉じる
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}
	}

	/**
	 * Loader results are not kept in fields, so a reset has nothing to clear.
	 */
	@Override
	public void onLoaderReset(Loader<AsyncResult<?>> loader) {
	}

}
