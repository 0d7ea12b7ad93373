/*
 * Custom layout for one dish row that inflates its item layout into itself and exposes the name
 * and price text views for callers to fill. All three constructors run the same setup, so the view
 * works whether created in code or from XML.
 */
package com.mibevan.app.mibevan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibevan.app.mibevan.R;

public class FoodMenuItemView extends RelativeLayout {
    /**
     * Public so an adapter or other caller can set the dish name text directly after construction.
     */
    public TextView mFoodNameTextView;
    public TextView mFoodPriceTextView;

    public FoodMenuItemView(Context context) {
        super(context);
        init(context);
    }

    public FoodMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FoodMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With this view passed as root, the inflated children are attached to it and the call
        // returns this view, so the lookups below search its own children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_food_menu_item, this);
        mFoodNameTextView = (TextView) view.findViewById(R.id.food_name_text_view);
        mFoodPriceTextView = (TextView) view.findViewById(R.id.food_price_text_view);
    }
}
