package com.pelmevex.android.service;

/**
 * Fetches files (pictures) from the network for the info screens; the same service as the ad
 * SDK's.
 */
public interface FileTransferService extends com.brasanix.ad.android.service.FileTransferService {
}
