package jp.allania.android.group;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import jp.allania.android.R;
import jp.allania.android.activity.MyGroupListActivity;
import jp.allania.android.activity.group.CreateGroupActivity;
import jp.allania.android.fragment.group.CreateGroupFragment;
import jp.allania.android.fragment.group.GroupMenuFragment;
import jp.allania.android.fragment.group.GroupPageFragment;
import stubs.backend.Store;

/** J18 (create a group) and J19 (edit a group). */
@RunWith(RobolectricTestRunner.class)
public class GroupFormTest extends GroupTestCase {

	/** The gallery the picker answers from: every uri is the one picture file (its bytes are
	 *  registered with the content resolver, as Robolectric opens no provider files). */
	public static class Gallery extends ContentProvider {
		static File picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picture.getAbsolutePath() });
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

	@Test
	public void createdGroupIsInTheList() throws Exception {
		Gallery.picture = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
			out.write(png(1000, 800));
		}
		Robolectric.setupContentProvider(Gallery.class, "jp.allania.android.test.gallery");
		final Uri photo = Uri.parse("content://jp.allania.android.test.gallery/1");
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, new Supplier<InputStream>() {
			public InputStream get() {
				try {
					return new FileInputStream(Gallery.picture);
				} catch (FileNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		});

		MyGroupListActivity list = openGroupTab();
		waitForRows(groupList(list));
		top(list).getView().findViewById(R.id.navigationBarRightButton).performClick();
		CreateGroupActivity form = follow(list, CreateGroupActivity.class);
		waitForTop(form, CreateGroupFragment.class);

		typeInto(form, R.id.GroupNameButton, "ボードゲーム会");
		typeInto(form, R.id.GroupDescriptionButton, "毎週土曜に遊びます");
		choose(form, R.id.groupCategoryButton, 1);      // 趣味
		choose(form, R.id.groupSubCategoryButton, 1);   // ゲーム
		choose(form, R.id.prefectureButton, 26);        // 大阪府
		form.findViewById(R.id.publicGroupButton).performClick();
		form.findViewById(R.id.groupThumbnailButton).performClick();
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(photo));

		form.findViewById(R.id.registButton).performClick();
		waitForToast(app.getString(R.string.group_created));
		assertTrue(form.isFinishing());

		Store.Group created = store().groupsOf(me.id).get(0);
		assertEquals("ボードゲーム会", created.name);
		assertEquals("毎週土曜に遊びます", created.profile);
		assertEquals(202, created.categoryId);
		assertEquals(27, created.prefectureId);
		assertTrue(created.visible);
		assertEquals(me.id, created.adminUserId);
		assertArrayEquals(new int[] { 640, 512 }, pngSize(created.image));
		waitForRows(groupList(list), "趣味", "ボードゲーム会");
	}

	@Test
	public void emptyFormShowsTheServersErrors() throws Exception {
		MyGroupListActivity list = openGroupTab();
		top(list).getView().findViewById(R.id.navigationBarRightButton).performClick();
		CreateGroupActivity form = follow(list, CreateGroupActivity.class);
		waitForTop(form, CreateGroupFragment.class);

		form.findViewById(R.id.registButton).performClick();
		waitForToast("グループ名を入力してください。\nカテゴリを選択してください。");
		assertFalse(form.isFinishing());
		assertTrue(store().groups().isEmpty());
	}

	@Test
	public void editedGroupIsSavedAndShown() throws Exception {
		me = storedSignIn("taro@example.com", "password1");
		Store.Group group = addGroup("サッカー部", 101, me);
		MyGroupListActivity list = openGroupTab();
		waitForRows(groupList(list), "スポーツ", "サッカー部");
		clickGroup(groupList(list), "サッカー部");
		waitForTop(list, GroupMenuFragment.class).getView().findViewById(R.id.groupInfoLayout).performClick();
		final GroupPageFragment page = waitForTop(list, GroupPageFragment.class);

		page.getView().findViewById(R.id.navigationBarRightButton).performClick();
		CreateGroupActivity form = follow(list, CreateGroupActivity.class);
		waitForTop(form, CreateGroupFragment.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "サッカー部".equals(text(form, R.id.GroupNameButton));
			}
		});
		assertEquals("サッカー", text(form, R.id.groupSubCategoryButton));
		typeInto(form, R.id.GroupNameButton, "フットサル部");
		form.findViewById(R.id.navigationBarRightButton).performClick();

		waitForToast(app.getString(R.string.group_edited));
		assertEquals("フットサル部", group.name);
		assertEquals(101, group.categoryId);
		assertEquals(13, group.prefectureId);
		// The edit makes the list refresh its rows, and the page shows the new name.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "フットサル部".equals(((TextView) page.getView().findViewById(R.id.groupTitleTextView)).getText().toString());
			}
		});
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the form's button and types the text into the dialog it opens. */
	private void typeInto(Activity form, int button, String text) throws Exception {
		form.findViewById(button).performClick();
		final Dialog dialog = waitFor(new Callable<Dialog>() {
			public Dialog call() {
				Dialog latest = ShadowDialog.getLatestDialog();
				return latest != null && latest.isShowing() && latest.findViewById(R.id.editText) != null ? latest : null;
			}
		});
		((EditText) dialog.findViewById(R.id.editText)).setText(text);
		dialog.findViewById(R.id.submitButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
	}

	/** Taps the form's button and picks the item of the list it opens. */
	private void choose(final Activity form, final int button, int item) throws Exception {
		final String before = text(form, button);
		form.findViewById(button).performClick();
		AlertDialog dialog = waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return latest != null && latest.isShowing() ? latest : null;
			}
		});
		shadowOf(dialog).clickOnItem(item);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !before.equals(text(form, button));
			}
		});
	}

	private void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
