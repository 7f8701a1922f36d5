/*
 * Receives a download's id, its state code and its percent progress.
 */
package com.elmera.payment.android.update;

public interface DownloadListener {
	public abstract void downLoadState(int fileId, int downLoadState, int procgress);
}
