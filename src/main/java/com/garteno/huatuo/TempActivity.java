/*
 * Base screen with head, body and foot areas. onCreate inflates activity_temp and then calls
 * initView, which subclasses override to fill baseBody. They need to call super.initView() before
 * using the container fields, because it sets them and gives the five foot buttons this class's
 * onClick. Every foot button returns to MainActivity and closes this page. Request results arrive
 * through the two abstract hooks.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.common.internet.ResponseEntity;

/**
 * 页面模板：头部、内容区和底部五个导航按钮。子类在 initView 中填充内容区，
 * 并通过 netRequestSuccess / netRequestFailure 处理网络请求结果。
 */
public abstract class TempActivity extends Activity implements View.OnClickListener {

	protected LinearLayout baseHead;
	protected View baseHeadDivider;
	protected LinearLayout baseBody;
	protected LinearLayout baseFoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp);
		initView();
	}

	public void initView() {
		baseHead = (LinearLayout) findViewById(R.id.base_head);
		baseHeadDivider = findViewById(R.id.base_head_divider);
		baseBody = (LinearLayout) findViewById(R.id.base_body);
		baseFoot = (LinearLayout) findViewById(R.id.base_foot);
		findViewById(R.id.base_foot_home_page).setOnClickListener(this);
		findViewById(R.id.base_foot_classify).setOnClickListener(this);
		findViewById(R.id.base_foot_shopping_cart).setOnClickListener(this);
		findViewById(R.id.base_foot_my_center).setOnClickListener(this);
		findViewById(R.id.base_foot_more).setOnClickListener(this);
	}

	/**
	 * 底部导航：回到主界面（主界面自己的底部按钮切换各栏目）
	 */
	@Override
	public void onClick(View v) {
		// Any view registered with this listener lands here, including views a subclass registers
		// without overriding onClick; the clicked id is not examined.
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP removes the activities above an existing MainActivity in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	protected abstract void netRequestSuccess(ResponseEntity entity);

	protected abstract void netRequestFailure(ResponseEntity entity);
}
