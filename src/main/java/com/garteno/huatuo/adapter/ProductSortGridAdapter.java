package com.garteno.huatuo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garteno.huatuo.R;
import com.garteno.huatuo.model.DegreeOrColorModel;

import java.util.List;

/**
 * Adapter for a grid of degree or color options; one cell can be marked as selected.
 */
@SuppressLint("ResourceAsColor")
public class ProductSortGridAdapter extends BaseAdapter {

	private List<DegreeOrColorModel> list;
	private Context context;

	public ProductSortGridAdapter(List<DegreeOrColorModel> list, Context context) {
		this.list = list;
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ItemView itemView = null;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_grid_product_sort_item, null);
			itemView.msText = (TextView) convertView.findViewById(R.id.msText);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		DegreeOrColorModel model = list.get(position);

		itemView.msText.setText(model.getName());
		// The background is set in both branches, so a recycled cell never keeps the selection
		// state of its earlier position.
		if (position == selectItem) {
			itemView.msText.setBackgroundResource(R.drawable.gouwu_sort_selected_icon);
		} else {
			itemView.msText.setBackgroundResource(R.drawable.gouwu_sort_selected_icon_h);
		}
		// A sold-out option gets the literal color 0xffd3cccc and is made clickable. A clickable
		// TextView takes the touch itself, so the grid's own item click does not fire for it; any
		// other option is made unclickable again, as a recycled cell may have been clickable.
		if (model.isChekcd()) {
			itemView.msText.setTextColor(0xffd3cccc);
			itemView.msText.setClickable(true);
		} else {
			itemView.msText.setTextColor(context.getResources().getColor(R.color.goods_degree_text_no_color));
			itemView.msText.setClickable(false);
		}

		return convertView;
	}

	/**
	 * -1 means no cell is selected, because no position equals -1.
	 */
	private int selectItem = -1;

	/**
	 * Only stores the index. The grid changes only after the adapter is notified and getView runs
	 * again.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	class ItemView {
		private TextView msText;

	}

}
