/*
 * Builds one home-page block per entry of the outer list. Each block is a list of picture models
 * laid into a fixed layout with a title picture, one large advertisement and up to five category
 * pictures. Each model's picType picks its slot: 0 for the advertisement, 2 for the title, and any
 * other value for the next free category slot in list order. Sizes come from the screen width read
 * on every getView call; every picture loads through the shared ImageLoader, and a tap passes its
 * type, value and name to HomeActivity.adHomePageOnClick.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garteno.huatuo.HomeActivity;
import com.garteno.huatuo.R;
import com.garteno.huatuo.model.HomePageColumnsModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomePageColumnsAdapter extends BaseAdapter {

    /**
     * The outer list holds one block per row of this adapter, and each inner list holds the
     * pictures of that block.
     */
    private List<List<HomePageColumnsModel>> list;
    private HomeActivity homeActivity;
    private Context context;
    /**
     * Reassigned on every getView call and only used there to read the display width.
     */
    private WindowManager manager;

    // 初始化universallImageLoading参数
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.image_loading) // 设置图片在下载期间显示的图片
            .showImageForEmptyUri(R.drawable.image_loading)// 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.image_error) // 设置图片加载/解码过程中错误时候显示的图片
            .cacheInMemory() // 设置下载的图片是否缓存在内存中
            .cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
            .build(); // 创建配置过得DisplayImageOption对象

    // 声明ImageLoader
    private ImageLoader imageLoader;

    /**
     * context is used for inflating views and reaching the window service, while homeActivity only
     * receives the picture clicks.
     */
    public HomePageColumnsAdapter(List<List<HomePageColumnsModel>> list, HomeActivity homeActivity, Context context) {
        this.list = list;
        this.homeActivity = homeActivity;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // The count is the number of blocks, not the number of pictures.
        return list.size();
    }

    @Override
    public Object getItem(int index) {
        return list.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        // Cell sizes use integer division: width is a third of the screen width and height two
        // thirds of that, so a 1080 px screen gives 360 by 240, and a 1000 px screen gives 333 by
        // 222 because 333 / 3 is 111.
        manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        // 设置宽度（加载宽度为屏幕的1/3）
        int width = manager.getDefaultDisplay().getWidth() / 3;
        // 设置高度（加载高度为宽度的2/3）
        int height = (width / 3) * 2;

        // A new block view is inflated on each call and convertView is not reused, so every slot
        // starts from the layout's defaults.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.activity_home_page_columns, null);

        // 绑定空间
        ImageView title = (ImageView) view
                .findViewById(R.id.iv_home_page_columns_title_pic);
        ImageView advertisement = (ImageView) view
                .findViewById(R.id.iv_home_page_columns_advertisement);
        ImageView classfiy1 = (ImageView) view
                .findViewById(R.id.iv_home_page_columns_classfiy_1);
        ImageView classfiy2 = (ImageView) view
                .findViewById(R.id.iv_home_page_columns_classfiy_2);
        ImageView classfiy3 = (ImageView) view
                .findViewById(R.id.iv_home_page_columns_classfiy_3);
        ImageView classfiy4 = (ImageView) view
                .findViewById(R.id.iv_home_page_columns_classfiy_4);
        ImageView classfiy5 = (ImageView) view
                .findViewById(R.id.iv_home_page_columns_classfiy_5);
        // 根据列表页的索引从集合中获取对象
        List<HomePageColumnsModel> models = list.get(index);
        // 区分标示
        int classify_index = 0;
        // 根据索引循环绑定数据模块
        for (int i = 0; i < models.size(); i++) {

            // The slot counter counts only models whose picType is neither 0 nor 2, so a category
            // picture's slot depends on its order among those models, not on i. For example, types
            // 2, 1, 0, 3 put the type 1 picture in slot 1 and the type 3 picture in slot 2.
            final HomePageColumnsModel model = models.get(i); // 获取子项索引对象
            int picType = model.getPicType();
            // default comes before case 2, but Java matches case labels in any order, so picType 2
            // still reaches the title branch, and every branch ends in break.
            switch (picType) {
                case 0: // 超大广告位

                    // The advertisement's minimum size is twice the category cell, for example 720
                    // by 480 on a 1080 px wide screen.
                    advertisement.setMinimumWidth(width * 2);
                    advertisement.setMinimumHeight(height * 2);
                    // 加载图片
                    imageLoader.displayImage(model.getPicPath(), advertisement,
                            options);
                    // 点击后的处理
                    advertisement.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // model is a new final variable on each loop pass, so each listener
                            // keeps the model of its own picture.
                            homeActivity.adHomePageOnClick(model.getType(), model.getValue(), model.getName());
                        }
                    });

                    break;
                default: // 分类位
                    classify_index += 1;

                    // Only the first five category models get a slot; a sixth or later one still
                    // raises the counter but matches no branch and is not shown. Slots with no
                    // model keep the layout's image and get no click listener.
                    if (classify_index == 1) {
                        // 设置属性
                        classfiy1.setMinimumWidth(width);
                        classfiy1.setMinimumHeight(height);
                        // 图片加载
                        imageLoader.displayImage(model.getPicPath(), classfiy1,
                                options);
                        classfiy1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                homeActivity.adHomePageOnClick(model.getType(), model.getValue(), model.getName());
                            }
                        });
                    } else if (classify_index == 2) {
                        // 设置属性
                        classfiy2.setMinimumWidth(width);
                        classfiy2.setMinimumHeight(height);
                        // 图片加载
                        imageLoader.displayImage(model.getPicPath(), classfiy2,
                                options);
                        classfiy2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                homeActivity.adHomePageOnClick(model.getType(), model.getValue(), model.getName());
                            }
                        });
                    } else if (classify_index == 3) {
                        // 设置属性
                        classfiy3.setMinimumWidth(width);
                        classfiy3.setMinimumHeight(height);
                        // 图片加载
                        imageLoader.displayImage(model.getPicPath(), classfiy3,
                                options);
                        classfiy3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                homeActivity.adHomePageOnClick(model.getType(), model.getValue(), model.getName());
                            }
                        });
                    } else if (classify_index == 4) {
                        // 设置属性
                        classfiy4.setMinimumWidth(width);
                        classfiy4.setMinimumHeight(height);
                        // 图片加载
                        imageLoader.displayImage(model.getPicPath(), classfiy4,
                                options);
                        classfiy4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                homeActivity.adHomePageOnClick(model.getType(), model.getValue(), model.getName());
                            }
                        });
                    } else if (classify_index == 5) {
                        // 设置属性
                        classfiy5.setMinimumWidth(width);
                        classfiy5.setMinimumHeight(height);
                        // 图片加载
                        imageLoader.displayImage(model.getPicPath(), classfiy5,
                                options);
                        classfiy5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                homeActivity.adHomePageOnClick(model.getType(), model.getValue(), model.getName());
                            }
                        });
                    }

                    break;
                case 2: // 标题位
                    // 设置属性
                    title.setMinimumWidth(180);
                    title.setMinimumHeight(40);
                    // 图片加载
                    imageLoader.displayImage(model.getPicPath(), title, options);

                    title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            homeActivity.adHomePageOnClick(model.getType(), model.getValue(), model.getName());
                        }
                    });

                    break;
            }
        }

        return view;
    }

}
