package com.pelmevex.android.service.impl;

import android.content.Context;

import com.pelmevex.android.service.FileTransferService;

/**
 * The ad SDK's download, under the app's service interface.
 */
public class FileTransferServiceImpl extends com.brasanix.ad.android.service.impl.FileTransferServiceImpl
		implements FileTransferService {

	/**
	 * Only forwards the context; downloading is entirely the ad SDK's.
	 */
	public FileTransferServiceImpl(Context context) {
		super(context);
	}
}
