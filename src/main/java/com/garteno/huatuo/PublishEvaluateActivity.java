/*
 * Lets a logged-in user rate a product with a RatingBar and write a review, then posts it with the
 * "AddReview" request. The rating listener keeps commentsLevelStr current. The submit button
 * checks login and non-empty text, reads prodId and orderId from the Intent extras, and then calls
 * submitCommentsContent. The server's errorMessage is always shown, and the screen closes when
 * errorCode is 0.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garteno.huatuo.model.UserInfo;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.ReqUtil;
import com.common.internet.ResponseEntity;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class PublishEvaluateActivity extends Activity {
	private Button backBtn;
	private TextView submitBtn; //提交按钮
	private EditText commentsContent; //输入评论的控件
	private RatingBar commentsLevel; //评论的等级
	private Context context;
	private String memberId; //用户id
	private String prodId; //商品id
	/**
	 * Stays "0" if the user never touches the rating bar.
	 */
	private String commentsLevelStr = "0"; // 评分值
	private String commentsContentStr; //评论内容
	private String orderId; //订单id

	protected void onCreate(Bundle savedInstanceState) {        
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.activity_publishevaluate);  
		context = this;
		
		backBtn = (Button) findViewById(R.id.backBtn);
		submitBtn = (TextView) findViewById(R.id.tv_submit_btn);  
        commentsLevel = (RatingBar) findViewById(R.id.rb_comments_level);  
        commentsContent = (EditText) findViewById(R.id.et_comments_content); 
        commentsLevel.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {  
            @Override  
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {  
				// Cutting the last two characters also turns a half step such as "3.5" into "3".
				String str = String.valueOf(rating);
				// 去掉小数部分，如 "3.0" -> "3"
				str = str.substring(0, str.length() - 2);
				commentsLevelStr = str;
            }  
        });
        
        /**
         * 提交按钮的操作
         */
        submitBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				UserInfo u = HuatuoApplication.getInstance().getUserInfo();
				// Without a logged-in UserInfo, nothing is submitted.
				if(u == null){
					Toast.makeText(context, "请先登录...", 500).show();
				}else{
					memberId = u.getMemberId();
					commentsContentStr = commentsContent.getText().toString(); // 评论内容

					if("".equals(commentsContentStr) || commentsContentStr == null){
						Toast.makeText(context, "请输入评论信息...", Toast.LENGTH_SHORT).show();
					}else{ // 符合条件的
						// The extras are read at submit time, and the Intent must carry them,
						// because getExtras() is used without a null check.
						Intent intent = getIntent();
						Bundle bundle = intent.getExtras();
						prodId = bundle.getString("prodId");
						orderId = bundle.getString("orderId");
						submitCommentsContent();
					}
				}
			}
        });
        
        // 返回按钮
        backBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
        });
        
    }
	
	/**
	 * 评论提交
	 */
	public void submitCommentsContent(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		map.put("prodId", prodId);
		map.put("star", commentsLevelStr);
		try {
			// The text is trimmed before URL-encoding as UTF-8; if encoding throws, no "content"
			// parameter is added.
			map.put("content", URLEncoder.encode(commentsContentStr.trim(), "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("orderId", orderId);
		
		ReqUtil.connect(map, "product", "AddReview", 33, context, ReqUtil
		.getCallBack(context, new ReqUtil.SuccessCallBack() {
			public void get(ResponseEntity status) {
				String response=status.getContentAsString();
				if(response!=null&&!"".equals(response)){
					try {
						JSONObject object=new JSONObject(response);
						int errorCode=object.getInt("errorCode");
						// On success the activity finishes, but the toast below still shows the
						// server's errorMessage in either case.
						if(errorCode==0){
							finish();
						}
						Toast.makeText(context, object.getString("errorMessage"), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// An empty or null response body only shows a toast and leaves the screen
					// open.
					Toast.makeText(context, "没有数据...", Toast.LENGTH_SHORT).show();
				}
			}
		}));
	}
}
