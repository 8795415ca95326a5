/*
 * Exercises the board's topic screens. Each test writes a configuration with chosen list and
 * detail layout ids, opens channel 1 and taps the Sports tile. From there it walks from the list
 * to a detail, replies, comments or the image viewer, asserting on texts found by walking the view
 * tree. Private helpers find and click views by text, read rows straight from the wrapped adapter
 * and pick the ViewPager page at the scroll offset. They also check that a recycled row never
 * keeps a picture or reply content belonging to another item. All waiting goes through the
 * waitUntil and next polls of StandInScreens.
 */
package com.pelmevex.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.impl.FavoriteServiceImpl;
import com.pelmevex.android.db.SharedPreferencesDB;
import com.pelmevex.android.model.InfoTopicModel;
import com.pelmevex.android.ui.activity.channel.Channel1FragmentActivity;
import com.pelmevex.android.ui.activity.comments.Comments1Activity;
import com.pelmevex.android.ui.activity.detail.Detail1FragmentActivity;
import com.pelmevex.android.ui.activity.detail.Detail1ReplyActivity;
import com.pelmevex.android.ui.activity.detail.Detail2FragmentActivity;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;
import com.pelmevex.android.ui.activity.list.List3FragmentActivity;
import com.pelmevex.android.ui.activity.list.List4Activity;
import com.pelmevex.android.ui.widget.gifplayer.GifView;

import standin.StartApp;

/**
 * A board's topics from its channel tile: the two list screens, the two detail screens, replies,
 * favourites and the picture viewer, against the stand-in servers. The stand-in's Sports board
 * holds 40 topics, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicScreensTest extends StandInScreens {

	@Test
	public void list3PagesItsTilesAndDetail2SwipesAndFavours() throws Exception {
		final Activity list = openBoard("3", "2");
		assertTrue(list instanceof List3FragmentActivity);
		assertTrue(StartApp.tileTexts(list).contains("Sports awards honour volunteers"));
		assertTrue(StartApp.tileTexts(list).contains("Hiking trail marked to the summit"));
		final TextView pages = (TextView) list.findViewById(res.getViewId("list3_pagesize"));
		// The page counter starts at 6 and turns to 7 only after the pager reaches index 5, the
		// last loaded page, and the next topics have come in.
		assertEquals("6", pages.getText().toString());

		// The last loaded page asks the server for the next topics.
		ViewPager pager = (ViewPager) list.findViewById(res.getViewId("list3_pager"));
		pager.setCurrentItem(2, false);
		// setCurrentItem is zero-based while the current-page label is one-based, so item 2 shows
		// "3".
		assertEquals("3", ((TextView) list.findViewById(res.getViewId("list3_currentpage"))).getText().toString());
		pager.setCurrentItem(5, false);
		// The test waits on the counter before moving to index 6, a page that exists only once the
		// next topics have been added.
		waitUntil(() -> "7".equals(pages.getText().toString()));
		pager.setCurrentItem(6, false);
		waitUntil(() -> StartApp.tileTexts(list).contains("Home team wins the derby 2-1"));

		// Its tile opens the detail, which swipes on to the next topic.
		assertTrue(click(list.getWindow().getDecorView(), "Young swimmer breaks national record"));
		Activity detail = StartApp.open(next());
		assertTrue(detail instanceof Detail2FragmentActivity);
		showsTextAndPicture(detail, "detail2_pager", "A 17-year-old swam the 200 m freestyle in record time.", 1);
		ViewPager detailPager = (ViewPager) detail.findViewById(res.getViewId("detail2_pager"));
		// The detail opens at pager item 37 for the tapped topic, and item 38 must show the
		// marathon text, so the swipe reaches a different topic.
		assertEquals(37, detailPager.getCurrentItem());
		detailPager.setCurrentItem(38, false);
		showsTextAndPicture(detail, "detail2_pager", "More than 12,000 runners started the city marathon.", 1);

		// Login comes right before the favour button so the favourite is stored for the seeded
		// reader and can be read back through FavoriteServiceImpl.
		login();
		detail.findViewById(res.getViewId("detail2_favor_btn")).performClick();
		waitUntil(() -> context.getString(res.getStringId("add_favorit_succ")).equals(
				ShadowToast.getTextOfLatestToast()));
		List<TopicModel> favourites = new FavoriteServiceImpl(context).getUserFavoriteList(1, 20);
		// Topic 2102 is the one swiped to; the same id appears in the article URL checked below,
		// so both buttons act on the swiped-to topic, not on the one first opened.
		assertEquals(2102, favourites.get(0).getTopicId());
		assertEquals("1", ((TextView) detail.findViewById(res.getViewId("detail2_favornum"))).getText().toString());

		detail.findViewById(res.getViewId("detail2_link_btn")).performClick();
		Intent web = next();
		assertEquals(WebViewClientActivity.class.getName(), web.getComponent().getClassName());
		// The link button passes the article URL in the "weburl" extra, built on the content
		// server's base.
		assertEquals(contentServer.getBaseUrl() + "article/2102.html", web.getStringExtra("weburl"));
	}

	@Test
	public void list4AndDetail1LoadTheNextPageWhenTheLoadedTopicsRunOut() throws Exception {
		// The ad for this key is opened before the board opens; a later wait expects exactly one
		// child in row 10's ad header box.
		MCAdExhibitionHelper.openAd(context, "news4085key");
		Activity list = openBoard("4", "1");
		assertTrue(list instanceof List4Activity);
		final ListView listView = (ListView) list.findViewById(res.getViewId("list4_listview"));
		// Twenty rows are the first page; the count reaches 40 only after the detail below asks
		// for more.
		waitUntil(() -> rows(listView) == 20);
		assertTrue(shown(list).contains("Sports awards honour volunteers"));
		final InfoTopicModel first = (InfoTopicModel) ((HeaderViewListAdapter) listView.getAdapter())
				.getWrappedAdapter().getItem(0);
		// A unique nanoTime query makes item 0's image URL one no cached bitmap matches, so its
		// picture is still loading when the rows are rebound.
		lateLoadDoesNotLand(listView, "list4_topic_thumbnail",
				() -> first.setImageUrl(first.getImageUrl() + "?" + System.nanoTime()));
		// An ad between the page's two halves.
		waitUntil(() -> ((ViewGroup) rowView(listView, 10).findViewById(res.getViewId("mc_ad_header_box")))
				.getChildCount() == 1);

		// The last loaded topic's detail has the list load its next page.
		rowView(listView, 19).performClick();
		Activity detail = StartApp.open(next());
		assertTrue(detail instanceof Detail1FragmentActivity);
		showsTextAndPicture(detail, "detail1_pager", "A win on the last day sealed promotion.", 1);
		// Row 19 is the last of the 20 loaded; opening its detail has to make the list load its
		// next page, seen as 40 rows.
		waitUntil(() -> rows(listView) == 40);
		// A down-then-cancel touch is dispatched before moving to item 20, which is zero-based and
		// so the first topic of the page loaded after row 19.
		touch(detail);
		ViewPager detailPager = (ViewPager) detail.findViewById(res.getViewId("detail1_pager"));
		detailPager.setCurrentItem(20, false);
		showsTextAndPicture(detail, "detail1_pager", "Teenagers can train twice a week at no cost.", 1);
	}

	@Test
	public void aReplyFromTheReplyScreenComesFirstInTheComments() throws Exception {
		Activity list = openBoard("4", "1");
		ListView listView = (ListView) list.findViewById(res.getViewId("list4_listview"));
		waitUntil(() -> rows(listView) == 20);
		// Row 0 is the topic whose detail shows two clickable pictures.
		rowView(listView, 0).performClick();
		Activity detail = StartApp.open(next());
		showsTextAndPicture(detail, "detail1_pager", "Coaches and helpers were thanked at the town hall.", 2);
		detail.findViewById(res.getViewId("detail1_replies_btn")).performClick();
		Intent replyIntent = next();
		assertEquals(Detail1ReplyActivity.class.getName(), replyIntent.getComponent().getClassName());
		Activity reply = StartApp.open(replyIntent);
		View send = reply.findViewById(res.getViewId("detail1_reply_send_btn"));

		// Posting asks for a login first.
		send.performClick();
		// The first send without a login must start the login screen; after login, the empty reply
		// must raise the minimum-length toast and leave the reply screen open.
		assertEquals(RegLoginFragmentActivity.class.getName(), next().getComponent().getClassName());
		login();
		send.performClick();
		StartApp.idle();
		assertEquals(context.getString(res.getStringId("publish_min_length_error")),
				ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());

		((EditText) reply.findViewById(res.getViewId("detail1_reply_text"))).setText("Well deserved award, großartig y más");
		// Non-ASCII letters in the reply check that the text survives posting and reading back
		// unchanged.
		send.performClick();
		waitUntil(reply::isFinishing);
		// Robolectric does not pass the result back by itself, so receiveResult hands the detail
		// the original request Intent, RESULT_OK and the result Intent, which runs its
		// onActivityResult.
		assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
		// The detail reloads its replies.
		shadowOf(detail).receiveResult(replyIntent, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
		final ListView inline = (ListView) page((ViewPager) detail.findViewById(res.getViewId("detail1_pager")))
				.findViewById(res.getViewId("detail1_listview"));
		// Two rows, with the new reply first.
		waitUntil(() -> rows(inline) == 2 && rowTexts(inline, 0).contains("Well deserved award, großartig y más"));
		final ReplyModel first = (ReplyModel) ((HeaderViewListAdapter) inline.getAdapter()).getWrappedAdapter().getItem(0);
		// A fresh query on the first reply's avatar makes it uncached, as with the list thumbnail
		// above.
		lateLoadDoesNotLand(inline, "comments_head", () -> first.setIcon("pic/red_xgsize.png?" + System.nanoTime()));
		emptyReplyOnRecycledRow(inline);

		// The comments screen is opened directly with the same serialized topic the reply screen
		// received, not through a button.
		Intent comments = new Intent(context, Comments1Activity.class);
		comments.putExtra("infoPostModel", replyIntent.getSerializableExtra("infoPostModel"));
		Activity commentsScreen = StartApp.open(comments);
		final ListView commentsList = (ListView) commentsScreen.findViewById(res.getViewId("comments_listview"));
		waitUntil(() -> rows(commentsList) == 2);
		assertTrue(rowTexts(commentsList, 0).contains("Well deserved award, großartig y más"));
		// Row 0 is the newest reply, and it is labelled Floor 2.
		assertTrue(rowTexts(commentsList, 0).contains("Floor 2"));
		// The helper leaves item 0 with a null content list bound into a recycled row, so sharing
		// it must give an empty shareContent.
		View row = emptyReplyOnRecycledRow(commentsList);
		row.findViewById(res.getViewId("comments_share_item_btn")).performClick();
		assertEquals("", next().getStringExtra("shareContent"));
		// Deleted, the first reply shares nothing of the second either.
		BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) commentsList.getAdapter()).getWrappedAdapter();
		((ReplyModel) adapter.getItem(0)).setReplyContentList(((ReplyModel) adapter.getItem(1)).getReplyContentList());
		((ReplyModel) adapter.getItem(0)).setStatus(0);
		// Item 0 now holds item 1's content list but status 0; binding item 1 and then item 0 into
		// the same view checks that the status-0 reply still shares nothing.
		adapter.getView(1, row, commentsList);
		adapter.getView(0, row, commentsList);
		row.findViewById(res.getViewId("comments_share_item_btn")).performClick();
		assertEquals("", next().getStringExtra("shareContent"));

		((EditText) commentsScreen.findViewById(res.getViewId("comments_reply_text"))).setText("Straße á la carte");
		commentsScreen.findViewById(res.getViewId("comments_reply_btn")).performClick();
		// Posting from the comments screen adds a third row, with the new text first.
		waitUntil(() -> rows(commentsList) == 3 && rowTexts(commentsList, 0).contains("Straße á la carte"));
	}

	/** A row of the second reply, rebound to the first one without content, shows none of the second. */
	private View emptyReplyOnRecycledRow(ListView list) {
		BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// A null convertView builds a fresh row bound to item 1, which is then recycled for item
		// 0.
		View row = adapter.getView(1, null, list);
		((ReplyModel) adapter.getItem(0)).setReplyContentList(null);
		// Nulling item 0's content list changes the adapter's data for the rest of the test, not
		// only for this check.
		adapter.getView(0, row, list);
		// Zero children in comments_content means rebinding cleared the views item 1 had added.
		assertEquals(0, ((ViewGroup) row.findViewById(res.getViewId("comments_content"))).getChildCount());
		return row;
	}

	/**
	 * Rebinds a row of item 1 to item 0, whose picture is not loaded yet, and back, and another
	 * row to item 0 after it: item 0's picture, in late, lands on the other row only. Posted tasks
	 * run one at a time, so the row is seen just after the picture came in for both.
	 */
	private void lateLoadDoesNotLand(ListView list, String imageId, Runnable newPictureOfItem0) throws Exception {
		BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Both rows start bound to item 1, and waiting for both bitmaps makes sure item 1's
		// picture is in before item 0's URL changes.
		View row = adapter.getView(1, null, list);
		View otherRow = adapter.getView(1, null, list);
		final ImageView image = (ImageView) row.findViewById(res.getViewId(imageId));
		final ImageView other = (ImageView) otherRow.findViewById(res.getViewId(imageId));
		waitUntil(() -> bitmap(image) != null && bitmap(other) != null);
		newPictureOfItem0.run();
		// Row goes to item 0 and back to item 1, while otherRow goes to item 0 and stays; only
		// otherRow may end up with item 0's picture.
		adapter.getView(0, row, list);
		adapter.getView(0, otherRow, list);
		adapter.getView(1, row, list);
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Drains the main looper one task at a time, sleeping 10 ms while it is idle so background
		// loads can post, for at most 1000 rounds; it stops at the first point otherRow shows a
		// bitmap.
		for (int i = 0; i < 1000 && bitmap(other) == null; i++) {
			if (main.isIdle()) {
				Thread.sleep(10);
			} else {
				main.runOneTask();
			}
		}
		assertNotNull(bitmap(other));
		// Identity comparison: row's bitmap must not be the very one otherRow now shows.
		assertNotSame(bitmap(other), bitmap(image));
	}

	private static Bitmap bitmap(ImageView image) {
		// Null for no drawable or a non-bitmap drawable, which the waits treat as not loaded yet.
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureOfTheDetailOpensInTheViewerAtItsIndexAndIsSavedToTheGallery() throws Exception {
		// External storage is reported mounted before the gallery save, whose success is seen only
		// through its toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity list = openBoard("3", "2");
		assertTrue(click(list.getWindow().getDecorView(), "Sports awards honour volunteers"));
		Activity detail = StartApp.open(next());
		List<ImageView> pictures = showsTextAndPicture(detail, "detail2_pager",
				"Coaches and helpers were thanked at the town hall.", 2);
		pictures.get(1).performClick();
		Intent viewerIntent = next();
		// The second picture was clicked, so the viewer must get imageIndex 1; the default of -1
		// would mark a missing extra.
		assertEquals(1, viewerIntent.getIntExtra("imageIndex", -1));
		Activity viewer = StartApp.open(viewerIntent);
		ViewPager pager = (ViewPager) viewer.findViewById(res.getViewId("imageviewer_pager"));
		assertEquals(1, pager.getCurrentItem());
		final GifView gif = (GifView) page(pager).findViewById(res.getViewId("gif_imageview"));
		// The GIF view counts as loaded once it is visible with a decoder holding two frames.
		waitUntil(() -> gif.getVisibility() == View.VISIBLE && gif.getGifDecoder() != null
				&& gif.getGifDecoder().getFrameCount() == 2);

		viewer.findViewById(res.getViewId("imageviewer_download")).performClick();
		waitUntil(() -> context.getString(res.getStringId("add_to_sys_gallery_succ")).equals(
				ShadowToast.getTextOfLatestToast()));
	}

	/** Opens the channel screen with these ids in the configuration and taps the Sports tile. */
	private Activity openBoard(String listId, String detailId) throws Exception {
		SharedPreferencesDB.getInstance(context).setConfigJson("{\"channelIds\":\"1\",\"listIds\":\"" + listId
				+ "\",\"detailIds\":\"" + detailId + "\"}");
		// Boards are loaded synchronously first so the Sports tile exists when the tree is
		// searched right after the channel opens.
		ABMGlobalHelper.getInstance(context).syncGetBoardMap(false);
		Activity channel = StartApp.open(new Intent(context, Channel1FragmentActivity.class));
		assertTrue(click(channel.getWindow().getDecorView(), "Sports"));
		return StartApp.open(next());
	}

	/**
	 * Waits for the detail page shown to hold the text and its loaded pictures (those that open the
	 * viewer), and returns the pictures.
	 */
	private List<ImageView> showsTextAndPicture(Activity detail, String pagerId, final String text,
			final int pictureCount) throws Exception {
		final ViewPager pager = (ViewPager) detail.findViewById(res.getViewId(pagerId));
		final List<ImageView> pictures = new ArrayList<ImageView>();
		// Both lists are rebuilt on every poll because the page shown can change between idle
		// rounds; pictures is cleared so the count is per poll, and the last poll's list is
		// returned.
		waitUntil(() -> {
			List<String> texts = new ArrayList<String>();
			texts(page(pager), texts);
			pictures.clear();
			pictures(page(pager), pictures);
			return texts.contains(text) && pictures.size() == pictureCount;
		});
		return pictures;
	}

	private static void pictures(View v, List<ImageView> out) {
		// Only clickable ImageViews with a drawable are counted, which leaves out empty images and
		// images that open nothing.
		if (v instanceof ImageView && v.hasOnClickListeners() && ((ImageView) v).getDrawable() != null) {
			out.add((ImageView) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			pictures(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** The page a pager shows. */
	private static View page(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page shown is the child whose left edge equals the pager's scroll offset; when
			// none matches, the pager itself is returned, so the search then covers every page it
			// holds.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return pager;
	}

	/** A finger put down on the screen and lifted off again. */
	private static void touch(Activity activity) {
		long t = SystemClock.uptimeMillis();
		// Both events share one timestamp, and ACTION_CANCEL ends the gesture without a tap.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0));
	}

	private static int rows(ListView listView) {
		// Counts come from the wrapped adapter, so header and footer views are not included.
		return ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View rowView(ListView listView, int row) {
		// A null convertView makes the adapter build a new row on each call, detached from the one
		// the list shows.
		return ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getView(row, null, listView);
	}

	private static List<String> rowTexts(ListView listView, int row) {
		List<String> texts = new ArrayList<String>();
		texts(rowView(listView, row), texts);
		return texts;
	}

	/** Clicks the tappable view that holds the text. */
	private static boolean click(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			// From a matching TextView the walk climbs through View parents to the first with a
			// click listener; if none has one, the search goes on among later siblings.
			for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
				if (p.hasOnClickListeners()) {
					return p.performClick();
				}
			}
		}
		// Depth-first in child order, stopping at the first click that reports handled, so among
		// duplicate texts only the first one found is clicked.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (click(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static void texts(View v, List<String> out) {
		// An invisible or gone view skips its whole subtree, so texts under it are never gathered.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	private static List<String> shown(Activity a) {
		List<String> out = new ArrayList<String>();
		// Collects every visible text under the decor view, across all of the activity's views.
		texts(a.getWindow().getDecorView(), out);
		return out;
	}
}
