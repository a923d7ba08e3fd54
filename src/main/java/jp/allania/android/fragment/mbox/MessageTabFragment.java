/*
 * Shows the message tab's start screen, where buttons open group selection for a voice message,
 * for a voice message that skips choosing recipients, or for a text message, and the reload button
 * starts the message service. On creation it also checks a stored URL scheme parameter and, when
 * its last path segment is an integer, opens that message and clears the stored parameter.
 */
package jp.allania.android.fragment.mbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.allania.android.R;
import jp.allania.android.activity.message.MessageActivity;
import jp.allania.android.activity.message.SelectMyGroupListActivity;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.service.MessageIntentService;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.StringUtil;
import jp.allania.android.view.AllaniaBannerView;
import jp.allania.android.view.NavigationBar;

/**
 * タブを押下した際に表示されるメッセージ画面
 */
public class MessageTabFragment extends BaseFragment
        implements View.OnClickListener
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_message, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AllaniaBannerView banner = (AllaniaBannerView)getView().findViewById(R.id.bannerView);
        banner.reloadBanner();

        NavigationBar navigationBar = (NavigationBar)getView().findViewById(R.id.navigationBar);
        navigationBar.setTitleText(getString(R.string.str_send_message));
        // This fragment handles the reload button's clicks together with the three message
        // buttons.
        navigationBar.showReloadLeftButton(this);

        View voiceCastView = getView().findViewById(R.id.voiceCastButton);
        View hastyVoiceCastView = getView().findViewById(R.id.hastyVoiceCastButton);
        View textMessageView = getView().findViewById(R.id.textMessageButton);
        voiceCastView.setOnClickListener(this);
        hastyVoiceCastView.setOnClickListener(this);
        textMessageView.setOnClickListener(this);

        // URLスキームで呼ばれた時
        processScheme();

    }

    @Override
    public void onClick(View v) {
        // A view in the selected state is ignored, so its click triggers nothing.
        if (!v.isSelected()) {
            switch (v.getId()) {
                case R.id.voiceCastButton:
                    onSelectVoiceMessage(false);
                    break;
                case R.id.hastyVoiceCastButton:
                    onSelectVoiceMessage(true);
                    break;
                case R.id.textMessageButton:
                    onSelectTextMessage();
                    break;
                case R.id.navigationBarLeftReloadButton:
                    // The service is only started; nothing here waits for its outcome.
                    getActivity().startService(new Intent(getActivity(), MessageIntentService.class));
                    break;
                default:
                    break;
            }
        }
    }

    // URLスキームで起動された場合
    private void processScheme() {

        // URLスキームで起動された場合
        ResourceUtil res = ResourceUtil.getInstance(getActivity());
        // Kept in shared preferences until a valid message ID consumes it below.
        String urlSchemeParameter = res.getSharedPreference().getString("url_scheme_parameter", null);

        // The last "/"-separated segment is taken as the message ID: "message/123" splits into
        // "message" and "123", giving 123. String.split drops trailing empty segments, so
        // "message/123/" also yields 123.
        Log.d("TRACE", "URL Scheme Parameter = " + urlSchemeParameter);

        // null じゃなかったら、urlSchemeは有効
        if (urlSchemeParameter != null) {
            // パスパラメータを取得
            String[] param = urlSchemeParameter.split("/");

            // 末尾のパスパラメータをメッセージIDとする
            String messageId = param[param.length - 1];
            // メッセージIDとして正しい
            if (messageId != null && StringUtil.isInteger(messageId)) {
                // メッセージに移動
                Intent i = new Intent(getActivity(), MessageActivity.class);
                Bundle args = new Bundle();
                // parseInt is reached only after isInteger accepted the segment.
                args.putInt("MESSAGE_ID", Integer.parseInt(messageId));
                i.putExtras(args);
                startActivity(i);

                // parameterを失効させる
                res.removePreference("url_scheme_parameter");
                // Both keys are removed only when the ID was valid; an invalid parameter stays
                // stored and is read again on the next creation.
                res.removePreference("url_scheme_tab");
            }
        }
    }


    /**
     * 音声メッセージが選択された場合
     */
    public void onSelectVoiceMessage(boolean hastyMode) {
        // Voice messages start at group selection with the voice type.
        Intent intent = new Intent(getActivity(), SelectMyGroupListActivity.class);
        intent.putExtra("MESSAGE_TYPE", AllaniaConstant.VALUE_MESSAGE_TYPE_VOICE);

        // 思い立ち発信(受信者選択処理をスキップ)
        if (hastyMode) {
            // The skip extra is added only in hasty mode; otherwise it is absent.
            intent.putExtra("MESSAGE_SKIP_RECIPIENTS", true);
        }
        startActivity(intent);
    }

    /**
     * テキストメッセージが選択された場合
     */
    public void onSelectTextMessage() {
        Intent intent = new Intent(getActivity(), SelectMyGroupListActivity.class);
        // Text messages go to the same group selection screen with the text type.
        intent.putExtra("MESSAGE_TYPE", AllaniaConstant.VALUE_MESSAGE_TYPE_TEXT);
        startActivity(intent);
    }
}
