// Stand-in for android-wheel's adapter type; written from the app's calls.
package kankan.wheel.widget;

/** The items a WheelView shows. */
public interface WheelViewAdapter {
    int getItemsCount();

    /** The text shown for the item at index. */
    CharSequence getItemText(int index);
}
