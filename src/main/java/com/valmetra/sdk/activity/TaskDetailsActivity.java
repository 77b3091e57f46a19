/*
 * Shows one offer task page in a WebView and drives its download, install and rebate button. The
 * page talks back through the "wst" JavaScript interface: checkCpi sends task info, and goback,
 * pageStep and loadFinsh handle navigation. These calls, the download observer and the completion
 * receiver do no UI work themselves; they post numbered messages to TaskDetailsHandler, which
 * updates the views on the main thread. The shared fields, such as the button state, task id,
 * download id and file name, are written on both sides. Task info (message 13) must arrive before
 * a download can start, because it sets the URL, file name and receivers.
 */
package com.valmetra.sdk.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmetra.sdk.R;
import com.valmetra.sdk.activity.widget.LoadingDialog;
import com.valmetra.sdk.activity.widget.PopupView;
import com.valmetra.sdk.a.ResponseListener;
import com.valmetra.sdk.net.AsyncRequest;
import com.valmetra.sdk.util.AppConfig;
import com.valmetra.sdk.util.DialogUtils;
import com.valmetra.sdk.util.DownloadHelper;
import com.valmetra.sdk.util.DownloadPrefs;
import com.valmetra.sdk.util.FileUtils;
import com.valmetra.sdk.util.Logger;
import com.valmetra.sdk.util.NetworkUtils;
import com.valmetra.sdk.util.StringUtils;
import com.valmetra.sdk.util.ToastUtils;

import java.io.File;

import org.json.JSONObject;

public class  TaskDetailsActivity extends BaseActivity implements OnClickListener
{
	
	private TextView bannerLeft,bannerTitle;
	WebView webView;
	PopupView popupView;
	String downloadUrl;
	/**
	 * Decides what onClick does: 0 starts a download, 1 or 5 asks for the rebate, 2 sends a check
	 * request, 4 opens the installer, and -1 leaves the button disabled.
	 */
	int state;
	private String url;
	private LoadingDialog dialog;
	protected static final String TAG ="TaskDetailsActivity";
	private String downloadKey;
	/**
	 * Task status as sent by the page; 0 also makes a download click report the task start to the
	 * server.
	 */
	int status;
	View cpiView,downloadProgressView ;
	private Button cpiButton;
	ProgressBar downloadProgressBar;
	TextView downloadProgressText;
	DownloadManager downloadManager;
	DownloadHelper downloadHelper; 
	boolean pageStepped;//活动是否适合（发生过activity的关闭则为true）
	/**
	 * Id returned by DownloadManager.enqueue; the receiver and the observer ignore every other
	 * download.
	 */
	long downloadId;
	boolean proceed=false;
	 
	String packageName;
	CompleteReceiver completeReceiver;//下载完成广播
	String title,taskId;
	String fileName;
	DownloadObserver downloadObserver;

	/**
	 * Created on the main thread during construction, so it runs the handler's messages on the UI
	 * thread.
	 */
	Handler handler = new TaskDetailsHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.adwall_activity_task_details);
		url = getIntent().getStringExtra("url");
		// Without a URL there is nothing to show, so the activity closes before any view is set up
		// and webView stays null.
		if (StringUtils.isEmpty(url)) {
			finish();
			return;
		}
		initViews();
		bindListeners();
	}

	private void bindListeners() {
		
		cpiButton.setOnClickListener(this);
		bannerLeft.setOnClickListener(this);
		webView.setWebViewClient(new TaskDetailsWebViewClient(this));
		webView.setWebChromeClient(new TaskDetailsChromeClient());

	}

	@SuppressLint("JavascriptInterface") private void initViews() {
		
		webView = (WebView) findViewById(R.id.adVer_webView);
		
		bannerLeft = (TextView) findViewById(R.id.banner_left);
		bannerTitle = (TextView) findViewById(R.id.banner_title);
		bannerTitle.setText(getResources().getString(R.string.offwow_task_deails));
		
		cpiView=findViewById(R.id.cpi_view);
		cpiButton=(Button) findViewById(R.id.cpi_btn_state);
		
		downloadProgressView=findViewById(R.id.cpi_down_proess_view);
		downloadProgressBar=(ProgressBar) findViewById(R.id.cpi_down_progressBar);
		downloadProgressText=(TextView) findViewById(R.id.cpi_down_progress);
		
		WebSettings webSettings = webView.getSettings(); 		
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setPluginState(PluginState.ON);
		webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccess(true);//允许访问文件
		webSettings.setBuiltInZoomControls(true);
		webSettings.setRenderPriority(RenderPriority.HIGH);
		//设置页面不缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true); 
		webSettings.setSavePassword(true); 
		webSettings.setSaveFormData(true); 
		webSettings.setDomStorageEnabled(true);		
		// Exposes every @JavascriptInterface method of this activity to page scripts as
		// window.wst.
		webView.addJavascriptInterface(this, "wst");
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); 
		
		// The page loaded here later calls checkCpi, which fills in the task fields that the
		// button needs.
		webView.loadUrl(url);
		
				
	}

	@Override
	/**Button监听器
	 * 
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.banner_left) {
				goback();
		} else if(v.getId() ==R.id.cpi_btn_state){			
			//点击CPI按钮
			proceed =false;			
			// proceed is reset above, so only a Wi-Fi connection found in this call can start a
			// download.
			if(state==4){
				handler.sendEmptyMessage(4);//点击了安装按钮
			}else if(state==1||state==2||state ==5){
				if(state==1||state ==5){
					handler.sendEmptyMessage(5);
				}else if(state ==2){
					// Asks the server to check the task; CheckCpiCallback handles the reply.
					AsyncRequest.send(AppConfig.getCheckUrl(taskId), new ResponseListener(
							this,new CheckCpiCallback(this)));
				
				}
			}else if(state==0){
				//用户点击下载
            if (!NetworkUtils.isConnected(getApplicationContext())) {//没有链接网络
            	ToastUtils.show(this, getResources().getString(R.string.offwow_wu_network));
                return;
                }
			
            //判断是否为3G网络
               if (NetworkUtils.getNetworkType(getApplicationContext()) == ConnectivityManager.TYPE_MOBILE) {
            	   // On mobile data the download waits for the user to confirm in the dialog;
            	   // proceed stays false, so nothing starts in this call.
            	   DialogUtils.showConfirmDialog(this, getResources().getString(R.string.offwow_3G_netwrok_tips),
            			   getResources().getString(R.string.offwow_proceed_download), new DownloadConfirmListener(this)); 
                       }else{
                    	   proceed = true;//网络正常
                           }
               
               if(proceed){
            	   
         			// Uses downloadUrl, title and fileName, which message 13 filled in; this runs
         			// only after task info has arrived.
         			startDownload(downloadUrl);
         			
         			// Only a task that has not started yet (status 0) is reported to the server as
         			// started.
         			if (status == 0){   //开始下载				
         			Logger.log(TAG,status +"开始下载！。。");
         			AsyncRequest.send(AppConfig.getStartTaskUrl(taskId), new ResponseListener(this,
         					new StartDownloadCallback(this)));
         			
         				}       				
        							
				}					
			}
		
		}
		
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (webView != null) { // null when closed for a missing url
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}

		try {
			if (completeReceiver != null) {
				unregisterReceiver(completeReceiver);
				completeReceiver = null;
			}
		} catch (Exception e) {
			// receiver may already have unregistered itself
		}
	}

	@Override
	public void onBackPressed() {
		// A landscape screen means full-screen video: Back first returns to portrait and tells the
		// page script, and it navigates only when not in landscape.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			webView.loadUrl("javascript:isCancelFullSreecn()");
		} else
			goback();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the WebView history is saved; the button state and download fields are not.
		webView.saveState(outState);
	}



	 @Override protected void onResume() { 
	        super.onResume(); 
	        // A returning user may navigate again, so a close request from the page before leaving
	        // no longer applies.
	        pageStepped = false;               
	    } 
	    @Override protected void onPause() {  	      
	         super.onPause();
	         // Stops progress callbacks while the activity is hidden; nothing here registers the
	         // observer again on resume.
	         if (downloadObserver != null){
	        	 getContentResolver().unregisterContentObserver(downloadObserver);
			}
	    } 
	
	
	@JavascriptInterface
	public void goback() {
		// Called from the Back button, from onBackPressed and from page script. If the page asked
		// to close, GoBackRunnable runs; otherwise message 10 walks the page history.
		if (pageStepped) {
			handler.post(new GoBackRunnable(this));
		} else {
			handler.sendEmptyMessage(10);
		}
	}
	
	@JavascriptInterface
	public void CancelFullSreecn(boolean isEnabled) {
		// Page script calls arrive off the UI thread, so the work is posted to the handler.
		handler.post(new CancelFullscreenRunnable(this));
	}
	
	/**
	 * Lets the page detect that it runs inside this activity; it always answers true.
	 */
	@JavascriptInterface
	public boolean isSDK() {
		
		return true;
	}
	@JavascriptInterface
	public void pageStep() {
		Logger.log(TAG,  "活动不适合 关闭活动!");
		// Read by goback and message 10 to skip history navigation; onResume clears it.
		pageStepped = true;
	}
	
	@JavascriptInterface
	public void checkCpi(String info){	
		Logger.log(TAG," checkCpi  --------------------"+info);
		if(!StringUtils.isEmpty(info)){
			try {
				// Missing keys fall back to "" or to -1 for status; a parse failure drops the
				// whole call without any message.
				JSONObject taskInfo= new JSONObject(info);
				Message message =handler.obtainMessage();
				message.what = 13;
				Bundle bundle = new Bundle();
				bundle.putString("appurl", taskInfo.optString("task_download",""));
				bundle.putString("packageName", taskInfo.optString("android_package",""));
				bundle.putString("title", taskInfo.optString("task_title",""));
				bundle.putInt("state", taskInfo.optInt("status",-1));
				bundle.putString("task_id", taskInfo.optString("task_id"));
				
				// state is set right away on this script thread, before message 13 updates the
				// button on the UI thread.
				state =taskInfo.optInt("status",-1);
				message.setData(bundle);
				handler.sendMessage(message);
			} catch (Exception e) {
				// malformed JSON is ignored
			}
			
		}
	}
	
	@JavascriptInterface
	public void isShowTitle(boolean isShow, boolean isSubtitle) {
		Logger.log(TAG,"isShowTitle:"+isShow+"  --  "+isSubtitle);
	}
	
	@JavascriptInterface
	public void loadFinsh(){		
			// Posted to the WebView because script calls do not run on the UI thread.
			webView.post(new LoadFinishRunnable(this));						
	}

	
	void startDownload(String apkUrl){
		// A new DownloadHelper is made for each download; the observer and the receiver both read
		// through this field.
		downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
		downloadHelper = new DownloadHelper(downloadManager);
        
        Request request = new DownloadManager.Request(Uri.parse(apkUrl));		
         // Saves to the public Downloads folder under fileName, the same path that openApk later
         // checks.
         request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName);
         request.setTitle(title);
         request.setDescription("meilishuo desc");
         request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);         
         request.setVisibleInDownloadsUi(false);
         request.setMimeType("application/cn.trinea.download.file");
         // The id is kept in the field for matching and also saved through DownloadPrefs under
         // downloadKey.
         downloadId = downloadManager.enqueue(request);
         DownloadPrefs.save(getApplicationContext(), downloadKey, downloadId);
         //更新进度条
         int[] progress=downloadHelper.queryProgress(downloadId);
         // Sends one progress message at once so the bar shows before the first observer callback;
         // arg1, arg2 and obj carry the three query values.
         handler.sendMessage(handler.obtainMessage(14,progress[0],progress[1],progress[2]));
	}

	
	/**
	 * Runs on every completed download in the system and acts only on the one whose id equals
	 * downloadId.
	 */
	public class CompleteReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
				long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// A broadcast without an id gives -1, which never matches an enqueued id.
				if(completedId == downloadId){
					if(downloadHelper.getStatus(downloadId)==DownloadManager.STATUS_SUCCESSFUL){
						handler.sendEmptyMessage(4);
						}
					
					// Unregisters itself after its own download ends, whether it succeeded or
					// failed; onDestroy's try/catch covers the case where both remove it.
					unregisterReceiver(this);
					completeReceiver = null;
				}
			}
			
		}
		
	}
	// true while the download is still pending, running or paused
	boolean isDownloadInProgress(int status){
		return status == DownloadManager. STATUS_RUNNING ||status == DownloadManager.STATUS_PAUSED ||
				status == DownloadManager. STATUS_PENDING;
	}
	/**
	 * Fires when the download provider's data changes and sends a fresh progress reading to the
	 * handler as message 14.
	 */
	class DownloadObserver extends ContentObserver{

		public DownloadObserver() {
			// Passing the handler makes onChange run on the UI thread.
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			if(downloadHelper==null)	return;
			int[] progress=downloadHelper.queryProgress(downloadId);
			handler.sendMessage(handler.obtainMessage(14,progress[0],progress[1],progress[2]));
		}
	} 
	
	/**
	 * Gives a whole percent that is rounded down. For example, 512 of 2048 bytes gives "25%", more
	 * bytes than the total gives "100%", and a zero or negative value on either side gives "0%".
	 */
	final String formatProgress(long downloadedBytes, long totalBytes) {
		int progress = 0;
		if (downloadedBytes > 0 && totalBytes > 0) 
			if (downloadedBytes > totalBytes) 
				progress = 100; 
			else {
				progress = (int ) ((( double ) downloadedBytes / totalBytes) * 100);
			} 
		StringBuilder sb = new StringBuilder(16); 
		sb.append(progress); 
		sb.append("%"); 
		return sb.toString(); 
	}
	/**
	 * Each call hides the progress bar and shows the button row again before it picks the label.
	 * An unknown value changes only that visibility.
	 */
	final void updateButtonState(int newState) {
		downloadProgressView.setVisibility(View.GONE);
		cpiView.setVisibility(View.VISIBLE);
	
		if (newState == 0) {
			cpiButton.setText(R.string.offwow_cpi_dnowload);
			state = 0;

		} else if (newState==1) {
			cpiButton.setText(R.string.offwow_cpi_examination_rebate);
			state = 1;

		} else if (newState==-1) {
			cpiButton.setText(R.string.offwow_cpi_user_checked);
			cpiButton.setEnabled(false);
			cpiButton.setBackgroundResource(R.drawable.adwall_dialog_btn_disable);
			state = -1;

		} else if (newState==2) {
			cpiButton.setText(R.string.offwow_cpi_user_checked_rebate);
			state = 2;

		}else if(newState ==4){
			cpiButton.setText(R.string.offwow_cpi_intall_app);
			state =4;
		}else if(newState ==5){
			// 5 shows the same label as 1 and stores 1, so after one rebate request the next click
			// takes the state 1 path.
			cpiButton.setText(R.string.offwow_cpi_examination_rebate);
			state=1;
		}

	}
	
	final void openApk(){
		   // Rebuilds the path that startDownload wrote to; if the file is not there, the click
		   // only writes a log line.
		   String apkPath =Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS
		   	  + File.separator + fileName;
		 if(FileUtils.exists(apkPath)){		 
			 updateButtonState(4);
			 Intent intent=new Intent(Intent.ACTION_VIEW); 
			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 intent.setAction(Intent.ACTION_VIEW); 
			 // Opens the package installer on the file URI in a new task; the user confirms the
			 // install there.
			 intent.setDataAndType(Uri.parse("file://"+apkPath), "application/vnd.android.package-archive"); 
			 startActivity(intent);	
		
			 
		 }else{
			 Logger.log(TAG,"文件不存在 需要下载"+apkPath);
		 }
	}
	
	// number of history steps to go back from the current page
	final int getBackSteps(){
		// Returns how many entries to step back. If the current URL has no "website_id", it is the
		// distance back to the nearest earlier entry that has one; index 0 is never checked. If
		// the URL does have it, the last entry that is not a complete.do, filter.do or
		// startTask.do page gives currentIndex minus its index. Example: four entries, current
		// index 3, and entry 3 is startTask.do: entry 2 is picked, so the result is 1.
		WebBackForwardList history=webView.copyBackForwardList();
		
		if(webView.getUrl().indexOf("website_id")==-1){
			// No match is found in the loop, so the method falls through and returns 0.
			for (int i=history.getCurrentIndex();i>0;i--){
				if(history.getItemAtIndex(i).getUrl().indexOf("website_id")>-1){
					return history.getCurrentIndex()-i;
				}
			}
		
		}else{
				if(history.getSize()<=1){
					return 0;
				}
				int lastIndex =history.getSize()-1;
				for(int i =lastIndex;i>-1;i--){						
					if(history.getItemAtIndex(i).getUrl().indexOf("complete.do")>-1||history.getItemAtIndex(i).getUrl().indexOf("filter.do")>-1||
							history.getItemAtIndex(i).getUrl().indexOf("startTask.do")>-1){
						continue;
					}
					if (history.getCurrentIndex()-i>-1){					
						 Logger.debug(""+(history.getCurrentIndex()-i));	
						 Logger.debug(history.getItemAtIndex(history.getCurrentIndex()-i).getUrl());
						return history.getCurrentIndex()-i;

					}
				}
		
		}
		return 0;
	}
	
	
	/**
	 * Keeps the banner title in step with the page.
	 */
	class TaskDetailsChromeClient extends WebChromeClient {

		private int viewMode = 0;
		private CustomViewCallback customViewCallback;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			// Also calls the overload that takes a requested orientation, passing viewMode, which
			// stays 0.
			onShowCustomView(view, viewMode, callback);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Replaces the fixed task-details title set in initViews, but only with a non-empty
			// page title.
			if (!StringUtils.isEmpty(title)) {
				bannerTitle.setText(title);
			}
		}

	}
	
	
}
