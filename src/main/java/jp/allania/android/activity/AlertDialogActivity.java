/*
 * Shows a dialog for a notification whose details arrive as intent extras, both when the activity
 * is created and when a running instance receives a new intent. A message notification replaces
 * any dialog already shown under the "alert_dialog" tag; any other type closes the activity
 * without a dialog.
 */
package jp.allania.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.fragment.dialog.ReceiveMessageNotificationDialogFragment;

public class AlertDialogActivity extends FragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        showDialog(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showDialog(intent);
    }

    private void showDialog(Intent intent) {
        // 通知種別
        Bundle args = intent.getExtras();
        // notification_type is a string extra; a missing or non-numeric value makes parseInt throw
        // here.
        int notificationType = Integer.parseInt(args.getString("notification_type"));
        switch (notificationType) {
            case AllaniaConstant.NOTIFICATION_TYPE_MESSAGE:
                // ダイアログ fragmentの取得
                DialogFragment prev = (DialogFragment)getSupportFragmentManager()
                        .findFragmentByTag("alert_dialog");

                if (prev != null) {
                    // dismissAllowingStateLoss still works after the activity state has been
                    // saved.
                    prev.dismissAllowingStateLoss();
                }
                // メッセージカテゴリーの形式を確認
                Integer.parseInt(args.getString("message_category_id"));
                DialogFragment newFragment = new ReceiveMessageNotificationDialogFragment();
                newFragment.setArguments(args); // fragmentに新着メッセージ通知の引数を渡す
                newFragment.show(getSupportFragmentManager(), "alert_dialog");
                break;
            default:
                finish(); // Don't view any dialog.
        }
    }

}
