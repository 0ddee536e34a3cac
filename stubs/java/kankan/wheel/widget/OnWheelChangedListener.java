// Stand-in for android-wheel's kankan.wheel.widget.OnWheelChangedListener (served by no public registry).
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
