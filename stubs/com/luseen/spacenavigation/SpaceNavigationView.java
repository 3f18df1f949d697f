// Stand-in for the SpaceNavigationView library (not served here): a small bottom bar with the
// items laid out left and right of a centre button. A tap on an item selects it and reports
// onItemClick (onItemReselected when it was already selected); a tap on the centre button
// reports onCentreButtonClick. The selection (-1 for the centre) survives recreation through
// onSaveInstanceState / initWithSaveInstanceState.
package com.luseen.spacenavigation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpaceNavigationView extends LinearLayout {
    private static final String CURRENT_ITEM_KEY = "spaceNavigationCurrentItem";
    private static final int CENTRE = -1;

    private final List<SpaceItem> items = new ArrayList<>();
    private final List<TextView> itemViews = new ArrayList<>();
    private final ImageView centreButton;
    private SpaceOnClickListener listener;
    private int currentItem = CENTRE;
    private boolean centreSelectable;
    private int centreColor = Color.GRAY;
    private int activeCentreBackgroundColor = Color.GRAY;
    private int inActiveCentreIconColor = Color.WHITE;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        centreButton = new ImageView(context);
        centreButton.setOnClickListener(v -> {
            if (centreSelectable) {
                select(CENTRE);
            }
            if (listener != null) {
                listener.onCentreButtonClick();
            }
        });
    }

    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            select(savedInstanceState.getInt(CURRENT_ITEM_KEY, currentItem));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_ITEM_KEY, currentItem);
    }

    public void addSpaceItem(SpaceItem item) {
        final int index = items.size();
        items.add(item);
        TextView view = new TextView(getContext());
        view.setText(item.itemName);
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablesWithIntrinsicBounds(0, item.itemIcon, 0, 0);
        view.setOnClickListener(v -> {
            if (listener == null) {
                select(index);
            } else if (currentItem == index) {
                listener.onItemReselected(index, item.itemName);
            } else {
                select(index);
                listener.onItemClick(index, item.itemName);
            }
        });
        itemViews.add(view);
        // Items before the middle go left of the centre button, the rest right of it.
        removeAllViews();
        for (int i = 0; i < itemViews.size(); i++) {
            if (i == itemViews.size() / 2) {
                addView(centreButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            addView(itemViews.get(i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(currentItem);
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    public void setCentreButtonIcon(int icon) {
        centreButton.setImageResource(icon);
    }

    public void setCentreButtonColor(int color) {
        centreColor = color;
        select(currentItem);
    }

    public void setActiveCentreButtonBackgroundColor(int color) {
        activeCentreBackgroundColor = color;
        select(currentItem);
    }

    public void setInActiveCentreButtonIconColor(int color) {
        inActiveCentreIconColor = color;
        select(currentItem);
    }

    public void setCentreButtonSelectable(boolean selectable) {
        centreSelectable = selectable;
    }

    public void setCentreButtonSelected() {
        select(CENTRE);
    }

    /** Selects the item without reporting a click. */
    public void changeCurrentItem(int index) {
        select(index);
    }

    private void select(int index) {
        currentItem = index;
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setTextColor(i == index ? centreColor : Color.GRAY);
        }
        boolean centreActive = index == CENTRE;
        centreButton.setBackgroundColor(centreActive ? activeCentreBackgroundColor : centreColor);
        if (centreActive) {
            centreButton.clearColorFilter();
        } else {
            centreButton.setColorFilter(inActiveCentreIconColor);
        }
    }
}
