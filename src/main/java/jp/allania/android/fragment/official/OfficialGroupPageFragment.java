/*
 * Shows one official group's page, identified by the GROUP_ID int in the fragment arguments, and
 * lets the user join it. onActivityCreated starts two loaders with the same arguments. One fetches
 * the group through GetOfficialGroupAsyncTaskLoader and fills the page. The other queries the
 * local Group table and decides whether the join button or the already-joined button is visible.
 * Pressing join runs JoinGroupTask through enqueueRunnable and reports the outcome in a toast, or
 * broadcasts a re-authentication request.
 */
package jp.allania.android.fragment.official;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.broadcast.AuthenticateBroadcastReceiver;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.object.OfficialGroup;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.task.AsyncResult;
import jp.allania.android.task.group.JoinGroupTask;
import jp.allania.android.task.loader.GetOfficialGroupLoader;
import jp.allania.android.task.official.GetOfficialGroupAsyncTaskLoader;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.ImageLoader;
import jp.allania.android.view.NavigationBar;

import org.json.JSONException;

public class OfficialGroupPageFragment extends BaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Object> {

    @SuppressWarnings("unused")
    private static final String TAG = OfficialGroupPageFragment.class.getSimpleName();

    /**
     * Two loaders are keyed by id. GetOfficialGroupLoader.LOADER_ID fetches the group, and
     * LOADER_ID_JOINED_GROUP checks for the group in the local Group table. onCreateLoader and
     * onLoadFinished both branch on these ids, so the ids must stay distinct.
     */
    private static final int LOADER_ID_JOINED_GROUP = 18;

    /**
     * Shown only when the Group table has no row for this id, and its click listener is attached
     * only in that case, so onClick reaches joinOfficialGroup only then.
     */
    private Button mJoinButton;

    /**
     * Shown instead of mJoinButton when the group is already in the local table; no listener is
     * set on it here.
     */
    private Button mJoinedButton;

    private ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_official_group_page, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments there is no group id, so the fragment backs out before any loader,
        // image loader or button is set up.
        if (bundle == null) {
            // 引数が渡されていない場合
            getActivity().onBackPressed();
            return;
        }

        imageLoader = new ImageLoader(getActivity());
        // ic_spinner is the default image for both image views filled in showOfficialGroupInfo.
        imageLoader.setDefaultImageResource(R.drawable.ic_spinner, true);

        NavigationBar navigationBar = (NavigationBar) getView().findViewById(R.id.navigationBar);
        navigationBar.setRightButtonText(getString(R.string.word_description));
        navigationBar.setRightButtonOnClickListener(this);
        navigationBar.showBackButton(this);

        // Both loaders get the same bundle, so each reads GROUP_ID from it in onCreateLoader.
        getLoaderManager().initLoader(GetOfficialGroupLoader.LOADER_ID, bundle, this);

        getLoaderManager().initLoader(LOADER_ID_JOINED_GROUP, bundle, this);

        mJoinButton = (Button) getView().findViewById(R.id.joinGroupButton);
        mJoinedButton = (Button) getView().findViewById(R.id.joinedGroupButton);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.joinGroupButton:
                joinOfficialGroup();
                break;
            case R.id.navigationBarLeftButton:
                getActivity().onBackPressed();
                break;
            case R.id.navigationBarRightButton:
                // 公式の説明を表示
                showWebViewActivity(getString(R.string.uri_path_what_is_official),
                        getString(R.string.what_is_official_group));
                break;
        }
    }

    /**
     * Disables the join button first, so further taps cannot queue another join, then hands
     * JoinGroupTask.execute for the argument's group id to enqueueRunnable. The result toasts
     * depend on the fragment still being added, and the button stays disabled after every outcome.
     */
    private void joinOfficialGroup() {

        showLoadingToast();

        mJoinButton.setEnabled(false);

        final int groupId = getArguments().getInt("GROUP_ID");
        final JoinGroupTask task = new JoinGroupTask(getActivity());
        // The application context is taken now, while the activity is known to exist, because the
        // broadcast in the authentication branch may run after the fragment has left its activity.
        final Context appContext = getActivity().getApplicationContext();

        enqueueRunnable(new Runnable() {

            @Override
            public void run() {

                try {
                    boolean result = task.execute(groupId);
                    // isAdded guards getString, which needs the fragment attached to an activity.
                    if (isAdded()) {
                        if (result) {
                            showToast(getString(R.string.str_joined_group));
                        } else {
                            showToast(R.string.error_unknown);
                        }
                    }

                } catch (IOException e) {
                    if (isAdded()) {
                        showToast(getString(R.string.error_network_connectivity));
                    }
                    e.printStackTrace();

                } catch (JSONException e) {
                    showToast(R.string.error_unknown);

                } catch (HttpUtility.NeedAuthenticationException e) {
                    // 認証エラー
                    Intent intent = new Intent();
                    // Requests re-authentication by broadcast. The action string and the
                    // AUTH_ACTION value NEED_AUTH must match what the receiver expects.
                    intent.setAction("ACTION_AUTHENTICATE");
                    intent.putExtra("AUTH_ACTION", AuthenticateBroadcastReceiver.NEED_AUTH);
                    appContext.sendBroadcast(intent);
                    e.printStackTrace();
                }
                // Runs after the try and every catch branch, so the loading toast opened at the
                // start is hidden for each handled outcome.
                hideLoadingToast();
            }
        });
    }

    /**
     * Builds the loader for whichever id initLoader passed; any other id returns null. For
     * LOADER_ID_JOINED_GROUP it builds a CursorLoader that selects only the id column of Group
     * rows matching the group id. For example, GROUP_ID 42 gives "id = ? " with the argument "42",
     * so a non-empty cursor means the group is already stored locally.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader<?> loader = null;

        if (id == GetOfficialGroupLoader.LOADER_ID) {
            int groupId = args.getInt("GROUP_ID");
            loader = new GetOfficialGroupAsyncTaskLoader(getActivity(), groupId);
        } else if (id == LOADER_ID_JOINED_GROUP) {
            int groupId = args.getInt("GROUP_ID");

            // グループに所属しているかの確認
            // すでに所属している場合:「参加済み」ボタンを表示
            // まだ参加していない場合:「参加する」ボタンを表示

            String[] projection = {
                "id",
            };
            String selection = "id = ? ";
            String[] selectionArgs = new String[] {
                String.valueOf(groupId)
            };
            loader = new CursorLoader(getActivity(), AllaniaProvider.Group.CONTENT_URI,
                    projection, selection, selectionArgs, null);
        }
        return loader;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object data) {

        // The same dialog hide runs for both loaders, before branching on the id.
        hideLoadingDialog();

        switch (loader.getId()) {
            case GetOfficialGroupLoader.LOADER_ID:
                // For the group loader the data is an AsyncResult. A null group, for any reason,
                // shows the fetch-error toast.
                OfficialGroup group = ((AsyncResult<OfficialGroup>) data).getData();
                if (group != null) {
                    showOfficialGroupInfo(group);
                } else {
                    showToast(R.string.error_fetch_information);
                }

                break;

            case LOADER_ID_JOINED_GROUP:
                Cursor cursor = (Cursor) data;
                // グループループIDでDBに検索をかけ、
                // すでに所属しているグループだった場合は「参加済み」表示にする
                if (cursor == null) {
                    // A null cursor leaves both buttons as the layout defines them, and neither
                    // gets a listener.
                    return;
                }

                // Without a view, the button fields would refer to views no longer on screen, so
                // nothing is changed.
                if (getView() == null) {
                    return;
                }

                if (cursor.getCount() > 0) {
                    // すでに所属しているグループ
                    showJoinedGroupButton();
                } else {
                    // まだ参加していないグループだった場合
                    mJoinButton.setVisibility(View.VISIBLE);
                    mJoinedButton.setVisibility(View.GONE);

                    // The listener is attached only for a group that has not been joined, which
                    // makes this the only way to enable joining.
                    mJoinButton.setOnClickListener(this);
                }
                break;

        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        hideLoadingDialog();
    }

    private void showOfficialGroupInfo(OfficialGroup officialGroup) {
        // 他のViewが生成される前にこのメソッドが呼ばれたときは返す
        if (getView() == null || getActivity() == null) {
            return;
        }

        ImageView thumbnailImageView = (ImageView) getView().findViewById(R.id.groupThumbnailImageView);
        ImageView groupImageView = (ImageView) getView().findViewById(R.id.officialGroupImageView);
        TextView groupNameTextView = (TextView) getView().findViewById(R.id.groupTitleTextView);
        TextView createdTextView = (TextView) getView().findViewById(R.id.groupCreateDateTextView);
        TextView catchCopyTextView = (TextView) getView().findViewById(R.id.catchCopyTextView);
        TextView promoterTextView = (TextView) getView().findViewById(R.id.promoterTextView);
        TextView categoryTextView = (TextView) getView().findViewById(R.id.categoryTextView);
        TextView descriptionTextView = (TextView) getView().findViewById(R.id.descriptionTextView);

        groupNameTextView.setText(officialGroup.getName());
        createdTextView.setText(officialGroup.getDate());
        catchCopyTextView.setText(officialGroup.getCatchCopy());
        promoterTextView.setText(officialGroup.getPromoter());
        descriptionTextView.setText(officialGroup.getProfile());

        imageLoader.DisplayImage(officialGroup.getIconUrl(), thumbnailImageView);
        // The banner is sized by the view's current width, and getWidth returns 0 if the view has
        // not been laid out yet.
        imageLoader.DisplayImage(officialGroup.getImageUrl(), groupImageView,
                groupImageView.getWidth());

        // The category title is written asynchronously, after the other fields are already on
        // screen.
        setCategoryName(officialGroup.getGroupCategoryId(), categoryTextView);
    }

    private void showJoinedGroupButton() {

        mJoinButton.setVisibility(View.GONE);
        mJoinedButton.setVisibility(View.VISIBLE);
    }

    /**
     * Does the same SubCategory lookup as in the group list: the title of the row whose id equals
     * groupCategoryId goes into textView when the query completes on the UI thread. A null or
     * empty cursor leaves the text unchanged. getActivity must not be null here, and
     * showOfficialGroupInfo checks that before calling.
     */
    private void setCategoryName(int groupCategoryId, final TextView textView) {

        AsyncQueryHandler queryHandler = new AsyncQueryHandler(getActivity().getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);
                if (cursor == null) {
                    return;
                }

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Only the first matching row's title is used.
                    int index = cursor.getColumnIndex("title");
                    String categoryName = cursor.getString(index);
                    textView.setText(categoryName);
                }
                // The handler's cursor is closed here on both the empty and non-empty paths.
                cursor.close();
            }

        };

        String[] projection = new String[] {
                "title"
        };

        String selection = "id = ?";
        String[] selectionArgs = new String[] {
            String.valueOf(groupCategoryId)
        };
        queryHandler.startQuery(0, null, AllaniaProvider.SubCategory.CONTENT_URI, projection, selection,
                selectionArgs, null);

    }
}
