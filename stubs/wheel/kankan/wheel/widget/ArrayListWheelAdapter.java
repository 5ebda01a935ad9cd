// Stand-in for android-wheel's ArrayListWheelAdapter; written from the app's calls.
package kankan.wheel.widget;

import android.content.Context;

import java.util.ArrayList;

/** Items from a list, shown by their toString(). */
public class ArrayListWheelAdapter<T> implements WheelViewAdapter {

    private final ArrayList<T> items;

    public ArrayListWheelAdapter(Context context, ArrayList<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = items.get(index);
        return item == null ? "" : item.toString();
    }
}
