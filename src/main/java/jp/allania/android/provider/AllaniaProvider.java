/*
 * Exposes a local SQLite database of categories, groups, users, members, messages, schedules,
 * board posts and enquetes through Android's ContentProvider interface, under one authority.
 * onCreate builds the DBHelper and the static UriMatcher, and every other entry point switches on
 * the code that matcher returns, so onCreate must run before any other call. Most URIs map onto a
 * single table, but a few codes run joins or fixed SQL kept in the nested contract classes, such
 * as unread counts per group and answer counts per enquete choice. Cursors returned by query are
 * registered for change notification on the request URI. The public static nested classes hold the
 * content URIs, column names and prebuilt SQL that the provider and its callers share.
 */
package jp.allania.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.allania.android.util.Log;
import jp.allania.android.util.StringUtil;
import jp.allania.android.util.Utility;

public class AllaniaProvider extends ContentProvider {

	/**
	 * Log tag, used when the group insert catches an SQLiteException.
	 */
	private static final String TAG = "AllaniaProvider";

	// URI情報
	private static final String AUTHORITY = "jp.allania.android.provider";

	/**
	 * Each path segment names one URI family, and the switch statements choose the table it
	 * reaches; some names differ from their tables, such as user going to users, group to mygroup,
	 * member to members and message to messages.
	 */
	private static final String URI_PATH_CATEGORY = "category";
	private static final String URI_PATH_SUBCATEGORY = "subcategory";
	private static final String URI_PATH_GROUP = "group";
	private static final String URI_PATH_USER = "user";
	private static final String URI_PATH_MEMBER = "member";
	private static final String URI_PATH_MESSAGE = "message";
	private static final String URI_PATH_SCHEDULE = "schedule";
	/**
	 * Unlike the other paths, this one reaches a join of message_users with users rather than a
	 * single table.
	 */
	private static final String URI_PATH_MESSAGE_USERS = "message_users";
	private static final String URI_PATH_BOARD = "board";
	private static final String URI_PATH_ENQUETE = "enquete";
	/**
	 * The segment is enquete_answer, which is also the table name; the constant and its match
	 * codes say ANSWERER.
	 */
	private static final String URI_PATH_ENQUETE_ANSWERER = "enquete_answer";
	private static final String URI_PATH_ENQUETE_CHOICE = "enquete_choice";
	private static final String URI_PATH_ENQUETE_CHOICE_ANSWER = "enquete_choice_answer";

	/**
	 * Static, but assigned only in onCreate, so it stays null until the first onCreate runs and
	 * any match() before then throws NullPointerException; each instance's onCreate replaces it.
	 */
	private static UriMatcher uriMatcher;
	/**
	 * Codes returned by uriMatcher. Each value must be distinct because getType, query, insert,
	 * update and delete all switch on them. ALL codes address a whole table or a derived list;
	 * ITEM codes carry a number as the last path segment.
	 */
	private static final int URI_PATTERN_CATEGORY_ALL = 1;
	private static final int URI_PATTERN_CATEGORY_ITEM = 2;
	private static final int URI_PATTERN_SUBCATEGORY_ALL = 3;
	private static final int URI_PATTERN_SUBCATEGORY_ITEM = 4;
	private static final int URI_PATTERN_GROUP_ALL = 5;
	private static final int URI_PATTERN_GROUP_ITEM = 6;
	private static final int URI_PATTERN_USER_ALL = 7;
	private static final int URI_PATTERN_USER_ITEM = 8;
	private static final int URI_PATTERN_MEMBER_ALL = 9;
	private static final int URI_PATTERN_MEMBER_ITEM = 10;
	private static final int URI_PATTERN_MESSAGE_ALL = 11;
	private static final int URI_PATTERN_MESSAGE_ITEM = 12;
	/**
	 * Derived list of every group with its unread message count; only query handles it.
	 */
	private static final int URI_PATTERN_GROUP_WITH_UNREAD_ALL = 13;
	private static final int URI_PATTERN_SCHEDULE_ALL = 14;
	private static final int URI_PATTERN_SCHEDULE_ITEM = 15;
	private static final int URI_PATTERN_MESSAGE_USERS_ALL = 16;
	private static final int URI_PATTERN_BOARD_ITEM = 17;
	private static final int URI_PATTERN_BOARD_ALL = 18;
	private static final int URI_PATTERN_ENQUETE_ITEM = 19;
	private static final int URI_PATTERN_ENQUETE_ALL = 20;
	private static final int URI_PATTERN_ENQUETE_ANSWERER_ITEM = 21;
	private static final int URI_PATTERN_ENQUETE_ANSWERER_ALL = 22;
	private static final int URI_PATTERN_ENQUETE_CHOICE_ITEM = 23;
	private static final int URI_PATTERN_ENQUETE_CHOICE_ALL = 24;
	private static final int URI_PATTERN_ENQUETE_CHOICE_ANSWER_ITEM = 25;
	private static final int URI_PATTERN_ENQUETE_CHOICE_ANSWER_ALL = 26;
	/**
	 * Derived list of answer counts per choice of the enquete whose id is the middle path segment;
	 * only query handles it.
	 */
	private static final int URI_PATTERN_ENQUETE_CHOICE_ANSWER_COUNT_ALL = 27;
	/**
	 * Derived list of the answerers who picked one choice, with the choice id passed in
	 * selectionArgs.
	 */
	private static final int URI_PATTERN_ENQUETE_ANSWERER_BY_CHOICE_ALL = 28;
	/**
	 * Derived list of the choice ids one user picked in one enquete, with both ids passed in
	 * selectionArgs.
	 */
	private static final int URI_PATTERN_ENQUETE_MY_ANSWERS = 29;

	/**
	 * All dir URIs share one MIME type and all item URIs share another, whatever table they reach;
	 * getType only chooses between the two.
	 */
	private static final String MIME_TYPE_ALL = "vnd.android.cursor.dir/jp.allania.android.provider.item";
	private static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/jp.allania.android.provider.item";

	/**
	 * Created in onCreate; each operation asks it for a database again on every call.
	 */
	private DBHelper helper = null;

	/**
	 * Registers every URI shape. The "#" wildcard matches only a segment of digits, so the literal
	 * segments unread, my_answers and by_choice never match the item patterns registered beside
	 * them. For example, group/12 yields URI_PATTERN_GROUP_ITEM and group/unread yields
	 * URI_PATTERN_GROUP_WITH_UNREAD_ALL.
	 */
	@Override
	public boolean onCreate() {
		helper = new DBHelper(getContext());
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, URI_PATH_CATEGORY, URI_PATTERN_CATEGORY_ALL);
		uriMatcher.addURI(AUTHORITY, URI_PATH_CATEGORY + "/#", URI_PATTERN_CATEGORY_ITEM);
		uriMatcher.addURI(AUTHORITY, URI_PATH_SUBCATEGORY, URI_PATTERN_SUBCATEGORY_ALL);
		uriMatcher.addURI(AUTHORITY, URI_PATH_SUBCATEGORY + "/#", URI_PATTERN_SUBCATEGORY_ITEM);
		uriMatcher.addURI(AUTHORITY, URI_PATH_GROUP, URI_PATTERN_GROUP_ALL);
		uriMatcher.addURI(AUTHORITY, URI_PATH_GROUP + "/#", URI_PATTERN_GROUP_ITEM);
		uriMatcher.addURI(AUTHORITY, URI_PATH_USER + "/#", URI_PATTERN_USER_ITEM);
		uriMatcher.addURI(AUTHORITY, URI_PATH_MEMBER + "/#", URI_PATTERN_MEMBER_ITEM);
		uriMatcher.addURI(AUTHORITY, URI_PATH_USER, URI_PATTERN_USER_ALL);
		uriMatcher.addURI(AUTHORITY, URI_PATH_MEMBER, URI_PATTERN_MEMBER_ALL);
		uriMatcher.addURI(AUTHORITY, URI_PATH_MESSAGE + "/#", URI_PATTERN_MESSAGE_ITEM);
		uriMatcher.addURI(AUTHORITY, URI_PATH_MESSAGE, URI_PATTERN_MESSAGE_ALL);
		uriMatcher.addURI(AUTHORITY, URI_PATH_GROUP + "/unread", URI_PATTERN_GROUP_WITH_UNREAD_ALL);
		uriMatcher.addURI(AUTHORITY, URI_PATH_SCHEDULE + "/#", URI_PATTERN_SCHEDULE_ITEM);
		uriMatcher.addURI(AUTHORITY, URI_PATH_SCHEDULE, URI_PATTERN_SCHEDULE_ALL);
		uriMatcher.addURI(AUTHORITY, URI_PATH_MESSAGE_USERS, URI_PATTERN_MESSAGE_USERS_ALL);
		uriMatcher.addURI(AUTHORITY, URI_PATH_BOARD + "/#", URI_PATTERN_BOARD_ITEM);
		uriMatcher.addURI(AUTHORITY, URI_PATH_BOARD, URI_PATTERN_BOARD_ALL);
		uriMatcher.addURI(AUTHORITY, URI_PATH_ENQUETE + "/#", URI_PATTERN_ENQUETE_ITEM);
		uriMatcher.addURI(AUTHORITY, URI_PATH_ENQUETE, URI_PATTERN_ENQUETE_ALL);
		uriMatcher.addURI(AUTHORITY, URI_PATH_ENQUETE + "/my_answers", URI_PATTERN_ENQUETE_MY_ANSWERS);
		uriMatcher.addURI(AUTHORITY, URI_PATH_ENQUETE_ANSWERER + "/#", URI_PATTERN_ENQUETE_ANSWERER_ITEM);
		uriMatcher.addURI(AUTHORITY, URI_PATH_ENQUETE_ANSWERER, URI_PATTERN_ENQUETE_ANSWERER_ALL);
		uriMatcher.addURI(AUTHORITY, URI_PATH_ENQUETE_ANSWERER + "/by_choice", URI_PATTERN_ENQUETE_ANSWERER_BY_CHOICE_ALL);
		uriMatcher.addURI(AUTHORITY, URI_PATH_ENQUETE_CHOICE + "/#", URI_PATTERN_ENQUETE_CHOICE_ITEM);
		uriMatcher.addURI(AUTHORITY, URI_PATH_ENQUETE_CHOICE, URI_PATTERN_ENQUETE_CHOICE_ALL);
		uriMatcher.addURI(AUTHORITY, URI_PATH_ENQUETE_CHOICE_ANSWER + "/#", URI_PATTERN_ENQUETE_CHOICE_ANSWER_ITEM);
		uriMatcher.addURI(AUTHORITY, URI_PATH_ENQUETE_CHOICE_ANSWER, URI_PATTERN_ENQUETE_CHOICE_ANSWER_ALL);
		// The enquete id sits in the middle of three segments; queryEnqueteChoiceAnswerCount reads
		// it by position, and EnqueteChoice.ANSWER_COUNT_URI_FORMAT builds this shape.
		uriMatcher.addURI(AUTHORITY, URI_PATH_ENQUETE_CHOICE_ANSWER + "/#/answer_count", URI_PATTERN_ENQUETE_CHOICE_ANSWER_COUNT_ALL);
		return true;
	}

	/**
	 * An unknown URI throws IllegalArgumentException here, whereas query and insert return null
	 * and update and delete return 0 for the same URI.
	 */
	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (uriMatcher.match(uri)) {
		case URI_PATTERN_CATEGORY_ALL:
		case URI_PATTERN_SUBCATEGORY_ALL:
		case URI_PATTERN_GROUP_ALL:
		case URI_PATTERN_USER_ALL:
		case URI_PATTERN_MEMBER_ALL:
		case URI_PATTERN_MESSAGE_ALL:
		case URI_PATTERN_GROUP_WITH_UNREAD_ALL:
		case URI_PATTERN_SCHEDULE_ALL:
		case URI_PATTERN_MESSAGE_USERS_ALL:
		case URI_PATTERN_BOARD_ALL:
		case URI_PATTERN_ENQUETE_ALL:
		case URI_PATTERN_ENQUETE_ANSWERER_ALL:
		case URI_PATTERN_ENQUETE_CHOICE_ALL:
		case URI_PATTERN_ENQUETE_CHOICE_ANSWER_ALL:
		case URI_PATTERN_ENQUETE_CHOICE_ANSWER_COUNT_ALL:
		case URI_PATTERN_ENQUETE_ANSWERER_BY_CHOICE_ALL:
		case URI_PATTERN_ENQUETE_MY_ANSWERS:
			type = MIME_TYPE_ALL;
			break;

		case URI_PATTERN_CATEGORY_ITEM:
		case URI_PATTERN_SUBCATEGORY_ITEM:
		case URI_PATTERN_GROUP_ITEM:
		case URI_PATTERN_USER_ITEM:
		case URI_PATTERN_MEMBER_ITEM:
		case URI_PATTERN_MESSAGE_ITEM:
		case URI_PATTERN_SCHEDULE_ITEM:
		case URI_PATTERN_BOARD_ITEM:
		case URI_PATTERN_ENQUETE_ITEM:
		case URI_PATTERN_ENQUETE_ANSWERER_ITEM:
		case URI_PATTERN_ENQUETE_CHOICE_ITEM:
		case URI_PATTERN_ENQUETE_CHOICE_ANSWER_ITEM:
			type = MIME_TYPE_ITEM;
			break;

		default:
			throw new IllegalArgumentException("unknown URI " + uri);
		}
		return type;
	}

	/**
	 * Dispatches on the match code; overloads with the same name are chosen by argument count.
	 * Category item URIs and unmatched URIs fall through to default and return null, not an empty
	 * cursor.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor result = null;
		switch (uriMatcher.match(uri)) {
		case URI_PATTERN_CATEGORY_ALL:
			result = queryCategoryAll(uri, projection, selection, selectionArgs, sortOrder);
			break;
		case URI_PATTERN_SUBCATEGORY_ALL:
			result = querySubCategoryAll(uri, projection, selection, selectionArgs, sortOrder);
			break;
		// A subcategory item URI carries the id column value, not _id, and a caller's selection
		// still takes precedence; see querySubCategory.
		case URI_PATTERN_SUBCATEGORY_ITEM:
			result = querySubCategory(uri, projection, selection, selectionArgs, sortOrder);
			break;
		case URI_PATTERN_GROUP_ALL:
			result = queryGroupAll(uri, projection, selection, selectionArgs, sortOrder);
			break;
		case URI_PATTERN_GROUP_ITEM:
			result = queryGroup(uri, projection, selection, selectionArgs, sortOrder);
			break;
		case URI_PATTERN_USER_ALL:
			result = queryUser(uri, projection, selection, selectionArgs, sortOrder);
			break;
		// This overload binds the path number to the users id column; the five-argument one above
		// passes the caller's selection through.
		case URI_PATTERN_USER_ITEM:
			result = queryUser(uri, projection, sortOrder);
			break;
		case URI_PATTERN_MEMBER_ALL:
			result = queryMemberAll(uri, projection, selection, selectionArgs, sortOrder);
			break;
		// The number in a member item URI is matched as a group id, so the result can hold many
		// rows.
		case URI_PATTERN_MEMBER_ITEM:
			result = queryMember(uri, projection, sortOrder);
			break;
		case URI_PATTERN_MESSAGE_ALL:
			result = queryMessageAll(uri, projection, selection, selectionArgs, sortOrder);
			break;
		case URI_PATTERN_MESSAGE_ITEM:
			result = queryMessage(uri, projection, sortOrder);
			break;
		// Only projection and sort order reach the handler; selection and its arguments are
		// dropped.
		case URI_PATTERN_GROUP_WITH_UNREAD_ALL:
			result = queryGroupWithUnread(uri, projection, sortOrder);
			break;
		case URI_PATTERN_SCHEDULE_ALL:
			result = queryScheduleAll(uri, projection, selection, selectionArgs, sortOrder);
			break;
		case URI_PATTERN_SCHEDULE_ITEM:
			result = querySchedule(uri, projection, sortOrder);
			break;
		case URI_PATTERN_MESSAGE_USERS_ALL:
			result = queryMessageUsers(uri, projection, selection, selectionArgs, sortOrder);
			break;
		// The board, enquete, answerer, choice and choice answer item overloads take no selection
		// or sort order; the ALL overloads pass all of them through.
		case URI_PATTERN_BOARD_ITEM:
			result = queryBoard(uri, projection);
			break;
		case URI_PATTERN_BOARD_ALL:
			result = queryBoard(uri, projection, selection, selectionArgs, sortOrder);
			break;
		case URI_PATTERN_ENQUETE_ITEM:
			result = queryEnquete(uri, projection);
			break;
		case URI_PATTERN_ENQUETE_ALL:
			result = queryEnquete(uri, projection, selection, selectionArgs, sortOrder);
			break;
		case URI_PATTERN_ENQUETE_ANSWERER_ITEM:
			result = queryEnqueteAnswerer(uri, projection);
			break;
		case URI_PATTERN_ENQUETE_ANSWERER_ALL:
			result = queryEnqueteAnswerer(uri, projection, selection, selectionArgs, sortOrder);
			break;
		case URI_PATTERN_ENQUETE_CHOICE_ITEM:
			result = queryEnqueteChoice(uri, projection);
			break;
		case URI_PATTERN_ENQUETE_CHOICE_ALL:
			result = queryEnqueteChoice(uri, projection, selection, selectionArgs, sortOrder);
			break;
		case URI_PATTERN_ENQUETE_CHOICE_ANSWER_ITEM:
			result = queryEnqueteChoiceAnswer(uri, projection);
			break;
		case URI_PATTERN_ENQUETE_CHOICE_ANSWER_ALL:
			result = queryEnqueteChoiceAnswer(uri, projection, selection, selectionArgs, sortOrder);
			break;
		// Only the URI is used, because the SQL is fixed; projection, selection and sort order are
		// ignored.
		case URI_PATTERN_ENQUETE_CHOICE_ANSWER_COUNT_ALL:
			result = queryEnqueteChoiceAnswerCount(uri);
			break;
		// selectionArgs must hold exactly one value, the choice id, for QUERY_ANSWERER's single
		// placeholder.
		case URI_PATTERN_ENQUETE_ANSWERER_BY_CHOICE_ALL:
			result = queryEnqueteAnswererByChoice(uri, selectionArgs);
			break;
		// selectionArgs must be the user id followed by the enquete id, matching the two
		// placeholders in that order.
		case URI_PATTERN_ENQUETE_MY_ANSWERS:
			result = queryEnqueteMyAnswers(uri, selectionArgs, sortOrder);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Returns the enquete_choice_id of every choice that one user picked in one enquete, by
	 * joining each enquete_answer row to the enquete_choice_answer rows that point to it. With
	 * selectionArgs {"4", "9"}, the first value binds enquete_answer.user_id and the second binds
	 * enquete_answer.enquete_id, so the cursor lists the choices user 4 made in enquete 9.
	 */
	private Cursor queryEnqueteMyAnswers(Uri uri, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor result = null;
		if (db != null) {
			String query = "SELECT " + EnqueteChoiceAnswer.FIELD_CHOICE_ID + "  FROM " + "enquete_answer" + ", "
					+ "enquete_choice_answer" + " WHERE " + EnqueteChoiceAnswer.FIELD_ANSWER_ID + " = "
					+ "enquete_answer" + "." + EnqueteAnswerer.FIELD_ID + " AND " + "enquete_answer"
					+ "." + EnqueteAnswerer.FIELD_FROM_USER_ID + " = ? AND " + "enquete_answer"
					+ "." + EnqueteAnswerer.FIELD_ENQUETE_ID + " = ?";
			// sortOrder is appended verbatim after the WHERE clause with one space between them,
			// so the caller supplies the whole clause text, keywords included.
			if (sortOrder != null) {
				query += " " + sortOrder;
			}
			result = db.rawQuery(query, selectionArgs);
		}
		// setNotificationUri skips a null cursor, so a null database returns null here without an
		// error.
		setNotificationUri(result, uri);
		return result;
	}

	/**
	 * Lists the answerers who picked one choice: every enquete_answer column plus
	 * enquete_choice_answer.id, for the link rows whose enquete_answer_id points at each answer.
	 */
	private Cursor queryEnqueteAnswererByChoice(Uri uri, String[] selectionArgs) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor result = null;
		if (db != null) {
			result = db.rawQuery(EnqueteAnswerer.QUERY_ANSWERER, selectionArgs);
		}
		setNotificationUri(result, uri);
		return result;
	}

	/**
	 * Reads the enquete id by position. For .../enquete_choice_answer/7/answer_count the segments
	 * are enquete_choice_answer, 7 and answer_count, so "7" is bound to the enquete_id placeholder
	 * of QUERY_ANSWER_COUNT, and one row comes back per choice of enquete 7, each with its answer
	 * count.
	 */
	private Cursor queryEnqueteChoiceAnswerCount(Uri uri) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor result;
		List<String> pathSegments = uri.getPathSegments();
		result = null;
		// The matcher has already required three segments with digits in the middle, so get(1)
		// exists. If StringUtil.isInteger still rejects the segment, null is returned with no
		// notification registered.
		if (StringUtil.isInteger(pathSegments.get(1))) {
			// Enqueteのid
			String[] selectionArgs = { pathSegments.get(1) };
			if (db != null) {
				result = db.rawQuery(EnqueteChoice.QUERY_ANSWER_COUNT, selectionArgs);
			}
			setNotificationUri(result, uri);
		}
		return result;
	}

	/**
	 * Passes the caller's projection, selection, arguments and sort order straight to
	 * enquete_answer, for the whole-table URI.
	 */
	private Cursor queryEnqueteAnswerer(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor result;
		SQLiteDatabase db = helper.getReadableDatabase();
		result = db.query("enquete_answer", projection, selection, selectionArgs, null, null,
				sortOrder);
		setNotificationUri(result, uri);
		return result;
	}

	/**
	 * Selects the enquete_answer row whose id column, not _id, equals the path number. A segment
	 * that StringUtil.isInteger rejects returns null rather than a cursor.
	 */
	private Cursor queryEnqueteAnswerer(Uri uri, String[] projection) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String lastSegment = uri.getLastPathSegment();
		String selection, selectionArgs[];
		Cursor result = null;
		if (StringUtil.isInteger(lastSegment)) {
			selection = EnqueteAnswerer.FIELD_ID + " = ?";
			selectionArgs = new String[] { lastSegment };
			result = db.query("enquete_answer", projection, selection, selectionArgs, null, null, null);
			setNotificationUri(result, uri);
		}
		return result;
	}

	private Cursor queryEnqueteChoice(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor result;
		SQLiteDatabase db = helper.getReadableDatabase();
		result = db.query("enquete_choice", projection, selection, selectionArgs, null, null,
				sortOrder);
		setNotificationUri(result, uri);
		return result;
	}

	/**
	 * Same single-row rule as the answerer item, on enquete_choice's id column.
	 */
	private Cursor queryEnqueteChoice(Uri uri, String[] projection) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String lastSegment = uri.getLastPathSegment();
		String selection, selectionArgs[];
		Cursor result = null;
		if (StringUtil.isInteger(lastSegment)) {
			selection = EnqueteChoice.FIELD_ID + " = ?";
			selectionArgs = new String[] { lastSegment };
			result = db.query("enquete_choice", projection, selection, selectionArgs, null, null, null);
			setNotificationUri(result, uri);
		}
		return result;
	}

	private Cursor queryEnqueteChoiceAnswer(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor result;
		SQLiteDatabase db = helper.getReadableDatabase();
		result = db.query("enquete_choice_answer", projection, selection, selectionArgs, null, null,
				sortOrder);
		setNotificationUri(result, uri);
		return result;
	}

	/**
	 * Same single-row rule, on enquete_choice_answer's id column.
	 */
	private Cursor queryEnqueteChoiceAnswer(Uri uri, String[] projection) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String lastSegment = uri.getLastPathSegment();
		String selection, selectionArgs[];
		Cursor result = null;
		if (StringUtil.isInteger(lastSegment)) {
			selection = EnqueteChoiceAnswer.FIELD_ID + " = ?";
			selectionArgs = new String[] { lastSegment };
			result = db.query("enquete_choice_answer", projection, selection, selectionArgs, null, null, null);
			setNotificationUri(result, uri);
		}
		return result;
	}

	/**
	 * Same single-row rule, on the enquete table's id column.
	 */
	private Cursor queryEnquete(Uri uri, String[] projection) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String lastSegment = uri.getLastPathSegment();
		String selection, selectionArgs[];
		Cursor result = null;
		if (StringUtil.isInteger(lastSegment)) {
			selection = Enquete.FIELD_ID + " = ?";
			selectionArgs = new String[] { lastSegment };
			result = db.query("enquete", projection, selection, selectionArgs, null, null, null);
			setNotificationUri(result, uri);
		}
		return result;
	}

	private Cursor queryEnquete(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor result;
		SQLiteDatabase db = helper.getReadableDatabase();
		result = db.query("enquete", projection, selection, selectionArgs, null, null, sortOrder);
		setNotificationUri(result, uri);
		return result;
	}

	/**
	 * Same single-row rule, on the board table's id column.
	 */
	private Cursor queryBoard(Uri uri, String[] projection) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String lastSegment = uri.getLastPathSegment();
		String selection, selectionArgs[];
		Cursor result = null;
		if (StringUtil.isInteger(lastSegment)) {
			selection = Board.FIELD_ID + " = ?";
			selectionArgs = new String[] { lastSegment };
			result = db.query("board", projection, selection, selectionArgs, null, null, null);
			setNotificationUri(result, uri);
		}
		return result;
	}

	private Cursor queryBoard(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor result;
		SQLiteDatabase db = helper.getReadableDatabase();
		result = db.query("board", projection, selection, selectionArgs, null, null, sortOrder);
		setNotificationUri(result, uri);
		return result;
	}

	/**
	 * Passes the join text as the table argument of db.query, so the caller's projection and
	 * selection can name columns from both message_users and users. For example, the selection
	 * message_id = ? with {"12"} lists the users linked to message 12, together with their users
	 * columns.
	 */
	private Cursor queryMessageUsers(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor result;
		SQLiteDatabase db = helper.getReadableDatabase();
		String tMessageUsers = "message_users";
		String tUser = "users";
		String query = String.format("%s JOIN %s ON %s.user_id = %s.id", tMessageUsers, tUser, tMessageUsers, tUser);
		result = db.query(query, projection, selection, selectionArgs, null, null, sortOrder);
		setNotificationUri(result, uri);
		return result;
	}

	private Cursor queryUser(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor result;
		SQLiteDatabase db = helper.getReadableDatabase();
		result = db.query("users", projection, selection, selectionArgs, null, null, sortOrder);
		setNotificationUri(result, uri);
		return result;
	}

	/**
	 * Matches the users id column against the path number. If StringUtil.isInteger rejects the
	 * segment, every user is returned instead of none.
	 */
	private Cursor queryUser(Uri uri, String[] projection, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String lastSegment = uri.getLastPathSegment();
		String selection, selectionArgs[];
		Cursor result = null;
		if (db != null) {
			if (StringUtil.isInteger(lastSegment)) {
				selection = User.FIELD_USER_ID + " = ?";
				selectionArgs = new String[] { lastSegment };
				result = db.query("users", projection, selection, selectionArgs, null, null, sortOrder);
			} else {
				result = db.query("users", projection, null, null, null, null, sortOrder);
			}
			setNotificationUri(result, uri);
		}
		return result;
	}

	private Cursor queryScheduleAll(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor result = null;

		SQLiteDatabase db = helper.getReadableDatabase();
		if (db != null) {
			result = db.query("schedule", projection, selection, selectionArgs, null, null, sortOrder);
			setNotificationUri(result, uri);
		}
		return result;
	}

	/**
	 * Matches schedule's id column against the path number; a rejected segment returns the whole
	 * table, ordered by sortOrder.
	 */
	private Cursor querySchedule(Uri uri, String[] projection, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String lastSegment = uri.getLastPathSegment();
		String selection, selectionArgs[];
		Cursor result = null;
		if (db != null) {
			if (StringUtil.isInteger(lastSegment)) {
				selection = Schedule.FIELD_ID + " = ?";
				selectionArgs = new String[] { lastSegment };
				result = db.query("schedule", projection, selection, selectionArgs, null, null, sortOrder);
			} else {
				result = db.query("schedule", projection, null, null, null, null, sortOrder);
			}
			setNotificationUri(result, uri);
		}
		return result;
	}

	/**
	 * Adds a correlated subquery column to every mygroup row: the number of messages with read = 0
	 * whose group_id equals that row's id. A null projection becomes {"*", subquery}, and {"name"}
	 * becomes {"name", subquery}, built in a new list so the caller's array is left unchanged.
	 * Because the subquery groups by group_id, a group with no unread messages gets NULL in
	 * unread_message_count, not 0. No selection is applied, so every group is returned.
	 */
	private Cursor queryGroupWithUnread(Uri uri, String[] projection, String sortOrder) {
		Cursor result = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db != null) {
			String unreadMessageCountQuery = "(" + Message.QUERY_UNREAD_COUNT + ") AS " + Group.FIELD_UNREAD_MESSAGE_COUNT;
			String[] extendedProjection;
			if (projection == null) {
				extendedProjection = new String[] { "*", unreadMessageCountQuery };
			} else {
				List<String> list = new ArrayList<String>(Arrays.asList(projection));
				list.add(unreadMessageCountQuery);
				extendedProjection = new String[list.size()];
				extendedProjection = list.toArray(extendedProjection);
			}
			result = db.query("mygroup", extendedProjection, null, null, null, null, sortOrder);
			setNotificationUri(result, uri);
		}
		return result;
	}

	/**
	 * Matches messages.id (Message.FIELD_MSG_ID) against the path number; a rejected segment
	 * returns every message.
	 */
	private Cursor queryMessage(Uri uri, String[] projection, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String lastSegment = uri.getLastPathSegment();
		String selection, selectionArgs[];
		Cursor result = null;
		if (db != null) {
			if (StringUtil.isInteger(lastSegment)) {
				selection = Message.FIELD_MSG_ID + " = ?";
				selectionArgs = new String[] { lastSegment };
				result = db.query("messages", projection, selection, selectionArgs, null, null, sortOrder);
			} else {
				result = db.query("messages", projection, null, null, null, null, sortOrder);
			}
			setNotificationUri(result, uri);
		}
		return result;
	}

	private Cursor queryMessageAll(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor result = null;

		SQLiteDatabase db = helper.getReadableDatabase();
		if (db != null) {
			result = db.query("messages", projection, selection, selectionArgs, null, null, sortOrder);
			setNotificationUri(result, uri);
		}
		return result;
	}

	private Cursor queryMemberAll(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor result = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db != null) {
			result = db.query("members", projection, selection, selectionArgs, null, null, sortOrder);
			setNotificationUri(result, uri);
		}
		return result;
	}

	/**
	 * Returns the members of one group, each joined to its users row on members.user_id =
	 * users.id. The path number is compared with members.group_id, so member/3 gives every member
	 * of group 3, not a member row numbered 3. A segment that StringUtil.isInteger rejects gives
	 * the members of every group.
	 */
	private Cursor queryMember(Uri uri, String[] projection, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String tMember = "members";
		String tUser = "users";
		String query = String.format("%s JOIN %s ON %s.user_id = %s.id", tMember, tUser, tMember, tUser);
		String lastSegment = uri.getLastPathSegment();
		String selection, selectionArgs[];
		Cursor result = null;
		if (db != null) {
			if (StringUtil.isInteger(lastSegment)) {
				selection = Member.FIELD_GROUP_ID + " = ?";
				selectionArgs = new String[] { lastSegment };
				result = db.query(query, projection, selection, selectionArgs, null, null, sortOrder);
			} else {
				result = db.query(query, projection, null, null, null, null, sortOrder);
			}
			setNotificationUri(result, uri);
		}
		return result;
	}

	private Cursor queryCategoryAll(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor result = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db != null) {
			result = db.query("category", projection, selection, selectionArgs, null, null, sortOrder);
		}
		setNotificationUri(result, uri);
		return result;
	}

	/**
	 * query() never reaches this method; only the group insert uses it, to read a category title.
	 * The URI argument only sets the notification target.
	 */
	private Cursor queryCategory(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor result = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db != null) {
			result = db.query("category", projection, selection, selectionArgs, null, null, sortOrder);
		}
		setNotificationUri(result, uri);
		return result;
	}

	private Cursor querySubCategoryAll(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor result = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db != null) {
			result = db.query("subcategory", projection, selection, selectionArgs, null, null, sortOrder);
		}
		setNotificationUri(result, uri);
		return result;
	}

	/**
	 * A selection from the caller takes precedence. Only when selection is null is the path number
	 * used, matched against the subcategory id column, so subcategory/15 selects rows whose id is
	 * 15. A null selection with a non-integer segment returns every row. The group insert calls
	 * this method with its own selection and the bare SubCategory URI.
	 */
	private Cursor querySubCategory(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		if (selection == null) {
			String groupCategoryId = uri.getLastPathSegment();
			if(StringUtil.isInteger(groupCategoryId)){
				selection = SubCategory.FIELD_CATEGORY_ID + " = ? ";
				selectionArgs = new String[] { groupCategoryId };
			}
		}
		Cursor result = null;
		if (db != null) {
			result = db.query("subcategory", projection, selection, selectionArgs, null, null,
					sortOrder);
		}
		setNotificationUri(result, uri);
		return result;
	}

	/**
	 * Finds the group's id column value from the query parameter id first, then from a numeric
	 * last segment. For example, group/5?id=9 binds "9" and group/5 binds "5". The caller's
	 * selection and arguments are ignored.
	 */
	private Cursor queryGroup(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String queryId = uri.getQueryParameter("id");
		if (queryId == null) {
			String lastSegment = uri.getLastPathSegment();
			if (StringUtil.isInteger(lastSegment)) {
				queryId = lastSegment;
			}else{
				// With no usable id the empty string is still bound, so a query always runs and a
				// cursor, not null, comes back from a readable database.
				queryId = "";
			}
		}
		String query = Group.FIELD_GROUP_ID + " = ? ";
		Cursor result = null;
		if (db != null) {
			result = db.query("mygroup", projection, query, new String[] { queryId }, null, null,
					sortOrder);
		}
		setNotificationUri(result, uri);
		return result;
	}

	private Cursor queryGroupAll(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor result = null;
		if (db != null) {
			result = db.query("mygroup", projection, selection, selectionArgs, null, null, sortOrder);
		}
		setNotificationUri(result, uri);
		return result;
	}

	/**
	 * Each table URI inserts the values and returns the request URI with the new row id appended;
	 * a new row id of 14 on category gives category/14. A row id that is not above zero, an item
	 * or derived URI, or a null database leaves the result null. Most tables use CONFLICT_IGNORE,
	 * so a row that breaks a constraint is skipped and reported as null rather than thrown.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri result = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		// Read once per call, so a new user or member row gets identical created and modified
		// values.
		String nowStr = Utility.getCurrentTime();

		switch (uriMatcher.match(uri)) {
		case URI_PATTERN_CATEGORY_ALL:
			long cid = 0;
			if (db != null) {
				cid = db.insertWithOnConflict("category", null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
			}
			if (cid > 0) {
				result = ContentUris.withAppendedId(uri, cid);
			}
			break;
		case URI_PATTERN_SUBCATEGORY_ALL:
			long sid = 0;
			if (db != null) {
				sid = db.insertWithOnConflict("subcategory", null, initialValues,
						SQLiteDatabase.CONFLICT_IGNORE);
			}
			if (sid > 0) {
				result = ContentUris.withAppendedId(uri, sid);
			}
			break;
		case URI_PATTERN_GROUP_ALL:
			// initialValues must be non-null and should carry group_category_id. Before inserting,
			// the parent category is copied into the group row by following two links: group
			// category id to subcategory, then subcategory to category.
			String categoryId = initialValues.getAsString(Group.FIELD_CATEGORY_ID);
			// First link: the subcategory row whose id equals the group's category id supplies
			// parent_group_category_id.
			Cursor categoryCursor = querySubCategory(SubCategory.CONTENT_URI,
					new String[] { SubCategory.FIELD_PARENT_ID }, SubCategory.FIELD_CATEGORY_ID + " = ?",
					new String[] { categoryId }, null);
			// The subcategory row, and below the category row, must already exist. On an empty
			// cursor nothing is inserted and null is returned.
			if (!categoryCursor.moveToFirst()) {
				categoryCursor.close();
				break;
			}
			// For a group_category_id of 21 whose subcategory row holds parent_group_category_id
			// 3, parentId is "3".
			String parentId = categoryCursor.getString(0);
			categoryCursor.close();
			// Second link: the row in the category table whose id equals parentId supplies the
			// title. The SubCategory constants used here hold the same strings, id and title, as
			// Category's columns, and the URI only sets the notification target.
			categoryCursor = queryCategory(SubCategory.CONTENT_URI, new String[] { SubCategory.FIELD_TITLE },
					SubCategory.FIELD_CATEGORY_ID + " = ?", new String[] { parentId }, null);
			if (!categoryCursor.moveToFirst()) {
				categoryCursor.close();
				break;
			}
			String title = categoryCursor.getString(0);
			categoryCursor.close();

			// The caller's ContentValues object is changed in place and keeps these two fields
			// after the call.
			initialValues.put(Group.FIELD_PARENT_CATEGORY_ID, parentId);
			initialValues.put(Group.FIELD_PARENT_CATEGORY_TITLE, title);

			long gid = 0;
			// Plain insert rather than CONFLICT_IGNORE; an SQLiteException is logged and leaves
			// the result null.
			try {
				if (db != null) {
					gid = db.insert("mygroup", null, initialValues);
				}
				if (gid > 0) {
					result = ContentUris.withAppendedId(uri, gid);
				}
			} catch (SQLiteException e) {
				Log.d(TAG, "SQLiteException = " + e);
			}
			break;
		case URI_PATTERN_USER_ALL:
			// put replaces any created or modified value the caller supplied with the current
			// time.
			initialValues.put(User.FIELD_CREATED, nowStr);
			initialValues.put(User.FIELD_MODIFIED, nowStr);
			long uid = 0;
			if (db != null) {
				uid = db.insertWithOnConflict("users", null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
			}
			if (uid > 0) {
				result = ContentUris.withAppendedId(uri, uid);
			}
			break;
		case URI_PATTERN_MEMBER_ALL:
			// Member rows get the same overwrite of created and modified as user rows.
			initialValues.put(Member.FIELD_CREATED, nowStr);
			initialValues.put(Member.FIELD_MODIFIED, nowStr);
			long mid = 0;
			if (db != null) {
				mid = db.insertWithOnConflict("members", null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
			}
			if (mid > 0) {
				result = ContentUris.withAppendedId(uri, mid);
			}
			break;
		case URI_PATTERN_MESSAGE_ALL:
			long caid = 0;
			if (db != null) {
				caid = db.insertWithOnConflict("messages", null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
			}
			if (caid > 0) {
				result = ContentUris.withAppendedId(uri, caid);
			}
			break;
		case URI_PATTERN_SCHEDULE_ALL:
			long scid = 0;
			if (db != null) {
				scid = db.insertWithOnConflict("schedule", null, initialValues,
						SQLiteDatabase.CONFLICT_IGNORE);
			}
			if (scid > 0) {
				result = ContentUris.withAppendedId(uri, scid);
			}
			break;
		case URI_PATTERN_MESSAGE_USERS_ALL:
			long mcid = 0;
			if (db != null) {
				mcid = db.insertWithOnConflict("message_users", null, initialValues,
						SQLiteDatabase.CONFLICT_IGNORE);
			}
			if (mcid > 0) {
				result = ContentUris.withAppendedId(uri, mcid);
			}
			break;
		case URI_PATTERN_BOARD_ALL:
			long bcid = 0;
			if (db != null) {
				bcid = db.insertWithOnConflict("board", null, initialValues,
						SQLiteDatabase.CONFLICT_IGNORE);
			}
			if (bcid > 0) {
				result = ContentUris.withAppendedId(uri, bcid);
			}
			break;
		case URI_PATTERN_ENQUETE_ALL:
			long ecid = 0;
			if (db != null) {
				ecid = db.insertWithOnConflict("enquete", null, initialValues,
						SQLiteDatabase.CONFLICT_IGNORE);
			}
			if (ecid > 0) {
				result = ContentUris.withAppendedId(uri, ecid);
			}
			break;
		case URI_PATTERN_ENQUETE_ANSWERER_ALL:
			long eacid = 0;
			if (db != null) {
				eacid = db.insertWithOnConflict("enquete_answer", null, initialValues,
						SQLiteDatabase.CONFLICT_IGNORE);
			}
			if (eacid > 0) {
				result = ContentUris.withAppendedId(uri, eacid);
			}
			break;
		case URI_PATTERN_ENQUETE_CHOICE_ALL:
			long ecicid = 0;
			if (db != null) {
				ecicid = db.insertWithOnConflict("enquete_choice", null, initialValues,
						SQLiteDatabase.CONFLICT_IGNORE);
			}
			if (ecicid > 0) {
				result = ContentUris.withAppendedId(uri, ecicid);
			}
			break;
		case URI_PATTERN_ENQUETE_CHOICE_ANSWER_ALL:
			long eccaid = 0;
			if (db != null) {
				eccaid = db.insertWithOnConflict("enquete_choice_answer", null, initialValues,
						SQLiteDatabase.CONFLICT_IGNORE);
			}
			if (eccaid > 0) {
				result = ContentUris.withAppendedId(uri, eccaid);
			}
			break;
		// Item and derived URIs insert nothing and return null.
		default:
			break;
		}
		return result;
	}

	/**
	 * Returns the number of rows removed. Item, derived and unmatched URIs remove nothing and
	 * return 0.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int deleteNum = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		switch (uriMatcher.match(uri)) {
		case URI_PATTERN_CATEGORY_ALL:
			if (db != null) {
				// Category and subcategory ignore where and whereArgs and empty the whole table.
				deleteNum = db.delete("category", null, null);
			}
			break;
		case URI_PATTERN_SUBCATEGORY_ALL:
			if (db != null) {
				deleteNum = db.delete("subcategory", null, null);
			}
			break;
		case URI_PATTERN_GROUP_ALL:
			if (db != null) {
				// The remaining tables pass the caller's where through, so a null where removes
				// every row of that table.
				deleteNum = db.delete("mygroup", where, whereArgs);
			}
			break;
		case URI_PATTERN_USER_ALL:
			if (db != null) {
				deleteNum = db.delete("users", where, whereArgs);
			}
			break;
		case URI_PATTERN_MEMBER_ALL:
			if (db != null) {
				deleteNum = db.delete("members", where, whereArgs);
			}
			break;
		case URI_PATTERN_MESSAGE_ALL:
			if (db != null) {
				deleteNum = db.delete("messages", where, whereArgs);
			}
			break;
		case URI_PATTERN_SCHEDULE_ALL:
			if (db != null) {
				deleteNum = db.delete("schedule", where, whereArgs);
			}
			break;
		case URI_PATTERN_MESSAGE_USERS_ALL:
			if (db != null) {
				deleteNum = db.delete("message_users", where, whereArgs);
			}
			break;
		case URI_PATTERN_BOARD_ALL:
			if (db != null) {
				deleteNum = db.delete("board", where, whereArgs);
			}
			break;
		case URI_PATTERN_ENQUETE_ALL:
			if (db != null) {
				deleteNum = db.delete("enquete", where, whereArgs);
			}
			break;
		case URI_PATTERN_ENQUETE_ANSWERER_ALL:
			if (db != null) {
				deleteNum = db.delete("enquete_answer", where, whereArgs);
			}
			break;
		case URI_PATTERN_ENQUETE_CHOICE_ALL:
			if (db != null) {
				deleteNum = db.delete("enquete_choice", where, whereArgs);
			}
			break;
		case URI_PATTERN_ENQUETE_CHOICE_ANSWER_ALL:
			if (db != null) {
				deleteNum = db.delete("enquete_choice_answer", where, whereArgs);
			}
			break;
		default:
			break;
		}
		return deleteNum;
	}

	/**
	 * Item URIs update only for users, messages, schedules, boards and enquetes. Other item URIs
	 * return 0.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int updateNum = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		// Written into modified for the user, member and schedule table URIs, overwriting any
		// value the caller sent; the user item path keeps the caller's value.
		String nowStr = Utility.getCurrentTime();
		switch (uriMatcher.match(uri)) {
		case URI_PATTERN_CATEGORY_ALL:
			if (db != null) {
				updateNum = db.update("category", values, selection, selectionArgs);
			}
			break;
		case URI_PATTERN_SUBCATEGORY_ALL:
			if (db != null) {
				updateNum = db.update("subcategory", values, selection, selectionArgs);
			}
			break;
		case URI_PATTERN_GROUP_ALL:
			if (db != null) {
				updateNum = db.update("mygroup", values, selection, selectionArgs);
			}
			break;
		case URI_PATTERN_USER_ITEM:
			// The row of the path's user id, keeping the caller's modified (the server's).
			if (db != null) {
				updateNum = db.update("users", values, User.FIELD_USER_ID + " = ?", new String[] { uri.getLastPathSegment() });
			}
			break;
		case URI_PATTERN_USER_ALL:
			values.put(User.FIELD_MODIFIED, nowStr);
			if (db != null) {
				updateNum = db.update("users", values, selection, selectionArgs);
			}
			break;
		case URI_PATTERN_MEMBER_ALL:
			// User.FIELD_MODIFIED holds the same column name, modified, as Member.FIELD_MODIFIED.
			values.put(User.FIELD_MODIFIED, nowStr);
			if (db != null) {
				updateNum = db.update("members", values, selection, selectionArgs);
			}
			break;
		case URI_PATTERN_MESSAGE_ALL:
			if (db != null) {
				updateNum = db.update("messages", values, selection, selectionArgs);
			}
			break;
		case URI_PATTERN_MESSAGE_ITEM:
			if (db != null) {
				String lastSegment = uri.getLastPathSegment();
				// A numeric path replaces the caller's selection with id = path number; otherwise
				// the caller's selection and arguments are used unchanged.
				if (StringUtil.isInteger(lastSegment)) {
					selection = Message.FIELD_MSG_ID + " = ?";
					selectionArgs = new String[] { lastSegment };
				}
				updateNum = db.update("messages", values, selection, selectionArgs);
			}
			break;
		case URI_PATTERN_SCHEDULE_ALL:
			if (db != null) {
				// Only schedule's whole-table update is stamped; schedule item updates below keep
				// the caller's modified.
				values.put(User.FIELD_MODIFIED, nowStr);
				updateNum = db.update("schedule", values, selection, selectionArgs);
			}
			break;
		case URI_PATTERN_SCHEDULE_ITEM:
			if (db != null) {
				String lastSegment = uri.getLastPathSegment();
				// Same rule as message items: a numeric path overrides the caller's selection.
				if (StringUtil.isInteger(lastSegment)) {
					selection = Schedule.FIELD_ID + " = ?";
					selectionArgs = new String[] { lastSegment };
				}
				updateNum = db.update("schedule", values, selection, selectionArgs);
			}
			break;
		case URI_PATTERN_MESSAGE_USERS_ALL:
			if (db != null) {
				updateNum = db.update("message_users", values, selection, selectionArgs);
			}
			break;
		case URI_PATTERN_BOARD_ITEM:
			if (db != null) {
				String lastSegment = uri.getLastPathSegment();
				// Same path-over-selection rule, on the board id column.
				if (StringUtil.isInteger(lastSegment)) {
					selection = Board.FIELD_ID + " = ?";
					selectionArgs = new String[] { lastSegment };
				}
				updateNum = db.update("board", values, selection, selectionArgs);
			}
			break;
		case URI_PATTERN_BOARD_ALL:
			if (db != null) {
				updateNum = db.update("board", values, selection, selectionArgs);
			}
			break;
		case URI_PATTERN_ENQUETE_ITEM:
			// The path id (digits only) selects the row; then as for the whole table.
			selection = Enquete.FIELD_ID + " = ?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		case URI_PATTERN_ENQUETE_ALL:
			if (db != null) {
				updateNum = db.update("enquete", values, selection, selectionArgs);
			}
			break;
		case URI_PATTERN_ENQUETE_ANSWERER_ALL:
			if (db != null) {
				updateNum = db.update("enquete_answer", values, selection, selectionArgs);
			}
			break;
		case URI_PATTERN_ENQUETE_CHOICE_ALL:
			if (db != null) {
				updateNum = db.update("enquete_choice", values, selection, selectionArgs);
			}
			break;
		case URI_PATTERN_ENQUETE_CHOICE_ANSWER_ALL:
			if (db != null) {
				updateNum = db.update("enquete_choice_answer", values, selection, selectionArgs);
			}
			break;
		// Derived and unmatched URIs also update nothing.
		default:
			break;
		}
		return updateNum;
	}

	/**
	 * Registers the cursor to be told when changes are reported for the request URI, so an
	 * observer holding it can requery. A null cursor, from a null database or a rejected item
	 * path, and a null Context are both skipped.
	 */
	private void setNotificationUri(Cursor cursor, Uri uri) {
		Context ctx = getContext();
		if (cursor != null && ctx != null) {
			cursor.setNotificationUri(ctx.getContentResolver(), uri);
		}
	}

	/**
	 * Column names for category rows. _id and id are separate columns, and the lookups in this
	 * provider, including the group insert's, use id.
	 */
	public static class Category {

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_PATH_CATEGORY);

		public static final String FIELD_ID = "_id";
		public static final String FIELD_CATEGORY_ID = "id";
		public static final String FIELD_TITLE = "title";
		public static final String FIELD_NAME = "name";
		public static final String FIELD_CREATED = "created";
	}

	/**
	 * FIELD_PARENT_ID holds the id of the category a subcategory belongs to; the group insert
	 * follows that link.
	 */
	public static class SubCategory {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_PATH_SUBCATEGORY);

		public static final String FIELD_ID = "_id";
		public static final String FIELD_CATEGORY_ID = "id";
		public static final String FIELD_TITLE = "title";
		public static final String FIELD_NAME = "name";
		public static final String FIELD_PARENT_ID = "parent_group_category_id";
		public static final String FIELD_CREATED = "created";
	}

	/**
	 * Insert fills FIELD_PARENT_CATEGORY_ID and FIELD_PARENT_CATEGORY_TITLE from the subcategory
	 * and category tables. FIELD_UNREAD_MESSAGE_COUNT is only the alias that queryGroupWithUnread
	 * produces, not a stored column.
	 */
	public static class Group {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_PATH_GROUP);
		/**
		 * Query-only URI that matches URI_PATTERN_GROUP_WITH_UNREAD_ALL.
		 */
		public static final Uri CONTENT_UNREAD_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_PATH_GROUP
				+ "/unread");

		public static final String FIELD_ID = "_id";
		public static final String FIELD_GROUP_ID = "id";
		public static final String FIELD_CATEGORY_ID = "group_category_id";
		public static final String FIELD_NAME = "name";
		public static final String FIELD_ADMIN_USER_ID = "admin_user_id";
		public static final String FIELD_PREFECTURE_ID = "prefecture_id";
		public static final String FIELD_PROFILE = "profile";
		public static final String FIELD_VISIBLE = "visible";
		public static final String FIELD_PARENT_CATEGORY_ID = "group_parent_category_id";
		public static final String FIELD_PARENT_CATEGORY_TITLE = "group_parent_category_title";
		public static final String FIELD_MEMBER_COUNT = "member_count";
		public static final String FIELD_CREATED = "created";
		public static final String FIELD_MODIFIED = "modified";
		public static final String FIELD_IS_PROMOTION = "is_promotion";
		public static final String FIELD_UNREAD_MESSAGE_COUNT = "unread_message_count";
	}

	/**
	 * Item queries and item updates find users by FIELD_USER_ID, the id column.
	 */
	public static class User {
		public static final Uri CONTENTS_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_PATH_USER);

		public static final String FIELD_USER_ID = "id";
		public static final String FIELD_NAME = "name";
		public static final String FIELD_CREATED = "created";
		public static final String FIELD_MODIFIED = "modified";

	}

	/**
	 * A member item URI's number is compared with FIELD_GROUP_ID, and FIELD_USER_ID is joined to
	 * users.id in that query.
	 */
	public static class Member {
		public static final Uri CONTENTS_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_PATH_MEMBER);

		public static final String FIELD_GROUP_ID = "group_id";
		public static final String FIELD_USER_ID = "user_id";
		public static final String FIELD_CREATED = "created";
		public static final String FIELD_MODIFIED = "modified";

	}

	public static class Message {
		public static final Uri CONTENTS_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_PATH_MESSAGE);

		/**
		 * Expands to SELECT COUNT(id) FROM messages WHERE read = 0 AND group_id = mygroup.id GROUP
		 * BY group_id. It refers to mygroup.id from an outer query, so it only works embedded in a
		 * SELECT on mygroup, as queryGroupWithUnread uses it. The FIELD_ constants it uses are
		 * declared further down, which is legal because they are qualified compile-time constant
		 * strings.
		 */
		public static final String QUERY_UNREAD_COUNT = "SELECT COUNT(" + Message.FIELD_MSG_ID + ")"
				+ " FROM " + "messages"
				+ " WHERE " + Message.FIELD_READ + " = 0 AND " + Message.FIELD_GROUP_ID + " = "
				+ "mygroup" + "." + Group.FIELD_GROUP_ID
				+ " GROUP BY " + Message.FIELD_GROUP_ID;

		/**
		 * Message item queries and updates match this id column against the path number.
		 */
		public static final String FIELD_MSG_ID = "id";
		public static final String FIELD_MSG_CATEGORY = "message_category_id";
		public static final String FIELD_MSG_TYPE = "message_type_id";
		public static final String FIELD_GROUP_ID = "group_id";
		public static final String FIELD_REPLY_ID = "reply_id";
		public static final String FIELD_TITLE = "title";
		public static final String FIELD_BODY = "body";
		public static final String FIELD_RECORDING_TIME = "recording_time";
		public static final String FIELD_FROM_USER_ID = "from_user_id";
		public static final String FIELD_FROM_USER_NAME = "from_user_name";
		public static final String FIELD_IS_PR = "is_pr";
		public static final String FIELD_ALL_MEMBERS = "send_all_members";
		public static final String FIELD_READ = "read";
		public static final String FIELD_HAS_ATTACHMENT = "exists_attachment";
		public static final String FIELD_CREATED = "created";
		public static final String FIELD_MODIFIED = "modified";

	}

	/**
	 * Schedule item queries and updates match FIELD_ID, the id column, against the path number.
	 */
	public static class Schedule {
		public static final Uri CONTENTS_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_PATH_SCHEDULE);

		public static final String FIELD_ID = "id";
		public static final String FIELD_GROUP_ID = "group_id";
		public static final String FIELD_FROM_USER_ID = "user_id";
		public static final String FIELD_FROM_USER_NAME = "name";
		public static final String FIELD_TITLE = "title";
		public static final String FIELD_PLACE = "place";
		public static final String FIELD_BODY = "body";
		public static final String FIELD_BEGIN_DATE_TIME = "begin_datetime";
		public static final String FIELD_END_DATE_TIME = "end_datetime";
		public static final String FIELD_CREATED = "created";
		public static final String FIELD_MODIFIED = "modified";
		public static final String FIELD_READ = "read";
	}

	/**
	 * Link rows between messages and users; a query on this URI is joined to users, so users
	 * columns can be read as well.
	 */
	public static class MessageUsers {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_PATH_MESSAGE_USERS);

		public static final String FIELD_MSG_ID = "message_id";
		public static final String FIELD_USER_ID = "user_id";

	}

	/**
	 * Board item queries and updates match FIELD_ID, the id column.
	 */
	public static class Board {
		public static final Uri CONTENTS_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_PATH_BOARD);

		public static final String FIELD_ID = "id";
		public static final String FIELD_GROUP_ID = "group_id";
		public static final String FIELD_FROM_USER_ID = "user_id";
		public static final String FIELD_FROM_USER_NAME = "user_name";
		public static final String FIELD_TITLE = "title";
		public static final String FIELD_BODY = "body";
		public static final String FIELD_ATTACHMENT_MIME = "mime";
		public static final String FIELD_IS_ALLOW_REPLY = "is_allow_reply";
		public static final String FIELD_REPLY_ID = "reply_id";
		public static final String FIELD_LAST_REPLIED = "last_replied";
		public static final String FIELD_CREATED = "created";
		public static final String FIELD_MODIFIED = "modified";
	}

	public static class Enquete {
		public static final Uri CONTENTS_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_PATH_ENQUETE);
		/**
		 * Query it with selectionArgs holding the user id and then the enquete id.
		 */
		public static final Uri CONTENTS_MY_ANSWERS_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_PATH_ENQUETE + "/my_answers");

		public static final String FIELD_ID = "id";
		public static final String FIELD_GROUP_ID = "group_id";
		public static final String FIELD_FROM_USER_ID = "user_id";
		public static final String FIELD_FROM_USER_NAME = "name";
		public static final String FIELD_TITLE = "title";
		public static final String FIELD_BODY = "body";
		public static final String FIELD_DEADLINE = "deadline";
		public static final String FIELD_ANSWER_MULTIPLE = "answer_multiple";
		/**
		 * ユーザ自身の回答の有無を表す属性。
		 */
		public static final String FIELD_ANSWERED = "answered";
		public static final String FIELD_CREATED = "created";
		public static final String FIELD_MODIFIED = "modified";
	}

	/**
	 * Rows of the enquete_answer table; FIELD_ID is what enquete_choice_answer.enquete_answer_id
	 * points to.
	 */
	public static class EnqueteAnswerer {
		public static final Uri CONTENTS_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_PATH_ENQUETE_ANSWERER);
		/**
		 * Query it with selectionArgs holding only the choice id; the SQL used is QUERY_ANSWERER.
		 */
		public static final Uri CONTENTS_BY_CHOICE_URI = Uri.parse("content://" + AUTHORITY + "/"
				+ URI_PATH_ENQUETE_ANSWERER + "/by_choice");

		/**
		 * Expands to SELECT enquete_answer.*, enquete_choice_answer.id FROM enquete_answer,
		 * enquete_choice_answer WHERE enquete_choice_answer.enquete_choice_id = ? AND
		 * enquete_choice_answer.enquete_answer_id = enquete_answer.id. The answer row's columns
		 * are followed by the link row's id, so the result has two columns named id.
		 */
		public static final String QUERY_ANSWERER = String.format(
				"SELECT %s.*, %s.id FROM %s, %s WHERE %s.%s = ? AND %s.%s = %s.%s",
				"enquete_answer", "enquete_choice_answer", "enquete_answer",
				"enquete_choice_answer", "enquete_choice_answer", EnqueteChoiceAnswer.FIELD_CHOICE_ID,
				"enquete_choice_answer", EnqueteChoiceAnswer.FIELD_ANSWER_ID, "enquete_answer", EnqueteAnswerer.FIELD_ID);

		public static final String FIELD_ID = "id";
		public static final String FIELD_ENQUETE_ID = "enquete_id";
		public static final String FIELD_FROM_USER_ID = "user_id";
		public static final String FIELD_GROUP_ID = "group_id";
		public static final String FIELD_FROM_USER_NAME = "name";
		public static final String FIELD_BODY = "body";
		public static final String FIELD_CREATED = "created";
		public static final String FIELD_MODIFIED = "modified";
	}

	public static class EnqueteChoice {
		public static final Uri CONTENTS_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_PATH_ENQUETE_CHOICE);
		/**
		 * String.format(ANSWER_COUNT_URI_FORMAT, 7) ends in enquete_choice_answer/7/answer_count,
		 * which matches URI_PATTERN_ENQUETE_CHOICE_ANSWER_COUNT_ALL and is parsed by
		 * queryEnqueteChoiceAnswerCount.
		 */
		public static final String ANSWER_COUNT_URI_FORMAT = "content://" + AUTHORITY + "/" + URI_PATH_ENQUETE_CHOICE_ANSWER
				+ "/%d/answer_count";
		/**
		 * Yields one row per choice of the bound enquete: enquete_choice._id, title and id, plus a
		 * correlated COUNT(*) of the enquete_choice_answer rows whose enquete_choice_id equals
		 * that choice's id, aliased answered and ordered by choice id. COUNT(*) without GROUP BY
		 * always returns one row, so a choice nobody picked shows 0; choices with two link rows
		 * and no link rows give 2 and 0.
		 */
		public static final String QUERY_ANSWER_COUNT = String.format(
				"SELECT %s._id, %s.%s,%s.%s, " + "(SELECT COUNT(*) FROM %s WHERE %s = %s.%s)" + " AS answered "
						+ "FROM %s WHERE %s = ? " + "ORDER BY %s.%s",
				"enquete_choice", "enquete_choice",
				EnqueteChoice.FIELD_TITLE, "enquete_choice", EnqueteChoice.FIELD_ID,
				"enquete_choice_answer", EnqueteChoiceAnswer.FIELD_CHOICE_ID,
				"enquete_choice", EnqueteChoice.FIELD_ID, "enquete_choice",
				EnqueteChoice.FIELD_ENQUETE_ID, "enquete_choice", EnqueteChoice.FIELD_ID);

		public static final String FIELD_ID = "id";
		public static final String FIELD_ENQUETE_ID = "enquete_id";
		public static final String FIELD_TITLE = "title";
		/**
		 * ユーザ自身の選択の有無を表す属性。
		 */
		public static final String FIELD_CHECKED = "checked";
		/**
		 * この選択肢が選ばれた回数を表す属性。 Select句で別名を用いて取得するため、 DB上のクエリでは使用しない。
		 */
		public static final String FIELD_ANSWERED_COUNT = "answered";
	}

	/**
	 * Link rows, each tying one enquete_answer row (FIELD_ANSWER_ID) to one enquete_choice row
	 * (FIELD_CHOICE_ID); the answer count and answerer queries both join on these two columns.
	 */
	public static class EnqueteChoiceAnswer {
		public static final Uri CONTENTS_URI = Uri
				.parse("content://" + AUTHORITY + "/" + URI_PATH_ENQUETE_CHOICE_ANSWER);

		public static final String FIELD_ID = "id";
		public static final String FIELD_ANSWER_ID = "enquete_answer_id";
		public static final String FIELD_CHOICE_ID = "enquete_choice_id";
	}
}
