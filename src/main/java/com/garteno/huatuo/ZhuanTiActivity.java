/*
 * Shows a special-topic page (header image, product grid and a list of related topics) for the
 * topic id passed as "ztid". onCreate sets up image options, reads the id, starts zhuanTiDataLoad
 * and then looks up the views. The request callback parses the JSON reply into zhuanTiListModel
 * and posts a message to the refresh Handler. In refresh, what 0 fills the image and both adapters
 * and shows the content, while what 1 hides the content and shows the hint text. zhuanTiListModel
 * is the state the callback and the handler share.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garteno.huatuo.adapter.ZhuanTiAdapter;
import com.garteno.huatuo.adapter.ZhuanTiProdAdapter;
import com.garteno.huatuo.model.ProductsModel;
import com.garteno.huatuo.model.ZhuanTiListModel;
import com.garteno.huatuo.model.ZhuanTiModel;
import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.view.MyGridView;
import com.garteno.huatuo.view.MyListView;
import com.common.internet.ResponseEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhuanTiActivity extends Activity {
    /**
     * Topic id from the intent extra "ztid"; it is sent as the only request parameter.
     */
    private String ztid;
    private Context context;
    private TextView hint;
    private ScrollView content;
    private TextView back;
    private ImageView zhuanTiHead;
    private MyGridView prodList;
    private MyListView ztList;
    /**
     * Options for the header image: a loading drawable while fetching or for an empty URI, an
     * error drawable on failure, and caching in memory and on disc.
     */
    DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Written by the request callback and read by refresh. A successful parse replaces it with a
     * new model before the message is sent.
     */
    private ZhuanTiListModel zhuanTiListModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuan_ti);
        context = this;
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_loading)
                .showImageForEmptyUri(R.drawable.image_loading).showImageOnFail(R.drawable.image_error)
                .cacheInMemory().cacheOnDisc().build();
        imageLoader = ImageLoader.getInstance();
        ztid = getIntent().getStringExtra("ztid");
        zhuanTiDataLoad();
        back = (TextView) findViewById(R.id.tv_back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhuanTiActivity.this.finish();
            }
        });
        hint = (TextView) findViewById(R.id.tv_zhuanti_hint);
        content = (ScrollView) findViewById(R.id.sv_zhuanti_content);
        zhuanTiHead = (ImageView) findViewById(R.id.iv_zhuan_ti_head);
        prodList = (MyGridView) findViewById(R.id.gv_zhuan_ti_prod_list);
        ztList = (MyListView) findViewById(R.id.lv_zhuan_ti_list);
    }

    private void init() {
        List<ProductsModel> prodModels = new ArrayList<ProductsModel>();
        for (int i = 0; i < 11; i++) {
            ProductsModel model = new ProductsModel();
            model.setProdId("prodId");
            model.setCode("prodCode");
            model.setProdName("prodName");
            model.setProdSubName("prodSubName");
            model.setPrice("price");
            model.setMktPrice("mktPrice");
            model.setImgPath("imgPath");
            prodModels.add(model);
        }
        ZhuanTiProdAdapter prodAdapter = new ZhuanTiProdAdapter(prodModels, context);
        prodList.setAdapter(prodAdapter);
    }

    private void zhuanTiDataLoad() {
        zhuanTiListModel = new ZhuanTiListModel();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ztid", ztid);
        // Sends the id to the "promotion"/"zhuanti" request. ReqUtil.getCallBack wraps the success
        // callback that parses the reply.
        ReqUtil.connect(map, "promotion", "zhuanti", 47, context,
                ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
                    @Override
                    public void get(ResponseEntity status) {
                        // 0 means show the content. A non-zero errorCode or an empty product or
                        // topic array sets it to 1, and the hint is shown instead.
                        int flag = 0;
                        String jsonStr = status.getContentAsString();
                        try {
                            JSONObject json = new JSONObject(jsonStr);
                            int errorCode = json.getInt("errorCode");
                            if (errorCode == 0) {
                                zhuanTiListModel = new ZhuanTiListModel();
                                zhuanTiListModel.setZtImg(json.getString("ztImg"));
                                // org.json's getJSONArray throws when the key is missing, so a
                                // reply without "prodList" goes to the catch block and no message
                                // is sent.
                                JSONArray prodArray = json.getJSONArray("prodList");
                                if (prodArray != null && prodArray.length() > 0) {
                                    List<ProductsModel> prodModels = new ArrayList<ProductsModel>();
                                    ProductsModel model;
                                    JSONObject prod;
                                    for (int i = 0; i < prodArray.length(); i++) {
                                        model = new ProductsModel();
                                        prod = prodArray.getJSONObject(i);
                                        // getString throws on a missing field, so one incomplete
                                        // product aborts the whole parse and no message is sent.
                                        model.setProdId(prod.getString("prodId"));
                                        model.setCode(prod.getString("prodCode"));
                                        model.setProdName(prod.getString("prodName"));
                                        model.setProdSubName(prod.getString("prodSubName"));
                                        model.setPrice(prod.getString("price"));
                                        model.setMktPrice(prod.getString("mktPrice"));
                                        model.setImgPath(prod.getString("imgPath"));
                                        prodModels.add(model);
                                    }
                                    zhuanTiListModel.setProdModels(prodModels);
                                } else {
                                    // An empty product list only sets the flag; parsing goes on to
                                    // ztList. For example, 0 products and 3 topics still parse the
                                    // topics, but the hint is shown and the content hidden.
                                    flag = 1;
                                }
                                JSONArray ztList = json.getJSONArray("ztList");
                                if (ztList != null && ztList.length() > 0) {
                                    List<ZhuanTiModel> ztModels = new ArrayList<ZhuanTiModel>();
                                    ZhuanTiModel model;
                                    JSONObject zt;
                                    for (int i = 0; i < ztList.length(); i++) {
                                        model = new ZhuanTiModel();
                                        zt = ztList.getJSONObject(i);
                                        model.setZtId(zt.getString("ztId"));
                                        model.setZtImg(zt.getString("ztImg"));
                                        ztModels.add(model);
                                    }
                                    zhuanTiListModel.setZtModels(ztModels);
                                } else {
                                    flag = 1;
                                }
                            } else {
                                flag = 1;
                            }
                            // The message carries only the flag; the data itself travels through
                            // zhuanTiListModel.
                            Message msg = new Message();
                            msg.what = flag;
                            refresh.sendMessage(msg);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }));
    }

    /**
     * The Handler is created with the Activity, so handleMessage runs on that thread and may touch
     * views.
     */
    private Handler refresh = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                hint.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
            } else {
                hint.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                // Reads the model stored by the latest successful parse; the header URL comes from
                // "ztImg".
                imageLoader.displayImage(zhuanTiListModel.getZtImg(), zhuanTiHead, options);
                // New adapters are built on each refresh from the parsed product and topic lists.
                ZhuanTiProdAdapter prodAdapter = new ZhuanTiProdAdapter(zhuanTiListModel.getProdModels(), context);
                prodList.setAdapter(prodAdapter);
                ZhuanTiAdapter ztAdapter = new ZhuanTiAdapter(zhuanTiListModel.getZtModels(), context);
                ztList.setAdapter(ztAdapter);
            }
        }
    };
}
