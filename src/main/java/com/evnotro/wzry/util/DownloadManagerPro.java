/*
 * Wraps the system DownloadManager to look up a single download's status by its id.
 */
package com.evnotro.wzry.util;

import android.app.DownloadManager;
import android.database.Cursor;

public class DownloadManagerPro {
	private DownloadManager downloadManager;

	public DownloadManagerPro(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	/**
	 * DownloadManager.STATUS_* of the download, -1 for an unknown id.
	 */
	public int getStatusById(long downloadId) {
		Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
		// An id the manager doesn't know gives an empty cursor, so moveToFirst is false and the
		// result is -1.
		int status = c.moveToFirst() ? c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) : -1;
		c.close();
		return status;
	}
}
