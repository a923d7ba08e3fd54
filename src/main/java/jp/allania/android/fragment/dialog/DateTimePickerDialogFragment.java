/*
 * Lets the user pick a date and time in a custom dialog and reports the choice in milliseconds to
 * a target fragment. newInstance stores the title, an optional starting time and a routing tag in
 * the arguments; onCreateDialog builds the inner dialog and, once it is shown, loads the starting
 * time into the pickers. Pressing submit reads the pickers into a calendar and hands it to submit,
 * which calls onFinishDialog with the tag and a bundle holding KEY_DATE_TIME before dismissing.
 */
package jp.allania.android.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.allania.android.R;

public class DateTimePickerDialogFragment extends BaseDialogFragment {
	public final static String TAG = DateTimePickerDialogFragment.class
			.getSimpleName();

	public static DateTimePickerDialogFragment newInstance(
			OnFinishDialogListener targetFragment) {
		return newInstance(targetFragment, null, null, null);
	}

	public static DateTimePickerDialogFragment newInstance(
			OnFinishDialogListener targetFragment, String dialogTitle) {
		return newInstance(targetFragment, dialogTitle, null, null);
	}

	public static DateTimePickerDialogFragment newInstance(
			OnFinishDialogListener targetFragment, String dialogTitle,
			Long defaultDateTime, String tag) {
		// The listener must also be a Fragment because it becomes the target fragment; a null
		// listener is accepted, and then submit reports nothing.
		if (targetFragment != null && !(targetFragment instanceof Fragment)) {
			throw new RuntimeException("targetFragment is not Fragment");
		}

		DateTimePickerDialogFragment fragment = new DateTimePickerDialogFragment();
		fragment.setTargetFragment((Fragment) targetFragment, 0);

		Bundle args = new Bundle();
		if (dialogTitle != null) {
			args.putString("dialogTitle", dialogTitle);
		}
		if (defaultDateTime != null) {
			args.putLong("dialogDateTime", defaultDateTime);
		}
		// TAG is always stored, even as null, and comes back unchanged in onFinishDialog so one
		// listener can tell several dialogs apart.
		args.putString("TAG", tag);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final DateTimePickerDialog dialog = new DateTimePickerDialog(
				getActivity());

		final Bundle args = getArguments();

		String title = args.getString("dialogTitle");
		if (title != null) {
			dialog.setTitle(title);
		}

		// The pickers exist only after the inner dialog's onCreate has set its content view, so
		// the starting time is applied on show rather than here.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// An absent dialogDateTime reads as 0, which is treated as no starting time and
				// leaves the pickers at their defaults.
				Long dateTime = args.getLong("dialogDateTime");
				if (dateTime != null && dateTime != 0) {
					dialog.setDateTime(dateTime);
				}
			}
		});

		return dialog;
	}

	/**
	 * Both the report and the dismiss happen only when a target fragment is set.
	 */
	private void submit(Calendar cal) {
		OnFinishDialogListener targetFragment = (OnFinishDialogListener) getTargetFragment();
		if (targetFragment != null) {
			Bundle bundle = new Bundle();
			String tag = getArguments().getString("TAG");
			bundle.putLong("KEY_DATE_TIME", cal.getTimeInMillis());
			targetFragment.onFinishDialog(tag, true, bundle);
			dismiss();
		}
	}

	private class DateTimePickerDialog extends Dialog implements
			android.view.View.OnClickListener {

		public DateTimePickerDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.dialog_datetime_picker);

			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			getWindow().setAttributes(params);

			Button submitButton = (Button) findViewById(R.id.submitButton);
			submitButton.setOnClickListener(this);
			
			Button cancelButton = (Button) findViewById(R.id.cancelButton);
			cancelButton.setOnClickListener(this);

			TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);
			timePicker.setIs24HourView(true);
		}

		public void setDateTime(Long dateTime) {
			// Converts epoch milliseconds to calendar fields in the default time zone; the month
			// field is zero-based, as DatePicker.updateDate expects, so it is passed on without
			// adjustment.
			Calendar cal = new GregorianCalendar();
			cal.setTimeInMillis(dateTime);

			DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
			TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);

			datePicker.updateDate(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submitButton:
				DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
				TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);

				// Seconds and milliseconds are left at zero, so the reported value is exactly the
				// picked minute in the default time zone.
				Calendar date = new GregorianCalendar(datePicker.getYear(),
						datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(),
						timePicker.getCurrentMinute());

				submit(date);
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
