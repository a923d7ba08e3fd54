/*
 * Asks the user for text in a custom dialog and returns it to a target fragment. newInstance
 * writes the title, starting text, line mode and a routing tag into an arguments bundle, either
 * the caller's or a new one; onCreateDialog builds the inner dialog and sets up the text field
 * once it is shown. Submit passes the field's text to submit, which adds it to the arguments under
 * EDIT_TEXT_VALUE and hands the whole bundle to onFinishDialog before dismissing.
 */
package jp.allania.android.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import jp.allania.android.R;

public class EditTextDialogFragment extends BaseDialogFragment {
	public final static String TAG = EditTextDialogFragment.class
			.getSimpleName();

	public static EditTextDialogFragment newInstance(
			OnFinishDialogListener targetFragment, String dialogTitle,
			String bodyText, boolean singleLine, String tag) {
		return newInstance(targetFragment, null, dialogTitle, bodyText,
				singleLine, tag);
	}

	public static EditTextDialogFragment newInstance(
			OnFinishDialogListener targetFragment, Bundle args,
			String dialogTitle, String bodyText, boolean singleLine, String tag) {
		// The listener must be a Fragment since it becomes the target; null is accepted, and then
		// submit reports nothing.
		if (targetFragment != null && !(targetFragment instanceof Fragment)) {
			throw new RuntimeException("targetFragment is not Fragment");
		}

		EditTextDialogFragment fragment = new EditTextDialogFragment();
		fragment.setTargetFragment((Fragment) targetFragment, 0);

		// A caller's bundle is written into directly, so its own keys come back to the listener
		// alongside the entered text.
		if (args == null) {
			args = new Bundle();
		}

		if (dialogTitle != null) {
			args.putString("dialogTitle", dialogTitle);
		}
		if (bodyText != null) {
			args.putString("dialogBody", bodyText);
		}
		args.putBoolean("singleLine", singleLine);
		args.putString("TAG", tag);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Moves the window to the top center and then 100 pixels down; getDialog is already set
		// here because DialogFragment runs onCreateDialog before onCreateView.
		getDialog().getWindow().setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		params.y += 100;
		getDialog().getWindow().setAttributes(params);
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditTextDialog dialog = new EditTextDialog(getActivity());

		final Bundle args = getArguments();

		String title = args.getString("dialogTitle");
		if (title != null) {
			dialog.setTitle(title);
		}

		// The field exists only after the inner dialog's onCreate, so focus, keyboard, line mode
		// and starting text are set once it is shown.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				EditText editText = (EditText) dialog
						.findViewById(R.id.editText);

				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);

				// Defaults to single line if the key is absent; multi-line fields get a minimum
				// height of 160 pixels.
				boolean isSingleLine = args.getBoolean("singleLine", true);
				editText.setSingleLine(isSingleLine);

				if (!isSingleLine) {
					editText.setMinHeight(160);
				}

				String bodyText = args.getString("dialogBody");
				if (bodyText != null) {
					editText.setText(bodyText);
				}
			}
		});

		return dialog;
	}

	private void submit(String text) {
		OnFinishDialogListener targetFragment = (OnFinishDialogListener) getTargetFragment();
		if (targetFragment != null) {
			// The reply bundle is the arguments bundle itself, so EDIT_TEXT_VALUE stays in it and
			// a later submit overwrites the same key.
			Bundle bundle = getArguments();
			bundle.putString("EDIT_TEXT_VALUE", text);
			String tag = getArguments().getString("TAG");
			targetFragment.onFinishDialog(tag, true, bundle);
			dismiss();
		}
	}

	private class EditTextDialog extends Dialog implements
			android.view.View.OnClickListener {

		public EditTextDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.dialog_edittext);

			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			getWindow().setAttributes(params);

			Button submitButton = (Button) findViewById(R.id.submitButton);
			submitButton.setOnClickListener(this);

			Button cancelButton = (Button) findViewById(R.id.cancelButton);
			cancelButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submitButton:
				EditText editText = (EditText) findViewById(R.id.editText);

				submit(editText.getText().toString());
				break;

			case R.id.cancelButton:
				dismiss();
				break;

			default:
				break;
			}
		}
	}
}
