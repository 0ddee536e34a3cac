/*
 * Shows the user's shopping cart: cart rows are fetched from the server's cart service, parsed
 * into OrderModel items and shown through ShoppingCardAdapter, which is given the refreshView
 * handler so row events come back as messages that update totals and check flags. Deleting rows
 * and clearing the cart send a delete request and reload the cart through initData on errorCode 0,
 * while paying sends updated quantities and then opens the login or order screen. Those screens
 * are started for a result, and onActivityResult reloads the cart when they return. Requests
 * identify a logged-in user by member id and password, and a guest by a device id with an empty
 * password.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.garteno.huatuo.adapter.ShoppingCardAdapter;
import com.garteno.huatuo.model.OrderModel;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.utils.Util;
import com.garteno.huatuo.view.MyListView;
import com.common.internet.ResponseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车页面
 */
public class ShopingCartActivity extends Activity implements OnClickListener {

	private Context context;
	
	private MyListView shoppingListView;
	private TextView jifenText;
	private TextView priceText;
	private Button delBtn;
	private Button payBtn;
	private Button clearBtn;
	private RelativeLayout jiesuanInfo;
	private TextView cartHint;
	private TextView continueShopping;
	
	/**
	 * Rows built by initData; the delete, clear and pay actions read cart ids and quantities from
	 * this list.
	 */
	private List<OrderModel> listModel = new ArrayList<OrderModel>();
	private ShoppingCardAdapter adapter;

	/**
	 * Replaced with adapter.getList() at the start of every handler message, so selectedItem works
	 * on the adapter's current rows.
	 */
	List<OrderModel> newlistModel = new ArrayList<OrderModel>();
	
	/**
	 * Totals arrive as strings in message 1 and are reset to null by initData; the pay button
	 * parses sumPrice as a float.
	 */
	private String sumPrice;
	private String sumIntegration;
	
	/**
	 * Receives row events from the adapter: what 0 warns that a quantity is empty or zero, what 1
	 * carries new totals in a Bundle and shows the summary bar, and what 2 and 3 check or uncheck
	 * the row whose position is in arg2.
	 */
	private Handler refreshView = new Handler() {
		public void handleMessage(Message msg) {

			newlistModel = adapter.getList();
			switch (msg.what) {
			case 0:
				final Dialog dialog = new Dialog(context, R.style.dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View view = LayoutInflater.from(context).inflate(R.layout.tixing, null);
				TextView title = (TextView) view.findViewById(R.id.dialog_title);
				TextView content = (TextView) view.findViewById(R.id.dialog_content);
				Button cancel = (Button) view.findViewById(R.id.dialog_button_cancel);

				title.setText("提示");
				content.setText("商品数量不能空，并且不能为0 ! ! !");

				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.setContentView(view);
				dialog.setTitle(null);
				dialog.show();
				break;
			case 1:

				// The Bundle must hold the keys "sumPrice" and "sumIntegration"; both are kept so
				// the pay button can pass them on.
				Bundle bundle = msg.getData();
				sumPrice= bundle.getString("sumPrice");
				sumIntegration = bundle.getString("sumIntegration");
				priceText.setText(sumPrice);
				jifenText.setText(sumIntegration);
				jiesuanInfo.setVisibility(View.VISIBLE);
				break;
			case 2:
				
				selectedItem(msg.arg2, true);
					
				break;
			case 3:
				
				selectedItem(msg.arg2,false);
					
				break;
			}
		};
	};
	/**
	 * Comma-joined cart ids of the last delete or clear selection, read by the confirm listeners
	 * only when they are tapped.
	 */
	String deleteStr = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shopping_cart);
		context = this;
		initView();
	}

	private void initView() {
		shoppingListView=(MyListView)findViewById(R.id.shoppingListView);
		jifenText=(TextView)findViewById(R.id.jifenText);
		priceText=(TextView)findViewById(R.id.priceText);
		delBtn=(Button)findViewById(R.id.delBtn);
		payBtn=(Button)findViewById(R.id.payBtn);
		clearBtn = (Button)findViewById(R.id.clearBtn);
		jiesuanInfo = (RelativeLayout)findViewById(R.id.rl_jiesuan_info);
		cartHint =(TextView)findViewById(R.id.tv_cart_hint);
		continueShopping = (TextView)findViewById(R.id.tv_continue_shopping);
		
		delBtn.setOnClickListener(this);
		payBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		continueShopping.setOnClickListener(this);
	}

	/**
	 * Reloads the cart from the server and rebuilds the list and adapter; it is run after deletes,
	 * after returning from a started screen and from getMainCallBack.
	 */
	private void initData() {
		// The list is emptied before the request so a reload never appends to old rows, and totals
		// are cleared until the adapter reports new ones.
		listModel.clear();
		sumIntegration = null;
		sumPrice = null;
		String password = "";
		String userName;
		// A guest sends the device id as memberId with an empty password; a logged-in user sends
		// member id and stored password.
		if (HuatuoApplication.getInstance().getUserInfo() == null) {
			userName = HuatuoApplication.getInstance().getDeviceId_2();
		} else {
			userName = HuatuoApplication.getInstance().getUserInfo().getMemberId();
			password = HuatuoApplication.getInstance().getUserInfo().getPwd();
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("memberId", userName);
		map.put("password", password);

		ReqUtil.connect(map, "cart", "GetCartList", 37, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
			@Override
			public void get(ResponseEntity status) {
				String s = status.getContentAsString();

				try {
					JSONObject object = new JSONObject(s);
					int errorCode = object.getInt("errorCode");
					if (errorCode == 0) {
						
						// CartList is read as a string and parsed again as a JSON array.
						JSONArray arrary = new JSONArray(object.getString("CartList"));
						
						if (arrary.length() > 0) {
							shoppingListView.setVisibility(View.VISIBLE);
							jiesuanInfo.setVisibility(View.VISIBLE);
							cartHint.setVisibility(View.GONE);
							
							for (int i = 0; i < arrary.length(); i++) {
								OrderModel model = new OrderModel();
								JSONObject temp = (JSONObject) arrary.get(i);
								model.setName(temp.getString("prodName"));

								// Per-row totals are unit values times buyNum, for example price
								// "12.5" and buyNum "2" give 25.0, and coin "10" gives 20 points.
								float inPrice = Float.valueOf(temp.getString("price")) * Integer.valueOf(temp.getString("buyNum"));
								int inJifen = Integer.valueOf(temp.getString("coin")) * Integer.valueOf(temp.getString("buyNum"));

								model.setPrice(Util.getFloatDotStr(temp.getString("price")));
								model.setIntegration(temp.getString("coin"));
								model.setCachejiefn(inJifen);
								model.setCachePrice(Float.valueOf(Util.getFloatDotStr("" + inPrice)));
								// Every reloaded row starts unchecked, so any earlier selection is
								// lost after a delete or reload.
								model.setCheck(false);
								model.setCanBuy(temp.getString("canBuy"));
								model.setImageUrl(temp.getString("imgPath"));
								model.setProdCode(temp.getString("prodCode"));
								model.setProdId(temp.getString("prodId"));
								model.setCartId(temp.getString("cartId"));
								model.setBuyNum(temp.getString("buyNum"));
								listModel.add(model);
							}
							// A new adapter is made on each load and given the handler, so row
							// events for the fresh list reach refreshView.
							adapter = new ShoppingCardAdapter(listModel, context, refreshView);
							shoppingListView.setAdapter(adapter);
						}
						else {
							// An empty CartList hides the list and summary and shows a hint that
							// the cart has no goods.
							shoppingListView.setVisibility(View.GONE);
							jiesuanInfo.setVisibility(View.GONE);
							cartHint.setText("购物车没有任何商品");
							cartHint.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}

	/**
	 * Sends the comma-separated cart ids to the DelCartProd action and reloads the cart when
	 * errorCode is 0; on any other code or a parse error the shown list stays as it is.
	 */
	private void delGoodCar(String delStr) {

		HashMap<String, String> map = new HashMap<String, String>();
		String userName;
		String password = "";
		if (HuatuoApplication.getInstance().getUserInfo() == null) {
			userName = HuatuoApplication.getInstance().getDeviceId_2();
		} else {
			userName = HuatuoApplication.getInstance().getUserInfo().getMemberId();
			password = HuatuoApplication.getInstance().getUserInfo().getPwd();
		}
		map.put("memberId", userName);
		map.put("cartId", delStr);
		map.put("password", password);
		ReqUtil.connect(map, "cart", "DelCartProd", 69, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
			@Override
			public void get(ResponseEntity status) {
				String s = status.getContentAsString();

				try {
					JSONObject object = new JSONObject(s);
					int errorCode = object.getInt("errorCode");
					if (errorCode == 0) {
						initData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}
	/**
	 * Sets the check flag on the row at pos, which the delete button later reads through
	 * listModel.
	 */
	private void selectedItem(int pos ,boolean flag ){
		
	
		if(newlistModel.size() < 0){
			
			OrderModel mode = listModel.get(pos);
			mode.setCheck(flag);
			listModel.set(pos, mode);
			
		}else{
			
			OrderModel mode = newlistModel.get(pos);
			mode.setCheck(flag);
			newlistModel.set(pos, mode);
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clearBtn:
			// Asks for confirmation, then sends every cart id in listModel to delGoodCar.
			final Dialog dialog = new Dialog(this, R.style.dialog);
			
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete_confirm, null);
			
			TextView tv_title = (TextView) view.findViewById(R.id.dialog_delete_tv_title);
			TextView tv_content = (TextView) view.findViewById(R.id.dialog_delete_tv_message);
			ImageView tv_delte = (ImageView) view.findViewById(R.id.dialog_delete_iv_delete);
			TextView tv_confirm = (TextView) view.findViewById(R.id.dialog_delete_tv_confirm);
			TextView tv_cancel = (TextView) view.findViewById(R.id.dialog_delete_tv_cancle);
			tv_title.setText("购物车");
			tv_content.setText("是否清空购物车？");
			
			tv_delte.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
					
				}
			});
			tv_confirm.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					dialog.cancel();
					
					if (listModel.size() >0) {
						String delStr = "";
						// Ids 12 and 15 join as "12,15," and the trailing comma is cut to give
						// "12,15".
						for (int i = 0; i < listModel.size(); i++) {
							delStr = delStr + listModel.get(i).getCartId()+",";
						}
						if (delStr.length()>1) {
							deleteStr = delStr.substring(0, delStr.length()-1);
						}
						delGoodCar(deleteStr);
					}
				}
			});
			tv_cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.setContentView(view);
			dialog.setTitle(null);
			dialog.show();
			
			break;
		// Collects only checked rows; with none checked it shows a prompt to select goods and its
		// confirm button only closes the dialog.
		case R.id.delBtn:

			if (listModel.size() >0) {
				String delStr = "";
				for (int i = 0; i < listModel.size(); i++) {
					if (listModel.get(i).isCheck()) {
						delStr = delStr + listModel.get(i).getCartId()+",";
					}
				}
				final Dialog dialog1 = new Dialog(this, R.style.dialog);
				dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View view1 = LayoutInflater.from(this).inflate(R.layout.dialog_delete_confirm, null);
				TextView tv_title1 = (TextView) view1.findViewById(R.id.dialog_delete_tv_title);
				TextView tv_content1 = (TextView) view1.findViewById(R.id.dialog_delete_tv_message);
				ImageView tv_delte1 = (ImageView) view1.findViewById(R.id.dialog_delete_iv_delete);
				TextView tv_confirm1 = (TextView) view1.findViewById(R.id.dialog_delete_tv_confirm);
				TextView tv_cancel1 = (TextView) view1.findViewById(R.id.dialog_delete_tv_cancle);
				tv_title1.setText("购物车");
				
				tv_delte1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog1.cancel();
						
					}
				});
				tv_cancel1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog1.cancel();
					}
				});
				// Any selected id makes the string at least two characters long (an id plus a
				// comma), so this test tells a real selection from an empty one.
				if (delStr.length()>1) {
					deleteStr = delStr.substring(0, delStr.length()-1);
					tv_content1.setText("是否删除选中商品？");
					
					tv_confirm1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						
							// Deletion uses the deleteStr field as it stands when confirm is
							// tapped, then closes the dialog.
							delGoodCar(deleteStr);
							dialog1.cancel();
						}
					});
					dialog1.setContentView(view1);
					dialog1.setTitle(null);
					dialog1.show();
				}else {
					tv_content1.setText("请选择需要删除的商品？");
					tv_confirm1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						
							dialog1.cancel();
						}
					});
					dialog1.setContentView(view1);
					dialog1.setTitle(null);
					dialog1.show();
				}
			
			}
			break;
		case R.id.payBtn:
			// The same list object is stored, not a copy, so a later listModel.clear() on reload
			// also empties Constant.backOrdListModel.
			Constant.backOrdListModel = listModel;
			Constant.backPrice = Float.valueOf(sumPrice);
			Constant.sumIntegration = sumIntegration;
			// Quantities are pushed to the server before moving on to login or orders.
			updateCartNum(listModel);
			break;
		case R.id.tv_continue_shopping:
			
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and closes the
			// activities above it.
			Intent intent = new Intent(context,MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		listModel.clear();
		initData();
	}
	/**
	 * Sends every row's cart id and buy count to the UpdateCartNum action; an empty list sends
	 * nothing.
	 */
	private void updateCartNum(List<OrderModel> mList){
		
		String cartIdAndSumStr = "";
		
		if (mList.size() == 0) {
			return;
		}
		
		for (int i = 0; i < mList.size(); i++) {
			
			// A cart 12 with 2 items and a cart 15 with 1 item give "12_2,15_1," before the
			// trailing comma is removed.
			cartIdAndSumStr = cartIdAndSumStr + mList.get(i).getCartId() + "_" + mList.get(i).getBuyNum()+",";
		}
		
		if (cartIdAndSumStr.length()>1) {
			cartIdAndSumStr = cartIdAndSumStr.substring(0, cartIdAndSumStr.length()-1);
			String userName;
			String password = "";
			if (HuatuoApplication.getInstance().getUserInfo() == null) {
				userName = HuatuoApplication.getInstance().getDeviceId_2();
			} else {
				userName = HuatuoApplication.getInstance().getUserInfo().getMemberId();
				password = HuatuoApplication.getInstance().getUserInfo().getPwd();
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("memberId", userName);
			map.put("cardId_buyNum",cartIdAndSumStr);
			map.put("password", password);
			ReqUtil.connect(map, "cart", "UpdateCartNum", 70, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
				@Override
				public void get(ResponseEntity status) {
					String s = status.getContentAsString();
					try {
						JSONObject object = new JSONObject(s);
						int errorCode = object.getInt("errorCode");
						if (errorCode == 0) {
							// After a successful update a guest is sent to LoginActivity with
							// status "1", and a logged-in user to OrdersActivity; both use request
							// code 0.
							if (HuatuoApplication.getInstance().getUserInfo() == null) {
								Intent intent = new Intent(ShopingCartActivity.this,LoginActivity.class);
								intent.putExtra("status", "1");
								startActivityForResult(intent, 0);
							} else {
								Intent intent = new Intent(ShopingCartActivity.this,OrdersActivity.class);
								startActivityForResult(intent, 0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}));
		}
	}
	
	
	/**
	 * Pushes current quantities through Util.updateCartNum, then clears and reloads the cart.
	 */
	public void getMainCallBack(){
		if (this != null) {
			Util.updateCartNum(listModel,context);
			listModel.clear();
			initData();
		}
	}
	
	/**
	 * Time in milliseconds of the last back press that did not exit; 0 means no press yet.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back exits only when pressed twice within 2000 ms: a first press at 10000 stores
		// exitTime and shows a toast, and a second at 11500 gives 1500, so the activity finishes
		// and ShareSDK is stopped. Each first press also pushes quantities through
		// Util.updateCartNum.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Util.updateCartNum(listModel,context);
				Toast.makeText(getApplicationContext(), getString(R.string.index_double_back_exit), Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				ShareSDK.stopSDK(this);
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
