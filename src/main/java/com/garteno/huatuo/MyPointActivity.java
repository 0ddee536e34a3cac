/*
 * Shows the member's point balance, head image and a list of point records. initView first posts
 * to refershHead to draw the avatar, then getDateFromService fills the list from a single request
 * for twenty records, and refreshCoin fetches the current balance. Balance updates go through the
 * shared UserInfo in HuatuoApplication: refreshCoin stores the new value there, and refershCoins
 * reads it back into pointsText.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garteno.huatuo.adapter.PointsAdapter;
import com.garteno.huatuo.model.OrderModel;
import com.garteno.huatuo.model.PageModel;
import com.garteno.huatuo.model.UserInfo;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.ReqUtil;
import com.common.internet.ResponseEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * 
 * @ClassName: MyPointActivity
 * @Description: 我的积分
 * 
 */
public class MyPointActivity extends Activity {
    private ListView pointListView;
    private Button backBtn;
    private Context context;
    private PointsAdapter adapter;
    /**
     * Gathers every record parsed from GetCoinList replies; it is not cleared before a reply is
     * appended.
     */
    private List<OrderModel> orderList = new ArrayList<OrderModel>();
    private PageModel pageModel;

    private ImageView headIcon;
    private TextView pointsText;

    private ImageLoader imageLoader;
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_point);
        context = MyPointActivity.this;
        // The options and the loader are set before initView because refershHead uses both to draw
        // the head image.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_loading).showImageForEmptyUri(R.drawable.image_loading).showImageOnFail(R.drawable.image_error).cacheInMemory()
                .cacheOnDisc().build();
        imageLoader = ImageLoader.getInstance();
        initView();
    }

    private void initView() {
        backBtn = (Button) findViewById(R.id.backBtn);
        pointsText = (TextView) findViewById(R.id.pointsText);
        headIcon = (ImageView) findViewById(R.id.iv_head_icon);
        // The head image is drawn through a posted message, so refershHead runs only after the
        // message is taken from the queue.
        Message msg = new Message();
        refershHead.sendMessage(msg);
        pointListView = (ListView) findViewById(R.id.pointListView);

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyPointActivity.this.finish();
            }
        });
        // The list request runs before refreshCoin. getDateFromService shows the cached balance
        // first, and refreshCoin replaces it if the server returns a non-empty value.
        getDateFromService();
        refreshCoin();
    }

    private void refreshCoin() {
        final UserInfo userInfo = HuatuoApplication.getInstance().getUserInfo();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("memberId", userInfo.getMemberId());
        map.put("password", userInfo.getPwd());
        ReqUtil.connect(map, "member", "GetMemberCoin", 72, context,
                ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {

                    @Override
                    public void get(ResponseEntity status) {
                        String result = status.getContentAsString();
                        try {
                            JSONObject json = new JSONObject(result);
                            int errorCode = json.getInt("errorCode");
                            if (errorCode == 0) {
                                String coinRemain = json.getString("CoinRemain");
                                // Only a non-empty CoinRemain replaces the stored balance;
                                // otherwise no message is sent and pointsText keeps the cached
                                // value.
                                if (coinRemain != null && !coinRemain.equals("")) {
                                    userInfo.setCoinRemain(coinRemain);
                                    // Writes the updated UserInfo back, so refershCoins and any
                                    // later reader see the new balance.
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

    /**
     * Reads the balance from the application's UserInfo rather than from the message, so it shows
     * whatever value refreshCoin last stored.
     */
    private Handler refershCoins = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            UserInfo userInfo = HuatuoApplication.getInstance().getUserInfo();
            if (userInfo != null) {
                pointsText.setText(userInfo.getCoinRemain());
            }

        };
    };

    /**
     * Takes the head image path from the stored UserInfo; a null or empty path shows a prompt to
     * upload one instead.
     */
    private Handler refershHead = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            UserInfo userInfo = HuatuoApplication.getInstance().getUserInfo();
            if (userInfo != null) {
                String headPath = userInfo.getHeadImagePath();
                if (headPath != null && !headPath.equals("")) {
                    imageLoader.displayImage(headPath, headIcon, options);
                } else {
                    Toast.makeText(context, "请上传头像...", 500).show();
                }
            }
        };
    };

    private void getDateFromService() {
        // Shows the cached balance at once, before either network reply arrives.
        pointsText.setText(HuatuoApplication.getInstance().getUserInfo().getCoinRemain());
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("memberId", HuatuoApplication.getInstance().getUserInfo().getMemberId());
        map.put("password", HuatuoApplication.getInstance().getUserInfo().getPwd());
        // Only the first twenty records are requested; this screen loads no further pages.
        map.put("pageSize", "20");
        map.put("pageNo", "1");

        ReqUtil.connect(map, "member", "GetCoinList", 12, context,
                ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {

                    @Override
                    public void get(ResponseEntity status) {
                        String s = status.getContentAsString();
                        try {
                            JSONObject object = new JSONObject(s);

                            int errorCode = object.getInt("errorCode");
                            if (errorCode == 0) {
                                pageModel = new PageModel();
                                pageModel.setPageNo(object.getString("pageNo"));
                                pageModel.setPageSize(object.getString("pageSize"));
                                pageModel.setTotalCount(object.getString("totalCount"));

                                String coinList = object.getString("CoinList");
                                JSONArray array = new JSONArray(coinList);
                                // Each record maps orderid, reason and addtime into an OrderModel
                                // for PointsAdapter.
                                for (int i = 0; i < array.length(); i++) {
                                    OrderModel model = new OrderModel();
                                    JSONObject temp = (JSONObject) array.get(i);
                                    model.setOrderNumber(temp.getString("orderid")); // 订单编号

                                    model.setOrderContent(temp.getString("reason"));
                                    model.setTime(temp.getString("addtime"));
                                    orderList.add(model);
                                }
                                // A new adapter is created on each successful reply and set on the
                                // list view.
                                adapter = new PointsAdapter(orderList, context);
                                pointListView.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged, and the list stays as it was.
                            e.printStackTrace();
                        }
                    }
                }));
    }

}
