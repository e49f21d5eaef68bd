/* Stand-in for the Pgyer SDK's update download: the platform DownloadManager fetches the new build. */
package com.pgyersdk.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

public abstract class UpdateManagerListener {
    public static void startDownloadTask(Activity activity, String url) {
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        downloads.enqueue(new DownloadManager.Request(Uri.parse(url)));
    }
}
