/*
 * Shows one article's title and HTML body in a WebView, in one of two modes chosen by the "status"
 * extra. With status "1" it fetches the title and Base64 content by "id", labels the screen as an
 * announcement, and fills the views from a Handler once the reply arrives. Otherwise it takes
 * "titleStr" and "contentStr" from the intent as the list screen sends them. It then decodes the
 * content through Tools, clears inline image styles with Jsoup and renders the result.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.utils.Tools;
import com.common.internet.ResponseEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PharmacistSpeakDetailsActivity extends Activity {

    private Context context;
    private View currentView;
    private TextView gonggaoTitle;

    private TextView title;

    private WebView content;

    private String titleStr;

    private String contentStr;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        currentView = LayoutInflater.from(context).inflate(R.layout.activity_pharmacist_speak_details, null);
        setContentView(currentView);
        Intent intent = getIntent();
        // Any status other than "1", including a missing extra (null), selects the path that uses
        // content from the intent.
        String status = intent.getStringExtra("status");
        if("1".equals(status)){
            //动态获取内容
            pharmacistSpeakDataLoad(intent.getStringExtra("id"));
            //公告模块
            initView();
        }else{
            initView(intent.getStringExtra("titleStr"), intent.getStringExtra("contentStr"));
        }
    }

    public void initView(String titleStr,String contentStr){
        title = (TextView)currentView.findViewById(R.id.tv_pharmacist_speak_title);
        content =(WebView)currentView.findViewById(R.id.tv_pharmacist_speak_content);
        title.setText(titleStr);

        // 去掉图片的内联样式，让图片按屏幕宽度显示
        Document d = Jsoup.parse(Tools.getBase64Data(contentStr));
        // Setting style to an empty string leaves an empty attribute on each image. The rule
        // appended to the head then sizes every img at 100% width with automatic height, which
        // keeps the aspect ratio.
        Elements imageels= d.getElementsByTag("img");
        for(int i=0;i<imageels.size();i++){
            org.jsoup.nodes.Element img=imageels.get(i);
            img.attr("style", "");
        }
        d.head().append("<style type=\"text/css\">img{ width:100%; height:auto; }</style>");

        // d.html() serialises the whole modified document, including the appended head style.
        this.content.loadDataWithBaseURL("", d.html(), "text/html", "utf-8", "");

        //返回键
        currentView.findViewById(R.id.iv_return_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only looks up title and content for the fetch path and leaves them empty; the Handler fills
     * them, so these lookups must be done before its message is handled.
     */
    public void initView(){
        gonggaoTitle = (TextView)currentView.findViewById(R.id.tv_gonggao_title);
        gonggaoTitle.setText("公告");

        title =  (TextView) currentView.findViewById(R.id.tv_pharmacist_speak_title);

        content =(WebView)currentView.findViewById(R.id.tv_pharmacist_speak_content);

        //返回键
        currentView.findViewById(R.id.iv_return_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }



    /**
     * On errorCode 0 the title and content are stored in fields and an empty message is posted so
     * that the Handler updates the views; otherwise the server's errorMessage is toasted.
     */
    public void pharmacistSpeakDataLoad(String id) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        ReqUtil.connect(map, "shop", "gonggao", 74, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
            @Override
            public void get(ResponseEntity status) {
                String str = status.getContentAsString();
                try {
                    JSONObject object = new JSONObject(str);
                    if (object.getInt("errorCode") == 0) {
                        titleStr = object.getString("title");

                        contentStr = object.getString("content");

                        Message message = new Message();
                        handler.sendMessage(message);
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
     * Runs after pharmacistSpeakDataLoad has stored titleStr and contentStr. It decodes the
     * content itself instead of going through Tools, and its catch covers only an unsupported GBK
     * charset.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            title.setText(titleStr);

            try {
                // 内容是 Base64 编码的 GBK 文本
                byte[] bytes = Base64.decode(contentStr, Base64.DEFAULT);

                content.loadDataWithBaseURL(null, new String(bytes,"GBK"), "text/html", "utf-8", null);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };
}
