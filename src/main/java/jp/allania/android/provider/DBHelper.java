/*
 * Defines and migrates the app's SQLite schema through Android's SQLiteOpenHelper. The framework
 * calls onCreate when the database has no schema yet, and onUpgrade when the stored version is
 * lower than DATABASE_VERSION. onCreate builds all thirteen tables directly. onUpgrade replays,
 * inside one transaction, every migration step newer than the stored version. Both paths share the
 * private create methods, so the message, schedule, message_users, board and enquete tables come
 * out identical whether installed fresh or migrated; the public table-name constants let other
 * classes address the same tables.
 */
package jp.allania.android.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * アプリのSQLiteデータベースの作成・更新を行うヘルパー。
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * The helper opens this file in the app's database directory, and a different name would open
	 * a separate, empty database that goes through onCreate.
	 */
	private static final String DATABASE_FILENAME = "allania.db";
	/**
	 * Raising this number makes the framework call onUpgrade with the old value on existing
	 * installs. Any schema change therefore needs both a new oldVersion block in onUpgrade and the
	 * same change in onCreate, because fresh installs only ever run onCreate.
	 */
	private static final int DATABASE_VERSION = 14;

	// MyGroup Table
	public static final String DATABASE_TABLENAME_GROUP = "mygroup";
	// Member Table
	public static final String DATABASE_TABLENAME_MEMBER = "members";
	// User Table
	public static final String DATABASE_TABLENAME_USER = "users";
	// CATEGORY Table
	public static final String DATABASE_TABLENAME_CATEGORY = "category";
	// SUBCATEGORY Table
	public static final String DATABASE_TABLENAME_SUBCATEGORY = "subcategory";
	// Message Table
	public static final String DATABASE_TABLENAME_MESSAGE = "messages";
	// Schedule Table
	public static final String DATABASE_TABLENAME_SCHEDULE = "schedule";
	// MessageUsers Table
	public static final String DATABASE_TABLE_NAME_MESSAGE_USERS = "message_users";
	// Board Table
	public static final String DATABASE_TABLE_NAME_BOARD = "board";
	// Enquete Table
	public static final String DATABASE_TABLE_NAME_ENQUETE= "enquete";
	// Enquete Answer Table
	public static final String DATABASE_TABLE_NAME_ENQUETE_ANSWER = "enquete_answer";
	// Enquete Choice Table
	public static final String DATABASE_TABLE_NAME_ENQUETE_CHOICE = "enquete_choice";
	// Enquete Choice Answer Table
	public static final String DATABASE_TABLE_NAME_ENQUETE_CHOICE_ANSWER = "enquete_choice_answer";
	
	
	/**
	 * Passing a null cursor factory makes the framework use its default cursor implementation.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_FILENAME, null, DATABASE_VERSION);
	}

	/**
	 * Same database file and version as the other constructor; only the cursor factory used for
	 * query results differs.
	 */
	public DBHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DATABASE_FILENAME, factory, DATABASE_VERSION);
	}

	/**
	 * Runs only for a database with no schema, so every table and column that onUpgrade adds step
	 * by step must also appear here in its final form.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// One builder per statement is created and executed before the next is built, so no SQL
		// text carries over between tables.
		StringBuilder sql = null;

		// CATEGORY Table作成
		sql = new StringBuilder();
		// _id is an INTEGER PRIMARY KEY and so aliases SQLite's rowid, while id is a separate
		// UNIQUE column. Inserting a second row with the same id fails on the unique constraint.
		sql.append("CREATE TABLE ").append(DATABASE_TABLENAME_CATEGORY)
				.append(" (").append("_id")
				.append(" INTEGER not null primary key,")
				.append("id").append(" INTEGER not null UNIQUE,")
				.append("name").append(" TEXT,")
				.append("title").append(" TEXT")
				.append(");");
		db.execSQL(sql.toString());

		// SUBCATEGORY Table作成
		sql = new StringBuilder();
		// parent_group_category_id links a subcategory to a category id. The version-1 migration
		// reads it to fill mygroup.group_parent_category_id.
		sql.append("CREATE TABLE ").append(DATABASE_TABLENAME_SUBCATEGORY)
				.append(" (").append("_id")
				.append(" INTEGER not null primary key,")
				.append("id").append(" INTEGER not null UNIQUE,")
				.append("parent_group_category_id").append(" INTEGER,")
				.append("name").append(" TEXT,")
				.append("title").append(" TEXT")
				.append(");");
		db.execSQL(sql.toString());

		// MyGroup Table作成
		sql = new StringBuilder();
		// Every NOT NULL column here without a default must be supplied on insert, or the insert
		// fails. member_count is NOT NULL DEFAULT -1 only on fresh installs; migrated databases
		// get the column from the version-13 step without NOT NULL.
		sql.append("CREATE TABLE ").append(DATABASE_TABLENAME_GROUP).append(
				" (").append("_id").append(
				" INTEGER not null primary key,").append("id")
				.append(" INTEGER NOT NULL UNIQUE,").append(
						"name").append(" TEXT NOT NULL,")

				.append("profile").append(" TEXT,").append(
						"group_category_id").append(
						" INTEGER NOT NULL,")
				.append("group_parent_category_id").append(
						" INTEGER NOT NULL,")
				.append("group_parent_category_title").append(
						" TEXT NOT NULL,")

				.append("prefecture_id").append(
						" INTEGER NOT NULL,")
				.append("visible").append(" BOOLEAN NOT NULL,")
				.append("is_promotion").append(
						" BOOLEAN NOT NULL,")
				.append("admin_user_id").append(" INTEGER,")
				.append("member_count").append(" INTEGER NOT NULL DEFAULT -1,")
				.append("created").append(" TEXT,").append(
						"modified").append(" TEXT").append(");");
		db.execSQL(sql.toString());

		// Member Table作成
		sql = new StringBuilder();
		// The table-level UNIQUE (user_id, group_id) lets a user appear in many groups but only
		// once per group, so inserting the same pair twice raises a constraint error.
		sql.append("CREATE TABLE ").append(DATABASE_TABLENAME_MEMBER).append(
				" (").append("_id").append(
				" INTEGER not null primary key,")

				.append("user_id").append(" INTEGER NOT NULL,")
				.append("group_id").append(" INTEGER NOT NULL,")
				.append("created").append(" TEXT,").append(
						"modified").append(" TEXT,")
				.append("UNIQUE (").append("user_id")
				.append(", ").append("group_id").append(")")
				.append(");");
		db.execSQL(sql.toString());

		// User Table作成
		sql = new StringBuilder();
		// Same _id/id pattern as the other tables: a rowid alias plus a separate unique id.
		sql.append("CREATE TABLE ").append(DATABASE_TABLENAME_USER).append(
				" (").append("_id").append(
				" INTEGER not null primary key,")

				.append("id").append(
						" INTEGER NOT NULL UNIQUE,").append(
						"name").append(" TEXT,").append(
						"created").append(" TEXT,").append(
						"modified").append(" TEXT").append(");");
		db.execSQL(sql.toString());
		
		// Message Tableの作成
		createMessageTable(db);
		
		// Schedule Table作成
		createScheduleTable(db);
		
		// MessageUsers Table作成
		createMessageUsersTable(db);
		
		// Board Table作成
		createBoardTable(db);
		
		// Enquete Table作成
		createEnqueteTable(db);
		
		// Enquete Answer Table作成
		createEnqueteAnswerTable(db);
		
		// Enquete Choice Table作成
		createEnqueteChoiceTable(db);
		
		// Enquete Choice Answer Table作成
		createEnqueteChoiceAnswerTable(db);
	}

	/**
	 * Steps are cumulative and ordered. A database at version 1 runs every block below in
	 * sequence, while one at version 6 skips the first blocks and starts at the message table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		StringBuilder sql = null;
		// The whole migration runs in one transaction, so a failing statement leaves the schema at
		// its old version rather than half-migrated.
		try {
			db.beginTransaction();
			// Version 0 or 1: mygroup lacks the two parent-category columns, which are added and
			// then filled from the category tables.
			if (oldVersion <= 1) {
				// mygroup Tableに２列追加
				sql = new StringBuilder();
				// SQLite only accepts ADD COLUMN with NOT NULL when a non-null default is given.
				// Existing rows therefore start with 0 here and with an empty string in the next
				// statement.
				sql.append("ALTER TABLE ").append(DATABASE_TABLENAME_GROUP)
						.append(" ADD COLUMN ").append(
								"group_parent_category_id")
						.append(" INTEGER NOT NULL DEFAULT 0;");
				db.execSQL(sql.toString());

				sql = new StringBuilder();
				sql.append("ALTER TABLE ").append(DATABASE_TABLENAME_GROUP)
						.append(" ADD COLUMN ").append(
								"group_parent_category_title")
						.append(" TEXT NOT NULL DEFAULT '';");
				db.execSQL(sql.toString());

				// subcategory tableから親カテゴリIDを持ってくる
				sql = new StringBuilder();
				// The correlated subquery copies parent_group_category_id from the subcategory
				// whose id equals the row's group_category_id. WHERE EXISTS skips groups with no
				// matching subcategory; without it the subquery would yield NULL and break the NOT
				// NULL column, so those rows keep the default 0.
				sql.append("UPDATE mygroup ").append(" SET ").append(
								"group_parent_category_id").append(
								" = (SELECT subcategory.").append(
								"parent_group_category_id")
						.append(" FROM subcategory WHERE subcategory.")
						.append("id").append(" = ").append(
								DATABASE_TABLENAME_GROUP).append(".").append(
								"group_category_id").append(") ")
						.append(" WHERE EXISTS").append(
								" (SELECT * FROM subcategory").append(" WHERE ")
						.append("subcategory").append(".").append(
								"id").append(" = ").append(
								DATABASE_TABLENAME_GROUP).append(".").append(
								"group_category_id").append(")");
				db.execSQL(sql.toString());

				// category tableから親カテゴリ名を持ってくる
				sql = new StringBuilder();
				// Must run after the previous UPDATE, because it looks up category.title by the
				// group_parent_category_id just filled in. A group whose parent id matches no
				// category keeps the empty-string default, e.g. a parent id still 0.
				sql.append("UPDATE mygroup ").append(" SET ").append(
								"group_parent_category_title")
						.append(" = (SELECT ").append("category").append(".")
						.append("title").append(
								" FROM category").append(" WHERE ").append(
								"category").append(".").append(
								"id").append(" = ").append(
								DATABASE_TABLENAME_GROUP).append(".").append(
								"group_parent_category_id")
						.append(") ").append(" WHERE EXISTS").append(
								" (SELECT * FROM category").append(" WHERE ")
						.append("category").append(".").append(
								"id").append(" = ").append(
								DATABASE_TABLENAME_GROUP).append(".").append(
								"group_parent_category_id")
						.append(")");
				db.execSQL(sql.toString());
			}

			// Versions up to 2 gain mygroup.modified. Existing rows read it as an empty string,
			// not NULL.
			if (oldVersion <= 2) {
				// mygroup Tableに変更列追加
				sql = new StringBuilder();
				sql.append("ALTER TABLE ").append(DATABASE_TABLENAME_GROUP)
				.append(" ADD COLUMN ").append(
						"modified")
				.append(" TEXT DEFAULT '';");
				db.execSQL(sql.toString());
			}

			// Dropping and recreating clears every category and subcategory row, so this data must
			// be loaded again after the upgrade.
			if (oldVersion <= 3) {
				// カテゴリ名の変更対応
				// SubCategory Table削除
				sql = new StringBuilder();
				// No IF EXISTS is used, so a database lacking either table throws here and the
				// whole upgrade rolls back.
				sql.append("DROP TABLE")
				.append(" ")
				.append(DATABASE_TABLENAME_SUBCATEGORY)
				.append(";");
				db.execSQL(sql.toString());
				
				// Category Table削除
				sql = new StringBuilder();
				sql.append("DROP TABLE")
				.append(" ")
				.append(DATABASE_TABLENAME_CATEGORY)
				.append(";");
				db.execSQL(sql.toString());

				// CATEGORY Table作成
				sql = new StringBuilder();
				// The recreated definitions match the ones in onCreate column for column, so code
				// querying these tables sees the same shape on both paths.
				sql.append("CREATE TABLE ")
				.append(DATABASE_TABLENAME_CATEGORY)
				.append(" (")
				.append("_id")
				.append(" INTEGER not null primary key,")
				.append("id").append(" INTEGER not null UNIQUE,")
				.append("name").append(" TEXT,")
				.append("title").append(" TEXT")
				.append(");");
				db.execSQL(sql.toString());

				// SUBCATEGORY Table作成
				sql = new StringBuilder();
				sql.append("CREATE TABLE ")
				.append(DATABASE_TABLENAME_SUBCATEGORY)
				.append(" (")
				.append("_id")
				.append(" INTEGER not null primary key,")
				.append("id").append(" INTEGER not null UNIQUE,")
				.append("parent_group_category_id").append(" INTEGER,")
				.append("name").append(" TEXT,")
				.append("title").append(" TEXT")
				.append(");");
				db.execSQL(sql.toString());
			}

			// There is no separate step for version 4, so databases at version 4 or 5 both enter
			// here. Versions up to 3 also come through here after the steps above.
			if (oldVersion <= 5) {
				// メンバー表示対応

				// MyGroup Membersの作成
				sql = new StringBuilder();
				sql.append("CREATE TABLE ").append(DATABASE_TABLENAME_MEMBER)
				.append(" (")
				.append("_id")
				.append(" INTEGER not null primary key,")

				.append("user_id")
				.append(" INTEGER NOT NULL,")
				.append("group_id")
				.append(" INTEGER NOT NULL,")
				.append(
						"created")
				.append(" TEXT,")
				.append(
						"modified")
				.append(" TEXT,")
				.append("UNIQUE (")
				.append(
						"user_id")
				.append(", ").append(
						"group_id").append(")")
				.append(");");
				// The members definition repeats the one in onCreate, including the UNIQUE
				// (user_id, group_id) pair.
				db
				.execSQL(sql.toString());

				// MyGroup Userの作成
				sql = new StringBuilder();
				sql.append("CREATE TABLE ")
				.append(DATABASE_TABLENAME_USER)
				.append(" (")
				.append("_id")
				.append(" INTEGER not null primary key,")

				.append("id").append(
						" INTEGER NOT NULL UNIQUE,")
				.append("name")
				.append(" TEXT,")
				.append("created")
				.append(" TEXT,").append(
						"modified").append(" TEXT").append(");");
				// The users table is created with the same columns as in onCreate.
				db
				.execSQL(sql.toString());
			}
			
			// message tableの新設
			if (oldVersion <= 6) {
				// Message Tableの作成
				createMessageTable(db);
			}
			
			// schedule tableの新設
			if (oldVersion <= 7) {
				// Schedule Table作成
				createScheduleTable(db);
			}
			
			// message tableに添付ファイルフラグ追加
			if (oldVersion > 6 && oldVersion <= 8) {
				// createMessageTable already includes exists_attachment, so this runs only for
				// versions 7 and 8. There the table exists without the column; a version-6
				// database just got the full table two steps earlier. Example: oldVersion 6 passes
				// the <= 8 test but fails the > 6 test, avoiding a duplicate-column error.
				db.execSQL("ALTER TABLE " + DATABASE_TABLENAME_MESSAGE + " ADD COLUMN " 
						+ "exists_attachment" + " BOOLEAN DEFAULT FALSE;");
			}
			
			// message_usersテーブル新設
			if (oldVersion <= 9) {
				// MessageUsers Table作成
				createMessageUsersTable(db);
			}
			
			// boardテーブル新設
			if (oldVersion <= 10) {
				// Board Table作成
				createBoardTable(db);
			}
			
			// enqueteテーブル新設
			if (oldVersion <= 11) {
				// Enquete Table作成
				createEnqueteTable(db);
			}
			
			// Version 12 and older get the three remaining enquete tables in one step. They
			// declare no foreign keys, so their creation order does not matter.
			if (oldVersion <= 12) {
				// Enquete Answer Table作成
				createEnqueteAnswerTable(db);
				// Enquete Choice Table作成
				createEnqueteChoiceTable(db);
				// Enquete Choice Answer Table作成
				createEnqueteChoiceAnswerTable(db);
			}
			
			// group tableにmember_count追加
			if (oldVersion <= 13) {
				// Unlike onCreate, the added column has no NOT NULL, but existing groups still
				// read -1 from the default.
				db.execSQL("ALTER TABLE " + DATABASE_TABLENAME_GROUP + " ADD COLUMN " 
						+ "member_count" + " INTEGER DEFAULT -1;");
			}
			
			
			// Must stay the last statement in the try block: any new migration step goes above it,
			// or its changes would fall outside the committed work.
			db.setTransactionSuccessful();
		} finally {
			// Runs even when a step throws. Without a preceding setTransactionSuccessful, every
			// statement since beginTransaction is rolled back.
			db.endTransaction();
		}
	}
	
	/**
	 * Message Tableの作成
	 * @param db
	 */
	private void createMessageTable(SQLiteDatabase db) {
		// Used both by onCreate and by the version-6 migration, so this definition is the final
		// message schema, already including exists_attachment. The two CHECK constraints reject
		// any read or is_pr value other than 0 or 1 on insert or update.
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ")
			.append(DATABASE_TABLENAME_MESSAGE)
			.append(" (")
			.append("_id").append(" INTEGER NOT NULL PRIMARY KEY,")
			.append("id").append(" INTEGER NOT NULL UNIQUE,")
			.append("message_type_id").append(" INTEGER NOT NULL,")
			.append("message_category_id").append(" INTEGER NOT NULL,")
			.append("reply_id").append(" INTEGER,")
			.append("read").append(" INTEGER DEFAULT 0,")
			.append("is_pr").append(" INTEGER DEFAULT 0,")
			.append("group_id").append(" INTEGER NOT NULL,")
			.append("send_all_members").append(" INTEGER DEFAULT 0,")
			.append("recording_time").append(" INTEGER,")
			.append("title").append(" TEXT,")
			.append("body").append(" TEXT,")
			.append("from_user_name").append(" TEXT,")
			.append("from_user_id").append(" INTEGER NOT NULL,")
			.append("exists_attachment").append(" BOOLEAN DEFAULT FALSE,")
			.append("created").append(" TEXT,")
			.append("modified").append(" TEXT,")
			.append("CONSTRAINT ct_read CHECK (").append("read").append(" IN (0, 1)),")
			.append("CONSTRAINT ct_is_pr CHECK (").append("is_pr").append(" IN (0, 1))")
			.append(");");
		db.execSQL(sql.toString());
		
		// Index
		sql = new StringBuilder();
		// Index names share one namespace across the whole database in SQLite, hence the table
		// prefix on each. The composite order (group_id, read, from_user_id) serves lookups that
		// filter on group_id first, optionally narrowed by read and then sender.
		sql.append("CREATE INDEX msg_group_idx ON ")
			.append(DATABASE_TABLENAME_MESSAGE)
			.append("(")
			.append("group_id").append(", ")
			.append("read").append(", ")
			.append("from_user_id")
			.append(");");
		db.execSQL(sql.toString());
		
		sql = new StringBuilder();
		// Separate index on created for ordering or range queries by creation text.
		sql.append("CREATE INDEX msg_created_idx ON ")
			.append(DATABASE_TABLENAME_MESSAGE)
			.append("(")
			.append("created")
			.append(");");
		db.execSQL(sql.toString());
	}
	
	/**
	 * Schedule Tableの作成
	 * @param db
	 */
	private void createScheduleTable(SQLiteDatabase db) {
		// Shared by onCreate and the version-7 migration. name, user_id and group_id must be
		// supplied on insert, and the named CHECK rejects a read value outside 0 or 1.
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ")
			.append(DATABASE_TABLENAME_SCHEDULE)
			.append(" (")
			.append("_id").append(" INTEGER NOT NULL PRIMARY KEY,")
			.append("id").append(" INTEGER NOT NULL UNIQUE,")
			.append("title").append(" TEXT,")
			.append("body").append(" TEXT,")
			.append("read").append(" INTEGER DEFAULT 0,")
			.append("place").append(" TEXT,")
			.append("begin_datetime").append(" TEXT,")
			.append("end_datetime").append(" TEXT,")
			.append("name").append(" TEXT NOT NULL,")
			.append("user_id").append(" INTEGER NOT NULL,")
			.append("group_id").append(" INTEGER NOT NULL,")
			.append("created").append(" TEXT,")
			.append("modified").append(" TEXT,")
			.append("CONSTRAINT ct_schedule_read CHECK (").append("read").append(" IN (0, 1))")
			.append(");");
		db.execSQL(sql.toString());
		
		// Index
		sql = new StringBuilder();
		// Each of the five indexes covers one column, so a query filtering on group_id and read
		// together can use only one of them.
		sql.append("CREATE INDEX schedule_group_idx ON ")
			.append(DATABASE_TABLENAME_SCHEDULE)
			.append("(")
			.append("group_id")
			.append(");");
		db.execSQL(sql.toString());
		
		sql = new StringBuilder();
		// read holds only 0 or 1, so this index splits the table into at most two key values.
		sql.append("CREATE INDEX schedule_read_idx ON ")
			.append(DATABASE_TABLENAME_SCHEDULE)
			.append("(")
			.append("read")
			.append(");");
		db.execSQL(sql.toString());
		
		sql = new StringBuilder();
		sql.append("CREATE INDEX schedule_created_idx ON ")
			.append(DATABASE_TABLENAME_SCHEDULE)
			.append("(")
			.append("created")
			.append(");");
		db.execSQL(sql.toString());
		
		sql = new StringBuilder();
		// begin_datetime and end_datetime are TEXT, so indexed order is string order and matches
		// time order only if the stored text sorts that way.
		sql.append("CREATE INDEX schedule_begin_datetime_idx ON ")
			.append(DATABASE_TABLENAME_SCHEDULE)
			.append("(")
			.append("begin_datetime")
			.append(");");
		db.execSQL(sql.toString());
		
		sql = new StringBuilder();
		sql.append("CREATE INDEX schedule_end_datetime_idx ON ")
			.append(DATABASE_TABLENAME_SCHEDULE)
			.append("(")
			.append("end_datetime")
			.append(");");
		db.execSQL(sql.toString());
	}
	
	/**
	 * Shared by onCreate and the version-9 migration. The schema places no uniqueness on the
	 * (message_id, user_id) pair, so the same pairing can be stored twice, and the only index is
	 * on message_id.
	 */
	private void createMessageUsersTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ")
			.append(DATABASE_TABLE_NAME_MESSAGE_USERS)
			.append(" (")
			.append("_id").append(" INTEGER NOT NULL PRIMARY KEY,")
			.append("message_id").append(" INTEGER NOT NULL,")
			.append("user_id").append(" INTEGER NOT NULL")
			.append(");");
		db.execSQL(sql.toString());
		
		sql = new StringBuilder();
		sql.append("CREATE INDEX msg_users_idx ON ")
			.append(DATABASE_TABLE_NAME_MESSAGE_USERS)
			.append("(")
			.append("message_id")
			.append(");");
		db.execSQL(sql.toString());
	}
	
	/**
	 * Unlike most tables, id here is not UNIQUE, so several rows may share it. reply_id and
	 * last_replied are NOT NULL and must be supplied on every insert; is_allow_reply is limited to
	 * 0 or 1.
	 */
	private void createBoardTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ")
			.append(DATABASE_TABLE_NAME_BOARD)
			.append(" (")
			.append("_id").append(" INTEGER NOT NULL PRIMARY KEY,")
			.append("id").append(" INTEGER NOT NULL,")
			.append("group_id").append(" INTEGER NOT NULL,")
			.append("user_id").append(" INTEGER NOT NULL,")
			.append("reply_id").append(" INTEGER NOT NULL,")
			.append("is_allow_reply").append(" INTEGER NOT NULL,")
			.append("title").append(" TEXT,")
			.append("body").append(" TEXT,")
			.append("mime").append(" TEXT,")
			.append("user_name").append(" TEXT,")
			.append("last_replied").append(" TEXT NOT NULL,")
			.append("created").append(" TEXT,")
			.append("modified").append(" TEXT,")
			.append("CONSTRAINT ct_board_is_allow_reply CHECK (").append("is_allow_reply").append(" IN (0, 1))")
			.append(");");
		db.execSQL(sql.toString());
		
		sql = new StringBuilder();
		// The composite index (group_id, reply_id) matches lookups of board rows within one group
		// filtered by reply_id.
		sql.append("CREATE INDEX board_group_id_idx ON ")
			.append(DATABASE_TABLE_NAME_BOARD)
			.append("(")
			.append("group_id").append(", ")
			.append("reply_id")
			.append(");");
		db.execSQL(sql.toString());
	}
	
	/**
	 * Created by onCreate and by the version-11 migration. deadline is NOT NULL and must be given
	 * on insert. answer_multiple is checked to 0 or 1, while answered carries no such check.
	 */
	private void createEnqueteTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ")
			.append(DATABASE_TABLE_NAME_ENQUETE)
			.append(" (")
			.append("_id").append(" INTEGER NOT NULL PRIMARY KEY,")
			.append("id").append(" INTEGER NOT NULL UNIQUE,")
			.append("group_id").append(" INTEGER NOT NULL,")
			.append("user_id").append(" INTEGER NOT NULL,")
			.append("title").append(" TEXT,")
			.append("body").append(" TEXT,")
			.append("name").append(" TEXT,")
			.append("deadline").append(" TEXT NOT NULL,")
			.append("answered").append(" INTEGER DEFAULT 0,")
			.append("answer_multiple").append(" INTEGER DEFAULT 0,")
			.append("created").append(" TEXT,")
			.append("modified").append(" TEXT,")
			.append("CONSTRAINT ct_answer_multiple CHECK (").append("answer_multiple").append(" IN (0, 1))")
			.append(");");
		db.execSQL(sql.toString());
		
		sql = new StringBuilder();
		sql.append("CREATE INDEX enquete_group_id_idx ON ")
			.append(DATABASE_TABLE_NAME_ENQUETE)
			.append("(")
			.append("group_id")
			.append(");");
		db.execSQL(sql.toString());
	}
	
	/**
	 * Each choice row points at its parent through enquete_id, indexed for fetching all choices of
	 * one enquete.
	 */
	private void createEnqueteChoiceTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ")
			.append(DATABASE_TABLE_NAME_ENQUETE_CHOICE)
			.append(" (")
			.append("_id").append(" INTEGER NOT NULL PRIMARY KEY,")
			.append("id").append(" INTEGER NOT NULL UNIQUE,")
			.append("enquete_id").append(" INTEGER NOT NULL,")
			.append("title").append(" TEXT")
			.append(");");
		db.execSQL(sql.toString());
		
		sql = new StringBuilder();
		sql.append("CREATE INDEX choice_enquete_id_idx ON ")
			.append(DATABASE_TABLE_NAME_ENQUETE_CHOICE)
			.append("(")
			.append("enquete_id")
			.append(");");
		db.execSQL(sql.toString());
	}
	
	/**
	 * Each answer row carries enquete_id, group_id and user_id. Only enquete_id is indexed, so
	 * queries by group or user scan the table.
	 */
	private void createEnqueteAnswerTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ")
			.append(DATABASE_TABLE_NAME_ENQUETE_ANSWER)
			.append(" (")
			.append("_id").append(" INTEGER NOT NULL PRIMARY KEY,")
			.append("id").append(" INTEGER NOT NULL UNIQUE,")
			.append("enquete_id").append(" INTEGER NOT NULL,")
			.append("group_id").append(" INTEGER NOT NULL,")
			.append("user_id").append(" INTEGER NOT NULL,")
			.append("name").append(" TEXT,")
			.append("body").append(" TEXT,")
			.append("created").append(" TEXT,")
			.append("modified").append(" TEXT")
			.append(");");
		db.execSQL(sql.toString());
		
		sql = new StringBuilder();
		sql.append("CREATE INDEX answer_enquete_id_idx ON ")
			.append(DATABASE_TABLE_NAME_ENQUETE_ANSWER)
			.append("(")
			.append("enquete_id")
			.append(");");
		db.execSQL(sql.toString());
	}
	
	/**
	 * Link table joining an enquete_answer row to an enquete_choice row. Its index covers only
	 * enquete_answer_id, so lookups by enquete_choice_id scan the table.
	 */
	private void createEnqueteChoiceAnswerTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ")
			.append(DATABASE_TABLE_NAME_ENQUETE_CHOICE_ANSWER)
			.append(" (")
			.append("_id").append(" INTEGER NOT NULL PRIMARY KEY,")
			.append("id").append(" INTEGER NOT NULL UNIQUE,")
			.append("enquete_answer_id").append(" INTEGER NOT NULL,")
			.append("enquete_choice_id").append(" INTEGER NOT NULL")
			.append(");");
		db.execSQL(sql.toString());
		
		sql = new StringBuilder();
		sql.append("CREATE INDEX choice_answer_answer_id_idx ON ")
			.append(DATABASE_TABLE_NAME_ENQUETE_CHOICE_ANSWER)
			.append("(")
			.append("enquete_answer_id")
			.append(");");
		db.execSQL(sql.toString());
	}
}
