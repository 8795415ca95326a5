package com.brasanix.ad.android.service;

import java.io.File;

/**
 * Fetches files (pictures) from the network.
 */
public interface FileTransferService {

	/**
	 * Writes what the URL answers into the file; false (and no file) when that fails.
	 */
	public boolean downloadFile(String url, File file);
}
