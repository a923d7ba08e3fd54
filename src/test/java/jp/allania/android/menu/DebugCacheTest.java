/*
 * Fills both caches through the content resolver, with one image-cache row and one member row. It
 * then taps the two debug rows at the end of the menu's third list, checking each row's toast and
 * that each row empties only its own cache.
 */
package jp.allania.android.menu;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.allania.android.R;
import jp.allania.android.activity.MenuActivity;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.provider.ImageCacheProvider;

/** In a test build (rel 0) the member menu ends with two debug rows that empty the caches. */
@RunWith(RobolectricTestRunner.class)
public class DebugCacheTest extends MenuTestCase {

	@Test
	public void debugRowsClearTheCaches() throws Exception {
		ContentResolver resolver = app.getContentResolver();
		ContentValues image = new ContentValues();
		// The key is an image URL under the test base URL. The image bytes are arbitrary; only the
		// row count matters.
		image.put(ImageCacheProvider.FIELD_KEY, baseUrl() + "/api/group/1/image/thumb");
		image.put(ImageCacheProvider.FIELD_IMAGE, new byte[] { 1, 2, 3 });
		resolver.insert(ImageCacheProvider.CONTENT_URI, image);
		ContentValues member = new ContentValues();
		member.put(AllaniaProvider.Member.FIELD_GROUP_ID, 1);
		member.put(AllaniaProvider.Member.FIELD_USER_ID, 1);
		resolver.insert(AllaniaProvider.Member.CONTENTS_URI, member);

		MenuActivity menu = openMenu();
		ListView list3 = (ListView) menu.findViewById(R.id.list3);
		// Five rows in all; the debug rows are at positions 3 and 4.
		assertEquals(5, list3.getAdapter().getCount());
		assertEquals("[DBG] Clear Image Cache", list3.getAdapter().getItem(3));

		clickRow(list3, 3);
		assertEquals("Cleared Image Cache", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(ImageCacheProvider.CONTENT_URI));
		// Clearing images leaves the member row in place, which shows the two rows are
		// independent.
		assertEquals(1, count(AllaniaProvider.Member.CONTENTS_URI));

		clickRow(list3, 4);
		assertEquals("Cleared Data Cache", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(AllaniaProvider.Member.CONTENTS_URI));
	}
}
