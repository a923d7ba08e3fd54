/*
 * Shows a text message with an optional image attachment. showAttachment builds the attachment URL
 * from the base URL and the path formatted with the message id, then loads the image at the view's
 * width. Tapping the image opens a dialog with the same URL.
 */
package jp.allania.android.fragment.mbox;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.allania.android.R;
import jp.allania.android.fragment.dialog.DisplayImageDialogFragment;
import jp.allania.android.util.Utility;

public class TextMessageFragment extends MessageFragment implements View.OnClickListener {
	private static final String TAG = TextMessageFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_message, container,
                false);
    }


    @Override
    protected void showAttachment(int messageId) {
		ImageView imageView = (ImageView)getView().findViewById(R.id.attachmentImageView);

		String baseUrl = Utility.getBaseUrl(getActivity());
		String url = baseUrl + String.format(getString(R.string.api_path_message_attachment), messageId);

		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(this);

		// getWidth is 0 if the view has not been laid out yet, and that value is passed on as the
		// wanted size.
		int requireSize = imageView.getWidth();
		imageLoader.DisplayImage(url, imageView, requireSize);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The attachment image opens full size; every click, this one included, still reaches
		// the parent handler.
		case R.id.attachmentImageView:
			Bundle bundle = new Bundle();
			// The URL is rebuilt the same way as in showAttachment, using getMessageId, and handed
			// to the dialog as a Uri under "URL".
			bundle.putParcelable("URL", Uri.parse(Utility.getBaseUrl(getActivity())
					+ String.format(getString(R.string.api_path_message_attachment), getMessageId())));
			DialogFragment dialogFragment = new DisplayImageDialogFragment();
			dialogFragment.setArguments(bundle);
			showDialog(dialogFragment, DisplayImageDialogFragment.TAG);
			break;
		}

		super.onClick(view);
	}

	
}
