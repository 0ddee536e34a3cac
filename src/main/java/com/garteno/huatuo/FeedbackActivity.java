/*
 * Collects a feedback text, checks it locally, then posts it for the logged-in member and reports
 * every outcome in one shared dialog. onCreate builds that dialog once, and initView wires the
 * back and submit buttons. The submit listener stops at the first failed check (empty, over 200
 * characters, no logged-in user). Only when all checks pass does it call
 * opinionFeedbackDataSubmit, whose response callback fills the same dialog with either a success
 * notice or the server's error message. Because the dialog and its view are reused, every path
 * sets its own text and both click listeners before showing it.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garteno.huatuo.model.UserInfo;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.utils.ReqUtil.SuccessCallBack;
import com.common.internet.ResponseEntity;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 	意见反馈Activity
 */
public class FeedbackActivity extends Activity {

	private Button backBtn;					//返回
	private Context context;
	private TextView submitBtn;				//提交
	private EditText opinionFeedback;		//意见反馈
	private Dialog dialog;					//对话框
	private View view;						//对话框视图
	private TextView tv_title;				//对话框标题
	private TextView tv_content;			//对话框内容
	private ImageView tv_delte;				//对话框删除
	private TextView tv_confirm;			//对话框确认
	private TextView tv_cancel;				//对话框取消
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_feedback);
		context = this;
		
		// The dialog and its inflated view are kept in fields so the submit checks and the network
		// callback all reuse one instance instead of inflating a new one per message.
		dialog = new Dialog(context, R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirm, null);
		tv_title = (TextView) view.findViewById(R.id.dialog_delete_tv_title);
		tv_content = (TextView) view.findViewById(R.id.dialog_delete_tv_message);
		tv_delte = (ImageView) view.findViewById(R.id.dialog_delete_iv_delete);
		tv_confirm = (TextView) view.findViewById(R.id.dialog_delete_tv_confirm);
		tv_cancel = (TextView) view.findViewById(R.id.dialog_delete_tv_cancle);
		
		//设置确认按钮的边距和宽度
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		// The margins here and the width set below are raw pixel values, not dp.
		lp.setMargins(80, 0, 80, 0);
		
		tv_confirm.setLayoutParams(lp);
		tv_confirm.setWidth(420);
		
		// The title is fixed once; later messages only change the content text, and with the
		// cancel button hidden the dialog offers just confirm and the close icon.
		tv_title.setText("意见反馈");
		/** 设置一个按钮 */
		tv_cancel.setVisibility(View.GONE);
		initView();
	}
	
	/**
	 * 	界面相关初始化
	 */
	private void initView() {
		backBtn = (Button) findViewById(R.id.backBtn);
		submitBtn = (TextView) findViewById(R.id.submitBtn);
		opinionFeedback = (EditText) findViewById(R.id.et_opinion_feedback);
		
		//返回闭环
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
		
		//提交
		submitBtn.setOnClickListener(new OnClickListener() {
			// Trimming first means input of only spaces counts as empty; toString always yields a
			// string, so the empty-string test is what rejects blank input.
			public void onClick(View v) {
				//意见反馈信息
				String content = opinionFeedback.getText().toString().trim();
				//判断信息是否为空
				if (content==null||"".equals(content)) {
					//反馈信息
					tv_content.setText("请输入需要反馈的信息...");
					//确认
					tv_confirm.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					//删除
					tv_delte.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					// Both listeners are set again in every branch because the shared dialog keeps
					// whatever listeners the previous message attached, including the success ones
					// that also finish the activity.
					dialog.setContentView(view);
					dialog.setTitle(null);
					dialog.show();
					//退出当前执行步骤
					return;
				}
				//判断信息长度是否>200
				else if (content.length()>200) {
					tv_content.setText("反馈信息不能超过200字...");
					//确认
					tv_confirm.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					//删除
					tv_delte.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					dialog.setContentView(view);
					dialog.setTitle(null);
					dialog.show();
					//退出当前执行步骤
					return;
				}
				
				/** 判断是否登录 */
				UserInfo userInfo = HuatuoApplication.getInstance().getUserInfo();
				// No user object means nobody is logged in; the member id sent with the feedback
				// comes from this object, so submission stops here.
				if (userInfo==null) {
					tv_content.setText("请先登录...");
					//确认
					tv_confirm.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					//删除
					tv_delte.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					dialog.setContentView(view);
					dialog.setTitle(null);
					dialog.show();
					//退出当前执行步骤
					return;
				}
				// 提交信息给服务器
				opinionFeedbackDataSubmit(userInfo.getMemberId(),content);
			}
		});
		
	}
	
	/**
	 * 	意见反馈信息上传服务器
	 */
	@SuppressWarnings("static-access")
	public void opinionFeedbackDataSubmit(String memberId,String content) {
		// 请求参数
		HashMap<String, String> param = new HashMap<String, String>();
		// If encoding throws, the exception is only printed and the request still goes out with
		// memberId but without content.
		try {
			// URLEncoder uses form encoding, so a space inside the text is sent as "+" and Chinese
			// characters as percent-escaped UTF-8 bytes.
			param.put("memberId", memberId);
			// The content is trimmed and URL-encoded here.
			param.put("content", URLEncoder.encode(content.trim(), "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The wrapped SuccessCallBack receives the reply, so everything inside get runs only after
		// the server answers, not when this method returns.
		ReqUtil.connect(param,"sys","yijianfankui", 59,context,ReqUtil.getCallBack(context, new SuccessCallBack() {
			public void get(ResponseEntity entity) {
				String str = entity.getContentAsString();
				try {
					
					JSONObject ob = new JSONObject(str);
					// If errorCode is missing or the body is not JSON, an exception jumps to the
					// catch below and no dialog is shown at all.
					int errorCode = ob.getInt("errorCode");
					// Zero means success: both dialog controls then also finish the activity,
					// taking the user back after a successful submission.
					if (errorCode==0) {
						tv_content.setText("反馈成功...");
						//确认
						tv_confirm.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dialog.cancel();
								FeedbackActivity.this.finish();
							}
						});
						//删除
						tv_delte.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dialog.cancel();
								FeedbackActivity.this.finish();
							}
						});
					}else{
						// Any other code shows the server's errorMessage with "..." appended, and
						// closing the dialog leaves the screen open so the text can be edited and
						// resent.
						tv_content.setText(ob.getString("errorMessage")+"...");
						//确认
						tv_confirm.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dialog.cancel();
							}
						});
						//删除
						tv_delte.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dialog.cancel();
							}
						});
					}
					// Shared by both outcomes and reached only when parsing succeeded.
					dialog.setContentView(view);
					dialog.setTitle(null);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}
}
