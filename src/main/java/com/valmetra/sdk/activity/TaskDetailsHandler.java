/*
 * Runs the TaskDetailsActivity UI work on the main thread, picked by message code. 4 opens the
 * downloaded APK, 5 asks for the rebate, 10 goes back in the page history or closes, 13 stores the
 * task info sent by the page, and 14 shows download progress. It reads and writes the activity's
 * package-level fields directly. Message 13 registers the completion receiver and the progress
 * observer that later send messages 4 and 14.
 */
package com.valmetra.sdk.activity;

import android.app.DownloadManager;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.valmetra.sdk.R;
import com.valmetra.sdk.a.ResponseListener;
import com.valmetra.sdk.net.AsyncRequest;
import com.valmetra.sdk.util.AppConfig;
import com.valmetra.sdk.util.DownloadHelper;
import com.valmetra.sdk.util.Logger;
import com.valmetra.sdk.util.PackageUtils;
import com.valmetra.sdk.util.RandomUtils;
import com.valmetra.sdk.util.ToastUtils;

class   TaskDetailsHandler extends Handler {
	final TaskDetailsActivity activity;
	TaskDetailsHandler( TaskDetailsActivity activity){
		// The no-argument Handler constructor binds to the current thread's looper; this is the
		// main thread, because the activity creates the handler as it is built.
		super();
		this.activity=activity;
	}
	@Override
	public void handleMessage(Message msg) {
		Log.i("TaskDetailsActivity handleMessage", msg.toString());
		switch (msg.what) {
		case 4:
			// install the downloaded apk
			PackageReceiver.handler = this;
			PackageReceiver.pkgName = activity.packageName;
			activity.openApk();
			break;
			
		case 10:
			// go back in the page history or close the activity
			if (activity.downloadProgressView != null)
				activity.downloadProgressView.setVisibility(View.GONE);
			if (activity.cpiView != null)
				activity.cpiView.setVisibility(View.GONE);
			// History navigation happens only if the page has history and has not asked to close;
			// otherwise the WebView is torn down and the activity finishes with result 10.
			if (activity.webView.canGoBack()&&!activity.pageStepped) {			
				activity.webView.clearCache(true);
				activity.webView.destroyDrawingCache();
				int backSteps =activity.getBackSteps();
				// The entry read is the one at index backSteps. If it is the task detail page, the
				// history is cleared and that page reloads instead of stepping.
				if(activity.webView.copyBackForwardList().getItemAtIndex(backSteps).getUrl().indexOf("getTaskDetail.do")>-1){
					String detailsUrl=activity.webView.copyBackForwardList().getItemAtIndex(backSteps).getUrl();
					activity.webView.clearHistory();
					activity.webView.loadUrl(detailsUrl);
				}else if(backSteps!=0){
					// The argument is negative, which moves backward by backSteps entries.
					activity.webView.goBackOrForward(-backSteps);
				}else{
					activity.webView.goBack();
				}
				} else {	
				// Finishing follows the WebView teardown, so onDestroy then calls destroy on this
				// WebView a second time.
				activity.webView.clearView();
				activity.webView. clearDisappearingChildren(); 
				activity.webView.clearHistory(); 
				activity.webView.clearCache(true);
				activity.webView.destroy();
				
			activity.setResult(10);
			activity.finish();
			}
			break;
			
		case 13:
			// task info received from the page
			activity.downloadUrl = msg.getData().getString("appurl");
			activity.title = msg.getData().getString("title");
			activity.packageName = msg.getData().getString("packageName");
			Logger.log(TaskDetailsActivity.TAG,"cpi_packageName:"+activity.packageName);
			activity.status = msg.getData().getInt("state");
			activity.taskId = msg.getData().getString("task_id");	
			// An installed app whose task has already started keeps the button for that status;
			// any other case offers a fresh download.
			if (PackageUtils.isInstalled(activity.getApplicationContext(),
					activity.packageName) &&activity.status!=0) {
				
				activity.updateButtonState(activity.status);
				// Restored after updateButtonState, which stores 1 for status 5.
				activity.state = activity.status;
			} else {
				
				activity.updateButtonState(0);
				// a repeated task info replaces the receiver and observer of the one before
				if (activity.completeReceiver != null)
					activity.unregisterReceiver(activity.completeReceiver);
				if (activity.downloadObserver != null)
					activity.getContentResolver().unregisterContentObserver(activity.downloadObserver);
				activity.downloadObserver = activity.new DownloadObserver();
				activity.completeReceiver = activity.new CompleteReceiver();
				IntentFilter filter = new IntentFilter(
						DownloadManager.ACTION_DOWNLOAD_COMPLETE);
				activity.registerReceiver(activity.completeReceiver, filter);
				activity.getContentResolver().registerContentObserver(
						DownloadHelper.DOWNLOAD_URI, true,
						activity.downloadObserver);
				// Four random characters give each download its own file name; openApk looks for
				// this same name.
				activity.fileName = "Advertising_"
						+ RandomUtils.randomString(
								"qwertyuiopasdfghjklzxcvbnm123456789",4)
						 + ".apk";
			}
			break;
		case 14:
			// download progress update
			int downloadStatus =(Integer)msg.obj;
             if(activity.isDownloadInProgress(downloadStatus)){
            	 activity.cpiView.setVisibility(View.GONE);	
            	 activity.downloadProgressView.setVisibility(View.VISIBLE);
            	 // A negative total means the size is not known yet, so the bar spins and the text
            	 // stays at "0%".
            	 if(msg.arg2<0){
            		 activity.downloadProgressBar.setIndeterminate(true);
                     activity.downloadProgressText.setText("0%");				
            	 }else{
            		 activity.downloadProgressBar.setIndeterminate(false);
					 activity.downloadProgressBar.setMax(msg.arg2);
					 activity.downloadProgressBar.setProgress(msg.arg1);
					 activity.downloadProgressText.setText(activity.formatProgress( msg.arg1,msg.arg2));
				}
				}else {
					 if(downloadStatus==DownloadManager.STATUS_FAILED){
		            		// the download button again, to retry
		            		activity.updateButtonState(0);
		            		ToastUtils.show(activity, activity.getString(R.string.offwow_download_failed));
		            	}else if(downloadStatus==DownloadManager.STATUS_SUCCESSFUL){
		            		activity.updateButtonState(4);
		            	}								
				}
			break;
		case 5:
			// request the rebate
			activity.updateButtonState(5);
			AsyncRequest.send(AppConfig.getRebateUrl(activity.taskId), new ResponseListener(activity
					.getApplicationContext(),new RebateCallback(this)));
			
			
			break;
		default:
			break;
		}
	}
		
	}
