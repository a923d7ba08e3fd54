/*
 * Part of the stand-in for the app's backend (see BackendServer): the account area. Login by
 * mail/password, Facebook or Twitter, the login check, logout, sign-up, profile show/edit,
 * connecting Twitter/Facebook, withdrawal (token, then confirm), push device tokens, the update
 * check (build.json) and the service's plain web pages (help, terms, password reminder).
 * The social logins trust the ids and tokens the app sends, as the stand-ins of Facebook and
 * Twitter hand out their own.
 */
package stubs.backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class AccountApi implements BackendServer.Area {

    /** The app's own version (R.string.app_version): serving it shows no update dialog. */
    public static final String APP_VERSION = "1.0";

    private String build = APP_VERSION;

    /** The newest build the update check announces; one above the app's version shows the dialog. */
    public void setBuild(String build) {
        this.build = build;
    }

    public String getBuild() {
        return build;
    }

    @Override
    public void register(BackendServer server) {
        server.get("/api/user/is_login.json", false, this::isLogin);
        server.post("/api/user/login.json", false, this::login);
        server.get("/api/user/logout.json", false, this::logout);
        server.post("/api/user/new.json", false, this::userNew);
        server.get("/api/user/show.json", true, this::userShow);
        server.post("/api/user/edit.json", true, this::userEdit);
        server.get("/api/user/del.json", true, this::userDel);
        server.post("/api/user/del_confirm.json", true, this::userDelConfirm);
        server.post("/api/user/connect/twitter.json", true, this::connectTwitter);
        server.post("/api/user/connect/facebook.json", true, this::connectFacebook);
        server.post("/api/device/add.json", true, this::addDevice);
        server.post("/api/device/del.json", true, this::delDevice);
        server.get("/android/build.json", false,
                request -> Response.json(200, Json.obj("android", Json.obj("build", build))));

        server.page("/help/how_to_use", "how_to_use.html");
        server.page("/help/faq", "faq.html");
        server.page("/help/term_of_use", "term_of_use.html");
        server.page("/help/term_of_member", "term_of_member.html");
        server.page("/help/what_is_official", "what_is_official.html");
        server.page("/user/reminder", "reminder.html");
        server.page("/android/update", "update.html");
    }

    /** The user as api_path_user_show answers it. */
    public static Object userJson(Store.User user) {
        return Json.obj(
                "id", user.id,
                "mail", user.mail,
                "name", user.name,
                "sex", user.sex,
                "birth_year", user.birthYear,
                "prefecture_id", user.prefectureId,
                "recieve_mail", Json.flag(user.receiveMail),
                "enable_push_notification", Json.flag(user.enablePushNotification),
                "created", user.created,
                "modified", user.modified);
    }

    // ---- session ---------------------------------------------------------------------------

    private Response isLogin(Request request) {
        Store.User user = request.user();
        if (user == null) {
            return Response.data(Json.obj("login", 0));
        }
        return BackendServer.withSession(Response.data(Json.obj("login", 1)), request.sessionId());
    }

    private Response login(Request request) {
        Store store = request.store();
        Store.User user;
        if (request.has("facebook_id")) {
            user = store.userByFacebookId(request.text("facebook_id"));
            if (user == null || request.text("access_token").isEmpty()) {
                return Response.errors("このFacebookアカウントは登録されていません。");
            }
            user.facebookToken = request.text("access_token");
        } else if (request.has("twitter_id")) {
            user = store.userByTwitterId(request.text("twitter_id"));
            if (user == null || request.text("access_token").isEmpty() || request.text("secret_token").isEmpty()) {
                return Response.errors("このTwitterアカウントは登録されていません。");
            }
            user.twitterToken = request.text("access_token");
            user.twitterSecret = request.text("secret_token");
        } else {
            user = store.userByMail(request.text("username"));
            String password = request.param("password");
            if (user == null || user.password == null || !user.password.equals(password)) {
                return Response.errors("メールアドレスまたはパスワードが正しくありません。");
            }
        }
        return request.server().signIn(Response.ok(), user);
    }

    private Response logout(Request request) {
        request.store().closeSession(request.sessionId());
        return Response.ok();
    }

    // ---- sign-up and profile ---------------------------------------------------------------

    private Response userNew(Request request) {
        Store store = request.store();
        List<String> errors = profileErrors(request, null);
        boolean facebook = request.has("facebook_id");
        boolean twitter = request.has("twitter_id");
        if (facebook) {
            errors.addAll(facebookErrors(request, null));
        } else if (twitter) {
            errors.addAll(twitterErrors(request, null));
        } else {
            String passwordError = passwordError(request.param("password"));
            if (passwordError != null) {
                errors.add(passwordError);
            }
        }
        if (!errors.isEmpty()) {
            return Response.errors(errors.toArray(new String[0]));
        }
        Store.User user = new Store.User();
        readProfile(request, user);
        if (facebook) {
            user.facebookId = request.text("facebook_id");
            user.facebookToken = request.text("access_token");
        } else if (twitter) {
            user.twitterId = request.text("twitter_id");
            user.twitterToken = request.text("access_token");
            user.twitterSecret = request.text("secret_token");
        } else {
            user.password = request.param("password");
        }
        store.addUser(user);
        return request.server().signIn(Response.ok(), user);
    }

    private Response userShow(Request request) {
        return Response.data(Json.obj("user", userJson(request.user())));
    }

    private Response userEdit(Request request) {
        Store.User user = request.user();
        List<String> errors = profileErrors(request, user);
        // A password is changed only when one is typed (the app sends a bare "password" otherwise).
        String password = request.param("password");
        boolean newPassword = password != null && !password.isEmpty();
        if (newPassword) {
            String passwordError = passwordError(password);
            if (passwordError != null) {
                errors.add(passwordError);
            }
        }
        if (!errors.isEmpty()) {
            return Response.errors(errors.toArray(new String[0]));
        }
        readProfile(request, user);
        if (newPassword) {
            user.password = password;
        }
        request.store().touch(user);
        return Response.ok();
    }

    private Response connectTwitter(Request request) {
        Store.User user = request.user();
        List<String> errors = twitterErrors(request, user);
        if (!errors.isEmpty()) {
            return Response.errors(errors.toArray(new String[0]));
        }
        user.twitterId = request.text("twitter_id");
        user.twitterToken = request.text("access_token");
        user.twitterSecret = request.text("secret_token");
        request.store().touch(user);
        return Response.ok();
    }

    private Response connectFacebook(Request request) {
        Store.User user = request.user();
        List<String> errors = facebookErrors(request, user);
        if (!errors.isEmpty()) {
            return Response.errors(errors.toArray(new String[0]));
        }
        user.facebookId = request.text("facebook_id");
        user.facebookToken = request.text("access_token");
        request.store().touch(user);
        return Response.ok();
    }

    /** The checks of the profile fields every sign-up and edit sends; me is null on sign-up. */
    private static List<String> profileErrors(Request request, Store.User me) {
        List<String> errors = new ArrayList<String>();
        if (request.text("name").isEmpty()) {
            errors.add("ニックネームを入力してください。");
        }
        String mail = request.text("mail");
        if (mail.isEmpty()) {
            errors.add("メールアドレスを入力してください。");
        } else if (!mail.matches("[^@\\s]+@[^@\\s]+")) {
            errors.add("メールアドレスの形式が正しくありません。");
        } else {
            Store.User owner = request.store().userByMail(mail);
            if (owner != null && owner != me) {
                errors.add("このメールアドレスは既に登録されています。");
            }
        }
        String sex = request.text("sex");
        if (!sex.equals("m") && !sex.equals("f")) {
            errors.add("性別を選択してください。");
        }
        int prefecture = request.intParam("prefecture_id", 0);
        if (prefecture < 1 || prefecture > 47) {
            errors.add("都道府県を選択してください。");
        }
        int birthYear = request.intParam("birth_year", 0);
        if (birthYear < 1900 || birthYear > Calendar.getInstance().get(Calendar.YEAR)) {
            errors.add("生まれ年を選択してください。");
        }
        return errors;
    }

    private static void readProfile(Request request, Store.User user) {
        user.name = request.text("name");
        user.mail = request.text("mail");
        user.sex = request.text("sex");
        user.prefectureId = request.intParam("prefecture_id", user.prefectureId);
        user.birthYear = request.intParam("birth_year", user.birthYear);
        user.receiveMail = request.flagParam("recieve_mail");
        user.enablePushNotification = request.flagParam("enable_push_notification");
    }

    /** The service's password rule (the sign-up form's hint): 8 to 16 half-width letters or digits. */
    private static String passwordError(String password) {
        if (password == null || password.isEmpty()) {
            return "パスワードを入力してください。";
        }
        if (!password.matches("[A-Za-z0-9]{8,16}")) {
            return "パスワードは半角英数字8〜16文字で入力してください。";
        }
        return null;
    }

    private static List<String> facebookErrors(Request request, Store.User me) {
        List<String> errors = new ArrayList<String>();
        if (request.text("facebook_id").isEmpty() || request.text("access_token").isEmpty()) {
            errors.add("Facebookの認証情報がありません。");
        } else {
            Store.User owner = request.store().userByFacebookId(request.text("facebook_id"));
            if (owner != null && owner != me) {
                errors.add("このFacebookアカウントは既に登録されています。");
            }
        }
        return errors;
    }

    private static List<String> twitterErrors(Request request, Store.User me) {
        List<String> errors = new ArrayList<String>();
        if (request.text("twitter_id").isEmpty() || request.text("access_token").isEmpty()
                || request.text("secret_token").isEmpty()) {
            errors.add("Twitterの認証情報がありません。");
        } else {
            Store.User owner = request.store().userByTwitterId(request.text("twitter_id"));
            if (owner != null && owner != me) {
                errors.add("このTwitterアカウントは既に登録されています。");
            }
        }
        return errors;
    }

    // ---- withdrawal ------------------------------------------------------------------------

    private Response userDel(Request request) {
        Store.User user = request.user();
        user.withdrawToken = UUID.randomUUID().toString().replace("-", "");
        return Response.data(Json.obj("token", user.withdrawToken));
    }

    private Response userDelConfirm(Request request) {
        Store.User user = request.user();
        String token = request.text("token");
        if (user.withdrawToken == null || !user.withdrawToken.equals(token)) {
            return Response.errors("退会の確認に失敗しました。もう一度お試しください。");
        }
        request.store().removeUser(user.id);
        return Response.ok();
    }

    // ---- push devices ----------------------------------------------------------------------

    private Response addDevice(Request request) {
        Store.User user = request.user();
        String token = request.text("token");
        if (token.isEmpty()) {
            return Response.errors("デバイストークンがありません。");
        }
        synchronized (request.store()) {
            if (!user.deviceTokens.contains(token)) {
                user.deviceTokens.add(token);
            }
        }
        return Response.ok();
    }

    private Response delDevice(Request request) {
        Store.User user = request.user();
        synchronized (request.store()) {
            user.deviceTokens.remove(request.text("token"));
        }
        return Response.ok();
    }
}
