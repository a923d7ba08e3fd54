/*
 * Drives the group board screens end to end under Robolectric. Tests put threads and comments into
 * the backend's BoardApi, walk from the group tab through the group menu to the board list or a
 * thread, act as the user would, and then check both the screen and what the backend stored.
 * setUpGroup gives every test a signed-in admin, a second member in one group, and a PNG for the
 * photo picker. The activity field is set only when a screen is opened, and current() reads it, so
 * helpers that use current() need a screen opened first. Creating and commenting happen in their
 * own activities, whose result returnResult hands back to the tab so it can reload.
 */
package jp.allania.android.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import jp.allania.android.AppTestCase;
import jp.allania.android.PhotoProvider;
import jp.allania.android.R;
import jp.allania.android.activity.MyGroupListActivity;
import jp.allania.android.activity.board.BoardCommentPostActivity;
import jp.allania.android.activity.board.CreateBoardActivity;
import jp.allania.android.adapter.BoardCommentAdapter;
import jp.allania.android.adapter.BoardListAdapter;
import jp.allania.android.fragment.board.BoardListFragment;
import jp.allania.android.fragment.board.BoardThreadFragment;
import jp.allania.android.fragment.board.ConfirmCreateBoardFragment;
import jp.allania.android.fragment.board.CreateBoardFragment;
import jp.allania.android.voice.AsyncQueryShadow;
import stubs.backend.BoardApi;
import stubs.backend.Store;

/**
 * The group board: from the group tab, a group and its menu's board button to the group's
 * threads, creating one with a photo, reading one with its comments and picture, commenting with
 * a photo, and deleting one.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardTest extends AppTestCase {

	/**
	 * The signed-in user, kept in the preferences by storedSignIn so that the splash leads to the
	 * tabs; addGroup makes this user the group's admin.
	 */
	private Store.User me;
	/**
	 * The group's second member, used as another author and, in some tests, as the admin instead
	 * of the signed-in user.
	 */
	private Store.User hanako;
	private Store.Group group;
	/** The tab's activity that hosts the group fragments. */
	private MyGroupListActivity activity;

	@Before
	public void setUpGroup() throws Exception {
		me = storedSignIn("taro@example.com", "password1");
		hanako = store().addUser("Hanako", "hanako@example.com", "password2");
		// The group takes the store's first category; the category's value matters to no test
		// here.
		group = addGroup("テニス部", store().categories().get(0).id, me);
		store().addMember(group.id, hanako.id);
		// An 800 by 600 picture, so the create test can see the upload resized to 640 wide;
		// pickPhoto waits for a text button to show the provider's title.
		PhotoProvider.install(png(800, 600), "sakura");
	}

	// ---- the thread list -------------------------------------------------------------------

	@Test
	public void listShowsTheGroupsThreadsLatestReplyFirst() throws Exception {
		// The thread with the later last-reply time is added second but must be listed first, so
		// the order comes from the time, not from insertion.
		thread(hanako, "練習試合", "2024-05-01 10:00:00");
		thread(me, "合宿", "2024-05-03 10:00:00");

		ListView list = openBoardList();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("合宿", row(list, 0).titleTextView.getText().toString());
		assertEquals("Taro", row(list, 0).authorTextView.getText().toString());
		// The stored time is shown with slashes and without seconds.
		assertEquals("2024/05/03 10:00", row(list, 0).lastRepliedTextView.getText().toString());
		assertEquals("練習試合", row(list, 1).titleTextView.getText().toString());
		assertEquals("Hanako", row(list, 1).authorTextView.getText().toString());
		// The bar's title is the group's name, and its right button is the create button that
		// openCreate waits for.
		assertEquals("テニス部", navigationText(R.id.navigationBarCenterTitleText));
		assertEquals("作成", navigationText(R.id.navigationBarRightButton));
	}

	/**
	 * With the group promotional and its admin moved to the other member, the signed-in user may
	 * not create threads.
	 */
	@Test
	public void officialGroupOffersCreateOnlyToItsAdmin() throws Exception {
		group.promotion = true;
		group.adminUserId = hanako.id;
		openBoardList();
		// Waits for the title first, so the visibility check runs once the group has loaded, not
		// against the screen's first state.
		waitFor(() -> "テニス部".equals(navigationText(R.id.navigationBarCenterTitleText)));
		// The button keeps its place in the layout but is hidden.
		assertEquals(View.INVISIBLE, current().getView().findViewById(R.id.navigationBarRightButton).getVisibility());
	}

	@Test
	@Config(shadows = AsyncQueryShadow.class)
	public void leavingBeforeTheGroupArrivesReturnsToTheMenu() throws Exception {
		// Sets activity directly, because openBoardList would wait for the list, which this test
		// leaves before it loads.
		activity = launchTab(openTabs(), "group", MyGroupListActivity.class);
		leaveBeforeTheGroupArrives(activity, group.id, R.id.boardButton);
	}

	// ---- creating a thread -----------------------------------------------------------------

	@Test
	public void createThreadWithPhotoConfirmItAndSeeItInTheList() throws Exception {
		// The list is kept, so its reload can be checked once the created thread comes back as a
		// result.
		ListView list = openBoardList();
		CreateBoardActivity create = openCreate();
		typeInto(create.findViewById(R.id.titleEditText), "合宿のお知らせ");
		typeInto(create.findViewById(R.id.bodyEditText), "8月に合宿をします。");
		pickPhoto(create, create.findViewById(R.id.selectPhotoButton));
		create.findViewById(R.id.submitButton).performClick();

		// Submitting the form only shows a preview in the same activity; only the preview's own
		// submit posts.
		Fragment confirm = waitFor(() -> top(create) instanceof ConfirmCreateBoardFragment ? top(create) : null);
		assertEquals("合宿のお知らせ", text(confirm.getView(), R.id.titleTextView));
		assertEquals("8月に合宿をします。", text(confirm.getView(), R.id.bodyTextView));
		assertEquals(View.VISIBLE, confirm.getView().findViewById(R.id.attachmentImageView).getVisibility());
		confirm.getView().findViewById(R.id.submitButton).performClick();

		// The activity finishes only after the backend has accepted the post, so the backend's
		// state below is complete.
		waitFor(() -> create.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		assertEquals(app.getString(R.string.str_created_board), ShadowToast.getTextOfLatestToast());
		// Threads are the posts listed under reply id 0; comments are listed under their thread's
		// id, which comment() sets as replyId.
		BoardApi.Post post = boards().posts(group.id, 0).get(0);
		assertEquals("合宿のお知らせ", post.title);
		assertEquals("8月に合宿をします。", post.body);
		assertEquals("image/png", post.mime);
		// The picture went up resized to the width of 640.
		assertEquals(640, ImageIO.read(new ByteArrayInputStream(post.attachment)).getWidth());

		// Hands create's RESULT_OK back to the tab's activity, which reloads the list; without it
		// the new row would not be expected to appear.
		returnResult(activity, create);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
				&& "合宿のお知らせ".equals(row(list, 0).titleTextView.getText().toString()));
	}

	/**
	 * Checks two refusals in turn: the form's own check, then the server's.
	 */
	@Test
	public void threadWithoutTitleIsRefusedByTheFormAndABlankOneByTheServer() throws Exception {
		openBoardList();
		CreateBoardActivity create = openCreate();
		typeInto(create.findViewById(R.id.bodyEditText), "8月に合宿をします。");
		create.findViewById(R.id.submitButton).performClick();
		// With no title, the refusal is only a toast, and the form stays on top.
		waitForToast(app.getString(R.string.error_invalid_input));
		assertTrue(top(create) instanceof CreateBoardFragment);

		// The form takes a title of spaces; the server refuses it, and the preview stays.
		typeInto(create.findViewById(R.id.titleEditText), "  ");
		create.findViewById(R.id.submitButton).performClick();
		Fragment confirm = waitFor(() -> top(create) instanceof ConfirmCreateBoardFragment ? top(create) : null);
		// The preview's submit reaches the server, which refuses the blank title; the activity
		// stays open and nothing is stored.
		confirm.getView().findViewById(R.id.submitButton).performClick();
		waitForToast("タイトルを入力してください。");
		assertFalse(create.isFinishing());
		assertTrue(boards().posts(group.id, 0).isEmpty());
	}

	// ---- reading a thread ------------------------------------------------------------------

	@Test
	public void threadShowsItsCommentsAndAttachedPicture() throws Exception {
		// Fields are set on the post after addPost; the attachment is the picker's PNG bytes, so
		// the header's image can decode as a bitmap.
		BoardApi.Post thread = thread(hanako, "合宿", "2024-05-03 10:00:00");
		thread.body = "8月に合宿をします。";
		thread.mime = "image/png";
		thread.attachment = PhotoProvider.content;
		comment(thread, me, "参加します");
		comment(thread, hanako, "よろしく");

		// openThread needs exactly one thread in the list, since it taps row 0.
		ListView comments = openThread();
		// Three rows: the thread's header row, then the two comments in the order they were added.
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
		// The picture loads asynchronously, so the test waits until it turns into a bitmap
		// drawable.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
	}

	// ---- commenting ------------------------------------------------------------------------

	@Test
	public void commentWithPhotoShowsInTheThread() throws Exception {
		BoardApi.Post thread = thread(hanako, "合宿", "2024-05-03 10:00:00");
		ListView comments = openThread();
		// One row, the header only, because the thread has no comments yet.
		waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
		BoardCommentPostActivity post = openComment();
		((EditText) post.findViewById(R.id.commentEditText)).setText("参加します");
		// Picks twice: first with a titled picture, then with titled off, so the button shows the
		// name with ".png" added; the second pick is what gets sent.
		pickPhoto(post, post.findViewById(R.id.selectPhotoButton));
		PhotoProvider.titled = false;
		pickPhoto(post, post.findViewById(R.id.selectPhotoButton));
		// The comment screen's send button is its navigation bar's right button.
		post.findViewById(R.id.navigationBarRightButton).performClick();

		waitFor(() -> post.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
		assertEquals(app.getString(R.string.str_wrote_comment), ShadowToast.getTextOfLatestToast());
		// The comment is stored under the thread's id, not under 0.
		BoardApi.Post comment = boards().posts(group.id, thread.id).get(0);
		assertEquals("参加します", comment.body);
		assertEquals("image/png", comment.mime);

		// After the result comes back, the thread reloads to the header plus the new comment, and
		// that comment's row shows its picture.
		returnResult(activity, post);
		waitFor(() -> comments.getAdapter().getCount() == 2
				&& "参加します".equals(comment(comments, 1).bodyTextView.getText().toString()));
		assertEquals(View.VISIBLE, comment(comments, 1).attachmentImageView.getVisibility());
	}

	@Test
	public void emptyCommentShowsTheServersError() throws Exception {
		BoardApi.Post thread = thread(hanako, "合宿", "2024-05-03 10:00:00");
		openThread();
		BoardCommentPostActivity post = openComment();
		// Sends with no text typed, so the refusal comes from the server and the screen stays
		// open.
		post.findViewById(R.id.navigationBarRightButton).performClick();

		waitForToast("コメントを入力してください。");
		assertFalse(post.isFinishing());
		assertTrue(boards().posts(group.id, thread.id).isEmpty());
	}

	// ---- deleting a thread -----------------------------------------------------------------

	@Test
	public void deleteThreadGoesBackToTheList() throws Exception {
		// The signed-in user wrote the thread, so the server allows the delete; the comment lets
		// the test check that the thread's comments go with it.
		BoardApi.Post thread = thread(me, "合宿", "2024-05-03 10:00:00");
		comment(thread, hanako, "参加します");
		openThread();
		delete();

		// After the delete the board list comes back, and it is empty.
		waitFor(() -> current() instanceof BoardListFragment);
		assertNull(boards().post(thread.id));
		assertTrue(boards().posts(group.id, thread.id).isEmpty());
		final ListView list = (ListView) current().getView().findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 0);
	}

	@Test
	public void deletingSomeoneElsesThreadShowsTheServersError() throws Exception {
		// The other member becomes admin and author, so the signed-in user is neither, and the
		// server refuses.
		group.adminUserId = hanako.id;
		BoardApi.Post thread = thread(hanako, "合宿", "2024-05-03 10:00:00");
		openThread();
		delete();

		waitForToast("掲示板を削除できるのは投稿者と管理者だけです。");
		assertNotNull(boards().post(thread.id));
		// The thread screen stays on top and the thread stays stored.
		assertTrue(current() instanceof BoardThreadFragment);
	}

	// ---- helpers ---------------------------------------------------------------------------

	private BoardApi boards() {
		return server.area(BoardApi.class);
	}

	/** A thread in the stand-in, last replied at the given time. */
	private BoardApi.Post thread(Store.User author, String title, String lastReplied) {
		// The body is derived from the title; a test that checks the body sets it afterwards, as
		// threadShowsItsCommentsAndAttachedPicture does.
		BoardApi.Post post = new BoardApi.Post();
		post.groupId = group.id;
		post.userId = author.id;
		post.title = title;
		post.body = title + "について";
		boards().addPost(post);
		// The given last-reply time is set after addPost and drives the list's order.
		post.lastReplied = lastReplied;
		return post;
	}

	private BoardApi.Post comment(BoardApi.Post thread, Store.User author, String body) {
		BoardApi.Post post = new BoardApi.Post();
		post.groupId = group.id;
		post.userId = author.id;
		// replyId ties the comment to its thread; addPost's return value is what the helper hands
		// back.
		post.replyId = thread.id;
		post.body = body;
		return boards().addPost(post);
	}

	/** The fragment on top of the tab's content. */
	private Fragment current() {
		// Null-unsafe until activity is set by launchTab.
		return top(activity);
	}

	private String navigationText(int id) {
		return text(current().getView(), id);
	}

	/** Signs in through the app's start, opens the group tab, the group, and its board list. */
	private ListView openBoardList() throws Exception {
		// Unlike EnqueteTest, it does not wait for the signed-in user's id, so the board screens
		// here are checked without it.
		activity = launchTab(openTabs(), "group", MyGroupListActivity.class);
		clickInGroupMenu(activity, group.id, R.id.boardButton);
		waitFor(() -> current() instanceof BoardListFragment);
		return (ListView) current().getView().findViewById(android.R.id.list);
	}

	/** Opens the list's only thread; returns the thread's list (header, then the comments). */
	private ListView openThread() throws Exception {
		final ListView list = openBoardList();
		// Exactly one thread is required, because row 0 is tapped.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		clickRow(list, 0);
		waitFor(() -> current() instanceof BoardThreadFragment);
		return (ListView) current().getView().findViewById(android.R.id.list);
	}

	/** The list's create button, which opens CreateBoardActivity. */
	private CreateBoardActivity openCreate() throws Exception {
		// The right button reads the create label only once the group has loaded and creating is
		// allowed.
		waitFor(() -> "作成".equals(navigationText(R.id.navigationBarRightButton)));
		current().getView().findViewById(R.id.navigationBarRightButton).performClick();
		// follow fails the test unless the next started activity is CreateBoardActivity.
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

	/** The thread's edit button, its "削除" item, and yes. */
	private void delete() throws Exception {
		// Waits for the thread's title to load before opening the edit menu, so the delete applies
		// to the loaded thread.
		waitFor(() -> text(current().getView(), R.id.titleTextView).length() > 0);
		AlertDialog confirm = chooseDelete(current().getView());
		assertEquals(app.getString(R.string.str_delete_thread), shadowOf(confirm).getMessage().toString());
		// The positive button sends the delete; the tests then wait for either the list or the
		// error toast.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static BoardListAdapter.ViewHolder row(ListView list, int position) {
		// Reads the ViewHolder tag from a freshly made row view, not from what is on screen.
		return (BoardListAdapter.ViewHolder) list.getAdapter().getView(position, null, list).getTag();
	}

	private static BoardCommentAdapter.ViewHolder comment(ListView list, int position) {
		return (BoardCommentAdapter.ViewHolder) list.getAdapter().getView(position, null, list).getTag();
	}
}
