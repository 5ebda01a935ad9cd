package com.daldanex.widget.dropdownmenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * Panel of a dropdown menu listing its choices, the current one marked. Its button opens and
 * closes it through the container; picking a row closes it and reports the choice.
 */
public class DropdownListView extends ScrollView {

    public DropdownButton button;
    public DropdownItemObject current;

    private final LinearLayout mRows;
    private List<DropdownItemObject> mItems;
    private Container mContainer;

    public DropdownListView(Context context) {
        this(context, null);
    }

    public DropdownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        mRows.setBackgroundColor(Color.WHITE);
        addView(mRows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows items, marks the one with selectedId as current and ties the view to its button. */
    public void bind(List<DropdownItemObject> items, DropdownButton dropdownButton, Container container,
            int selectedId) {
        mItems = items;
        button = dropdownButton;
        mContainer = container;
        current = null;
        for (DropdownItemObject item : items) {
            if (item.id == selectedId) {
                current = item;
                break;
            }
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getVisibility() == View.VISIBLE) {
                    mContainer.hide();
                } else {
                    mContainer.show(DropdownListView.this);
                }
            }
        });
        flush();
    }

    /** Redraws the rows and the button title from the current choice. */
    public void flush() {
        mRows.removeAllViews();
        if (mItems == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        for (final DropdownItemObject item : mItems) {
            TextView row = new TextView(getContext());
            boolean chosen = item == current;
            row.setText(chosen ? item.text + "  ✓" : item.text);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            row.setTextColor(chosen ? Color.rgb(0xFF, 0x8C, 0x00) : Color.rgb(0x33, 0x33, 0x33));
            row.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContainer.hide();
                    current = item;
                    flush();
                    mContainer.onSelectionChanged(DropdownListView.this, item);
                }
            });
            mRows.addView(row);
        }
        if (current != null && button != null) {
            button.setText(current.titleText);
        }
    }

    public interface Container extends DropdownContainer {
        void onSelectionChanged(DropdownListView view, DropdownItemObject object);

        /** Marks the item whose id is which in list num (0 status, 1 role, else kind). */
        void setSelector(String which, int num);
    }
}
