package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.model.ForumModel;
import com.brasanix.forum.android.service.BoardService;
import com.pelmevex.android.service.InfoService;
import com.pelmevex.android.service.impl.InfoServiceImpl;

/**
 * The boards, fetched by the app's InfoServiceImpl, which holds the board logic (network, stored
 * JSON, parsing).
 */
public class BoardServiceImpl implements BoardService {

	private InfoService infoService;

	public BoardServiceImpl(Context context) {
		infoService = new InfoServiceImpl(context);
	}

	public ForumModel getForumInfoByNet() {
		return infoService.getForumInfoByNet();
	}
}
