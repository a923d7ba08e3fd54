/*
 * Supplies a GetOfficialGroupAsyncTaskLoader for the group id given at construction; both
 * onCreateLoader arguments are ignored.
 */
package jp.allania.android.task.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import jp.allania.android.task.AsyncResult;
import jp.allania.android.task.official.GetOfficialGroupAsyncTaskLoader;

/**
 * 公式グループ取得 Loader
 * 
 */
public class GetOfficialGroupLoader extends BaseLoader {

    public static final int LOADER_ID = 16;
    /**
     * Fixed at construction, so every loader this instance creates fetches this same group,
     * whatever Bundle is passed; another group needs a new instance.
     */
    private int mGroupId;

    public GetOfficialGroupLoader(Context context, AllaniaLoaderCallback myInterface, int groupId) {
        super(context, myInterface);
        mGroupId = groupId;
    }

    @Override
    public Loader<AsyncResult<?>> onCreateLoader(int arg0, Bundle arg1) {
        Loader<AsyncResult<?>> loader = new GetOfficialGroupAsyncTaskLoader(mContext, mGroupId);
        return loader;
    }
}
