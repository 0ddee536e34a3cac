/*
 * Shows the signed-in member's earlier messages with the pharmacist's replies, and lets them post
 * a new one. onCreate sets the layout, then initView wires the back and submit buttons and calls
 * loadData, which fetches the list only when HuatuoApplication holds user info. submitData checks
 * login and non-empty text, URL-encodes the content and posts it. When the server returns
 * errorCode "0" the screen closes, and the server's errorMessage is shown in a toast either way.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garteno.huatuo.adapter.LeaveMessageAdvisoryAdapter;
import com.garteno.huatuo.model.LeaveMessageModel;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.ReqUtil;
import com.common.internet.ResponseEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 留言页面
 */
public class LeaveMessageAdvisoryActivity extends Activity{
	private Context context;
	private Button backBtn;
	private TextView submitBtn;
	/** 留言内容 **/
	private TextView feedbackText;
	/** 我的留言 **/
	private ListView listView;
	/**
	 * Created once and only appended to, so each loadData call adds its results after any already
	 * present.
	 */
	private List<LeaveMessageModel> messages = new ArrayList<LeaveMessageModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_message_advisory);
		context = this;
		initView();
	}

	/**
	 * 初始化
	 */
	public void initView(){
		backBtn = (Button)findViewById(R.id.backBtn);
		submitBtn = (TextView)findViewById(R.id.submitBtn);
		feedbackText = (TextView)findViewById(R.id.feedbackText);
		listView = (ListView)findViewById(R.id.lv_leave_message);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitData();	
			}
		});
		loadData();
	}
	/**
	 * 我的留言及药师的回复
	 */
	public void loadData(){
		// Without a logged-in user the method returns quietly, and the list stays empty.
		if(HuatuoApplication.getInstance().getUserInfo() == null){
			return;
		}
		HashMap<String, String> params  = new HashMap<>();
		params.put("memberId", HuatuoApplication.getInstance().getUserInfo().getMemberId());
		ReqUtil.connect(params, "member", "getconsultations", 29, context,
				ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
					@Override
					public void get(ResponseEntity resEntity) {
						try {
							JSONObject json = new JSONObject(resEntity.getContentAsString());
							// The messages sit under the key "List", with a capital L; a missing
							// key throws, and nothing is shown.
							JSONArray arr = json.getJSONArray("List");
							for(int i = 0; i < arr.length(); i++){
								JSONObject item = arr.getJSONObject(i);
								LeaveMessageModel model = new LeaveMessageModel();
								model.setUserName(item.getString("userName"));
								model.setContent(item.getString("content"));
								model.setIsreply(item.getString("isreply"));
								model.setReply(item.getString("reply"));
								messages.add(model);
							}
							listView.setAdapter(new LeaveMessageAdvisoryAdapter(messages, context));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}));
	}
	/**
	 * 提交数据
	 */
	public void submitData(){
		if(HuatuoApplication.getInstance().getUserInfo() == null){
			Toast.makeText(context, "请登录...", Toast.LENGTH_SHORT).show();
		}else{
			String feedStr = feedbackText.getText().toString().trim();
			// Because the text is trimmed first, input made only of spaces counts as empty and
			// triggers this prompt.
			if(feedStr == null || "".equals(feedStr)){
				Toast.makeText(context, "请填写留言...", Toast.LENGTH_SHORT).show();
			}else{
				HashMap<String, String> params  = new HashMap<>();
				params.put("memberId", HuatuoApplication.getInstance().getUserInfo().getMemberId());
				// prodId and type are sent as the fixed values "0" and "10".
				params.put("prodId", "0");
				params.put("type", "10");
				try {
					// The content is URL-encoded as UTF-8; if encoding throws, the content key is
					// left out of params.
					params.put("content", URLEncoder.encode(feedStr.trim(),"utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ReqUtil.connect(params, "member", "addconsultations", 28, context,
						ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
							@Override
							public void get(ResponseEntity resEntity) {
								String strResult = resEntity.getContentAsString();
								// A null or empty response body only shows the "没有数据..." toast.
								if(strResult != null && !"".equals(strResult)){
									try {
										JSONObject json = new JSONObject(strResult);
										String code = json.getString("errorCode");
										// finish runs before the toast, and the server's message
										// is still shown through the stored context.
										if("0".equals(code)){
											finish();
										}
										Toast.makeText(context,json.getString("errorMessage"), Toast.LENGTH_SHORT).show();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}else{
									Toast.makeText(context, "没有数据...", Toast.LENGTH_SHORT).show();
								}
							}
						}));
			}
		}
	}
}
