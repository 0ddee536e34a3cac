// Stand-in for android-wheel's kankan.wheel.widget.adapters.NumericWheelAdapter (served by no public
// registry): the numbers from minValue to maxValue as wheel rows.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public CharSequence getItemText(int index) {
		return Integer.toString(minValue + index);
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}
}
