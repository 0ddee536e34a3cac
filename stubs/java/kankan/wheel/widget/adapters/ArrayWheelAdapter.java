// Stand-in for android-wheel's kankan.wheel.widget.adapters.ArrayWheelAdapter (served by no public
// registry): the items of an array as wheel rows.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		return String.valueOf(items[index]);
	}

	public int getItemsCount() {
		return items.length;
	}
}
