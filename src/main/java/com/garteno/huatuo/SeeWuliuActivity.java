/*
 * Shows an order's delivery details and its tracking history. onCreate takes the order from the
 * static Constant.seeWuliuOrderEntity, and initView fills the delivery name, waybill number and
 * product list from it. initData then maps the carrier name to a company code and fires an
 * asynchronous tracking request. The request callback stores the raw body in logisticsInfo and
 * posts an empty message. refreshWuliuInfo then parses that body on the main thread and either
 * lists the tracking steps or shows why there are none.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteno.huatuo.adapter.ProStepAdapter;
import com.garteno.huatuo.adapter.ProductSeeAdapter;
import com.garteno.huatuo.model.OrderEntity;
import com.garteno.huatuo.model.WuLiuModel;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.HttpsUtil;
import com.garteno.huatuo.view.MyListView;
import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.ResponseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看物流界面
 *
 */
public class SeeWuliuActivity extends Activity{
	
	private Context context;

	private MyListView prosListView;

	/**
	 * Read once in onCreate; it must be non-null when the page starts, because initView and
	 * initData dereference it.
	 */
	private OrderEntity seeWuliuOrderEntity;

	private ProductSeeAdapter proSeeAdapter;
	
	//物流信息
	private TextView wuliuInfo;
	
	private ImageView wuliuInfoLine;
	
	//物流信息
	private MyListView wuliuInfoList;
	
	private ProStepAdapter wuliuInfoAdapter;

	/** 快递公司名称与快递100的公司代码 */
	private static final String[] WULIU_NAMES = { "圆通", "韵达", "EMS快递", "宅急送", "顺丰快递", "申通" };
	/**
	 * Parallel to WULIU_NAMES: the same index gives a carrier's name and its lookup code, so both
	 * arrays must keep the same length and order.
	 */
	private static final String[] WULIU_COMS = { "yuantong", "yunda", "ems", "zhaijisong", "shunfeng", "shentong" };
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_wuliu);
		context = this;
		// The order comes from a static field that the caller must set before starting this page.
		// onDestroy nulls it only when the page is finished, so a recreated instance still finds it.
		seeWuliuOrderEntity = Constant.seeWuliuOrderEntity;
		initView();
	}

	private void initView() {
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		((TextView) findViewById(R.id.tv_delivery_name)).setText(seeWuliuOrderEntity
				.getOrderDeliveryName());
		((TextView) findViewById(R.id.tv_wuliudanhao)).setText(seeWuliuOrderEntity
				.getWuliudanhao());
		prosListView = (MyListView) findViewById(R.id.prosListView);
		// 商品列表适配器
		proSeeAdapter = new ProductSeeAdapter(Constant.seeWuliuOrderEntity.getOrderProdList(),  context);
		prosListView.setAdapter(proSeeAdapter);
		
		//物流信息相关
		wuliuInfo = (TextView)findViewById(R.id.tv_wuliu_info);
		wuliuInfoLine = (ImageView)findViewById(R.id.iv_wuliu_info_line);
		wuliuInfoList = (MyListView)findViewById(R.id.lv_wuliu_info_list);
		initData();
	}

	private void initData() {
		// The lookup is sent for the order's own carrier (its name turned into the lookup's company
		// code) and waybill number, to the address set in HttpsUtil.
		String keyid =  "YOUR_KUAIDI100_KEY";
		// 快递公司名称判断（结果未使用）
		if ("圆通".equals(seeWuliuOrderEntity.getWuliu())
				|| "韵达".equals(seeWuliuOrderEntity.getWuliu())
				|| "EMS快递".equals(seeWuliuOrderEntity.getWuliu())
				|| "宅急送".equals(seeWuliuOrderEntity.getWuliu())
				|| "顺丰快递".equals(seeWuliuOrderEntity.getWuliu())
				|| !"申通".equals(seeWuliuOrderEntity.getWuliu())) {
		}
		// Stays empty when the order's carrier is none of the six names, and the request is still
		// sent with an empty com. The names are distinct, so at most one index matches, e.g. "韵达"
		// matches index 1 and gives "yunda".
		String com = "";
		for (int i = 0; i < WULIU_NAMES.length; i++) {
			if (WULIU_NAMES[i].equals(seeWuliuOrderEntity.getWuliu())) {
				com = WULIU_COMS[i];
			}
		}
		seeWuliuOrderEntity.getWuliudanhao();
		// Only com and nu vary per order; the remaining query parameters are fixed.
		String url = HttpsUtil.KUAIDI_URL + "?id=" + keyid
				+ "&com=" + com + "&nu=" + seeWuliuOrderEntity.getWuliudanhao() + "&valicode=&show=0&muti=1&order=desc";
		FastHttp.ajax(url, new AjaxCallBack() {
			@Override
			public boolean stop() {
				return false;
			}

			@Override
			public void callBack(ResponseEntity status) {
				// The body is handed over through a field and an empty Message; the views are
				// touched only inside the handler, which runs on the thread that created it.
				logisticsInfo = status.getContentAsString();
				Message message = new Message();
				refreshWuliuInfo.sendMessage(message);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			Constant.seeWuliuOrderEntity = null;
		}
	}
	
	/**
	 * Written by the request callback and read by refreshWuliuInfo; it stays null until a response
	 * arrives.
	 */
	private String logisticsInfo;
	
	//刷新物流信息
	private Handler refreshWuliuInfo = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			try {
				JSONObject json = new JSONObject(logisticsInfo);
				// Status 1 with a non-empty data array shows the steps and hides the placeholder
				// text. Status 1 with no entries, or any other status, hides the divider line and
				// the list and puts the reason in wuliuInfo.
				if(json.getInt("status") == 1){
					JSONArray array = json.getJSONArray("data");
					if(array.length() >0){
						wuliuInfo.setVisibility(View.GONE);
						List<WuLiuModel> models = new ArrayList<WuLiuModel>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject j = array.getJSONObject(i);
							WuLiuModel model = new WuLiuModel();
							// Each entry must have time and context; a missing key throws, and the
							// catch below drops the whole response, so no steps are shown.
							model.setTime(j.getString("time"));
							model.setContext(j.getString("context"));
							models.add(model);
						}
						wuliuInfoAdapter = new ProStepAdapter(
								models, context);
						wuliuInfoList.setAdapter(wuliuInfoAdapter);
					}else{
						wuliuInfo.setText("物流公司没有返回物流信息");
						wuliuInfoLine.setVisibility(View.GONE);
						wuliuInfoList.setVisibility(View.GONE);
					}
				}else{
					wuliuInfo.setText(json.getString("message"));
					wuliuInfoLine.setVisibility(View.GONE);
					wuliuInfoList.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				// Any parse failure is only printed; the views keep their initial layout state.
				e.printStackTrace();
			}
		}
	};
	
}
