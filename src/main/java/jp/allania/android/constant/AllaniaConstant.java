/*
 * Shared constants used across the app: action names, request codes, keys for passing values and
 * server or push fields, and numeric codes for login methods, notification types and message
 * kinds. Every member is a compile-time constant except NOTIFICATION_ID_OFFSET_MSG, which is a
 * boxed Integer. Nested classes group keys by feature, and several nested keys reuse an outer
 * key's name with a different string, so the qualifying class decides which value is used.
 */
package jp.allania.android.constant;

/**
 * アプリ内で共通して利用する値を定義します。
 * 
 */
public class AllaniaConstant {
	
	/*
	 * 認証処理のアクション
	 */
	public static final String ACTION_AUTHENTICATE = "ACTION_AUTHENTICATE";
	/**
	 * Each action value equals its own name, so no two actions share a value.
	 */
	public static final String ACTION_START_LOADING = "ACTION_START_LOADING";
	public static final String ACTION_STOP_LOADING = "ACTION_STOP_LOADING";
	public static final String ACTION_MESSAGE_RECEIVED = "ACTION_MESSAGE_RECEIVED";
	public static final String ACTION_MESSAGE_SENT = "ACTION_MESSAGE_SENT";
	public static final String ACTION_GROUP_LIST_NEED_UPDATE = "ACTION_GROUP_LIST_NEED_UPDATE";
	
	/*
	 *  Requestコード
	 */
	public static final int REQ_CODE_PICK_PHOTO = 1000;
	// ファイル選択時のリクエストコード
	public static final int FILE_CHOOSER_REQUEST_CODE = 201;
	// サウンドフォームのリクエストコード
	public static final int SOUND_FORM_REQUEST_CODE = 200;
	
	public static final String KEY_LOGIN_METHOD = "LOGIN_METHOD";
	public static final String KEY_URL_SCHEME_TAB = "url_scheme_tab";
	public static final String KEY_URL_SCHEME_PARAMETER = "url_scheme_parameter";
	public static final String KEY_AUTH_ACTION = "AUTH_ACTION";
	public static final String KEY_EDIT_TEXT_VALUE = "EDIT_TEXT_VALUE";
	public static final String KEY_NEGATIVE_BUTTON_TITLE = "NEGATIVE_BUTTON";
	public static final String KEY_POSITIVE_BUTTON_TITLE = "POSITIVE_BUTTON";
	
	public static final String KEY_USER_ID = "KEY_USER_ID";
	/**
	 * These field-name keys are lower case with underscores, unlike the upper-case keys above.
	 */
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_GENDER = "sex";
	public static final String KEY_PREFECTURE = "prefecture_id";
	public static final String KEY_BIRTH_YEAR = "birth_year";
	public static final String KEY_PROFILE = "profile";
	public static final String KEY_RECEIVE_MAIL = "recieve_mail";
	public static final String KEY_NAME = "name";
	public static final String KEY_MAIL = "mail";
	public static final String KEY_FACEBOOK_ID = "facebook_id";
	public static final String KEY_TWITTER_ID = "twitter_id";
	/**
	 * KEY_FB_TOKEN and KEY_TW_TOKEN share the value "access_token", so both tokens cannot be held
	 * in one map under their own keys at once.
	 */
	public static final String KEY_FB_TOKEN = "access_token";
	public static final String KEY_TW_TOKEN = "access_token";
	public static final String KEY_TW_SECRET = "secret_token";
	public static final String KEY_IS_VISIBLE = "visible";
	public static final String KEY_ENABLE_PUSH_NOTIFICATION = "enable_push_notification";
	
	/*
	 * ログイン手段
	 */
	public class LoginMethod {
		/**
		 * Login methods are numbered from 1; no value 0 is defined.
		 */
		public static final int MAIL_ADDRESS = 1;
		public static final int FACEBOOK = 2;
		public static final int TWITTER = 3;
	}

	public static final String KEY_MESSAGE_TYPE = "MESSAGE_TYPE";
	// お気に入り
	public static final String KEY_GROUP_CATEGORY_ID = "group_category_id";
	/**
	 * A boxed Integer rather than an int, so it is not a compile-time constant and is unboxed
	 * whenever it is used in int arithmetic.
	 */
	public static final Integer NOTIFICATION_ID_OFFSET_MSG = 1000;
	// ボイスメッセージ送信用
	public static final String KEY_VOICE_MESSAGE_GROUP_ID = "voice_message_to_group_id";
	public static final String KEY_VOICE_MESSAGE_GROUP_IS_PROMOTION = "voice_message_to_promotion";
	public static final String KEY_VOICE_MESSAGE_GROUP_NAME = "voice_message_to_group_name";
	public static final String KEY_VOICE_MESSAGE_REPLY_ID = "voice_message_reply_id";
	public static final String KEY_VOICE_MESSAGE_USER_IDS = "voice_message_to_user_ids";
	public static final String KEY_VOICE_MESSAGE_USER_NAMES = "voice_message_to_user_names";
	// メッセージフラグメント用
	public static final String KEY_MESSAGE_ID = "MESSAGE_ID";
	public static final String KEY_REPLY_ID = "REPLY_ID";
	public static final String KEY_TITLE = "TITLE";
	public static final String KEY_GROUP_ID = "GROUP_ID";
	public static final String KEY_ENQUETE_ID = "ENQUETE_ID";
	public static final String KEY_BOARD_ID = "BOARD_ID";
	public static final String KEY_SCHEDULE_ID = "KEY_SCHEDULE_ID";
	public static final String KEY_ENQUETE_CHOICE_ID = "ENQUETE_CHOICE_ID";
	
	public static final String TAG_WEBSCREEN = "TAG_WEBSCREEN";

	// GCMのMessageType
	public static final int NOTIFICATION_TYPE_MESSAGE = 1;
	/**
	 * Push notification type codes are numbered from 1.
	 */
	public static final int NOTIFICATION_TYPE_UPDATE_MEMBER = 2;
	
	/**
	 * Declared as inner classes, but their static final constants are still reached as
	 * AllaniaConstant.GCM.KEY_GROUP_ID with no instance; GCM.KEY_GROUP_ID ("group_id") differs
	 * from the outer KEY_GROUP_ID ("GROUP_ID"), and inside this class the nested name shadows the
	 * outer one.
	 */
	public class GCM {
		public static final String KEY_NOTIFICATION_TYPE = "notification_type";
		public static final String KEY_GROUP_ID = "group_id";
		public static final String KEY_UPDATE_TYPE = "update_type";
		/**
		 * The three update-type values are distinct lower-case words.
		 */
		public static final String VALUE_UPDATE_TYPE_ADD = "add";
		public static final String VALUE_UPDATE_TYPE_UPDATE = "update";
		public static final String VALUE_UPDATE_TYPE_DELETE = "delete";
		public static final String KEY_USER_ID = "user_id";
		public static final String KEY_NAME = "name";
		public static final String KEY_MESSAGE_ID = "message_id";
		public static final String KEY_SUBJECT = "subject";
		public static final String KEY_MESSAGE_CATEGORY_ID = "message_category_id";
		public static final String KEY_FROM_USER_NAME = "from_user_name";
		public static final String KEY_GROUP_NAME = "group_name";
		public static final String KEY_AUTO_PLAY = "auto_play";
	}
	
	/* 掲示板 */
	public class Board {
		/**
		 * Board uses the same strings as Message for title, body, group, reply and attachment, so
		 * the two can share field handling by value.
		 */
		public static final String KEY_TITLE = "title";
		public static final String KEY_BODY = "body";
		public static final String KEY_USER_ID = "user_id";
		public static final String KEY_GROUP_ID = "group_id";
		public static final String KEY_REPLY_ID = "reply_id";
		public static final String KEY_ATTACHMENT = "attachment";
	}
	
    // アンケート
    public class Enquete {
        public static final String KEY_GROUP_ID = "group_id";
        public static final String KEY_TITLE = "title";
        public static final String KEY_BODY = "body";
        public static final String KEY_DEADLINE = "deadline";
        /**
         * The constant name and its string differ here: KEY_ALLOW_MULTIPLE maps to
         * "answer_multiple".
         */
        public static final String KEY_ALLOW_MULTIPLE = "answer_multiple";
        public static final String KEY_CHOICES = "choices";

    }

	/**
	 * VALUE_MESSAGE_TYPE_GROUP and VALUE_MESSAGE_VOICE are both "1", so a bare "1" only has
	 * meaning together with the key it was sent under.
	 */
	public class Message {

		public static final String KEY_TITLE = "title";
		public static final String KEY_BODY = "body";
		public static final String KEY_SEND_ALL_MEMBERS = "send_all_members";
		public static final String KEY_GROUP_ID = "group_id";
		public static final String KEY_USER_IDS = "user_ids";
		public static final String KEY_MESSAGE_CATEGORY_ID = "message_category_id";
		public static final String KEY_ATTACHMENT = "attachment";
		public static final String KEY_MESSAGE_TYPE_ID = "message_type_id";
		public static final String KEY_REPLY_ID = "reply_id";
		public static final String KEY_MESSAGE_ID = "message_id";
		// メッセージタイプ
		public static final String VALUE_MESSAGE_TYPE_GROUP = "1";
		// ボイスメッセージ
		public static final String VALUE_MESSAGE_VOICE = "1";
		/**
		 * The string and int forms agree: voice is "1" and 1, text is "2" and 2.
		 */
		public static final String VALUE_MESSAGE_TEXT = "2";
		public static final int VALUE_MESSAGE_VOICE_INT = 1;
		public static final int VALUE_MESSAGE_TEXT_INT = 2;

	}

	/**
	 * Upper-case keys whose values equal their names, except KEY_DATE_TIME, whose value keeps the
	 * KEY_ prefix.
	 */
	public static final String KEY_BOX_MODE = "BOX_MODE";
	public static final String KEY_MESSAGE = "MESSAGE";
	public static final String KEY_USER = "USER";
	public static final String KEY_BOARD = "BOARD";
	public static final String KEY_GROUP = "GROUP";
	public static final String KEY_TAG = "TAG";
	public static final String KEY_URL = "URL";
	public static final String KEY_POSITION = "POSITION";
	public static final String KEY_SHOW_LOADING = "SHOW_LOADING";
	public static final String KEY_MESSAGE_SUBJECT = "MESSAGE_SUBJECT";
	public static final String KEY_MESSAGE_BODY = "MESSAGE_BODY";
	public static final String KEY_DATE_TIME = "KEY_DATE_TIME";
	
	/**
	 * These numbers differ from Message's: here text is 1 and voice is 0, while
	 * Message.VALUE_MESSAGE_VOICE_INT is 1 and VALUE_MESSAGE_TEXT_INT is 2, so values from one set
	 * must not be compared with the other.
	 */
	public static final int VALUE_MESSAGE_TYPE_TEXT = 1;
	public static final int VALUE_MESSAGE_TYPE_VOICE = 0;
	
	// メッセージ新規作成画面用
	public static final String KEY_MESSAGE_SKIP_RECIPIENTS = "MESSAGE_SKIP_RECIPIENTS";
	public static final String KEY_MESSAGE_RECIPIENT = "MESSAGE_RECIPIENT";
	public static final String KEY_MESSAGE_RECIPIENT_ALL = "MESSAGE_RECIPIENT_ALL";
	public static final String KEY_MESSAGE_BOX_MODE = "MESSAGE_BOX_MODE";
	
	public static final String KEY_THEME_ID = "theme_id";
}
