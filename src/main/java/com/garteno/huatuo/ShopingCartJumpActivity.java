/*
 * Shows the shopper's cart, loaded from the server's cart GetCartList call, in a list bound to
 * ShoppingCardAdapter, and keeps that list and its totals in step with the server. The adapter
 * reports changes through the refreshView handler: message 0 warns about a bad quantity, 1 carries
 * new totals as strings, and 2 or 3 set an item's check state. Delete and clear send comma-joined
 * cart ids to DelCartProd and reload on success. Pay copies the list and totals into Constant
 * statics, then sends every item's quantity to UpdateCartNum before opening login or orders for a
 * result, and any result triggers a reload.
 */
package com.garteno.huatuo;

import android.annotation.SuppressLint;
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

import com.garteno.huatuo.adapter.ShoppingCardAdapter;
import com.garteno.huatuo.model.OrderModel;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.utils.ReqUtil.SuccessCallBack;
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
 * Registers itself as the click listener, so a single onClick dispatches the delete, pay, clear,
 * back and continue-shopping views wired in initView.
 */
public class ShopingCartJumpActivity  extends Activity implements OnClickListener {
	// 购物车列表
	private MyListView shoppingListView;

	private TextView jifenText;

	private TextView priceText;

	private Button delBtn, payBtn, clearBtn;
	// 返回
	private Button backBtn;

	// 删除的请求参数
	String deleteStr = "";

	// 最总总价
	private String sumPrice;

	// 最终积分
	private String sumIntegration;

	private ShoppingCardAdapter adapter;

	// 数据源
	private List<OrderModel> listModel = new ArrayList<OrderModel>();

	// 改变了数据
	List<OrderModel> newlistModel = new ArrayList<OrderModel>();

	// 整个上下文
	private Context context;
	// 结算实体
	private RelativeLayout jiesuanInfo;
	// 刷新handler
	private Handler refreshView = new Handler() {
		@SuppressLint("InflateParams")
		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch for every message, so the adapter must already exist;
			// initData creates it only when the cart is non-empty.
			newlistModel = adapter.getList();
			switch (msg.what) {
			// The adapter asks for this when a quantity is empty or 0; it only shows a notice
			// dialog with a single close button and changes no data.
			case 0:
				final Dialog dialog = new Dialog(context, R.style.dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflat = LayoutInflater.from(context);
				View v = inflat.inflate(R.layout.tixing, null);
				TextView dialog_title = (TextView) v
						.findViewById(R.id.dialog_title);
				TextView dialog_content = (TextView) v
						.findViewById(R.id.dialog_content);
				Button dialog_button_cancel = (Button) v
						.findViewById(R.id.dialog_button_cancel);
				dialog_title.setText("提示");
				dialog_content.setText("商品数量不能空，并且不能为0 ! ! !");
				dialog_button_cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.setContentView(v);
				dialog.setTitle(null);
				dialog.show();

				break;
			// The adapter sends the new totals in a Bundle under sumPrice and sumIntegration; they
			// are kept as strings for display and for payBtn.
			case 1:
				Bundle b = msg.getData();
				sumPrice = b.getString("sumPrice");
				sumIntegration = b.getString("sumIntegration");
				priceText.setText(sumPrice);
				jifenText.setText(sumIntegration);
				jiesuanInfo.setVisibility(View.VISIBLE);
				break;
			// msg.arg2 is the row index; 2 marks the row checked and 3 unchecks it.
			case 2:
				selectedItem(msg.arg2, true);
				break;
			case 3:
				selectedItem(msg.arg2, false);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart_jump);
		context = this;
		// initView must run first because the network callback in initData writes to the views it
		// looks up.
		initView();
		initData();
	}


	// 初始化View
	private void initView() {
		shoppingListView = (MyListView) findViewById(R.id.shoppingListView);
		jifenText = (TextView) findViewById(R.id.jifenText);
		priceText = (TextView) findViewById(R.id.priceText);
		delBtn = (Button) findViewById(R.id.delBtn);
		payBtn = (Button) findViewById(R.id.payBtn);
		clearBtn = (Button) findViewById(R.id.clearBtn);
		jiesuanInfo = (RelativeLayout) findViewById(R.id.rl_jiesuan_info);
		cartHint = (TextView) findViewById(R.id.tv_cart_hint);
		delBtn.setOnClickListener(this);
		payBtn.setOnClickListener(this);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		continueShopping= (TextView) findViewById(R.id.tv_continue_shopping);
		continueShopping.setOnClickListener(this);
	}
	private TextView cartHint;
	private TextView continueShopping;

	// 网络获取购物车数据
	private void initData() {
		listModel.clear();
		sumIntegration = null;
		sumPrice = null;
		String memberId = "";
		String password = "";
		// Guests are identified by the device id with an empty password; signed-in users send
		// member id and password. The same choice is repeated in delGoodCar and updateCartNum.
		if (HuatuoApplication.getInstance().getUserInfo() == null) {
			memberId = HuatuoApplication.getInstance().getDeviceId_2();
		} else {
			memberId = HuatuoApplication.getInstance().getUserInfo()
					.getMemberId();
			password = HuatuoApplication.getInstance().getUserInfo().getPwd();
		}
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("memberId", memberId);
		request.put("password", password);
		// The call is tagged with request code 37; the callback runs only on success as decided by
		// ReqUtil.getCallBack.
		ReqUtil.connect(request, "cart", "GetCartList",
				37, context, ReqUtil.getCallBack(context,
				new SuccessCallBack() {
					@Override
					public void get(ResponseEntity status) {
						String result = status.getContentAsString();
						try {
							JSONObject jsonObject = new JSONObject(result);
							String errorCode = jsonObject
									.getString("errorCode");
							// CartList is read before errorCode is checked, so a response without
							// it lands in the catch and leaves the views unchanged.
							String cartList = jsonObject.getString("CartList");
							if ("0".equals(errorCode)) {
								JSONArray cartListArray = new JSONArray(
										cartList);
								if (cartListArray.length() > 0) {
									shoppingListView.setVisibility(View.VISIBLE);
									jiesuanInfo
											.setVisibility(View.VISIBLE);
									cartHint.setVisibility(View.GONE);
									// Each entry becomes an OrderModel with its line totals
									// precomputed, starting unchecked.
									for (int i = 0; i < cartListArray.length(); i++) {
										// 获取到购物车列表
										OrderModel model = new OrderModel();
										// 原总额
										float inPrice = 0;
										// 原积分
										int inJifen = 0;
										JSONObject temp = (JSONObject) cartListArray
												.get(i);
										model.setName(temp
												.getString("prodName"));

										// 计算商品的总价
										inPrice = Float.valueOf(
												temp.getString("price"))
												* Integer.valueOf(temp
														.getString("buyNum"));

										// 商品的积分
										inJifen = Integer.valueOf(temp
												.getString("coin"))
												* Integer.valueOf(temp
														.getString("buyNum"));

										model.setPrice(Util.getFloatDotStr(temp
												.getString("price")));
										model.setIntegration(temp
												.getString("coin"));
										model.setCachejiefn(inJifen);
										// The float total is turned into a string, passed through
										// Util.getFloatDotStr and parsed back before it is cached
										// on the model.
										model.setCachePrice(Float
												.valueOf(Util
														.getFloatDotStr(inPrice
																+ "")));
										model.setCheck(false);
										model.setCanBuy(temp.getString("canBuy"));
										model.setImageUrl(temp
												.getString("imgPath"));
										model.setProdCode(temp
												.getString("prodCode"));
										model.setProdId(temp
												.getString("prodId"));
										model.setCartId(temp
												.getString("cartId"));
										model.setBuyNum(temp
												.getString("buyNum"));
										listModel.add(model);
									}

									// 绑定适配器
									adapter = new ShoppingCardAdapter(
											listModel, context, refreshView);
									shoppingListView.setAdapter(adapter);
								}else{
									shoppingListView.setVisibility(View.GONE);
									jiesuanInfo
											.setVisibility(View.GONE);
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

	// 请求删除购物车
	private void delGoodCar(String cartId) {
		HashMap<String, String> request = new HashMap<String, String>();
		String memberId = "";
		String password = "";
		if (HuatuoApplication.getInstance().getUserInfo() == null) {
			memberId = HuatuoApplication.getInstance().getDeviceId_2();
		} else {
			memberId = HuatuoApplication.getInstance().getUserInfo()
					.getMemberId();
			password = HuatuoApplication.getInstance().getUserInfo().getPwd();
		}
		request.put("memberId", memberId);
		request.put("cartId", cartId);
		request.put("password", password);
		ReqUtil.connect(request, "cart", "DelCartProd",
				69, context, ReqUtil.getCallBack(context,
				new SuccessCallBack() {
					@Override
					public void get(ResponseEntity status) {
						String result = status.getContentAsString();
						try {
							JSONObject jsonObject = new JSONObject(result);
							int stateCode = jsonObject.getInt("errorCode");

							// Only errorCode 0 triggers a reload; initData then rebuilds the list
							// and adapter, dropping deleted rows and check states.
							if (stateCode == 0) {
								initData();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}));

	}

	// 更新商品的选中状态
	private void selectedItem(int item, boolean isclick) {
		// The else branch updates the entry in newlistModel, which handleMessage refreshed from
		// the adapter just before calling here.
		if (newlistModel.size() < 0) {
			OrderModel mode = listModel.get(item);
			mode.setCheck(isclick);
			listModel.set(item, mode);
		} else {
			OrderModel mode = newlistModel.get(item);
			mode.setCheck(isclick);
			newlistModel.set(item, mode);
		}

	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
		case R.id.tv_continue_shopping:
			// Continue shopping returns to MainActivity with CLEAR_TOP and does not call finish;
			// back first passes the current list to Util.updateCartNum and then closes.
			if (v.getId() ==R.id.tv_continue_shopping) {
				Intent intent =new Intent(context, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{
			Util.updateCartNum(listModel, context);
			finish();
			}
			break;
		case R.id.clearBtn: { // 清空购物车
			final Dialog dialogCleanup = new Dialog(this,
					R.style.dialog);
			dialogCleanup.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflatCleanup = LayoutInflater.from(this);
			View vCleanup = inflatCleanup.inflate(
					R.layout.dialog_delete_confirm, null);
			TextView dialog_delete_tv_title = (TextView) vCleanup
					.findViewById(R.id.dialog_delete_tv_title);
			TextView dialog_delete_tv_message = (TextView) vCleanup
					.findViewById(R.id.dialog_delete_tv_message);
			ImageView dialog_delete_iv_delete=(ImageView) vCleanup.findViewById(R.id.dialog_delete_iv_delete);
			TextView dialog_delete_tv_confirm = (TextView) vCleanup
					.findViewById(R.id.dialog_delete_tv_confirm);
			TextView dialog_delete_tv_cancle = (TextView) vCleanup
					.findViewById(R.id.dialog_delete_tv_cancle);

			dialog_delete_tv_title.setText("购物车");
			dialog_delete_tv_message.setText("是否清空购物车？");
			dialog_delete_iv_delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogCleanup.cancel();
				}
			});
			dialog_delete_tv_confirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogCleanup.cancel();
					// Joins every cart id, not just checked ones, then drops the trailing comma,
					// for example ids 5 and 8 give "5,8," and then "5,8".
					if (listModel.size() > 0) {
						String str = "";
							for (int i = 0; i < listModel.size(); i++) {
								str += listModel.get(i).getCartId() + ",";
							}
							// With an empty list no request is sent, so nothing changes.
							if (str.length() > 1) {
								deleteStr = str.substring(0,
										str.length() - 1);
							}
							delGoodCar(deleteStr);
					
					}
				}
			});
			dialog_delete_tv_cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogCleanup.cancel();
				}
			});

			dialogCleanup.setContentView(vCleanup);
			dialogCleanup.setTitle(null);
			dialogCleanup.show();
			break;
		}
		case R.id.delBtn:
			if (listModel.size() > 0) {
				String str = "";
				// Only checked rows are collected, so the delete request sends just the ids the
				// shopper ticked.
				for (int i = 0; i < listModel.size(); i++) {
					if (listModel.get(i).isCheck()) {
						str += listModel.get(i).getCartId() + ",";
					}
				}
				final Dialog dialog = new Dialog(this,
						R.style.dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflat = LayoutInflater.from(this);
				View dialogView = inflat.inflate(R.layout.dialog_delete_confirm, null);
				TextView dialog_delete_tv_title = (TextView) dialogView
						.findViewById(R.id.dialog_delete_tv_title);
				TextView dialog_delete_tv_message = (TextView) dialogView
						.findViewById(R.id.dialog_delete_tv_message);
				ImageView dialog_delete_iv_delete=(ImageView) dialogView.findViewById(R.id.dialog_delete_iv_delete);
				TextView dialog_delete_tv_confirm = (TextView) dialogView
						.findViewById(R.id.dialog_delete_tv_confirm);
				TextView dialog_delete_tv_cancle = (TextView) dialogView
						.findViewById(R.id.dialog_delete_tv_cancle);

				dialog_delete_tv_title.setText("购物车");
				dialog_delete_iv_delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog_delete_tv_cancle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				// A string longer than one character means at least one id was collected, so the
				// confirm dialog can offer a delete.
				if (str.length() > 1) {
					deleteStr = str.substring(0, str.length() - 1);
					dialog_delete_tv_message.setText("是否删除选中商品？");
					dialog_delete_tv_confirm
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									delGoodCar(deleteStr);
									dialog.cancel();
								}
							});
					dialog.setContentView(dialogView);
					dialog.setTitle(null);
					dialog.show();
				} else {
					dialog_delete_tv_message.setText("请选择需要删除的商品？");
					dialog_delete_tv_confirm.setVisibility(View.INVISIBLE);
					dialog_delete_tv_cancle.setVisibility(View.INVISIBLE);
					dialog.setContentView(dialogView);
					dialog.setTitle(null);
					dialog.show();
				}
			}
			break;
		case R.id.payBtn:
			// 将价格和数据传入到订单页
			Constant.backOrdListModel = listModel;
			Constant.backPrice = Float.valueOf(sumPrice);
			Constant.sumIntegration = sumIntegration;
			System.out.println("sumIntegration-----------" + sumIntegration);
			// Navigation to login or orders happens only after the quantity update succeeds,
			// inside updateCartNum's callback.
			updateCartNum(listModel);
			break;
		default:
			break;
		}
	}

	// 返回后重新加载购物车
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		listModel.clear();
		initData();
	}

	// 提交之前请求更新购物车数量
	private void updateCartNum(List<OrderModel> mList) {
		String cartIdAndSum = "";
		// Builds id_quantity pairs, for example cart 5 with 2 items and cart 8 with 1 give
		// "5_2,8_1," before the last comma is cut.
		for (int i = 0; i < mList.size(); i++) {
			cartIdAndSum += mList.get(i).getCartId() + "_"
					+ mList.get(i).getBuyNum() + ",";
		}
		// An empty cart yields an empty string, so no request is made and no screen opens.
		if (cartIdAndSum.length() > 1) {
			cartIdAndSum = cartIdAndSum.substring(0,
					cartIdAndSum.length() - 1);
			HashMap<String, String> request = new HashMap<String, String>();
			String memberId = "";
			String password = "";
			if (HuatuoApplication.getInstance().getUserInfo() == null) {
				memberId = HuatuoApplication.getInstance().getDeviceId_2();
			} else {
				memberId = HuatuoApplication.getInstance().getUserInfo()
						.getMemberId();
				password = HuatuoApplication.getInstance().getUserInfo().getPwd();
			}
			request.put("memberId", memberId);
			// The server key is spelled cardId_buyNum; it must match exactly what the cart service
			// expects.
			request.put("cardId_buyNum", cartIdAndSum);
			request.put("password", password);
			ReqUtil.connect(request, "cart", "UpdateCartNum",
					70, context, ReqUtil.getCallBack(context,
					new SuccessCallBack() {
						@Override
						public void get(ResponseEntity status) {
							String result = status.getContentAsString();
							try {
								JSONObject jsonObject = new JSONObject(result);
								int stateCode = jsonObject.getInt("errorCode");

								if (stateCode == 0) {
									// Guests are sent to LoginActivity with status "1", signed-in
									// users straight to OrdersActivity; both use request code 0 so
									// onActivityResult reloads on return.
									if (HuatuoApplication.getInstance().getUserInfo() == null) {
										Intent loginIntent = new Intent(
												ShopingCartJumpActivity.this,
												LoginActivity.class);
										loginIntent.putExtra("status", "1");
										startActivityForResult(loginIntent, 0);
									} else {
										// 若已经登陆就走下面方法
										Intent intent = new Intent(
												ShopingCartJumpActivity.this,
												OrdersActivity.class);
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

	// 返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key does the same as backBtn, saving quantities through
		// Util.updateCartNum, and returns true so the default back handling does not also run.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Util.updateCartNum(listModel, context);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
