/*
 * Shows one ad task and drives its buttons from the task record that TaskDatabase keeps under the
 * app's package name. refreshTaskState runs on every resume. It combines the stored state, an
 * install check, a one-hour limit measured from startTime and the download status to decide
 * whether requestButton or the button row is shown, and what text each carries. Click handlers
 * later branch on that text: requesting calls TaskManager.startCallbackTask, and continuing opens,
 * installs or downloads through DownloadChecker. Committing runs CommitTaskCheckedRunnable on a
 * new thread once at least two screenshots are picked into the three ordered slots held in
 * imagePath1 to imagePath3. taskHandler and downloadHandler receive queued messages 3 and 0, which
 * onDestroy clears.
 */
package com.dalmetra.miguo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.api.CommonParams;
import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.base.BaseActivity;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.AdTaskItem;
import com.dalmetra.miguo.model.TaskInfo;
import com.dalmetra.miguo.util.AppInstallChecker;
import com.dalmetra.miguo.util.BannerHelper;
import com.dalmetra.miguo.util.BitmapDecoder;
import com.dalmetra.miguo.util.CheckedTaskStore;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.DownloadChecker;
import com.dalmetra.miguo.util.EncryptUtil;
import com.dalmetra.miguo.util.EventReporter;
import com.dalmetra.miguo.util.ImageLoader;
import com.dalmetra.miguo.util.ToastUtil;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 下单任务详情页
 */
public class AdCheckedTaskDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	// 当前状态的定义
	private static final int STATE_1 = 1;
	private static final int STATE_2 = 2;
	private static final int STATE_3 = 3;
	/**
	 * refreshTaskState writes this state when a task runs out of time, and the cancel button sends
	 * it too; the screen then offers the request button again.
	 */
	private static final int STATE_4 = 4;
	private static final int STATE_5 = 5; // 未安装
	private static final int STATE_6 = 6; // 已安装

	private ImageView iconView;
	private TextView titleView, detailsView, scoreView, stepHtmlView, sizeView;
	private Button requestButton, cancelButton, uploadButton;
	Button commitButton;
	private LinearLayout buttonLayout, uploadImgLayout;
	private LinearLayout screenshotLayout;// help task overview layout

	private RelativeLayout layoutOne, layoutTwo, layoutThree;
	private ImageView imageOne, imageTwo, imageThree;
	private ImageView closeOne, closeTwo, closeThree;
	private EditText contentEdit;

	/**
	 * Becomes true only when slot two or slot three holds an image, so a commit needs at least two
	 * screenshots.
	 */
	private boolean imageReady;
	/**
	 * Turned on only by refreshTaskState, for an installed STATE_5 task still inside its hour; it
	 * decides whether the upload layout may open.
	 */
	private boolean canUpload;
	/**
	 * Slots fill in order, and closing one shifts later paths down, so empty slots are always at
	 * the end.
	 */
	String imagePath1, imagePath2, imagePath3;
	ProgressDialog progressDialog;

	// for checking task state changed...
	Handler downloadHandler = new AdCheckedDownloadHandler(this);

	// 下单任务实体
	AdTaskItem adTask;

	// check have task time out
	Handler taskHandler = new AdCheckedTaskHandler(this);
	// 任务到期倒计时
	TextView timeView;
	/**
	 * Copied from the stored TaskInfo; both timeout checks measure one hour from this value.
	 */
	long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checked_task_details);
		initViews();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		// The starting intent must carry the AdTaskItem under "advertInfo", because every later
		// method reads adTask.
		adTask = (AdTaskItem) getIntent().getSerializableExtra("advertInfo");
		BannerHelper.setBannerTitleWithBack(this, adTask.ad_name);
		titleView = (TextView) findViewById(R.id.xiafa_task_details_title_textview);
		detailsView = (TextView) findViewById(R.id.xiafa_task_details_details_textview);
		scoreView = (TextView) findViewById(R.id.xiafa_task_details_score_textview);
		iconView = (ImageView) findViewById(R.id.xiafa_task_details_icon_imageview);
		stepHtmlView = (TextView) findViewById(R.id.xiafa_task_details_step_html);
		sizeView = (TextView) findViewById(R.id.xiafa_task_size);
		requestButton = (Button) findViewById(R.id.btn_request_task);
		buttonLayout = (LinearLayout) findViewById(R.id.task_button_layout);
		timeView = (TextView) findViewById(R.id.task_time_textview);
		cancelButton = (Button) findViewById(R.id.btn_cancel_task);
		commitButton = (Button) findViewById(R.id.btn_commit_task);
		commitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		uploadButton = (Button) findViewById(R.id.btn_upload_image);
		uploadButton.setOnClickListener(this);

		screenshotLayout = (LinearLayout) findViewById(R.id.task_screenshot_layout);
		screenshotLayout.setOnClickListener(this);

		layoutOne = (RelativeLayout) findViewById(R.id.upload_task_img_one_layout);
		layoutTwo = (RelativeLayout) findViewById(R.id.upload_task_img_two_layout);
		layoutThree = (RelativeLayout) findViewById(R.id.upload_task_img_three_layout);
		contentEdit = (EditText) findViewById(R.id.upload_et_content);
		imageOne = (ImageView) findViewById(R.id.upload_task_img_one);
		imageTwo = (ImageView) findViewById(R.id.upload_task_img_two);
		imageThree = (ImageView) findViewById(R.id.upload_task_img_three);
		imageOne.setOnClickListener(this);
		imageTwo.setOnClickListener(this);
		imageThree.setOnClickListener(this);
		closeOne = (ImageView) findViewById(R.id.close_img_one);
		closeTwo = (ImageView) findViewById(R.id.close_img_two);
		closeThree = (ImageView) findViewById(R.id.close_img_three);
		closeOne.setOnClickListener(this);
		closeTwo.setOnClickListener(this);
		closeThree.setOnClickListener(this);

		uploadImgLayout = (LinearLayout) findViewById(R.id.upload_img_layout);
		ImageLoader.display(context, iconView,
				adTask.ad_icon);
		titleView.setText(adTask.ad_name);
		scoreView.setText(context.getResources().getString(
				R.string.task_score, adTask.ad_points));
		detailsView.setText(context.getResources().getString(R.string.task_num,
				adTask.ad_remain));
		// Size is shown with a unit suffix; for example, 12.5 becomes "12.5MB".
		sizeView.setText(adTask.ad_size + "MB");
		// ad_tip holds HTML markup, which is rendered into styled text.
		stepHtmlView.setText(Html.fromHtml(adTask.ad_tip));

		// The request button uses its own listener instead of this class's onClick, which handles
		// only the other views.
		requestButton.setOnClickListener(new AdCheckedDetailsClickListener(
				this));
	}

	/**
	 * 获取任务当前状态
	 */
	final void refreshTaskState() {
		// Reset on every refresh so that only the in-time, installed branch below can allow
		// uploading.
		canUpload = false;
		// A null result means no task was taken for this package, which the final else handles.
		TaskInfo info = TaskDatabase.getAdTask(context, adTask.ad_packname);
		if (info != null) {
			startTime = info.startTime;
			if (info.state == STATE_6) {// 已经安装
				buttonLayout.setVisibility(View.GONE);
				requestButton.setVisibility(View.VISIBLE);
				requestButton.setText(R.string.checked_task_btn_open);
				requestButton.setEnabled(true);
			} else if (info.state == 9) { // 审核未通过
				buttonLayout.setVisibility(View.GONE);
				requestButton.setVisibility(View.VISIBLE);
				requestButton.setText(R.string.checked_task_checked_error);
				// In this state and the next one the button is disabled, so requestTask never sees
				// their text.
				requestButton.setEnabled(false);
			} else if (info.state == STATE_4) {
				buttonLayout.setVisibility(View.GONE);
				requestButton.setVisibility(View.VISIBLE);
				requestButton.setText(R.string.checked_task_btn_request);
				requestButton.setEnabled(true);
			} else if (info.state == 8) {// 需要审核
				buttonLayout.setVisibility(View.GONE);
				requestButton.setVisibility(View.VISIBLE);
				requestButton.setText(R.string.checked_task_checking);
				requestButton.setEnabled(false);
				uploadButton.setText(R.string.checked_task_btn_checking);
				uploadButton.setEnabled(false);
			} else if (info.state == STATE_5) {// 已经下载，未安装
				// 检查是否安装
				if (AppInstallChecker.isInstalled(context, adTask.ad_packname)) {
					// 已经安装，检查是否可以提交审核结果
					if (System.currentTimeMillis() - startTime >= 3600000L) {
						// 已经超时
						// 把任务改成领取失败
						info.state = STATE_4;
						// The local record is updated first, and the network sync runs
						// asynchronously with no callback, so the screen does not wait for it.
						TaskDatabase.updateAdTaskFinish(context, info);
						// 把当前的状态同步到网络
						TaskManager
								.commitTaskAsync(
										context,
										info,
										null);
						// The expired task is also dropped from CheckedTaskStore by its id.
						CheckedTaskStore.remove(context, info.id);
						buttonLayout.setVisibility(View.GONE);
						requestButton.setVisibility(View.VISIBLE);
						requestButton
								.setText(R.string.checked_task_btn_request);
						requestButton.setEnabled(true);
					} else {
						// 未超时，显示下按钮
						buttonLayout.setVisibility(View.VISIBLE);
						requestButton.setVisibility(View.GONE);
						canUpload = true;
						// imageReady survives refreshes. Coming back from the picker with two
						// images therefore keeps the commit text.
						if (imageReady) {
							commitButton
									.setText(R.string.checked_task_btn_commit);
						} else {
							uploadButton
									.setText(R.string.checked_task_btn_upload);
							commitButton
									.setText(R.string.checked_task_btn_continue);
						}
						// Any pending message 3 is removed before one is queued. Because this runs
						// on every resume, at most one copy is left waiting.
						taskHandler.removeMessages(3);
						taskHandler.sendEmptyMessage(3);
					}
				} else {
					// 没有安装，显示领取
					buttonLayout.setVisibility(View.GONE);
					requestButton.setVisibility(View.VISIBLE);
					requestButton.setText(R.string.checked_task_btn_request);
					requestButton.setEnabled(true);
				}
			} else {
				// States not matched above fall here and use the same one-hour limit from
				// startTime.
				if (System.currentTimeMillis() - startTime >= 3600000L) {
					// 已经超时
					// 把任务改成领取失败
					info.state = STATE_4;
					TaskDatabase.updateAdTaskFinish(context, info);
					// 把当前的状态同步到网络
					TaskManager
							.commitTaskAsync(
									context,
									info,
									null);
					buttonLayout.setVisibility(View.GONE);
					requestButton.setVisibility(View.VISIBLE);
					requestButton.setText(R.string.checked_task_btn_request);
					requestButton.setEnabled(true);
				} else {
					// The downloading text matches neither branch of the commit-button click
					// handler, so taps do nothing until a later refresh changes it.
					if (DownloadChecker.isDownloading(adTask.ad_download)) {
						buttonLayout.setVisibility(View.VISIBLE);
						requestButton.setVisibility(View.GONE);
						commitButton.setText(R.string.downloading);
						// Old message 0 entries are removed first, so repeated refreshes do not
						// queue duplicates.
						downloadHandler.removeMessages(0);
						downloadHandler.sendEmptyMessage(0);
					} else {

						buttonLayout.setVisibility(View.VISIBLE);
						requestButton.setVisibility(View.GONE);
						commitButton.setText(R.string.checked_task_btn_continue);
					}
					taskHandler.removeMessages(3);
					taskHandler.sendEmptyMessage(3);
				}
			}
		} else {
			// With no stored record, an installed app offers "open" and anything else offers
			// "request".
			if (AppInstallChecker.isInstalled(context, adTask.ad_packname)) {
				// 已经安装
				buttonLayout.setVisibility(View.GONE);
				requestButton.setVisibility(View.VISIBLE);
				requestButton.setText(R.string.checked_task_btn_open);
				requestButton.setEnabled(true);
			} else {
				buttonLayout.setVisibility(View.GONE);
				requestButton.setVisibility(View.VISIBLE);
				requestButton.setText(R.string.checked_task_btn_request);
				requestButton.setEnabled(true);
			}
		}
	}

	final void requestTask() {
		// The action is chosen by comparing the button's text with string resources. Those strings
		// must stay distinct, and disabled states match neither branch.
		String btnText = requestButton.getText().toString();
		if (getString(R.string.checked_task_btn_open).equals(btnText)) {
			// request button is open state...
			AppInstallChecker.openApp(context, adTask.ad_packname);
		} else if (getString(R.string.checked_task_btn_request).equals(btnText)) {
			// request button is get task state...
			EventReporter.reportEvent(context, EventReporter.eventApkTask,
					EventReporter.request, adTask.ad_name);
			// Nothing happens, not even the dialog, while this task's download is already running.
			if (!DownloadChecker.isDownloading(adTask.ad_download)) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(getString(R.string.checked_task_requesting));
				progressDialog.show();
				// request task _id...
				TaskManager.startCallbackTask(
								context,
								adTask.ad_id,
								adTask.id_int,
								new CheckedTaskCallback(
										this));
			}
		}
	}

	/**
	 * continue button click event...
	 * 继续这个任务，检查是否安装，没有安装就下载，正在下载就提示，没有下载就下载
	 * 
	 */
	public void continueTask() {
		// A running download makes the continue action do nothing.
		if (!DownloadChecker.isDownloading(adTask.ad_download)) {
			TaskInfo info = TaskDatabase.getAdTask(context, adTask.ad_packname);
			// The installed app is handed to the task starter together with the stored record.
			if (AppInstallChecker.isInstalled(context, adTask.ad_packname)) {
				CashApplication.getInstance().getTaskStarter().startTask(context, info);
			} else {
				// A finished file with a STATE_5 record is installed directly; otherwise
				// installTaskApk also receives the task id and package name.
				if (DownloadChecker.hasDownloadFile(adTask.ad_download)) {
					if (info != null && info.state == STATE_5) {
						DownloadChecker.installApk(context, adTask.ad_download);
					} else {
						DownloadChecker.installTaskApk(context, adTask.ad_id,
								adTask.ad_packname, adTask.ad_download);
					}
				} else if (!DownloadChecker.isDownloading(adTask.ad_download)) {
					// With no file and no running download, a new download is started.
					startTask();
				}
			}
		}
	}

	final void startTask() {
		DownloadChecker checker = new DownloadChecker(context);
		// TaskRefreshCallback receives the download checker's events.
		checker.setCallback(new TaskRefreshCallback(this));

		Bitmap iconBmp = ImageLoader.getInstance(context).loadImage(
				adTask.ad_icon, null);
		checker.setAdvertInfo(adTask);
		checker.setIcon(iconBmp);
		// prepare is called before start, once the callback, task and icon are in place.
		checker.prepare();
		checker.start();
		// Refreshing right after start lets the screen switch to the downloading layout if the
		// download is already reported as running.
		refreshTaskState();
	}

	/**
	 * 提交任务进行审核
	 * 
	 */
	private void commitTask(String taskId, String content) {
		EventReporter.reportEvent(context, EventReporter.eventApkTask,
				EventReporter.commit, adTask.ad_name);

		// The dialog cannot be cancelled, which blocks further taps until the commit work
		// dismisses it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getString(R.string.checked_task_commiting));
		progressDialog.setCancelable(false);
		progressDialog.show();
		// The commit itself runs off the main thread inside CommitTaskCheckedRunnable with the
		// task id and comment.
		new Thread(new CommitTaskCheckedRunnable(this, taskId, content)).start();
	}

	final String buildCommitUrl(String taskId, String content) {
		String url = "http://api.taskserver.example" + "/apiAuditing/create"
				+ "?info=";
		try {
			// The common parameters gain task_id and comment, where a null or empty comment
			// becomes "". The JSON is encrypted, URL-encoded as UTF-8 and appended after "?info=".
			// If any step throws, the URL ends at "?info=" with nothing after it.
			JSONObject params = CommonParams.buildCommonParams(context);
			params.put("task_id", taskId);
			params.put("comment", TextUtils.isEmpty(content) ? "" : content);
			String info = EncryptUtil.encrypt(params.toString());
			info = URLEncoder.encode(info, "utf-8");
			url += info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading state on resume picks up changes made while away, such as an install, a
		// finished download or a picked image.
		refreshTaskState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_upload_image:
			// The upload layout opens only when refreshTaskState allowed it; otherwise a toast
			// says the task is not finished. The event is reported either way.
			if (canUpload) {
				uploadImgLayout.setVisibility(View.VISIBLE);
			} else {
				ToastUtil.show(context,
						R.string.checked_task_not_finish_task);
			}
			EventReporter.reportEvent(context, EventReporter.eventApkTask,
					EventReporter.openUploadLayout, adTask.ad_name);
			break;
		case R.id.upload_task_img_one:
		case R.id.upload_task_img_two:
		case R.id.upload_task_img_three:
			pickImage();
			break;
		case R.id.close_img_one:
			// Closing slot one shifts the later paths down. For example, A, B, C becomes B, C,
			// empty, and resetImages then redraws all slots.
			imagePath1 = imagePath2;
			imagePath2 = imagePath3;
			imagePath3 = null;
			resetImages();
			break;
		case R.id.close_img_two:
			imagePath2 = imagePath3;
			imagePath3 = null;
			resetImages();
			break;
		case R.id.close_img_three:
			imagePath3 = null;
			resetImages();
			break;
		case R.id.task_screenshot_layout:
			Intent intent = new Intent(context, HelpActivity.class);
			intent.putExtra("title", getString(R.string.checked_task_image_demo));
			intent.putExtra("url", adTask.ad_image_url);
			startActivity(intent);
			EventReporter.reportEvent(context, EventReporter.eventApkTask,
					EventReporter.openImageHtml, adTask.ad_name);
			break;
		case R.id.btn_cancel_task:
			// Cancelling needs a stored record. The local state is set to STATE_4, and
			// TaskResultCallback handles the server reply.
			TaskInfo info = TaskDatabase.getAdTask(context, adTask.ad_packname);
			if (info != null) {
				// 把任务改成领取失败
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(getString(R.string.checked_task_canceling));
				progressDialog.show();
				info.state = STATE_4;
				// 把当前的状态同步到网络
				TaskManager.commitTaskAsync(
						context, info,
						new TaskResultCallback(this,
								info));
			}
			EventReporter.reportEvent(context, EventReporter.eventApkTask,
					EventReporter.cancel, adTask.ad_name);
			break;
		case R.id.btn_commit_task:
			// The same button either commits or continues depending on its current text, which
			// refreshTaskState, resetImages and the picker result all set.
			if (commitButton.getText().toString()
					.equals(getString(R.string.checked_task_btn_commit))) {
				if (imageReady) {
					commitTask(adTask.ad_id, contentEdit.getText().toString());
				} else {
					ToastUtil.show(context, R.string.checked_task_not_uploadimage);
				}
			} else if (commitButton.getText().toString()
					.equals(getString(R.string.checked_task_btn_continue))) {
				continueTask();
			}
			break;
		default:
			break;
		}
	}

	private void resetImages() {
		// Every slot is first reset to the empty placeholder. Each filled path is then redrawn,
		// and slot N+1 becomes visible only once slot N holds an image.
		layoutOne.setVisibility(View.VISIBLE);
		layoutTwo.setVisibility(View.INVISIBLE);
		layoutThree.setVisibility(View.INVISIBLE);
		imageOne.setImageResource(R.drawable.ic_upload_task_img);
		imageOne.setClickable(true);
		imageTwo.setImageResource(R.drawable.ic_upload_task_img);
		imageTwo.setClickable(true);
		imageThree.setImageResource(R.drawable.ic_upload_task_img);
		imageThree.setClickable(true);
		closeOne.setVisibility(View.GONE);
		closeTwo.setVisibility(View.GONE);
		closeThree.setVisibility(View.GONE);
		// With fewer than two images the commit button goes back to "continue"; a filled second or
		// third slot switches it to "commit" below.
		commitButton.setText(R.string.checked_task_btn_continue);
		imageReady = false;
		if (!TextUtils.isEmpty(imagePath1)) {
			// A single image is not enough, so imageReady stays false here.
			imageReady = false;
			Bitmap bmp = BitmapDecoder.decode(context, imagePath1);
			imageOne.setImageBitmap(bmp);
			imageOne.setClickable(false);
			layoutTwo.setVisibility(View.VISIBLE);
			closeOne.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(imagePath2)) {
			imageReady = true;
			Bitmap bmp = BitmapDecoder.decode(context, imagePath2);
			imageTwo.setImageBitmap(bmp);
			imageTwo.setClickable(false);
			layoutThree.setVisibility(View.VISIBLE);
			closeTwo.setVisibility(View.VISIBLE);
			commitButton.setText(R.string.checked_task_btn_commit);
		}
		if (!TextUtils.isEmpty(imagePath3)) {
			imageReady = true;
			Bitmap bmp = BitmapDecoder.decode(context, imagePath3);
			imageThree.setImageBitmap(bmp);
			imageThree.setClickable(false);
			closeThree.setVisibility(View.VISIBLE);
			commitButton.setText(R.string.checked_task_btn_commit);
		}
	}

	/**
	 * Marks the gallery result so onActivityResult can tell it apart from other results.
	 */
	private final static int PICK_REQUEST_CODE = 10086;

	private void pickImage() {
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, PICK_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			Uri uri = data.getData();
			String result = null;
			// A URI with an authority is resolved through the media DATA column to a file path. A
			// URI without one is treated as a plain path.
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				Cursor cursor = getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null,
						null, null);
				if (null == cursor) {
					// If the query returns no cursor, the pick is ignored and no slot changes.
					return;
				}
				int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst() && column >= 0) {
					result = cursor.getString(column);
				}
				cursor.close();
			} else {
				result = uri.getPath();
			}
			DebugLog.info("upload image path", result);
			if (!TextUtils.isEmpty(result)) {
				File file = new File(result);
				// Only paths that point to existing files are accepted. The image goes into the
				// first empty slot, and from the second image onward imageReady is set.
				if (file.exists()) {
					Bitmap bmp = BitmapDecoder.decode(context, result);
					if (!TextUtils.isEmpty(imagePath1)) {
						if (!TextUtils.isEmpty(imagePath2)) {
							imagePath3 = result;
							imageReady = true;
							imageThree.setImageBitmap(bmp);
							imageThree.setClickable(false);
							closeThree.setVisibility(View.VISIBLE);
							commitButton
									.setText(R.string.checked_task_btn_commit);
						} else {
							imagePath2 = result;
							imageReady = true;
							imageTwo.setImageBitmap(bmp);
							imageTwo.setClickable(false);
							layoutThree.setVisibility(View.VISIBLE);
							closeTwo.setVisibility(View.VISIBLE);
							commitButton
									.setText(R.string.checked_task_btn_commit);
						}
					} else {
						imagePath1 = result;
						imageReady = false;
						imageOne.setImageBitmap(bmp);
						imageOne.setClickable(false);
						layoutTwo.setVisibility(View.VISIBLE);
						closeOne.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending handler messages are removed so neither handler acts after the screen is
		// destroyed.
		taskHandler.removeMessages(3);
		downloadHandler.removeMessages(0);
	}
}
