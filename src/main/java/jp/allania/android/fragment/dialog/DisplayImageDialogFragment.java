/*
 * Shows an image full screen in a dialog, loading it from the Uri stored under URL in the
 * arguments. The inner dialog asks ImageLoader to fetch the image sized to the shorter side of the
 * display and shows a separate loading dialog fragment meanwhile; when CustomImageView reports
 * that an image has been set, the loading fragment is removed. A tap anywhere on the layout closes
 * the image dialog.
 */
package jp.allania.android.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import jp.allania.android.R;
import jp.allania.android.util.ImageLoader;
import jp.allania.android.util.Log;
import jp.allania.android.view.CustomImageView;

public class DisplayImageDialogFragment extends DialogFragment {
	public final static String TAG = DisplayImageDialogFragment.class
			.getSimpleName();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Without arguments or a URL the dialog still opens, but no image load is started.
		Uri imageUri = null;

		Bundle args = getArguments();
		if (args != null) {
			imageUri = (Uri) args.get("URL");
		}

		DisplayImageDialog dialog = new DisplayImageDialog(getActivity(),
				imageUri);

		return dialog;
	}

	private class DisplayImageDialog extends Dialog implements
			View.OnClickListener, CustomImageView.OnSetImageListener {
		private ImageLoader mImageLoader;
		private CustomImageView mImageView;

		private Uri mImageUri;

		public DisplayImageDialog(Context context, Uri imageUri) {
			super(context, R.style.DisplayImageDialog);

			mImageUri = imageUri;
			mImageLoader = new ImageLoader(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.dialog_display_image);

			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			getWindow().setAttributes(params);

			View displayImageLayout = findViewById(R.id.displayImageLayout);
			displayImageLayout.setOnClickListener(this);

			// Display size is read from the activity's window manager, using getSize from
			// Honeycomb MR2 on and the older getWidth and getHeight before it.
			WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			
			int width;
			int height;
			int requireSize;
			
			@SuppressWarnings("deprecation")
			int androidversion = Build.VERSION.SDK_INT;
			if(androidversion >= Build.VERSION_CODES.HONEYCOMB_MR2){
				Point displaySize = new Point();
				display.getSize(displaySize);
				width = displaySize.x;
				height = displaySize.y;
			}else {
				width = display.getWidth();
				height = display.getHeight();
			}
			
			// The shorter side becomes the requested size, e.g. a 1080 by 1920 display gives 1080,
			// so the same value is used in either orientation.
			if (width > height) {
				requireSize = height;
			} else {
				requireSize = width;
			}
			
			
			mImageView = (CustomImageView) findViewById(R.id.imageView);
			// Registered before DisplayImage is called so the callback that hides the loading
			// dialog is in place when the image arrives.
			mImageView.setOnSetImage(this);
			
			if (mImageUri != null) {
				mImageLoader.DisplayImage(mImageUri.toString(), mImageView, requireSize);
			}
			
			showLoadingDialog(true);
		}

		@Override
		public void onClick(View v) {
			dismiss();
		}
		
		@Override
		public void onSetImage(ImageView imageView) {
			Log.trace();
			hideLoadingDialog();
		}
		
		/**
		 * Removes any loading fragment already present and adds the new one in the same
		 * transaction, so at most one is shown under LoadingDialogFragment.TAG.
		 */
		protected void showLoadingDialog(boolean cancelable) {
			// DialogFragment.show() will take care of adding the fragment in a
			// transaction. We also want to remove any currently showing dialog,
			// so make our own transaction and take care of that here.
			FragmentTransaction ft = getFragmentManager()
					.beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag(
					LoadingDialogFragment.TAG);
			if (prev != null) {
				ft.remove(prev);
			}

			// Create and show the dialog.
			LoadingDialogFragment dialogFragment = new LoadingDialogFragment();
			dialogFragment.setCancelable(cancelable);
			dialogFragment.show(ft, LoadingDialogFragment.TAG);
		}

		protected void hideLoadingDialog() {
			FragmentManager fm = getFragmentManager();
			if (fm != null) {
				FragmentTransaction ft = fm.beginTransaction();
				Fragment prev = getFragmentManager().findFragmentByTag(
						LoadingDialogFragment.TAG);
				if (prev != null) {
					ft.remove(prev);
				}
				// commitAllowingStateLoss lets the removal go through even if the image arrives
				// after the activity has saved its state.
				ft.commitAllowingStateLoss();
			}
		}
	}
}
