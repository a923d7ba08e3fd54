/*
 * Builds the screen for composing an enquete for one group and sends it. onActivityCreated must
 * run first. It reads GROUP_ID from the arguments, wires the buttons, starts an async lookup that
 * puts the group's name in the navigation bar, presets the deadline, and seeds two empty choices
 * into a list topped by a header. Results from the edit and date dialogs come back through
 * onFinishDialog. It stores the title and body in the buttons' tags, the deadline as epoch millis
 * in the deadline TextView's tag, and each choice in mChoices. submit later reads those tags and
 * mChoices, looks up the sender's name and sends everything through CreateEnqueteTask. On success
 * it starts EnqueteIntentService for the group and finishes the activity.
 */
package jp.allania.android.fragment.enquete;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.allania.android.R;
import jp.allania.android.exception.AllaniaErrorException;
import jp.allania.android.exception.InvalidParameterException;
import jp.allania.android.fragment.BaseListFragment;
import jp.allania.android.fragment.dialog.BaseDialogFragment;
import jp.allania.android.fragment.dialog.DateTimePickerDialogFragment;
import jp.allania.android.fragment.dialog.EditTextDialogFragment;
import jp.allania.android.object.Enquete.Enquete;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.service.EnqueteIntentService;
import jp.allania.android.task.AsyncTaskOnCompleteListener;
import jp.allania.android.task.enquete.CreateEnqueteTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.StringUtil;
import jp.allania.android.util.Utility;
import jp.allania.android.view.NavigationBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アンケート作成画面
 *
 */
public class CreateEnqueteFragment extends BaseListFragment implements View.OnClickListener, AsyncTaskOnCompleteListener, AdapterView.OnItemClickListener, BaseDialogFragment.OnFinishDialogListener {
    private final static String TAG = CreateEnqueteFragment.class.getSimpleName();

    /**
     * Each dialog tag is handed to a dialog when it opens and comes back in onFinishDialog, where
     * it picks which field the result updates.
     */
    private static final String TAG_TITLE = "TITLE";
    private static final String TAG_BODY = "BODY";
    private static final String TAG_DEADLINE = "DEADLINE";
    private static final String TAG_CHOICE = "CHOICE";

    /**
     * Pattern for the deadline label: month, day, weekday text from StringUtil.getWeekString, then
     * hour and minute, each number padded to two digits.
     */
    private static String dateFormat = "%02d月%02d日(%s) %02d:%02d";

    /**
     * Stays -1 until GROUP_ID is read. Bundle.getInt returns 0 when that key is absent, so -1
     * survives only when the fragment backs out for lack of arguments.
     */
    private int mGroupId = -1;
    private Button mTitleButton;
    private Button mBodyButton;
    private TextView mDeadLineTextView;
    /**
     * Choice texts in display order. The list adapter is built on this same list, so adapter
     * insert and remove change it, and submit sends it as it stands.
     */
    private ArrayList<String> mChoices;
    private NavigationBar mNavigationBar;
    private Button mSubmitButton;

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_create_enquete, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();

        // Without arguments there is no group to post to, so the screen is left at once and no
        // views are wired.
        if (args == null) {
            getActivity().onBackPressed();
            return;
        } else {
            // タイトルバーを表示
            mNavigationBar = (NavigationBar) getView().findViewById(R.id.navigationBar);
            if (mNavigationBar != null) {
                mNavigationBar.showBackButton(this);
            }

            mTitleButton = (Button)getView().findViewById(R.id.titleButton);
            mBodyButton = (Button)getView().findViewById(R.id.bodyButton);
            mDeadLineTextView = (TextView)getView().findViewById(R.id.replyDeadlineTextView);

            mGroupId = args.getInt("GROUP_ID");

            // グループIDからグループ名を取得
            GetGroupTitleAsyncQueryHandler asyncQueryHandler = new GetGroupTitleAsyncQueryHandler(getActivity().getContentResolver());
            // Asks for the name column of the group row whose id matches.
            // GetGroupTitleAsyncQueryHandler shows it when the query returns.
            String selection = "id = ?";
            String[] selectionArgs = { String.valueOf(mGroupId) };
            String[] projection = {
                "name"
            };
            asyncQueryHandler.startQuery(0, null, AllaniaProvider.Group.CONTENT_URI, projection, selection, selectionArgs, null);

            mSubmitButton = (Button)getView().findViewById(R.id.submitButton);
            Button titleButton = (Button)getView().findViewById(R.id.titleButton);
            Button bodyButton = (Button)getView().findViewById(R.id.bodyButton);
            Button replyDeadlineButton = (Button)getView().findViewById(R.id.replyDeadlineButton);
            CheckedTextView allowMultipleSelectTextView = (CheckedTextView) getView().findViewById(R.id.allowMultipleSelectCheckedTextView);

            titleButton.setOnClickListener(this);
            bodyButton.setOnClickListener(this);
            replyDeadlineButton.setOnClickListener(this);
            mSubmitButton.setOnClickListener(this);
            allowMultipleSelectTextView.setOnClickListener(this);

            TextView replyDeadlineTextView = (TextView) getView().findViewById(R.id.replyDeadlineTextView);
            // The default deadline is tomorrow, rounded to the nearest whole hour. At 14:40 the
            // minute is 30 or more, so an hour is added and the minutes cleared, giving 15:00
            // tomorrow. At 14:10 it gives 14:00 tomorrow.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 1);
            if (cal.get(Calendar.MINUTE) >= 30) {
                cal.add(Calendar.HOUR, 1);
            }
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // This also stores the millis in the view's tag, so a deadline exists even if the
            // picker is never opened.
            setDateString(replyDeadlineTextView, cal);

            // 選択肢 初期値設定
            mChoices = new ArrayList<>();
            // Two empty choices, so the form opens with two rows to fill.
            mChoices.add("");
            mChoices.add("");
            ListView listView = getListView();
            if (listView != null) {
                // リストヘッダを設定
                final View header = getLayoutInflater(null).inflate(R.layout.header_create_enquete_choice ,null, false);
                // The header must be added before setAdapter. The ListView then wraps the adapter
                // in a HeaderViewListAdapter and the header takes position 0, which onItemClick
                // and notifyDataSetChanged rely on.
                listView.addHeaderView(header, null, true);
                listView.setOnItemClickListener(this);
                ChoiceArrayAdapter arrayAdapter = new ChoiceArrayAdapter(getActivity(), mChoices);
                listView.setAdapter(arrayAdapter);
            }
        }
    }

    /**
     * クリック時
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.submitButton: // アンケートを作成(送信する)
                submit();
                break;
            case R.id.titleButton:  // タイトル入力
                showEditTextDialog(view, getString(R.string.dialog_input_title), true, TAG_TITLE);
                break;
            case R.id.bodyButton:   // 内容入力
                showEditTextDialog(view, getString(R.string.dialog_input_body), false, TAG_BODY);
                break;
            case R.id.allowMultipleSelectCheckedTextView:   // 複数回答
                CheckedTextView checkedTextView = (CheckedTextView)view;
                // Toggled by hand because a CheckedTextView does not flip its own state on click.
                // submit reads the resulting state.
                checkedTextView.setChecked(!checkedTextView.isChecked());
                break;
            case R.id.replyDeadlineButton:  // 回答期限入力
                TextView textView = (TextView) getView().findViewById(R.id.replyDeadlineTextView);
                // The TextView is passed, not the button, because its tag holds the current
                // deadline millis that the picker starts from.
                showDateTimePickerDialog(textView, getString(R.string.dialog_input_reply_deadline), TAG_DEADLINE);
                break;
            case R.id.navigationBarLeftButton: // 「戻る」ボタン
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * 投稿(アンケートを作成)
     */
    private void submit() {

        // ボタン無効化
        mSubmitButton.setEnabled(false);

        // プログレスダイアログを表示する
        showLoadingDialog(false);

        final Activity activity = getActivity();

        // Field reading, the user lookup and the network call all happen inside this runnable
        // handed to enqueueRunnable. The completion work that touches the activity is posted
        // through mHandler.
        enqueueRunnable(new Runnable() {

            @Override
            public void run() {
                Button titleButton = (Button)getView().findViewById(R.id.titleButton);
                Button bodyButton = (Button)getView().findViewById(R.id.bodyButton);
                TextView replyDeadlineTextView = (TextView)getView().findViewById(R.id.replyDeadlineTextView);
                CheckedTextView allowMultipleSelectTextView = (CheckedTextView) getView().findViewById(R.id.allowMultipleSelectCheckedTextView);

                String replyDeadlineTimeStr = null;
                Calendar replyDeadlineDateTime = new GregorianCalendar();
                // The deadline comes from the millis tag, not the label text. A null tag sends the
                // deadline as null.
                Long deadlineMillis = (Long) replyDeadlineTextView.getTag();
                if (deadlineMillis != null) {
                    replyDeadlineDateTime.setTimeInMillis((long)deadlineMillis);
                    replyDeadlineTimeStr = Utility.strftime(replyDeadlineDateTime.getTime(), getString(R.string.dateformat));
                }

                // Title and body are read from the tags set in onFinishDialog rather than from the
                // button text, so a field never edited is sent as an empty string.
                String title = (String)titleButton.getTag();
                String body = (String)bodyButton.getTag();
                if(title == null) {
                    title = "";
                }
                if(body == null) {
                    body = "";
                }

                ResourceUtil res = ResourceUtil.getInstance(getActivity());
                // The sender id comes from preferences, with 0 when none is stored. The name is
                // read from the user row whose URI ends in that id.
                int userId = res.getPreferenceInteger("KEY_USER_ID", 0);
                String username = "";

                // 送り主の名前を取得する
                String uri = AllaniaProvider.User.CONTENTS_URI.toString() + "/" + String.valueOf(userId);
                Cursor c = getActivity().getContentResolver().query(Uri.parse(uri), null, null, null, null);
                if (c != null) {
                    c.moveToFirst();
                    username = c.getString(c.getColumnIndex("name"));
                    c.close();
                }

                Enquete enquete = new Enquete();
                enquete.groupId = mGroupId;
                enquete.title = title;
                enquete.body = body;
                enquete.userId = userId;
                enquete.fromUserName = username;
                enquete.deadlineDateTime = replyDeadlineTimeStr;
                // The live choice list is sent, including any entries still empty.
                enquete.choices = mChoices;
                enquete.allowMultipleSelect = allowMultipleSelectTextView.isChecked();

                try {
                    CreateEnqueteTask task = new CreateEnqueteTask(activity);

                    // Only a true result counts as success. A false result skips the service,
                    // toast and finish but still reaches the cleanup below.
                    if (task.execute(enquete)) {

                        Intent intent = new Intent(activity, EnqueteIntentService.class);
                        intent.putExtra("GROUP_ID", mGroupId);
                        activity.startService(intent);

                        // 割り込まれていなければ完了処理を行う
                        if (!Thread.interrupted()) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(getString(R.string.created_enquete));
                                    // Notifying the enquete URI lets observers of that URI reload
                                    // before the activity closes.
                                    activity.getContentResolver().notifyChange(AllaniaProvider.Enquete.CONTENTS_URI, null);
                                    activity.finish();
                                }
                            });
                        }
                    }
                } catch (HttpUtility.HttpPostException e) {
                    // The error body is read as {"data":{"errors":[{"message":...}]}}. Only the
                    // first message is shown, and a body of any other shape is just printed.
                    String response = e.getResponseString();
                    // レスポンスの先頭のエラーメッセージを表示する
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray errors = jsonObject.getJSONObject("data").getJSONArray("errors");
                        JSONObject error = errors.getJSONObject(0);
                        String msg = error.getString("message");
                        showToast(msg);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                } catch (InvalidParameterException e) {
                    showToast(e.getMessage());
                } catch (AllaniaErrorException e) {
                    showToast(e.getMessage());
                } catch (IOException e) {
                    // An IOException shows a fixed connectivity message instead of the exception
                    // text.
                    showToast(getString(R.string.error_network_connectivity));
                } catch (JSONException e) {
                    showToast(getString(R.string.error_unknown));
                    e.printStackTrace();
                }

                // This cleanup runs after every path through the try, success included.
                hideLoadingDialog();

                // ボタン有効化
                mSubmitButton.setEnabled(true);
            }


        });

    }

    /**
     * エクストラダイアログを表示
     * @param view クリックされたButton
     * @param title ダイアログのタイトル
     * @param isSingleLine 入力欄が単一行なら true, 複数行なら false
     * @param tag FragmentTag フィールドに設定するタグ
     */
    private void showEditTextDialog(View view, String title, boolean isSingleLine, String tag)
    {
        String defaultValue = null;

        // The dialog is prefilled with the button's current text, falling back to an empty string
        // when the text is null.
        CharSequence text = ((Button) view).getText();
        if (text != null) {
            defaultValue = text.toString();
        }
        if(defaultValue == null) {
            defaultValue = "";
        }
        EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(this, title, defaultValue, isSingleLine, tag);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(dialogFragment, tag);
        // commitAllowingStateLoss lets the dialog open even after the activity's state was saved,
        // though the transaction is not kept if that state is later restored.
        ft.commitAllowingStateLoss();
    }

    private void showDateTimePickerDialog(View view, String title, String tag)
    {
        // This is null when the view has no millis tag, and the picker receives that null as its
        // start value.
        Long dateTime = (Long)view.getTag();
        DateTimePickerDialogFragment dialogFragment = DateTimePickerDialogFragment.newInstance(this, title, dateTime, tag);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(dialogFragment, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onComplete(Bundle response) {
        // 閉じる
        getActivity().onBackPressed();
    }

    @Override
    public void onFailed() {
        
    }

    private void setDateString(TextView textView, Calendar cal)
    {
        // Writes the formatted label and puts cal's epoch millis into the tag. Calendar.MONTH is
        // zero-based, hence the +1, so January prints as 01.
        final int week = cal.get(Calendar.DAY_OF_WEEK);

        String dateString = String.format(dateFormat,
                cal.get(Calendar.MONTH)+1,
                cal.get(Calendar.DATE),
                StringUtil.getWeekString(getContext(), week),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE));

        textView.setText(dateString);
        textView.setTag(cal.getTimeInMillis());
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // insert to add button
        if (position == 0) {
            // Position 0 is the header row. Tapping it appends an empty choice at the end; with
            // three choices, the new one goes in at index 3.
            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter)adapterView.getAdapter();
            ChoiceArrayAdapter arrayAdapter = (ChoiceArrayAdapter)headerAdapter.getWrappedAdapter();
            arrayAdapter.insert("", arrayAdapter.getCount());
            arrayAdapter.notifyDataSetChanged();
        } else {
            // Every other position is one past its choice index because of the header.
            choiceItemClick(position);
        }
    }

    /**
     * 選択肢クリック
     * @param position position-1 が mChoices の添字
     */
    public void choiceItemClick(int position) {
        Bundle args = new Bundle();
        // POSITION travels with the dialog and returns in onFinishDialog's args, so the edited
        // text replaces the right entry. List position 1 maps to mChoices index 0.
        args.putInt("POSITION", position-1);
        EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance
                (this, args, getString(R.string.dialog_input_choice), mChoices.get(position-1), true, TAG_CHOICE);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The fragment is added under EditTextDialogFragment.TAG, while TAG_CHOICE is the tag that
        // comes back in onFinishDialog.
        ft.add(dialogFragment, EditTextDialogFragment.TAG);
        ft.commitAllowingStateLoss();
    }

    /**
     * 選択肢リストの表示を更新する
     */
    @SuppressWarnings("ConstantConditions")
    private void notifyDataSetChanged()
    {
        ListView listView = getListView();
        // The cast relies on the header added in onActivityCreated, which makes getAdapter return
        // a HeaderViewListAdapter wrapping the ChoiceArrayAdapter.
        ChoiceArrayAdapter arrayAdapter = (ChoiceArrayAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();
        arrayAdapter.notifyDataSetChanged();
    }

    /**
     * @param tag ダイアログ表示時に設定したタグ
     */
    @Override
    public void onFinishDialog(String tag, boolean isSuccess, Bundle args) {
        // tag is the one given when the dialog was opened. Text results arrive under
        // EDIT_TEXT_VALUE and the deadline under KEY_DATE_TIME.
        if (tag.equals(TAG_TITLE)) {
            String text = args.getString("EDIT_TEXT_VALUE");
            mTitleButton.setText(text);
            // The tag keeps the entered text for submit, while the button text is only for
            // display.
            mTitleButton.setTag(text);
        } else if (tag.equals(TAG_BODY)) {
            String text = args.getString("EDIT_TEXT_VALUE");
            mBodyButton.setText(text);
            mBodyButton.setTag(text);
        } else if (tag.equals(TAG_DEADLINE)) {
            long timeInMillis = args.getLong("KEY_DATE_TIME");
            Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(timeInMillis);
            // Going through setDateString keeps the label and the millis tag in step.
            setDateString(mDeadLineTextView, cal);
        } else if (tag.equals(TAG_CHOICE)) {
            int position = args.getInt("POSITION");
            String text = args.getString("EDIT_TEXT_VALUE");
            // mChoices is the adapter's own list, so only a refresh is needed afterwards.
            mChoices.set(position, text);
            notifyDataSetChanged();
        }
    }

    /**
     * アンケートの選択肢を表示するAdapter
     */
    private class ChoiceArrayAdapter extends ArrayAdapter<String>
    {
        private final LayoutInflater mLayoutInflater;

        /**
         * ArrayAdapter keeps the given list as its backing store, so mChoices and the adapter hold
         * the same entries.
         */
        public ChoiceArrayAdapter(Context context, ArrayList<String> items) {
            super(context, android.R.id.text1, items);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;

            // Rows are inflated once and then recycled. Every field below is reset because a
            // recycled row may still carry another position's text and tag.
            if (convertView == null) {
                view = mLayoutInflater.inflate(R.layout.item_enquete_create_choice, null);
            } else {
                view = convertView;
            }

            String item = getItem(position);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            ImageButton deleteButton = (ImageButton) view.findViewById(R.id.deleteButton);

            // Hints number the rows from 1, so index 0 shows 選択肢1.
            String hint = String.format("選択肢%d", position+1);
            textView.setHint(hint);
            textView.setText(item);
            textView.setOnClickListener(mTextViewOnClickListener);
            deleteButton.setOnClickListener(mDeleteButtonOnClickListener);
            // The tag records this row's adapter position, with no header offset, for the delete
            // listener.
            deleteButton.setTag(position);
            deleteButton.setVisibility(View.VISIBLE);

            return view;
        }

        View.OnClickListener mDeleteButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (Integer)view.getTag();
                // Removes by value, so with several equal texts, such as two empty choices, the
                // first equal entry goes. ArrayAdapter refreshes the list itself on remove.
                remove(getItem(position));
            }
        };

        View.OnClickListener mTextViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListView listView = getListView();
                // Maps the tapped row to its ListView position, which counts the header, so
                // choiceItemClick applies the same minus one as for item clicks.
                int position = listView.getPositionForView((View)view.getParent());
                choiceItemClick(position);
            }
        };

    }

    /**
     * Looks up the group name asynchronously. startQuery returns at once and the result arrives in
     * onQueryComplete.
     */
    public class GetGroupTitleAsyncQueryHandler extends AsyncQueryHandler {

        public GetGroupTitleAsyncQueryHandler(ContentResolver cr) {
            super(cr);

        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);

            // 先頭行のグループ名をタイトルに設定
            if (cursor != null) {
                // An empty result leaves the bar title unchanged, and any non-null cursor is
                // closed either way.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int groupTitleIndex = cursor.getColumnIndex("name");
                    String groupTitle = cursor.getString(groupTitleIndex);
                    if (mNavigationBar != null) {
                        mNavigationBar.setTitleText(groupTitle);
                    }
                }
                cursor.close();
            }

        }
    }

}
