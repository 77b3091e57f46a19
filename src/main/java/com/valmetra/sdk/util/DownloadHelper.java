package com.valmetra.sdk.util;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the state of a DownloadManager download.
 */
public class DownloadHelper {

	/** content uri of the download provider, watched for progress changes */
	public static final Uri DOWNLOAD_URI = Uri.parse("content://downloads/my_downloads");

	private final DownloadManager downloadManager;

	public DownloadHelper(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	/**
	 * @return {bytes downloaded so far, total bytes, status}; -1, -1, 0 when
	 *         the download is not found
	 */
	public int[] queryProgress(long downloadId) {
		int[] result = new int[] { -1, -1, 0 };
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
		Cursor c = null;
		try {
			c = downloadManager.query(query);
			if (c != null && c.moveToFirst()) {
				result[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				result[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				result[2] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	public int getStatus(long downloadId) {
		return queryProgress(downloadId)[2];
	}
}
