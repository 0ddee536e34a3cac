/*
 * Shows a paged, pull-to-refresh list of pharmacist articles fetched from the server, with keyword
 * search and a tap-through to a detail screen. Every load goes through pharmacistSpeakDataLoad,
 * which sends currPage, currNumber and the current keyword. Its callback parses rows into the
 * models buffer, sets countPage and posts to refreshPharmacistSpeakList. That handler moves the
 * buffer into pharmacistSpeakDataLists and rebuilds the adapter. currPage decides whether a result
 * replaces the shown rows (page 1) or is appended to them, and a second Handler receives a default
 * keyword and places it in the search box.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.garteno.huatuo.adapter.PharmacistSpeakAdapter;
import com.garteno.huatuo.model.PharmacistSpeakModel;
import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.utils.Util;
import com.common.internet.ResponseEntity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PharmacistSpeakActivity extends Activity {

    private Context context;
    private View currentView;
    /**
     * Rows currently bound to the list; item clicks index into it, so it must stay in the same
     * order as the adapter.
     */
    private List<PharmacistSpeakModel> pharmacistSpeakDataLists = new ArrayList<PharmacistSpeakModel>();
    /**
     * Staging buffer filled by the network callback and emptied by refreshPharmacistSpeakList once
     * its rows are moved into pharmacistSpeakDataLists.
     */
    private List<PharmacistSpeakModel> models = new ArrayList<PharmacistSpeakModel>();
    private PharmacistSpeakAdapter adapter;
    private AbPullListView list;
    private EditText searchText;
    private TextView hint;


    //分页的页数
    private int countPage;

    //当前的页数
    private int currPage = 1;

    //当前每页显示的条数
    private int currNumber = 10;

    /**
     * Last submitted search text; null or empty means unfiltered, and it stays applied to
     * refreshes and later pages until the search button is pressed again.
     */
    private String keyword;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        currentView = LayoutInflater.from(context).inflate(R.layout.activity_pharmacist_speak, null);
        setContentView(currentView);

        initView();
    }

    public void initView(){
        //调用接口加载数据
        pharmacistSpeakDataLoad();
        //药师速说搜索输入框
        searchText = (EditText)currentView.findViewById(R.id.et_pharmacist_speak_search_text);
        searchText.setFocusableInTouchMode(true);
        //查询的按钮
        ImageView speakpageSearch = (ImageView)currentView.findViewById(R.id.iv_pharmacist_speak_search_btn);
        //整个列表
        list = (AbPullListView)currentView.findViewById(R.id.lv_pharmacist_speak_list);
        //设置查看更多
        list.setPullRefreshEnable(true);
        // Pull-up reaches onLoadMore below and asks for the next page; pull-down reaches onRefresh
        // and reloads page one.
        list.setPullLoadEnable(true);
        //设置进度条的样式
        list.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        list.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));

        hint = (TextView)currentView.findViewById(R.id.tv_hint);
        //条件查询
        speakpageSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyword = searchText.getText().toString();
                // Going back to page 1 makes the search result replace the current rows instead of
                // being appended to them.
                currPage = 1;
                pharmacistSpeakDataLoad();
            }
        });
        //返回键
        currentView.findViewById(R.id.iv_return_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        //跳转之后的详情页面
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position 0 是下拉刷新的头部
                PharmacistSpeakModel model = pharmacistSpeakDataLists.get(position-1);
                Intent intent = new Intent(context,PharmacistSpeakDetailsActivity.class);
                intent.putExtra("titleStr", model.getTitle());
                intent.putExtra("contentStr",model.getContent());
                startActivity(intent);
            }

        });
        list.setAbOnListViewListener(new AbOnListViewListener() {

            @Override
            public void onRefresh() {
                currPage = 1;
                pharmacistSpeakDataLoad();
                list.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                // Another page is requested only while pages remain: with countPage 3 and currPage
                // 3 the footer spinner is stopped and no request is sent.
                if(currPage < countPage){
                    currPage = currPage + 1;
                    pharmacistSpeakDataLoad();
                }else{
                    list.stopLoadMore();
                }
            }
        });

        // Util receives the handler below so that it can deliver a default keyword for the search
        // box.
        Util.pharmacistSpeakKeyword(context,defaultKeyhandler);
    }

    /**
     * Shows the value under "defaultKeyword" in the search box but does not set keyword, so
     * nothing is filtered until the user presses search.
     */
    private Handler defaultKeyhandler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.getData()!=null){
                searchText.setText(msg.getData().getString("defaultKeyword"));
            }
        }
    };


    /**
     * Builds the request for page currPage of size currNumber. The keyword is added only when
     * non-empty, encoded with the single-argument URLEncoder.encode.
     */
    public void pharmacistSpeakDataLoad() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pageNo", currPage + "");
        map.put("pageSize", currNumber + "");
        if(keyword != null && !"".equals(keyword)){
            map.put("keyword", URLEncoder.encode(keyword));
        }
        ReqUtil.connect(map, "shop", "yaoshishuo", 20,
                context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
                    @Override
                    public void get(ResponseEntity status) {
                        String str = status.getContentAsString();
                        try {
                            JSONObject object = new JSONObject(str);
                            if (object.getInt("errorCode") == 0) {
                                int totalCount = object.getInt("totalCount");
                                // Ceiling division: a totalCount of 23 with pages of 10 gives 2 +
                                // 1 = 3 pages, while 20 gives exactly 2.
                                countPage = totalCount%currNumber == 0 ? totalCount/currNumber : totalCount/currNumber+1;

                                JSONArray array = object.getJSONArray("List");
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        PharmacistSpeakModel model = new PharmacistSpeakModel();
                                        JSONObject temp = (JSONObject) array.get(i);
                                        model.setTitle(temp.getString("title"));
                                        model.setAddtime(temp.getString("addtime"));
                                        model.setContent(temp.getString("content"));
                                        models.add(model);
                                    }
                                    // The message carries no data; the parsed rows reach the
                                    // handler through the shared models buffer.
                                    Message msg = new Message();
                                    refreshPharmacistSpeakList.sendMessage(msg);
                                }else{
                                    // An empty page hides the list and shows the no-results hint;
                                    // the handler is not notified, so pharmacistSpeakDataLists
                                    // keeps its previous rows.
                                    hint.setText("没有您要的搜索结果");
                                    list.setVisibility(View.GONE);
                                    hint.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Toast.makeText(context, object.getString("errorMessage"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
    }

    /**
     * Page 1 replaces all rows; a later page within countPage is appended and the footer spinner
     * is stopped. The list is then made visible again, which undoes the empty-result state.
     */
    private Handler refreshPharmacistSpeakList = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(currPage == 1){
                pharmacistSpeakDataLists.clear();
                pharmacistSpeakDataLists.addAll(models);
                models.clear();
            }else{
                if(currPage <= countPage){
                    pharmacistSpeakDataLists.addAll(models);
                    list.stopLoadMore();
                    models.clear();
                }else{
                    list.stopLoadMore();
                }
            }
            // A new adapter is set on every load instead of notifying the old one; it wraps the
            // same pharmacistSpeakDataLists.
            adapter = new PharmacistSpeakAdapter(pharmacistSpeakDataLists, context);
            list.setAdapter(adapter);
            list.setVisibility(View.VISIBLE);
            hint.setVisibility(View.GONE);
        }
    };

}
