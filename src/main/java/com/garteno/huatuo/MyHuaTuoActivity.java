/*
 * Shows the signed-in member's account page: name, coin balance, avatar and a new-order dot, with
 * rows that open other screens. Member data comes from the application-wide UserInfo. Server calls
 * through ReqUtil update that object and then post to one of two Handlers, which redraw the views.
 * Changing the avatar is a chain of activity results: an album pick or a camera capture, then
 * CropImageActivity, then an upload whose returned image path is stored and shown. Logging out
 * clears the shared UserInfo and the stored member keys before opening the login screen.
 */
package com.garteno.huatuo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.garteno.huatuo.model.UserInfo;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.ReqUtil;
import com.common.internet.ResponseEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The activity is its own OnClickListener, so initView registers one listener for the avatar and
 * every row, and onClick dispatches on the view id.
 */
public class MyHuaTuoActivity extends AbActivity implements OnClickListener {
	private Context context;

	private RelativeLayout myOrderBtn;
	private RelativeLayout myPointBtn;
	private RelativeLayout myCardBtn;
	private RelativeLayout favorBtn;
	private RelativeLayout addrManagerBtn;
	private RelativeLayout productEvaBtn;
	private RelativeLayout historyBtn;
	private RelativeLayout changePwdBtn;

	private Button logoutBtn;
	private TextView mainuserNameText;
	private TextView coinText;
	/**
	 * Default preferences, with one editor kept for the activity's lifetime that logout uses; the
	 * new-order flag lives in the separate "huatuo" preferences file instead.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private ImageView headPic;
	/**
	 * Looked up again on every refushDian call rather than in initView.
	 */
	private TextView newOrderRemindIcon;
	private View mAvatarView = null;

	private File PHOTO_DIR = null;
	/**
	 * Set in doTakePhoto before the camera starts, and saved in onSaveInstanceState so the
	 * CAMERA_WITH_DATA result can still find the file.
	 */
	private File mCurrentPhotoFile;
	private String mFileName;

	/**
	 * Request codes that onActivityResult switches on; album and camera results both lead to the
	 * same crop code, so every avatar ends in one upload path.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_CROP_DATA = 3022;
	private static final int CAMERA_WITH_DATA = 3023;

	DisplayImageOptions options;
	private ImageLoader imageLoader;

	/**
	 * Created on the main thread, so handleMessage runs there. It redraws only the coin text, and
	 * does nothing once logout has set the user info to null.
	 */
	private Handler refershCoins = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UserInfo userInfo = HuatuoApplication.getInstance().getUserInfo();
			if (userInfo != null) {
				coinText.setText(userInfo.getCoinRemain());
			}
		}
	};

	/**
	 * Full redraw: the order dot, name and coins, plus the avatar only when a head image path is
	 * non-empty, which leaves the layout's own image in place otherwise.
	 */
	private Handler refershHead = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refushDian();
			UserInfo userInfo = HuatuoApplication.getInstance().getUserInfo();
			if (userInfo != null) {
				mainuserNameText.setText(userInfo.getMemberName());
				coinText.setText(userInfo.getCoinRemain());
				String headPath = userInfo.getHeadImagePath();
				if (headPath != null && !headPath.equals("")) {
					imageLoader.displayImage(headPath, headPic, options);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		if (savedInstanceState != null) { // 相机返回前本页被重建时，取回拍照文件
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("mCurrentPhotoFile");
		}
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_loading)// 图片还在加载时显示的图片
				.showImageForEmptyUri(R.drawable.image_loading)// 图片加载地址为空时显示的图片
				.showImageOnFail(R.drawable.image_error)// 发生错误时显示的图片
				.cacheInMemory()// 加载的图片缓存至内存
				.cacheOnDisc()// 加载的图片缓存至文件系统
				.build();
		imageLoader = ImageLoader.getInstance();

		// The layout must be set before initView, whose findViewById calls depend on it.
		setContentView(R.layout.activity_my_huatuo);

		sp = PreferenceManager.getDefaultSharedPreferences(context);
		editor = sp.edit();
		initView();

		mAvatarView = mInflater.inflate(R.layout.activity_choose_avatar, null); // 选择头像

		// With no image directory, PHOTO_DIR stays null and only a toast is shown here.
		String photo_dir = AbFileUtil.getFullImageDownPathDir();
		if (AbStrUtil.isEmpty(photo_dir)) {
			showToast("请检查是否已安装储存卡...");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}

		Button albumButton = (Button) mAvatarView.findViewById(R.id.choose_album);
		Button camButton = (Button) mAvatarView.findViewById(R.id.choose_cam);
		Button cancelButton = (Button) mAvatarView.findViewById(R.id.choose_cancel);
		albumButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Dialog id 1 is the avatar chooser opened in onClick; it is removed before the
				// picker starts.
				removeDialog(1);
				try {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
				} catch (ActivityNotFoundException e) {
					showToast("请检查照片是否存在...");
				}

			}
		});
		camButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				removeDialog(1);
				doPickPhotoAction();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				removeDialog(1);
			}
		});

	}

	/**
	 * Sends memberId and password to member/GetMemberCoin. Only errorCode 0 with a non-empty
	 * CoinRemain updates the shared UserInfo and posts to refershCoins. Any other code or a parse
	 * failure is swallowed, so the cached balance stays on screen. userInfo is dereferenced
	 * without a null check, just as the caller loginSuccess does.
	 */
	private void refreshCoin() {
		final UserInfo userInfo = HuatuoApplication.getInstance().getUserInfo();
		HashMap<String, String> toEntityMap = new HashMap<String, String>();
		toEntityMap.put("memberId", userInfo.getMemberId());
		toEntityMap.put("password", userInfo.getPwd());

		ReqUtil.connect(toEntityMap, "member", "GetMemberCoin", 72, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
			@Override
			public void get(ResponseEntity status) {
				String result = status.getContentAsString();
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("errorCode") == 0) {
						String coinRemain = json.getString("CoinRemain");
						if (coinRemain != null && !coinRemain.equals("")) {
							userInfo.setCoinRemain(coinRemain);
							HuatuoApplication.getInstance().setUserInfo(userInfo);
							Message msg = new Message();
							refershCoins.sendMessage(msg);
						}
					}
				} catch (Exception e) {
				}
			}
		}));
	}

	private void initView() {
		headPic = (ImageView) findViewById(R.id.iv_head_icon);
		headPic.setOnClickListener(this);
		myOrderBtn = (RelativeLayout) findViewById(R.id.myOrderBtn);
		myOrderBtn.setOnClickListener(this);
		myPointBtn = (RelativeLayout) findViewById(R.id.myPointBtn);
		myPointBtn.setOnClickListener(this);
		myCardBtn = (RelativeLayout) findViewById(R.id.myCardBtn);
		myCardBtn.setOnClickListener(this);
		favorBtn = (RelativeLayout) findViewById(R.id.favorBtn);
		favorBtn.setOnClickListener(this);
		addrManagerBtn = (RelativeLayout) findViewById(R.id.addrManagerBtn);
		addrManagerBtn.setOnClickListener(this);
		productEvaBtn = (RelativeLayout) findViewById(R.id.productEvaBtn);
		productEvaBtn.setOnClickListener(this);
		historyBtn = (RelativeLayout) findViewById(R.id.historyBtn);
		historyBtn.setOnClickListener(this);
		changePwdBtn = (RelativeLayout) findViewById(R.id.changePwdBtn);
		changePwdBtn.setOnClickListener(this);
		logoutBtn = (Button) findViewById(R.id.logoutBtn);
		logoutBtn.setOnClickListener(this);
		mainuserNameText = (TextView) findViewById(R.id.mainuserNameText);
		coinText = (TextView) findViewById(R.id.coinText);
		// Shows the cached name and balance at once, then asks the server for a fresh balance.
		loginSuccess();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_head_icon:
			showDialog(1, mAvatarView);
			break;
		case R.id.myOrderBtn:
			intent.setClass(context, MyOrderActivity.class);
			startActivity(intent);

			// Writing 1 hides the dot: refushDian shows it only for 0, and it runs through
			// refershHead when this screen resumes.
			SharedPreferences settings = context.getSharedPreferences("huatuo", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = settings.edit();
			edit.putInt("newOrderStatus", 1);
			edit.commit();
			break;
		case R.id.myPointBtn:
			intent.setClass(context, MyPointActivity.class);
			startActivity(intent);
			break;
		case R.id.myCardBtn:
			intent.setClass(context, MyCouponActivity.class);
			startActivity(intent);
			break;
		case R.id.favorBtn:
			intent.setClass(context, FavoriteActivity.class);
			startActivity(intent);
			break;
		case R.id.addrManagerBtn:
			intent.setClass(context, AddressManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.productEvaBtn:
			intent.setClass(context, ProductEvaActivity.class);
			startActivity(intent);
			break;
		case R.id.changePwdBtn:
			intent.setClass(context, ChangePwdActivity.class);
			startActivity(intent);
			break;
		case R.id.historyBtn:
			intent.setClass(context, HistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.logoutBtn:
			// Clears the session before the login screen opens; this activity itself is not
			// finished here.
			logout();
			intent.setClass(context, LoginActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Drops any platform account, then nulls the shared user info so both Handlers skip their
	 * redraws. It removes four member keys and commits them synchronously, so they are gone before
	 * LoginActivity starts.
	 */
	private void logout() {
		if (HuatuoApplication.getInstance().platform != null) {
			HuatuoApplication.getInstance().platform.removeAccount();
		}

		HuatuoApplication.getInstance().setUserInfo(null);
		editor.remove("memberName");
		editor.remove("password");
		editor.remove("coinRemain");
		editor.remove("gradeId");
		editor.commit();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Posting instead of drawing directly runs the redraw after onResume returns. It picks up
		// name, coin, avatar and order-flag changes made while another screen was on top.
		final Message msg = new Message();
		refershHead.sendMessage(msg);
	}

	/**
	 * Assumes a member is already in the application; a null user info would throw here.
	 */
	private void loginSuccess() {
		UserInfo user = HuatuoApplication.getInstance().getUserInfo();
		mainuserNameText.setText(user.getMemberName());
		coinText.setText(user.getCoinRemain());
		refreshCoin();
	}

	private void doPickPhotoAction() {
		String status = Environment.getExternalStorageState();
		// The camera is told to write into PHOTO_DIR, so capture is refused when external storage
		// is not mounted.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			showToast("没有检测到可用的储存卡...");
		}
	}

	protected void doTakePhoto() {
		try {
			// The name comes from the current time in milliseconds, so each capture gets a new
			// file unless two start in the same millisecond.
			mFileName = System.currentTimeMillis() + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			showToast("未找到系统相机程序...");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel or failure from any of the three activities ends the chain with nothing
		// changed.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA: {
			Uri uri = data.getData();

			// getPath returns null when the Uri has no authority or the provider gives no path, and the empty check below then
			// shows a toast instead of starting the crop.
			String currentFilePath = getPath(uri);

			if (!AbStrUtil.isEmpty(currentFilePath)) {
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("PATH", currentFilePath);
				startActivityForResult(intent, CAMERA_CROP_DATA);
			} else {
				showToast("请检查该文件是否存在...");
			}

			break;
		}
		case CAMERA_CROP_DATA: {
			// The crop screen hands back its output under the same "PATH" key that was used to
			// send it the input.
			String path = data.getStringExtra("PATH");
			File file = new File(path);
			upLoadHead(file);
			break;
		}
		// The camera was given EXTRA_OUTPUT, so the photo is in mCurrentPhotoFile rather than in
		// the returned Intent; that field holds the file chosen in doTakePhoto, kept in the saved
		// instance state if this screen is recreated meanwhile.
		case CAMERA_WITH_DATA: {
			String currentFilePath = mCurrentPhotoFile.getPath();

			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("PATH", currentFilePath);
			startActivityForResult(intent, CAMERA_CROP_DATA);

			break;
		}
		default:
			break;
		}

	}

	/**
	 * Sends the credentials plus the file as the "filedata" part to member/UploadHeadImage. On
	 * errorCode 0 with a non-empty headimage it stores that path in the shared UserInfo and posts
	 * refershHead, which loads the new avatar.
	 */
	public void upLoadHead(File file) {
		final UserInfo userInfo = HuatuoApplication.getInstance().getUserInfo();
		HashMap<String, String> toEntityMap = new HashMap<String, String>();
		toEntityMap.put("memberId", userInfo.getMemberId());
		toEntityMap.put("password", userInfo.getPwd());

		HashMap<String, File> mapFile = new HashMap<String, File>();
		mapFile.put("filedata", file);

		ReqUtil.connect(toEntityMap, mapFile, "member", "UploadHeadImage", 65, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
			@Override
			public void get(ResponseEntity status) {
				String result = status.getContentAsString();
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("errorCode") == 0) {
						String headimage = json.getString("headimage");
						if (headimage != null && !headimage.equals("")) {
							userInfo.setHeadImagePath(headimage);
							HuatuoApplication.getInstance().setUserInfo(userInfo);

							Message msg = new Message();
							refershHead.sendMessage(msg);

						}
					}
					// The server's errorMessage is shown for success and failure alike. If that
					// key is missing, getString throws and the catch swallows it silently.
					Toast.makeText(context, json.getString("errorMessage"), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
				}
			}
		}));

	}

	/**
	 * Reads newOrderStatus with a default of 1, so the dot stays hidden until some code stores 0;
	 * this class only ever writes 1.
	 */
	public void refushDian() {
		newOrderRemindIcon = (TextView) findViewById(R.id.tv_new_order_remind_icon);
		SharedPreferences settings = context.getSharedPreferences("huatuo", Context.MODE_PRIVATE);
		int newOrderStatus = settings.getInt("newOrderStatus", 1);
		if (newOrderStatus == 0) {
			newOrderRemindIcon.setVisibility(View.VISIBLE);
		} else {
			newOrderRemindIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the file path through the media DATA column for Uris that have an authority,
	 * reading the first row only; null when the provider gives no row or no such column.
	 */
	public String getPath(Uri uri) {
		String path = null;
		if (!AbStrUtil.isEmpty(uri.getAuthority())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			// A -1 index covers both a null cursor and a provider without the DATA column, so one
			// check guards the read below.
			int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(column_index);
			}
		}
		return path;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera file across recreation; onCreate restores it under the same
		// key.
		outState.putSerializable("mCurrentPhotoFile", mCurrentPhotoFile);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
