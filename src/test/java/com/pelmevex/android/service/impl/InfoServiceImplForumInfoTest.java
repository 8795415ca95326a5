/*
 * Checks that InfoServiceImpl.getForumInfo rebuilds the forum's categories and boards from the
 * JSON that BoardDBUtil stores. The test stamps a fixed board answer with an update time through
 * BoardServiceImplHelper, stores it, and reads the ForumModel back. BoardDBUtil's singleton is
 * nulled in setUp so it opens on this test's Context.
 */
package com.pelmevex.android.service.impl;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.brasanix.forum.android.db.BoardDBUtil;
import com.brasanix.forum.android.model.BoardCategoryModel;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ForumModel;
import com.brasanix.forum.android.service.impl.helper.BoardServiceImplHelper;

@RunWith(RobolectricTestRunner.class)
public class InfoServiceImplForumInfoTest {

	/**
	 * Two categories: the first holds boards 11 and 12, the second only board 21. The single
	 * top-level baseurl is shared by every board and joined with each pic_path.
	 */
	private static final String BOARDS = "{\"rs\":1,\"baseurl\":\"http://img.example/\",\"list\":["
			+ "{\"board_category_id\":1,\"board_category_name\":\"News\",\"board_list\":["
			+ "{\"board_id\":11,\"board_name\":\"Headlines\",\"pic_path\":\"board/11_xgsize.jpg\"},"
			+ "{\"board_id\":12,\"board_name\":\"Sports\",\"pic_path\":\"board/12_xgsize.jpg\"}]},"
			+ "{\"board_category_id\":2,\"board_category_name\":\"Fun\",\"board_list\":["
			+ "{\"board_id\":21,\"board_name\":\"Jokes\",\"pic_path\":\"board/21_xgsize.jpg\"}]}]}";

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The singleton keeps the first Context; each test has a new application.
		Field instance = BoardDBUtil.class.getDeclaredField("boardDBUtil");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void theStoredBoardsGiveTheirCategoriesBoardsAndUpdateTime() {
		// The time given to getForumInfoStrWithLastUpdateTime is embedded in the stored string,
		// and getForumInfo is expected to return it unchanged.
		BoardDBUtil.getInstance(context).updateBoardJsonString(
				BoardServiceImplHelper.getForumInfoStrWithLastUpdateTime(BOARDS, 1700000000000L));

		ForumModel forum = new InfoServiceImpl(context).getForumInfo();

		assertEquals(1700000000000L, forum.getLastUpdateTime());
		List<BoardCategoryModel> categories = forum.getBoardCategoryList();
		assertEquals(2, categories.size());
		// Category order and board order follow the JSON, so index 1, board 0 is the Jokes board.
		assertEquals(2, categories.get(0).getBoardList().size());
		BoardModel jokes = categories.get(1).getBoardList().get(0);
		assertEquals(21L, jokes.getBoardId());
		assertEquals("Jokes", jokes.getBoardName());
		// The base URL ends in a slash and pic_path has none at the front, so plain concatenation
		// gives the full picture path.
		assertEquals("http://img.example/board/21_xgsize.jpg", jokes.getBaseUrl() + jokes.getPicPath());
	}
}
