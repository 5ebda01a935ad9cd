// Stand-in for android-wheel's OnWheelChangedListener; written from the app's calls.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    /** The current item moved from oldValue to newValue. */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
