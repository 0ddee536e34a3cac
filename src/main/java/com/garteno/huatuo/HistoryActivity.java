/*
 * Lists stored browsing-history records and lets the user delete one or all of them. initView
 * wires the buttons, opens the SQL adapter and does the first load. After that every change
 * follows the same order: delete in the database, re-read all rows into listModel with findByAll,
 * then call refresh to rebuild the list view. Single deletes arrive as messages on delHandler,
 * which is passed to each new HistoryAdapter; clearing everything goes through a confirmation
 * dialog built anew on each click.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garteno.huatuo.adapter.HistoryAdapter;
import com.garteno.huatuo.browsinghistory.SettingBrowsingHistorySqlAdapter;
import com.garteno.huatuo.model.BrowsingHistoryModel;

import java.util.List;

/**
 * 	历史管理Activity
 * 
 */
public class HistoryActivity extends Activity {

	private Button backBtn;
	private ListView historyListView;
	private Button clearBtn;
	private SettingBrowsingHistorySqlAdapter browsingHistorySql;
	/**
	 * Rows currently shown; replaced wholesale by a fresh findByAll after each delete.
	 */
	private List<BrowsingHistoryModel> listModel;
	private Context context;
	private HistoryAdapter adapter;
	
	private TextView historyHint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		context = this;
		initView();
		
	}
	
	private void initView(){
		backBtn = (Button) findViewById(R.id.backBtn);
		clearBtn = (Button) findViewById(R.id.clearBtn);
		historyHint = (TextView) findViewById(R.id.history_hint);
		historyListView = (ListView) findViewById(R.id.historyListView);
		//返回闭环
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				HistoryActivity.this.finish();
			}
		});
		//清空事件
		clearBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A new dialog is built on each click and held only by this final local, so
				// nothing carries over between clears.
				final Dialog dialog = new Dialog(context,R.style.dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirm, null);
				TextView tv_title = (TextView) view.findViewById(R.id.dialog_delete_tv_title);
				TextView tv_content = (TextView) view.findViewById(R.id.dialog_delete_tv_message);
				ImageView tv_delte = (ImageView) view.findViewById(R.id.dialog_delete_iv_delete);
				TextView tv_confirm = (TextView) view.findViewById(R.id.dialog_delete_tv_confirm);
				TextView tv_cancel = (TextView) view.findViewById(R.id.dialog_delete_tv_cancle);
				tv_title.setText("浏览记录");
				tv_content.setText("是否确认清空浏览记录！！！");
				tv_delte.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				tv_cancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				// Confirm wipes every record through the no-argument deleteDate, then reloads,
				// which should give an empty list and make refresh show the hint.
				tv_confirm.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						browsingHistorySql.deleteDate();
						listModel = browsingHistorySql.findByAll();
						refresh();
						dialog.cancel();
					}
				});
				dialog.setContentView(view);
				dialog.setTitle(null);
				dialog.show();
			}
		});
		//加载数据
		browsingHistorySql = new SettingBrowsingHistorySqlAdapter(context);
		listModel = browsingHistorySql.findByAll();
		refresh();
	}
	
	/**
	 * 	刷新适配器数据
	 */
	public void refresh(){
		// Null and empty both count as no history: the list is hidden and the hint is shown
		// instead of an empty list view.
		if (listModel==null||listModel.size()<=0) {
			historyListView.setVisibility(View.GONE);
			historyHint.setVisibility(View.VISIBLE);
		}else {
			// A new adapter is built around the current listModel on every refresh rather than
			// notifying the old one, and it receives delHandler so single deletions can be
			// reported back.
			adapter = new HistoryAdapter(listModel, context,delHandler);
			historyListView.setAdapter(adapter);
		}
	}
	
	/***
	 * 	删除某条浏览记录
	 */
	private Handler delHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Expects the record id as an int under "browsingHistoryId" in the message bundle;
			// Bundle.getInt returns 0 when the key is absent.
			int historyId = msg.getData().getInt("browsingHistoryId");
			// The id is turned into a string, e.g. 12 becomes "12", which selects the one-record
			// deleteDate overload instead of the no-argument call that clears everything.
			browsingHistorySql.deleteDate(historyId+"");
			listModel = browsingHistorySql.findByAll();
			refresh();
		};
	};
	
}
