package jp.allania.android.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import jp.allania.android.AppTestCase;
import jp.allania.android.R;
import jp.allania.android.activity.MainActivity;
import jp.allania.android.activity.MyGroupListActivity;
import jp.allania.android.activity.TabLayoutActivity;
import jp.allania.android.activity.board.BoardCommentPostActivity;
import jp.allania.android.activity.board.CreateBoardActivity;
import jp.allania.android.adapter.BoardCommentAdapter;
import jp.allania.android.adapter.BoardListAdapter;
import jp.allania.android.adapter.MyGroupListAdapter;
import jp.allania.android.fragment.board.BoardListFragment;
import jp.allania.android.fragment.board.BoardThreadFragment;
import jp.allania.android.fragment.board.ConfirmCreateBoardFragment;
import jp.allania.android.fragment.board.CreateBoardFragment;
import jp.allania.android.fragment.group.GroupMenuFragment;
import stubs.backend.BoardApi;
import stubs.backend.Store;

/**
 * The board jobs J27-J31: from the group tab, a group and its menu's board button to the group's
 * threads, creating one with a photo, reading one with its comments and picture, commenting with
 * a photo, and deleting one.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardTest extends AppTestCase {

	private Store.User me;
	private Store.User hanako;
	private Store.Group group;
	/** The tab's activity that hosts the group fragments. */
	private MyGroupListActivity activity;

	@Before
	public void setUpGroup() throws Exception {
		me = storedSignIn("taro@example.com", "password1");
		hanako = store().addUser("Hanako", "hanako@example.com", "password2");
		group = new Store.Group();
		group.name = "テニス部";
		group.categoryId = store().categories().get(0).id;
		group.adminUserId = me.id;
		store().addGroup(group);
		store().addMember(group.id, hanako.id);
		Gallery.png = png(800, 600);
		Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
		// The picture's bytes, as the gallery's file would give them.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(Gallery.PHOTO,
				() -> new ByteArrayInputStream(Gallery.png));
	}

	// ---- J27 -------------------------------------------------------------------------------

	@Test
	public void listShowsTheGroupsThreadsLatestReplyFirst() throws Exception {
		thread(hanako, "練習試合", "2024-05-01 10:00:00");
		thread(me, "合宿", "2024-05-03 10:00:00");

		ListView list = openBoardList();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("合宿", row(list, 0).titleTextView.getText().toString());
		assertEquals("Taro", row(list, 0).authorTextView.getText().toString());
		assertEquals("2024/05/03 10:00", row(list, 0).lastRepliedTextView.getText().toString());
		assertEquals("練習試合", row(list, 1).titleTextView.getText().toString());
		assertEquals("Hanako", row(list, 1).authorTextView.getText().toString());
		assertEquals("テニス部", navigationText(R.id.navigationBarCenterTitleText));
		assertEquals("作成", navigationText(R.id.navigationBarRightButton));
	}

	@Test
	public void officialGroupOffersCreateOnlyToItsAdmin() throws Exception {
		group.promotion = true;
		group.adminUserId = hanako.id;
		openBoardList();
		waitFor(() -> "テニス部".equals(navigationText(R.id.navigationBarCenterTitleText)));
		assertEquals(View.INVISIBLE, current().getView().findViewById(R.id.navigationBarRightButton).getVisibility());
	}

	// ---- J28 -------------------------------------------------------------------------------

	@Test
	public void createThreadWithPhotoConfirmItAndSeeItInTheList() throws Exception {
		ListView list = openBoardList();
		CreateBoardActivity create = openCreate();
		enterText(create, R.id.titleEditText, "TITLE", "合宿のお知らせ");
		enterText(create, R.id.bodyEditText, "BODY", "8月に合宿をします。");
		pickPhoto(create, (Button) create.findViewById(R.id.selectPhotoButton));
		create.findViewById(R.id.submitButton).performClick();

		Fragment confirm = waitFor(() -> top(create) instanceof ConfirmCreateBoardFragment ? top(create) : null);
		assertEquals("合宿のお知らせ", text(confirm.getView(), R.id.titleTextView));
		assertEquals("8月に合宿をします。", text(confirm.getView(), R.id.bodyTextView));
		assertEquals(View.VISIBLE, confirm.getView().findViewById(R.id.attachmentImageView).getVisibility());
		confirm.getView().findViewById(R.id.submitButton).performClick();

		waitFor(() -> create.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		assertEquals(app.getString(R.string.str_created_board), ShadowToast.getTextOfLatestToast());
		BoardApi.Post post = boards().posts(group.id, 0).get(0);
		assertEquals("合宿のお知らせ", post.title);
		assertEquals("8月に合宿をします。", post.body);
		assertEquals("image/png", post.mime);
		// The picture went up resized to the width of 640.
		assertEquals(640, ImageIO.read(new ByteArrayInputStream(post.attachment)).getWidth());

		returnResult(create);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
				&& "合宿のお知らせ".equals(row(list, 0).titleTextView.getText().toString()));
	}

	@Test
	public void threadWithoutTitleIsRefusedByTheFormAndABlankOneByTheServer() throws Exception {
		openBoardList();
		CreateBoardActivity create = openCreate();
		enterText(create, R.id.bodyEditText, "BODY", "8月に合宿をします。");
		create.findViewById(R.id.submitButton).performClick();
		waitFor(() -> app.getString(R.string.error_invalid_input).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(top(create) instanceof CreateBoardFragment);

		// The form takes a title of spaces; the server refuses it, and the preview stays.
		enterText(create, R.id.titleEditText, "TITLE", "  ");
		create.findViewById(R.id.submitButton).performClick();
		Fragment confirm = waitFor(() -> top(create) instanceof ConfirmCreateBoardFragment ? top(create) : null);
		confirm.getView().findViewById(R.id.submitButton).performClick();
		waitFor(() -> "タイトルを入力してください。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(create.isFinishing());
		assertTrue(boards().posts(group.id, 0).isEmpty());
	}

	// ---- J29 -------------------------------------------------------------------------------

	@Test
	public void threadShowsItsCommentsAndAttachedPicture() throws Exception {
		BoardApi.Post thread = thread(hanako, "合宿", "2024-05-03 10:00:00");
		thread.body = "8月に合宿をします。";
		thread.mime = "image/png";
		thread.attachment = Gallery.png;
		comment(thread, me, "参加します");
		comment(thread, hanako, "よろしく");

		ListView comments = openThread();
		waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 3);
		View header = comments.getAdapter().getView(0, null, comments);
		assertEquals("合宿", text(header, R.id.titleTextView));
		assertEquals("8月に合宿をします。", text(header, R.id.bodyTextView));
		assertEquals("Hanako", text(header, R.id.authorTextView));
		assertEquals("テニス部", text(header, R.id.authorGroupNameTextView));
		assertEquals("参加します", comment(comments, 1).bodyTextView.getText().toString());
		assertEquals("Taro", comment(comments, 1).authorTextView.getText().toString());
		assertEquals("よろしく", comment(comments, 2).bodyTextView.getText().toString());

		final ImageView picture = (ImageView) header.findViewById(R.id.attachmentImageView);
		assertEquals(View.VISIBLE, picture.getVisibility());
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
	}

	// ---- J30 -------------------------------------------------------------------------------

	@Test
	public void commentWithPhotoShowsInTheThread() throws Exception {
		BoardApi.Post thread = thread(hanako, "合宿", "2024-05-03 10:00:00");
		ListView comments = openThread();
		waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
		BoardCommentPostActivity post = openComment();
		((EditText) post.findViewById(R.id.commentEditText)).setText("参加します");
		pickPhoto(post, (Button) post.findViewById(R.id.selectPhotoButton));
		post.findViewById(R.id.navigationBarRightButton).performClick();

		waitFor(() -> post.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
		assertEquals(app.getString(R.string.str_wrote_comment), ShadowToast.getTextOfLatestToast());
		BoardApi.Post comment = boards().posts(group.id, thread.id).get(0);
		assertEquals("参加します", comment.body);
		assertEquals("image/png", comment.mime);

		returnResult(post);
		waitFor(() -> comments.getAdapter().getCount() == 2
				&& "参加します".equals(comment(comments, 1).bodyTextView.getText().toString()));
		assertEquals(View.VISIBLE, comment(comments, 1).attachmentImageView.getVisibility());
	}

	@Test
	public void emptyCommentShowsTheServersError() throws Exception {
		BoardApi.Post thread = thread(hanako, "合宿", "2024-05-03 10:00:00");
		openThread();
		BoardCommentPostActivity post = openComment();
		post.findViewById(R.id.navigationBarRightButton).performClick();

		waitFor(() -> "コメントを入力してください。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(post.isFinishing());
		assertTrue(boards().posts(group.id, thread.id).isEmpty());
	}

	// ---- J31 -------------------------------------------------------------------------------

	@Test
	public void deleteThreadGoesBackToTheList() throws Exception {
		BoardApi.Post thread = thread(me, "合宿", "2024-05-03 10:00:00");
		comment(thread, hanako, "参加します");
		openThread();
		delete();

		waitFor(() -> current() instanceof BoardListFragment);
		assertNull(boards().post(thread.id));
		assertTrue(boards().posts(group.id, thread.id).isEmpty());
		final ListView list = (ListView) current().getView().findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 0);
	}

	@Test
	public void deletingSomeoneElsesThreadShowsTheServersError() throws Exception {
		group.adminUserId = hanako.id;
		BoardApi.Post thread = thread(hanako, "合宿", "2024-05-03 10:00:00");
		openThread();
		delete();

		waitFor(() -> "掲示板を削除できるのは投稿者と管理者だけです。".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(boards().post(thread.id));
		assertTrue(current() instanceof BoardThreadFragment);
	}

	// ---- helpers ---------------------------------------------------------------------------

	/** The phone's picture gallery, as the photo picker hands out: one PNG picture's details. */
	public static class Gallery extends ContentProvider {
		static final String AUTHORITY = "jp.allania.android.board.gallery";
		static final Uri PHOTO = Uri.parse("content://" + AUTHORITY + "/images/1");
		static byte[] png;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.TITLE,
					MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.MIME_TYPE });
			cursor.addRow(new Object[] { "sakura", "sakura.png", "image/png" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private static byte[] png(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x80);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private BoardApi boards() {
		return server.area(BoardApi.class);
	}

	/** A thread in the stand-in, last replied at the given time. */
	private BoardApi.Post thread(Store.User author, String title, String lastReplied) {
		BoardApi.Post post = new BoardApi.Post();
		post.groupId = group.id;
		post.userId = author.id;
		post.title = title;
		post.body = title + "について";
		boards().addPost(post);
		post.lastReplied = lastReplied;
		return post;
	}

	private BoardApi.Post comment(BoardApi.Post thread, Store.User author, String body) {
		BoardApi.Post post = new BoardApi.Post();
		post.groupId = group.id;
		post.userId = author.id;
		post.replyId = thread.id;
		post.body = body;
		return boards().addPost(post);
	}

	/** The fragment on top of the tab's content. */
	private Fragment current() {
		return top(activity);
	}

	private static Fragment top(FragmentActivity host) {
		host.getSupportFragmentManager().executePendingTransactions();
		return host.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private String navigationText(int id) {
		return ((TextView) current().getView().findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Signs in through the app's start, opens the group tab, the group, and its board list. */
	private ListView openBoardList() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
		TabLayoutActivity tabs = follow(main, TabLayoutActivity.class);
		Intent groupTab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("group")).getContentAsIntent();
		activity = launch(MyGroupListActivity.class, groupTab);

		final ListView groups = (ListView) current().getView().findViewById(android.R.id.list);
		int row = waitFor(() -> {
			ListAdapter adapter = groups.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				Object tag = adapter.getView(i, null, groups).getTag();
				if (tag instanceof MyGroupListAdapter.BodyViewHolder && ((MyGroupListAdapter.BodyViewHolder) tag).groupId == group.id) {
					return i;
				}
			}
			return null;
		});
		clickRow(groups, row);
		waitFor(() -> current() instanceof GroupMenuFragment);
		current().getView().findViewById(R.id.boardButton).performClick();
		waitFor(() -> current() instanceof BoardListFragment);
		return (ListView) current().getView().findViewById(android.R.id.list);
	}

	/** Opens the list's only thread; returns the thread's list (header, then the comments). */
	private ListView openThread() throws Exception {
		final ListView list = openBoardList();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		clickRow(list, 0);
		waitFor(() -> current() instanceof BoardThreadFragment);
		return (ListView) current().getView().findViewById(android.R.id.list);
	}

	/** The list's create button, which opens CreateBoardActivity. */
	private CreateBoardActivity openCreate() throws Exception {
		waitFor(() -> "作成".equals(navigationText(R.id.navigationBarRightButton)));
		current().getView().findViewById(R.id.navigationBarRightButton).performClick();
		CreateBoardActivity create = follow(activity, CreateBoardActivity.class);
		waitFor(() -> top(create) instanceof CreateBoardFragment);
		return create;
	}

	/** The thread's write button, which opens BoardCommentPostActivity. */
	private BoardCommentPostActivity openComment() throws Exception {
		current().getView().findViewById(R.id.writeCommentButton).performClick();
		BoardCommentPostActivity post = follow(activity, BoardCommentPostActivity.class);
		waitFor(() -> post.findViewById(R.id.commentEditText) != null);
		return post;
	}

	/** Hands the finished activity's result back to the tab's activity, as the system would. */
	private void returnResult(Activity finished) {
		shadowOf(activity).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** The photo button opens the picker; the gallery's picture comes back as its result. */
	private void pickPhoto(FragmentActivity host, final Button button) throws Exception {
		button.performClick();
		Intent pick = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.PHOTO));
		waitFor(() -> "sakura".equals(button.getText().toString()));
	}

	/** Opens a form field's input dialog, types the text and submits it. */
	private void enterText(final FragmentActivity host, int button, final String tag, String text) throws Exception {
		host.findViewById(button).performClick();
		Dialog dialog = waitFor(() -> {
			DialogFragment fragment = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("EditTextDialogFragment");
			return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing() ? fragment.getDialog() : null;
		});
		((EditText) dialog.findViewById(R.id.editText)).setText(text);
		dialog.findViewById(R.id.submitButton).performClick();
		waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("EditTextDialogFragment") == null);
	}

	/** The thread's edit button, its "削除" item, and yes. */
	private void delete() throws Exception {
		waitFor(() -> text(current().getView(), R.id.titleTextView).length() > 0);
		current().getView().findViewById(R.id.navigationBarRightButton).performClick();
		AlertDialog menu = waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("削除", menu.getListView().getAdapter().getItem(0));
		shadowOf(menu).clickOnItem(0);
		ShadowAlertDialog.reset();
		AlertDialog confirm = waitFor(() -> {
			AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && latest.isShowing() ? latest : null;
		});
		assertEquals(app.getString(R.string.str_delete_thread), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void clickRow(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	private static BoardListAdapter.ViewHolder row(ListView list, int position) {
		return (BoardListAdapter.ViewHolder) list.getAdapter().getView(position, null, list).getTag();
	}

	private static BoardCommentAdapter.ViewHolder comment(ListView list, int position) {
		return (BoardCommentAdapter.ViewHolder) list.getAdapter().getView(position, null, list).getTag();
	}
}
