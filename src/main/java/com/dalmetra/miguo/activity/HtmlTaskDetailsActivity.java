/*
 * Shows a screenshot-verified task passed as the "advertInfo" extra and drives it through request,
 * screenshot upload, commit and cancel. On every onResume, refreshTaskStatus reads the stored
 * TaskInfo by package name and chooses between the request button and the cancel/commit bar. If
 * the task is in none of states 4, 6, 8 or 9 and started more than an hour ago, it is marked
 * cancelled and committed. Screenshot paths fill three ordered slots, and the commit button's
 * label doubles as state, choosing between opening the help page and submitting for audit.
 * Submission runs on a background thread, and the pending status poll is cleared in onDestroy.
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
import com.dalmetra.miguo.base.BaseActivity;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.AdTaskItem;
import com.dalmetra.miguo.model.TaskInfo;
import com.dalmetra.miguo.util.BannerHelper;
import com.dalmetra.miguo.util.BitmapDecoder;
import com.dalmetra.miguo.util.CheckedTaskStore;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EncryptUtil;
import com.dalmetra.miguo.util.EventReporter;
import com.dalmetra.miguo.util.ImageLoader;
import com.dalmetra.miguo.util.ToastUtil;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

public class HtmlTaskDetailsActivity extends BaseActivity implements View.OnClickListener {

	//广告数据model
	AdTaskItem advertInfo;

	//标题botton和布局
	private TextView titleTextView, detailsTextView, scoreTextView, stepHtmlTextView;
	private TextView sizeTextView;
	private ImageView iconImageView;
	private Button requestButton;

	//修改状态布局
	private LinearLayout buttonLayout, screenshotLayout;
	private Button cancelButton, commitButton, uploadImageButton;
	TextView timeTextView;
	/**
	 * Millisecond start time copied from the stored TaskInfo. refreshTaskStatus compares it with
	 * the clock to enforce the one-hour window.
	 */
	long startTime;
	/**
	 * requested is true only inside the active window and gates the upload layout.
	 * hasUploadedImage turns true only once slot two or three holds a path, so a single screenshot
	 * is not enough to commit.
	 */
	private boolean requested, hasUploadedImage;
	private EditText commentEditText;
	 
	//上传截图布局，保存imgage地址
	String imagePathOne, imagePathTwo, imagePathThree; 
	private LinearLayout uploadImageLayout;//上传图片整体布局
	private ImageView uploadImageOne, uploadImageTwo, uploadImageThree;
	private RelativeLayout imageOneLayout, imageTwoLayout, imageThreeLayout; 
	private ImageView closeImageOne, closeImageTwo, closeImageThree;//删除图片按钮
	
	Handler handler = new HtmlTaskDetailsHandler(this);
	
	private final static int MSG_TASK_REQUEST = 1;
	private final static int MSG_TASK_COMMIT = 2;
	/**
	 * refreshTaskStatus sends this one. The other codes are not sent in the code here.
	 */
	private final static int MSG_STATUS_POLL = 3;
	private final static int MSG_TASK_CANCEL = 4;
	private final static int MSG_TASK_CHECKING = 5;
	private final static int MSG_TASK_DONE = 6;

	ProgressDialog progressDialog;//进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checked_task_details);
		initViews();
	}

	//初始化布局
	private void initViews() {
		// The cast assumes the extra is present, because the following lines use advertInfo fields
		// directly.
		advertInfo = (AdTaskItem) this.getIntent().getSerializableExtra("advertInfo");

		BannerHelper.setBannerTitleWithBack(HtmlTaskDetailsActivity.this, advertInfo.ad_name);
		 
		titleTextView = (TextView) findViewById(R.id.xiafa_task_details_title_textview);//标题
		detailsTextView = (TextView) findViewById(R.id.xiafa_task_details_details_textview);//details
		scoreTextView = (TextView) findViewById(R.id.xiafa_task_details_score_textview);//score
		iconImageView = (ImageView) findViewById(R.id.xiafa_task_details_icon_imageview); //iamge
		stepHtmlTextView = (TextView) findViewById(R.id.xiafa_task_details_step_html);//info
		sizeTextView = (TextView) findViewById(R.id.xiafa_task_size); //size
		requestButton = (Button) findViewById(R.id.btn_request_task);//申请领取botton
		
		buttonLayout = (LinearLayout) findViewById(R.id.task_button_layout);
		timeTextView = (TextView) findViewById(R.id.task_time_textview);
		cancelButton = (Button) findViewById(R.id.btn_cancel_task);
		commitButton = (Button) findViewById(R.id.btn_commit_task);
		cancelButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);

		uploadImageButton = (Button) findViewById(R.id.btn_upload_image);
		uploadImageButton.setOnClickListener(this);
		
		screenshotLayout = (LinearLayout) findViewById(R.id.task_screenshot_layout);
		screenshotLayout.setOnClickListener(this);
		
		imageOneLayout = (RelativeLayout) findViewById(R.id.upload_task_img_one_layout);
		imageTwoLayout = (RelativeLayout) findViewById(R.id.upload_task_img_two_layout);
		imageThreeLayout = (RelativeLayout) findViewById(R.id.upload_task_img_three_layout);
		commentEditText = (EditText) findViewById(R.id.upload_et_content);
		
		uploadImageOne = (ImageView) findViewById(R.id.upload_task_img_one);
		uploadImageTwo = (ImageView) findViewById(R.id.upload_task_img_two);
		uploadImageThree = (ImageView) findViewById(R.id.upload_task_img_three);
		uploadImageOne.setOnClickListener(this);
		uploadImageTwo.setOnClickListener(this);
		uploadImageThree.setOnClickListener(this);
		
		closeImageOne = (ImageView) findViewById(R.id.close_img_one);
		closeImageTwo = (ImageView) findViewById(R.id.close_img_two);
		closeImageThree = (ImageView) findViewById(R.id.close_img_three);
		closeImageOne.setOnClickListener(this);
		closeImageTwo.setOnClickListener(this);
		closeImageThree.setOnClickListener(this);

		uploadImageLayout = (LinearLayout) findViewById(R.id.upload_img_layout);

		//完善图标信息
		ImageLoader.display(context, iconImageView, advertInfo.ad_icon);
		titleTextView.setText(advertInfo.ad_name);//任务名
		scoreTextView.setText(context.getResources().getString(R.string.task_score, advertInfo.ad_points));//任务积分
		detailsTextView.setText(context.getResources().getString(R.string.task_num, advertInfo.ad_remain));//任务总数

		sizeTextView.setText(advertInfo.ad_size + "MB");
		// The size text is filled in but kept INVISIBLE, so it still takes its layout space.
		sizeTextView.setVisibility(View.INVISIBLE);
		// ad_tip is treated as HTML markup, and its tags become spans in the TextView.
		stepHtmlTextView.setText(Html.fromHtml(advertInfo.ad_tip)); //HTML info

		// The request button gets its own listener object, and onClick below has no case for its
		// id.
		requestButton.setOnClickListener(new HtmlTaskDetailsClickListener(this));
	}

	//刷新任务状态（领取任务；取消任务；上传图片）  和 任务本身状态
	final void refreshTaskStatus() {
		// Reset first, so every branch except the in-progress one leaves uploads blocked.
		requested = false;
		// The local record is keyed by package name, not by ad_id. A null result means the task
		// was never started on this device.
		TaskInfo info = TaskDatabase.getAdTask(context, advertInfo.ad_packname);
		if (info != null) {
			startTime = info.startTime;

			// The stored states are checked before the clock, so a done, error, cancelled or
			// checking task shows its label however old it is.
			if (info.state == 6) {// already done
				buttonLayout.setVisibility(View.GONE);
				requestButton.setVisibility(View.VISIBLE);
				requestButton.setText(R.string.ad_task_finish);
				requestButton.setEnabled(false);
			} else if (info.state == 9) {// checked error
				buttonLayout.setVisibility(View.GONE);
				requestButton.setVisibility(View.VISIBLE);
				requestButton.setText(R.string.checked_task_checked_error);
				requestButton.setEnabled(false);
			} else if (info.state == 4) {// checked canceld
				buttonLayout.setVisibility(View.GONE);
				requestButton.setVisibility(View.VISIBLE);
				requestButton.setText(R.string.checked_task_btn_request);
				requestButton.setEnabled(true);
			} else if (info.state == 8) {// checking
				buttonLayout.setVisibility(View.GONE);
				requestButton.setVisibility(View.VISIBLE);
				requestButton.setText(R.string.checked_task_checking);
				requestButton.setEnabled(false);

				uploadImageButton.setText(R.string.checked_task_btn_checking);
				uploadImageButton.setEnabled(false);
			} else if (System.currentTimeMillis() - startTime < 60 * 60 * 1000) {// checked under process
				buttonLayout.setVisibility(View.VISIBLE);
				requestButton.setVisibility(View.GONE);

				requested = true;

				// 判断是否要上传图片
				if (hasUploadedImage) {
					commitButton.setText(R.string.checked_task_btn_commit);
				} else {
					uploadImageButton.setText(R.string.checked_task_btn_upload);
					commitButton.setText(R.string.checked_task_btn_continue);
				}

				// Clearing any queued poll first keeps repeated onResume calls from stacking poll
				// messages.
				handler.removeMessages(MSG_STATUS_POLL);
				handler.sendEmptyMessage(MSG_STATUS_POLL);
			} else {// checked expired, do commit
				// For an expired task, state 4 is saved locally, committed with no callback, and
				// removed from CheckedTaskStore by id. The screen then offers a new request, the
				// same as a cancelled task.
				info.state = 4;
				TaskDatabase.updateAdTaskFinish(context, info);
				TaskManager.commitTaskAsync(context, info, null);
				CheckedTaskStore.remove(context, info.id);

				buttonLayout.setVisibility(View.GONE);
				requestButton.setVisibility(View.VISIBLE);
				requestButton.setText(R.string.checked_task_btn_request);
				requestButton.setEnabled(true);
			}

		} else {// not started
			buttonLayout.setVisibility(View.GONE);
			requestButton.setVisibility(View.VISIBLE);
			requestButton.setText(R.string.checked_task_btn_request);
			requestButton.setEnabled(true);
		}
	}

	//申请领取任务
	final void requestTask() {
		// The button label acts as the state, and only the request label starts a request.
		String text = requestButton.getText().toString();
		if (getString(R.string.checked_task_btn_request).equals(text)) {
			EventReporter.reportEvent(context, EventReporter.eventHtmlCheckedTask, EventReporter.request, advertInfo.ad_name);
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(getString(R.string.checked_task_requesting));
			progressDialog.show();
			// 请求checked task
			TaskManager.startCallbackTask(context, advertInfo.ad_id, advertInfo.id_int, new TaskStartCallback(this));
		}
	}

	public void openHelpPage() {
		// 打开任务信息页
		if (!TextUtils.isEmpty(advertInfo.ad_download)) {
			Intent intent = new Intent(context, HelpActivity.class);
			intent.putExtra("advertInfo", advertInfo);
			startActivity(intent);
		}
	}

	//提交任务
	private void commitTask(String taskId, String comment) {
		// 提交检测任务审核
		EventReporter.reportEvent(context, EventReporter.eventHtmlCheckedTask, EventReporter.commit, advertInfo.ad_name);

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getString(R.string.checked_task_commiting));
		// Not cancelable, so the dialog cannot be dismissed while the background commit is
		// running.
		progressDialog.setCancelable(false);
		progressDialog.show();

		new Thread(new CommitTaskRunnable(this, taskId, comment)).start();
	}

	/**
	 * Serialises the common params plus task_id and comment, encrypts that JSON text, URL-encodes
	 * it as UTF-8 and appends it after "info=". If any step throws, the base URL is returned with
	 * an empty info value.
	 */
	final String buildAuditingUrl(String taskId, String comment) {
		String url = "http://api.tasks.example/apiAuditing/create?info=";
		try {
			JSONObject params = CommonParams.buildCommonParams(context);
			params.put("task_id", taskId);
			// TextUtils.isEmpty also covers null, so a missing comment is sent as an empty string.
			params.put("comment", TextUtils.isEmpty(comment) ? "" : comment);

			String info = params.toString();
			info = EncryptUtil.encrypt(info);
			// Encoding happens after encryption, so any reserved characters in the encrypted text
			// are escaped for the query string.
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
		// Status is recomputed each time the screen returns, for example after the help page or
		// the image picker closes.
		refreshTaskStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 上传截图
			case R.id.btn_upload_image: {
				if (requested) {
					uploadImageLayout.setVisibility(View.VISIBLE);
				} else {
					// 未申请任务
					ToastUtil.show(context, R.string.checked_task_not_request_task);
				}
				EventReporter.reportEvent(context, EventReporter.eventHtmlCheckedTask, EventReporter.openUploadLayout, advertInfo.ad_name);
			} break;
			// Any of the three slot images opens the picker. The result goes into the first empty
			// slot, not necessarily the one tapped.
			case R.id.upload_task_img_one:
			case R.id.upload_task_img_two:
			case R.id.upload_task_img_three:{
				pickImage();
			}break;
			// Example: paths [a, b, c] become [b, c, null].
			case R.id.close_img_one:{
				imagePathOne = imagePathTwo;
				imagePathTwo = imagePathThree;//第三个图片移动，取代二的位置
				imagePathThree = null;
				refreshImages();	
			}break;
			// Example: paths [a, b, c] become [a, c, null]. Slot one is kept.
			case R.id.close_img_two:{				
				imagePathTwo = imagePathThree;//第三个图片移动，取代二的位置
				imagePathThree = null;
				refreshImages();	
			}break;
			case R.id.close_img_three:{
				imagePathThree = null;
				refreshImages();
			}break;
			// 打开截图页
			case R.id.task_screenshot_layout: {
				Intent intent = new Intent(context, HelpActivity.class);
				intent.putExtra("title", getString(R.string.checked_task_image_demo));
				intent.putExtra("url", advertInfo.ad_image_url);
				startActivity(intent);
				EventReporter.reportEvent(context, EventReporter.eventHtmlCheckedTask, EventReporter.openImageHtml, advertInfo.ad_name);
			} break;
			case R.id.btn_cancel_task: {
				// 取消任务
				TaskInfo info = TaskDatabase.getAdTask(context, advertInfo.ad_packname);
				// Without a local record the cancel only reports the event. Otherwise state 4 goes
				// to TaskManager, and TaskCommitCallback receives the result, with no database
				// write here.
				if (info != null) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setMessage(getString(R.string.checked_task_canceling));
					progressDialog.show();

					info.state = 4;
					TaskManager.commitTaskAsync(context, info, new TaskCommitCallback(this, info)); 
				}
				EventReporter.reportEvent(context, EventReporter.eventHtmlCheckedTask, EventReporter.cancel, advertInfo.ad_name);
			} break;
			case R.id.btn_commit_task: {
				// 判断是否已上传截图
				if (commitButton.getText().toString().equals(getString(R.string.checked_task_btn_commit))) {
					// 已上传，提交审核
					if (hasUploadedImage) {
						// 已上传截图，允许提交审核
						commitTask(advertInfo.ad_id, commentEditText.getText().toString());
					} else {
						// 未上传截图，不允许提交，提示上传截图
						ToastUtil.show(context, R.string.checked_task_not_uploadimage);
					}
				} else if (commitButton.getText().toString().equals(getString(R.string.checked_task_btn_continue))) {
					// 未上传，打开说明页
					openHelpPage();
				}
			}break;
		}
	}

	/**
	 * Resets all three slots to placeholders, then redraws them from the paths. Slot N+1 becomes
	 * visible only when slot N holds a path. Example: [b, c, null] shows b and c, leaves slot
	 * three visible and empty, and sets the label to commit with hasUploadedImage true.
	 */
	private  void refreshImages(){
		// 隐藏第二，当前只有一张
		imageOneLayout.setVisibility(View.VISIBLE);
		imageTwoLayout.setVisibility(View.INVISIBLE);
		imageThreeLayout.setVisibility(View.INVISIBLE);
		
		// 恢复照片
		uploadImageOne.setImageResource(R.drawable.ic_upload_task_img);
		uploadImageOne.setClickable(true);
		
		uploadImageTwo.setImageResource(R.drawable.ic_upload_task_img);
		uploadImageTwo.setClickable(true);
		
		uploadImageThree.setImageResource(R.drawable.ic_upload_task_img);
		uploadImageThree.setClickable(true);
		
		closeImageOne.setVisibility(View.GONE);
		closeImageTwo.setVisibility(View.GONE);
		closeImageThree.setVisibility(View.GONE);
		
		commitButton.setText(R.string.checked_task_btn_continue);
		hasUploadedImage = false;
		
		if(!TextUtils.isEmpty(imagePathOne)){
			// A single screenshot leaves hasUploadedImage false and the label at continue.
			hasUploadedImage = false;
			Bitmap bitmap = BitmapDecoder.decode(context, imagePathOne);
			uploadImageOne.setImageBitmap(bitmap);
			uploadImageOne.setClickable(false);
			
			imageTwoLayout.setVisibility(View.VISIBLE);
			closeImageOne.setVisibility(View.VISIBLE);
		}
		
		if(!TextUtils.isEmpty(imagePathTwo)){
			hasUploadedImage = true;
			Bitmap bitmap = BitmapDecoder.decode(context, imagePathTwo);
			uploadImageTwo.setImageBitmap(bitmap);
			uploadImageTwo.setClickable(false);
			
			imageThreeLayout.setVisibility(View.VISIBLE);
			closeImageTwo.setVisibility(View.VISIBLE);
			commitButton.setText(R.string.checked_task_btn_commit);
		}
		
		if(!TextUtils.isEmpty(imagePathThree)){
			hasUploadedImage = true;
			Bitmap bitmap = BitmapDecoder.decode(context, imagePathThree);
			uploadImageThree.setImageBitmap(bitmap);
			uploadImageThree.setClickable(false);
			
			closeImageThree.setVisibility(View.VISIBLE);
			commitButton.setText(R.string.checked_task_btn_commit);
		}
	}
	
	private void pickImage() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		// The request code 10086 is what onActivityResult matches to recognise this picker result.
		startActivityForResult(intent, 10086);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 10086 && resultCode == RESULT_OK) {
			if (intent != null) {
				Uri uri = intent.getData();
				String path = "";
				// A URI with an authority is resolved through the MediaStore DATA column to a file
				// path. A URI without one uses its path directly.
				if(!TextUtils.isEmpty(uri.getAuthority())){
					Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
					if (null == cursor) {
						return;
					}
					int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					// getColumnIndex returns -1 when the column is absent. The path then stays
					// empty and no slot is filled.
					if (cursor.moveToFirst() && column >= 0) {
						path = cursor.getString(column);
					}
					cursor.close();
				} else {
					path = uri.getPath();
				}

				DebugLog.info("upload image path", path);

				// 设置图片
				if (!TextUtils.isEmpty(path) && new File(path).exists()) {
					Bitmap bitmap = BitmapDecoder.decode(context, path);
					
					// 一张也没有
					if(TextUtils.isEmpty(imagePathOne)){
						imagePathOne = path;
						hasUploadedImage = false;
						uploadImageOne.setImageBitmap(bitmap);
						uploadImageOne.setClickable(false);
						
						imageTwoLayout.setVisibility(View.VISIBLE);
						closeImageOne.setVisibility(View.VISIBLE);
					}else if(TextUtils.isEmpty(imagePathTwo)){
						// 第一张，没有第二张
						imagePathTwo = path;
						hasUploadedImage = true;
						uploadImageTwo.setImageBitmap(bitmap);
						uploadImageTwo.setClickable(false);
						
						imageThreeLayout.setVisibility(View.VISIBLE);
						closeImageTwo.setVisibility(View.VISIBLE);
						commitButton.setText(R.string.checked_task_btn_commit);
					}else {
						imagePathThree = path;
						hasUploadedImage = true;
						uploadImageThree.setImageBitmap(bitmap);
						uploadImageThree.setClickable(false);
						
						closeImageThree.setVisibility(View.VISIBLE);
						commitButton.setText(R.string.checked_task_btn_commit);
					}
					
				}
			}
		}
	}

	// 页面关闭，删除状态轮询
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A queued status poll is dropped so handler does not act for a destroyed activity.
		handler.removeMessages(MSG_STATUS_POLL);
	}

}
