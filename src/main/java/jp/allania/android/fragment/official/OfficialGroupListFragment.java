/*
 * Shows the list of official groups and opens a group's page when a row is tapped.
 * onActivityCreated sets up the banner, the navigation bar and item clicks, then starts loader 0.
 * When GetOfficialGroupListAsyncTaskLoader delivers its result, onLoadFinished wraps it in an
 * OfficialGroupListAdapter. Each row binds one OfficialGroup and fills in its category title from
 * the content provider through a background query. A tapped row's group id, kept in the row's
 * ViewHolder tag, is passed to OfficialGroupPageFragment under the GROUP_ID argument.
 */
package jp.allania.android.fragment.official;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.allania.android.R;
import jp.allania.android.fragment.BaseListFragment;
import jp.allania.android.object.OfficialGroup;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.task.AsyncResult;
import jp.allania.android.task.official.GetOfficialGroupListAsyncTaskLoader;
import jp.allania.android.util.ImageLoader;
import jp.allania.android.view.AllaniaBannerView;
import jp.allania.android.view.NavigationBar;
import jp.allania.android.view.RoundedCornerImageView;

public class OfficialGroupListFragment extends BaseListFragment implements
        LoaderManager.LoaderCallbacks<AsyncResult<ArrayList<OfficialGroup>>>, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Created in onActivityCreated before the loader starts, so it is set by the time the adapter
     * built in onLoadFinished binds rows; every row's thumbnail goes through this one instance.
     */
    private ImageLoader imageLoader;

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_official_group_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        imageLoader = new ImageLoader(getActivity());

        AllaniaBannerView bannerView = (AllaniaBannerView) getView().findViewById(R.id.bannerView);
        bannerView.reloadBanner();

        NavigationBar navigationBar = (NavigationBar) getView().findViewById(R.id.navigationBar);
        // The fragment handles both navigation-bar buttons itself, and onClick tells them apart by
        // view id.
        navigationBar.setRightButtonOnClickListener(this);
        navigationBar.setRightButtonText(getString(R.string.word_description));
        navigationBar.showBackButton(this);

        // Loader id 0 is the only loader here; initLoader reuses an existing loader with that id,
        // so onCreateLoader runs only when none exists yet.
        getLoaderManager().initLoader(0, null, this);

        getListView().setOnItemClickListener(this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // The dialog opened here is closed in onLoadFinished or onLoaderReset.
        showLoadingDialog(false);

        return new GetOfficialGroupListAsyncTaskLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<AsyncResult<ArrayList<OfficialGroup>>> loader,
            AsyncResult<ArrayList<OfficialGroup>> data) {

        hideLoadingDialog();

        // On a failed load no adapter is set, so the list keeps what it showed before and no error
        // message appears.
        if (data.getException() == null) {
            ArrayList<OfficialGroup> arrayList = data.getData();
            OfficialGroupListAdapter adapter = new OfficialGroupListAdapter(getActivity(),
                    R.layout.item_official_group, arrayList);
            setListAdapter(adapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<AsyncResult<ArrayList<OfficialGroup>>> loader) {
        hideLoadingDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The left button is handled as back, matching the showBackButton(this) registration.
            case R.id.navigationBarLeftButton:
                getActivity().onBackPressed();
                break;
            case R.id.navigationBarRightButton:
                showWebViewActivity(getString(R.string.uri_path_what_is_official),
                        getString(R.string.what_is_official_group));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // グループ詳細画面へ遷移
        OfficialGroupListAdapter.ViewHolder holder = (OfficialGroupListAdapter.ViewHolder) view.getTag();

        // Fragaentに引数として渡すグループidを設定
        Bundle bundle = new Bundle();
        // The tag is the ViewHolder that getView rebound for this position, so groupId belongs to
        // the tapped row; the key GROUP_ID must match what OfficialGroupPageFragment reads from
        // its arguments.
        bundle.putInt("GROUP_ID", holder.groupId);

        OfficialGroupPageFragment fragment = new OfficialGroupPageFragment();
        fragment.setArguments(bundle);
        pushFragment(fragment);
    }

    /**
     * Adapter over the loaded groups. Item ids are just positions, so the click handler takes the
     * group id from the row's ViewHolder rather than from the id argument.
     */
    private class OfficialGroupListAdapter extends BaseAdapter {
        private final Context mContext;

        private final int mResourceId;

        private final List<OfficialGroup> mArrayList;

        private final LayoutInflater mLayoutInflater;

        private OfficialGroupListAdapter(Context context, int resourceId, List<OfficialGroup> arrayList) {
            this.mContext = context;
            this.mResourceId = resourceId;
            this.mArrayList = arrayList;
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mArrayList.size();
        }

        @Override
        public OfficialGroup getItem(int position) {
            return mArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            OfficialGroup officialGroup = getItem(position);

            ViewHolder holder;
            if (convertView == null) {
                // Inflated with a null parent, so the row root's layout params are not resolved
                // against the ListView.
                convertView = mLayoutInflater.inflate(mResourceId, null);

                holder = new ViewHolder();
                holder.thumbnailView = (RoundedCornerImageView) convertView
                        .findViewById(R.id.groupThumbnailImageView);
                holder.groupNameTextView = (TextView) convertView
                        .findViewById(R.id.groupName);
                holder.categoryTextView = (TextView) convertView
                        .findViewById(R.id.categoryTextView);
                holder.descriptionTextView = (TextView) convertView
                        .findViewById(R.id.descriptionTextView);
                // The holder is stored as the tag so recycled rows skip the findViewById lookups
                // and onItemClick can read groupId.
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every field is rebound on each call, because a recycled row still holds the previous
            // group's values.
            holder.groupId = officialGroup.getGroupId();
            holder.groupNameTextView.setText(officialGroup.getName());
            holder.descriptionTextView.setText(officialGroup.getCatchCopy());
            // The category text is filled in later, when the background query completes.
            setCategoryName(officialGroup.getGroupCategoryId(), holder.categoryTextView);
            imageLoader.DisplayImage(officialGroup.getIconUrl(), holder.thumbnailView);

            return convertView;
        }


        /**
         * Queries the SubCategory table for the row whose id equals groupCategoryId, projecting
         * only title. AsyncQueryHandler calls onQueryComplete on the thread that created it, here
         * the UI thread, so setText is allowed there. For example, category 3 runs "id = ?" with
         * the argument "3". A null cursor or zero rows leave the text unchanged.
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
                        // Only the first matching row is read.
                        cursor.moveToFirst();
                        int index = cursor.getColumnIndex("title");
                        String categoryName = cursor.getString(index);
                        textView.setText(categoryName);
                    }
                    // Closed on both the empty and non-empty paths; the null case has already
                    // returned.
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
        /**
         * Per-row cache of child views plus groupId, which is the only link from a clicked row
         * back to its group.
         */
        public class ViewHolder {
            public RoundedCornerImageView thumbnailView;

            public TextView groupNameTextView;

            public TextView categoryTextView;

            public TextView descriptionTextView;

            public int groupId;
        }
    }
}
