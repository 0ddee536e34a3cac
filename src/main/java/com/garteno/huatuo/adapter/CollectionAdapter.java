/*
 * Fills a list of favorited products, inflating a new row on every getView call that shows the
 * name, the price, the struck-through market price and an image loaded through the shared
 * ImageLoader with the options below. Tapping the row or its buy button stores the product id in
 * Constant.proId and starts ProductDetailActivity. When the adapter is built with isCheck true,
 * each row swaps the buy button for a delete button. That button's confirmation dialog calls
 * removeListData, which sends a delete request and, only when the reply's errorCode is 0, drops
 * the same model from the backing list and refreshes the list.
 */
package com.garteno.huatuo.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteno.huatuo.ProductDetailActivity;
import com.garteno.huatuo.R;
import com.garteno.huatuo.model.ProductEvaModel;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.utils.Util;
import com.common.internet.ResponseEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CollectionAdapter extends BaseAdapter {

    private List<ProductEvaModel> list;
    private Context context;
    /**
     * Read on every getView call; when it is false, both buttons keep the visibility the layout
     * gives them.
     */
    private boolean isCheck;  //是否显示删除按钮

    /**
     * One holder is reused for every row: each getView call reassigns all six fields to the views
     * of the row it just inflated and sets that holder as the row's tag, so all rows share one tag
     * object.
     */
    private ItemView itemView = new ItemView();

    // 初始化universallImageLoading参数
    DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_loading) // 设置图片在下载期间显示的图片
            .showImageForEmptyUri(R.drawable.image_loading)// 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.image_error) // 设置图片加载/解码过程中错误时候显示的图片
            .cacheInMemory() // 设置下载的图片是否缓存在内存中
            .cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
            .build(); // 创建配置过得DisplayImageOption对象

    // 声明ImageLoader
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * @param list      集合数据
     * @param context   上下文信息
     * @param isCheck   是否显示删除按钮的标示
     */
    public CollectionAdapter(final List<ProductEvaModel> list, final Context context, boolean isCheck) {
        // The list is kept by reference, so the removal in removeListData also changes the
        // caller's list.
        this.list = list;
        this.context = context;
        this.isCheck = isCheck; // 该标示决定是否隐藏购买按钮、显示删除按钮

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the ids of later rows shift down by one after
        // removeListData takes an item out.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not used; every call inflates a fresh row and binds it from scratch.
        View view = LayoutInflater.from(context).inflate(R.layout.list_favor_item, null);

        //绑定控件
        itemView.prodImg = (ImageView) view.findViewById(R.id.iv_prod_img);
        itemView.prodName = (TextView) view.findViewById(R.id.tv_prod_name);
        itemView.price = (TextView) view.findViewById(R.id.tv_price);
        itemView.oldPrice = (TextView) view.findViewById(R.id.tv_old_price);
        itemView.buyBtn = (Button) view.findViewById(R.id.btn_buy);
        itemView.deleteBtn = (Button) view.findViewById(R.id.btn_delete);
        // 布局中tag设置
        view.setTag(itemView);

        //隐藏购买按钮，显示删除按钮
        if (isCheck == true) {
            // Only the true case changes visibility, so with false the delete button stays as the
            // layout defines it.
            itemView.buyBtn.setVisibility(View.GONE);
            itemView.deleteBtn.setVisibility(View.VISIBLE);
        }
        //从集合中获取对应索引对象
        final ProductEvaModel model = list.get(position);

        //数值绑定
        itemView.prodName.setText(model.getProdName());
        // The + "" turns whatever the formatter returns into the String passed to setText.
        itemView.price.setText(Util.getFloatDotStr(model.getPrice()) + "");
        itemView.oldPrice.setText(Util.getFloatDotStr(model.getMktPrice()) + "");
        //中划线
        itemView.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        //加载图片
        imageLoader.displayImage(model.getImgPath(), itemView.prodImg, options);
        //加载购买按钮
        itemView.buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  // 购买按钮的处理，跳转产品详情页面

                // The product id goes into the static Constant.proId before the activity starts,
                // and the intent itself carries no extras.
                Constant.proId = model.getProdId();

                Intent intent = new Intent(context, ProductDetailActivity.class);
                context.startActivity(intent);

            }
        });

        //可单独删除按钮
        itemView.deleteBtn.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {

                //弹出删除确认框
                final Dialog dialog = new Dialog(context, R.style.dialog);
                // requestWindowFeature is called before setContentView further down, which the
                // platform requires for window features.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //设置布局无头
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirm, null);
                //绑定弹窗空间
                TextView tv_title = (TextView) view.findViewById(R.id.dialog_delete_tv_title);
                TextView tv_content = (TextView) view.findViewById(R.id.dialog_delete_tv_message);
                ImageView tv_delte = (ImageView) view.findViewById(R.id.dialog_delete_iv_delete);
                TextView tv_confirm = (TextView) view.findViewById(R.id.dialog_delete_tv_confirm);
                TextView tv_cancel = (TextView) view.findViewById(R.id.dialog_delete_tv_cancle);
                //弹窗数值绑定
                tv_title.setText("收藏夹");
                tv_content.setText("是否删除此藏品？");


                // 删除记录
                tv_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes first, then removeListData runs with the position
                        // captured when this row was bound.
                        dialog.cancel();
                        removeListData(position);
                    }
                });

                // 关闭dialog
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                // 关闭dialog
                tv_delte.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });


                dialog.setContentView(view);
                dialog.setTitle(null);
                dialog.show();
            }
        });

        // 整行绑定点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转产品详情页面
                Constant.proId = model.getProdId();
                // Same path as the buy button: the id is placed in Constant.proId, and the intent
                // has no extras.
                Intent intent = new Intent(context, ProductDetailActivity.class);
                context.startActivity(intent);
            }
        });

        return view;
    }


    //单独删除获取网络数据，解析后刷新界面
    public void removeListData(final int position) {

        // Request parameters are the logged-in member's id from the application singleton and the
        // id of the product at position, so position must still be within the list or get throws.
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("memberId", HuatuoApplication.getInstance().getUserInfo().getMemberId());
        // The item is taken now, at request time, and the later local removal goes by this item, so a
        // reply that comes after another removal still drops the product deleted on the server.
        final ProductEvaModel model = list.get(position);
        // The + "" turns the product id into the String value the map holds.
        map.put("prodId", model.getProdId() + "");

        // ReqUtil.connect sends the map along with the names "member" and "DelFavorites", and it
        // receives the success callback built by ReqUtil.getCallBack around the handler below.
        ReqUtil.connect(map, "member", "DelFavorites", 62, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
            @Override
            public void get(ResponseEntity status) {
                String json = status.getContentAsString();
                // A null or empty body ends the callback without touching the list.
                if (json != null && !"".equals(json)) {
                    try {
                        JSONObject object = new JSONObject(json);
                        // getInt throws if errorCode is missing or not numeric; the catch below
                        // then logs the error and the list stays as it was.
                        int errorCode = object.getInt("errorCode");
                        if (errorCode == 0) {

                            //细节处理：移除列表数据之后立刻刷新界面
                            list.remove(model);
                            // The preceding remove(model) finds the item by equals, not by index;
                            // notifyDataSetChanged then redraws the list so the row disappears at
                            // once.
                            CollectionAdapter.this.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        // Parse errors are only printed, so the user sees no message and the row
                        // stays.
                        e.printStackTrace();
                    }

                }

            }

        }));

    }

    /**
     * 从view中获取到对象的缓存
     *
     * @name ItemView
     */
    class ItemView {
        private ImageView prodImg;
        private TextView prodName;
        private TextView price;
        private TextView oldPrice;
        private Button buyBtn;
        private Button deleteBtn;
    }

}
