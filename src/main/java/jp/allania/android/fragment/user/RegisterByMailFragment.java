/*
 * Registers a user by mail address and password using the register form inherited from
 * RegisterFragment. It sets the navigation title, builds a UserBasic from the form when register
 * is pressed and hands it to the register loader. On saveAuthenticate it writes the mail address
 * and password to preferences.
 */
package jp.allania.android.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.allania.android.R;
import jp.allania.android.object.User.UserBasic;
import jp.allania.android.task.UserRegisterAsyncTaskLoader;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.view.NavigationBar;

public class RegisterByMailFragment extends RegisterFragment implements AllaniaRegisterLoaderCallbacks {

    final private static String TAG = RegisterByMailFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_register, container, false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NavigationBar naviBar = (NavigationBar) getView().findViewById(R.id.navigationBar1);
        naviBar.setTitleText(getString(R.string.str_register_by_mail));
    }

    @Override
    protected void registButtonPressed() {
        super.registButtonPressed();

        Bundle args = new Bundle();
        UserBasic user = new UserBasic();
        user.setUserName(nameEditText.getText().toString());
        user.setMailAddress(mailEditText.getText().toString());
        user.setPassword(passwordEditText.getText().toString());
        user.setMale(genderSpinner.getSelectedItemPosition() == 0);
        // Position 0 maps to prefecture id 1, and the birth year is position plus 1900, so
        // position 90 gives 1990.
        user.setPrefectureId(prefectureSpinner.getSelectedItemPosition() + 1);
        user.setBirthYear(birthYearSpinner.getSelectedItemPosition() + 1900);
        user.setReceiveMail(receiveMailToggle.isChecked());
        user.setEnablePushNotification(enablePushToggle.isChecked());
        args.putParcelable("USER", user);
        // restartLoader discards any earlier run with this ID and starts again with the new
        // arguments.
        getLoaderManager().restartLoader(UserRegisterAsyncTaskLoader.ID, args,
                new RegisterLoader(this));
    }

    @Override
    protected void saveAuthenticate() {
        ResourceUtil res = ResourceUtil.getInstance(getActivity());
        String mailaddress = mailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        res.putPreferenceStringCrypted("mailaddress", mailaddress.trim());
        res.putPreferenceStringCrypted("password", password.trim());
    }
}
