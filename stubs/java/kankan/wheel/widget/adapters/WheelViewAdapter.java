// Stand-in for android-wheel's kankan.wheel.widget.adapters.WheelViewAdapter (served by no public registry):
// what WheelView asks of its rows.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
