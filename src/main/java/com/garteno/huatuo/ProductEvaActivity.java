/*
 * Lists the signed-in member's product reviews. On creation it wires the back button and asks the
 * server for all of the member's reviews in one page. It then builds a ProductEvaModel for each
 * entry and binds them to the ListView through ProductEvaAdapter.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.garteno.huatuo.adapter.ProductEvaAdapter;
import com.garteno.huatuo.model.ProductEvaModel;
import com.garteno.huatuo.model.UserInfo;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.ReqUtil;
import com.common.internet.ResponseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductEvaActivity extends Activity {

    private Context context;
    private Button backBtn;
    private ListView provaListView;
    private ProductEvaAdapter adapter;

    /**
     * Collects parsed reviews; each call to productEvaList appends to it, and the adapter is built
     * over this same list.
     */
    private List<ProductEvaModel> listModel = new ArrayList<ProductEvaModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_eva);
        this.context = this;
        initView();
    }

    private void initView() {
        backBtn = (Button)findViewById(R.id.backBtn);
        provaListView = (ListView)findViewById(R.id.provaListView);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        productEvaList();
    }

    public void productEvaList() {
        // Needs HuatuoApplication to hold a UserInfo for the logged-in member, whose memberId
        // scopes the request.
        UserInfo userInfo = HuatuoApplication.getInstance().getUserInfo();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("memberId", userInfo.getMemberId());
        // prodId is fixed at "0". A single page of up to 10000 rows is requested, so the screen
        // does no paging.
        map.put("prodId", "0");
        map.put("pageNo","1");
        map.put("pageSize","10000");
        ReqUtil.connect(map, "product", "GetReviewList", 34, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
            @Override
            public void get(ResponseEntity status) {
                String str = status.getContentAsString();
                System.out.println(str);
                try {
                    JSONObject object = new JSONObject(str);
                    // Reads the "List" array directly. A reply without it throws JSONException and
                    // lands in the catch, so no adapter is set.
                    JSONArray array = object.getJSONArray("List");
                    int listLenght = array.length();
                    for (int i = 0; i < listLenght; i++) {
                        ProductEvaModel model = new ProductEvaModel();
                        JSONObject obj = (JSONObject) array.get(i);
                        // Every field is read with getString, so one entry that lacks any of these
                        // keys ends the loop. Entries already added stay in listModel, but no
                        // adapter is created.
                        model.setStar(obj.getString("star"));
                        model.setContent(obj.getString("content"));
                        model.setProdId(obj.getString("prodId"));
                        model.setDate(obj.getString("addtime"));
                        model.setProdName(obj.getString("prodName"));
                        model.setProdSubName(obj.getString("prodSubName"));
                        model.setPrice(obj.getString("price"));
                        model.setMktPrice(obj.getString("mktPrice"));
                        model.setImgPath(obj.getString("imgPath"));
                        model.setOrderId(obj.getString("orderId"));
                        listModel.add(model);
                    }
                    // The adapter is built only after every entry has parsed, and it wraps
                    // listModel itself.
                    adapter = new ProductEvaAdapter(listModel,context);
                    provaListView.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }
}
