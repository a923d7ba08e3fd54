/*
 * Shows either the message list or a single message inside one fragment container. With no intent
 * extras it shows the list. With extras, it fetches the message named by MESSAGE_ID on a worker
 * thread through GetMessageTask, then queries the content provider for that message's category to
 * choose a voice or text fragment, which receives the same extras. Every fragment swap goes
 * through showFragment, which uses isStateSaved and pendingFragment (set by onSaveInstanceState
 * and onPostResume) to hold back a commit that arrives after state was saved until the activity
 * resumes. A network failure shows a toast and closes the activity; an authentication failure is
 * broadcast instead.
 */
package jp.allania.android.activity.message;

import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.activity.base.BaseActivity;
import jp.allania.android.broadcast.AuthenticateBroadcastReceiver;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.fragment.mbox.MessageListFragment;
import jp.allania.android.fragment.mbox.TextMessageFragment;
import jp.allania.android.fragment.mbox.VoiceMessageFragment;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.task.message.GetMessageTask;
import jp.allania.android.util.HttpUtility;

public class MessageActivity extends BaseActivity {
    /**
     * Set once onSaveInstanceState has run, so that showFragment skips commit(), which would throw
     * IllegalStateException after state is saved. Cleared again when the activity resumes.
     */
    private boolean isStateSaved;

    /**
     * Fragment whose commit was skipped while state was saved; shown again on resume.
     */
    private Fragment pendingFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container_without_navigationbar);

        Intent intent = getIntent();
        Bundle args = intent.getExtras();
        if (args == null) {
            // No extras means no specific message was requested, so the box list is shown in mode
            // 0.
            showMessageList();
        } else {
            showMessage(args);
        }

        // Reset after the first fragment is shown; showFragment called here is already on the UI
        // thread, so runOnUiThread runs its runnable at once and the commit in onCreate saw the
        // field's default false.
        isStateSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isStateSaved = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        isStateSaved = false;
        // The pending fragment is cleared before showFragment is called, so that showFragment can
        // set it again if state is saved once more before the transaction runs.
        if (pendingFragment != null) {
            Fragment fragment = pendingFragment;
            pendingFragment = null;
            showFragment(fragment);
        }
    }

    private void showMessageList() {
        Fragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        args.putInt("MESSAGE_BOX_MODE", 0);
        fragment.setArguments(args);

        showFragment(fragment);
    }

    private void showMessage(Bundle args) {
        // The toast is hidden by the last runnable the worker posts, which the worker reaches on
        // success and on both caught failures.
        showLoadingToast();

        final int messageId = args.getInt("MESSAGE_ID");
        final GetMessageTask task = new GetMessageTask(this, messageId);
        // The task does blocking network work, so it runs off the UI thread; provider access and
        // UI changes are posted back with runOnUiThread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.execute();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The category lookup runs asynchronously through the content
                            // resolver, and onQueryComplete is delivered on the UI thread where
                            // the handler was created.
                            AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getContentResolver()) {
                                @Override
                                protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                                    super.onQueryComplete(token, cookie, cursor);
                                    if (cursor != null) {
                                        // An empty result shows no fragment; the cursor is still
                                        // closed below.
                                        if (cursor.getCount() > 0) {
                                            cursor.moveToFirst();
                                            Fragment fragment;
                                            // Only the voice category constant selects the voice
                                            // view; every other category value falls back to the
                                            // text view.
                                            if (cursor.getInt(cursor.getColumnIndex("message_category_id")) == AllaniaConstant.Message.VALUE_MESSAGE_VOICE_INT) {
                                                fragment = new VoiceMessageFragment();
                                            } else {
                                                fragment = new TextMessageFragment();
                                            }
                                            // The fragment gets the activity's full extras, so it
                                            // sees the same MESSAGE_ID.
                                            fragment.setArguments(args);
                                            showFragment(fragment);
                                        }

                                        cursor.close();
                                    }
                                }
                            };

                            String[] projection = { "message_category_id" };
                            String selection = "id= ?";
                            String[] selectionArgs = { String.valueOf(messageId) };
                            // The callback ignores token 0 and the null cookie; rows are ordered
                            // by the read column and only the first row is inspected.
                            asyncQueryHandler.startQuery(0, null, AllaniaProvider.Message.CONTENTS_URI, projection, selection, selectionArgs, "read");
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MessageActivity.this, R.string.error_network_connectivity, Toast.LENGTH_LONG).show();
                            // finish is called here, but the worker still goes on to post the
                            // hide-toast runnable below.
                            finish();
                        }
                    });
                } catch (HttpUtility.NeedAuthenticationException e) {
                    // On an authentication failure no fragment is shown and the activity stays
                    // open; the broadcast carries NEED_AUTH for the authentication receiver.
                    Intent intent = new Intent();
                    intent.setAction("ACTION_AUTHENTICATE");
                    intent.putExtra("AUTH_ACTION", AuthenticateBroadcastReceiver.NEED_AUTH);
                    sendBroadcast(intent);
                    e.printStackTrace();
                }
                
                // Posted after the query runnable, so the toast can disappear before the
                // asynchronous query completes and the fragment appears.
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        hideLoadingToast();
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * Can be called from any thread because the work is posted with runOnUiThread; the tag content
     * marks the single fragment kept in R.id.content, so an earlier one is removed first.
     */
    private void showFragment(final Fragment fragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("content");
                if (prev != null) {
                    transaction.remove(prev);
                }

                transaction.add(R.id.content, fragment, "content");
                if (!isStateSaved) {
                    transaction.commit();
                } else {
                    // The built transaction is dropped without a commit; onPostResume replays the
                    // fragment through showFragment, which builds a fresh transaction.
                    pendingFragment = fragment;
                }
            }
        });
    }
}
