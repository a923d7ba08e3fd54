/*
 * Supplies a GetNewsListAsyncTaskLoader built from the stored context alone; both onCreateLoader
 * arguments are ignored.
 */
package jp.allania.android.task.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import jp.allania.android.task.AsyncResult;
import jp.allania.android.task.GetNewsListAsyncTaskLoader;

/**
 * ニュース一覧取得 Loader
 * 
 */
public class GetNewsListLoader extends BaseLoader {

    /**
     * The value 17 differs from the ids of every other loader in this package.
     */
    public static final int LOADER_ID = 17;

    public GetNewsListLoader(Context context, AllaniaLoaderCallback myInterface) {
        super(context, myInterface);
    }

    @Override
    public Loader<AsyncResult<?>> onCreateLoader(int arg0, Bundle arg1) {
        // Because the Bundle is dropped, the news load cannot be parameterized through
        // LoaderManager arguments.
        Loader<AsyncResult<?>> loader = new GetNewsListAsyncTaskLoader(mContext);
        return loader;
    }
}
