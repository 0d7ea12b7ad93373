/*
 * Feeds a RecyclerView with one fixed header row followed by Parse objects, coupons and food
 * menus, kept in a SortedList. The SortedList callback ranks each object by class and subtype so
 * money coupons come first and unranked objects last, and it forwards each change notification
 * shifted down one position to make room for the header. getItemViewType maps each row to an
 * ITEM_TYPE ordinal, onCreateViewHolder inflates the matching card layout, and onBindViewHolder
 * fills it in and, for menu cards, sets a click that opens a menu screen. Callers change the data
 * only through the wrapper methods, whose indices are SortedList indices, one less than adapter
 * positions.
 */
package com.mibevan.app.mibevan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.util.SortedList;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibevan.app.mibevan.entity.Coupon;
import com.mibevan.app.mibevan.entity.Food;
import com.mibevan.app.mibevan.entity.FoodMenu;
import com.mibevan.app.mibevan.view.FoodMenuItemView;
import com.parse.ParseObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter position p shows SortedList index p - 1, and position 0 is always the header, so every
 * conversion between the two adds or subtracts one.
 */
public class RestaurantContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "RestaurantAdapter";
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Order comes from the callback's compare, not from insertion order, so an added item can land
     * anywhere in the list.
     */
    private SortedList<ParseObject> mDataSortedList;

    public RestaurantContentAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);

        mDataSortedList = new SortedList<>(ParseObject.class, new SortedList.Callback<ParseObject>() {
            // Ranks an object for sorting, higher first: coupons 12, 11 or 10, breakfast 9, lunch
            // 8, tea 7, dinner 6, other menus 5 to 3, an unknown menu type 2, and anything else 0.
            public int getObjectOrderIndex(ParseObject object) {
                if (object instanceof Coupon) {
                    if (((Coupon) object).getCouponType() == Coupon.COUPON_TYPE.COUPON_TYPE_MONEY_COUPON)
                        return 12;
                    else if (((Coupon) object).getCouponType() == Coupon.COUPON_TYPE.COUPON_TYPE_OTHER_COUPON)
                        return 11;
                    else
                        return 10;
                } else if (object instanceof FoodMenu) {
                    if (((FoodMenu) object).getFoodMenuType() == FoodMenu.FOOD_MENU_TYPE.MENU_TYPE_BREAKFAST)
                        return 9;
                    else if (((FoodMenu) object).getFoodMenuType() == FoodMenu.FOOD_MENU_TYPE.MENU_TYPE_LUNCH)
                        return 8;
                    else if (((FoodMenu) object).getFoodMenuType() == FoodMenu.FOOD_MENU_TYPE.MENU_TYPE_TEA)
                        return 7;
                    else if (((FoodMenu) object).getFoodMenuType() == FoodMenu.FOOD_MENU_TYPE.MENU_TYPE_DINNER)
                        return 6;
                    else if (((FoodMenu) object).getFoodMenuType() == FoodMenu.FOOD_MENU_TYPE.MENU_TYPE_OTHER) {
                        // Within MENU_TYPE_OTHER the free-text type string splits the rank:
                        // "sandwiches" sorts above "drinks", and any other value sorts below both.
                        if (((FoodMenu)object).getType().equals("sandwiches"))
                            return 5;
                        if (((FoodMenu)object).getType().equals("drinks"))
                            return 4;
                        return 3;
                    }
                    else return 2;
                } else {
                    // Objects that are neither Coupon nor FoodMenu rank lowest and so collect at
                    // the end of the list.
                    return 0;
                }
            }
            @Override
            public int compare(ParseObject objectA, ParseObject objectB) {
                // Subtracts A's rank from B's to sort in descending rank order. For a money coupon
                // (12) against a lunch menu (8), compare(coupon, lunch) = 8 - 12 = -4, so the
                // coupon is placed first. Items of equal rank compare as 0, and SortedList then
                // uses areItemsTheSame among them to find an existing copy.
                return getObjectOrderIndex(objectB) - getObjectOrderIndex(objectA);
            }

            @Override
            public void onInserted(int position, int count) {
                // Shifts by one because the header occupies adapter position 0. An insert at
                // sorted index 0 is reported at adapter position 1, just below the header.
                notifyItemRangeInserted(position+1, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position+1, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                // Both ends of a move get the same one-row header offset as the insert, remove and
                // change callbacks.
                notifyItemMoved(fromPosition+1, toPosition+1);
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position+1, count);
            }

            @Override
            public boolean areContentsTheSame(ParseObject oldItem, ParseObject newItem) {
                // Returning false means that whenever SortedList replaces an item with one judged
                // the same, it always reports a change, so the row is re-bound.
                return false;
            }

            @Override
            public boolean areItemsTheSame(ParseObject item1, ParseObject item2) {
                    // Two objects with the same objectId count as one item, so adding one of equal
                    // rank replaces the existing entry instead of duplicating it.
                    return (item1.getObjectId().equals(item2.getObjectId()));
            }
        });
    }

    /**
     * View types are these constants' ordinals, so reordering them changes the integers.
     * ITEM_TYPE_HEADER must stay at ordinal 0, because getItemViewType also falls back to 0.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_HEADER,
        ITEM_TYPE_MONEY_COUPON,
        ITEM_TYPE_OTHER_COUPON,
        ITEM_TYPE_MENU,
        ITEM_TYPE_OTHER_FOOD
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the int from getItemViewType, so it is matched against each constant's
        // ordinal rather than against the enum itself.
        if (viewType == ITEM_TYPE.ITEM_TYPE_HEADER.ordinal()) {
            return new HeaderViewHolder(mLayoutInflater.inflate(R.layout.restaurant_header_view, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_MONEY_COUPON.ordinal()) {
            return new MoneyCouponViewHolder(mLayoutInflater.inflate(R.layout.card_money_coupon, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_OTHER_COUPON.ordinal()) {
            return new OtherCouponViewHolder(mLayoutInflater.inflate(R.layout.card_other_coupon, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_MENU.ordinal()) {
            return new FoodMenuViewHolder(mLayoutInflater.inflate(R.layout.card_food_menu, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_OTHER_FOOD.ordinal()) {
            return new OtherFoodViewHolder(mLayoutInflater.inflate(R.layout.card_other_food, parent, false));
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Holders are dispatched by their class, which onCreateViewHolder picked from the view
        // type. This keeps each cast below matched to the holder built for that row.
        if (viewHolder instanceof HeaderViewHolder) {
            // The header has nothing to bind
        } else if (viewHolder instanceof MoneyCouponViewHolder) {
            Coupon coupon = (Coupon)getItem(position);
            String couponDetails = "";

            // Joins three resource strings with newlines, then fills in the end date. Holders are
            // recycled, so the whole text is rebuilt on every bind.
            couponDetails = couponDetails + mContext.getString(R.string.coupon_before_end_date);
            couponDetails = couponDetails + "\n" + mContext.getString(R.string.coupon_cannot_use_together);
            couponDetails = couponDetails + "\n" + mContext.getString(R.string.coupon_reserve_right);
            // Formats the coupon's end date as two-digit day, two-digit month and four-digit year,
            // using the device's default locale and time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String endDateString = simpleDateFormat.format(coupon.getEndDate());
            // Only the literal token "*EndDate*" is substituted. If none of the three resource
            // strings contains it, the text is shown unchanged.
            couponDetails = couponDetails.replace("*EndDate*", endDateString);
            ((MoneyCouponViewHolder) viewHolder).mDiscountValueTextView.setText("$"+coupon.getDiscountValue());
            ((MoneyCouponViewHolder) viewHolder).mCardView.setCardBackgroundColor(Color.parseColor(coupon.getColor()));
            ((MoneyCouponViewHolder) viewHolder).mCouponDetailsTextView.setText(couponDetails);
        } else if (viewHolder instanceof OtherCouponViewHolder) {
            // Builds the same details text as a money coupon. This card shows the coupon's title
            // in the discount-value view instead of a dollar amount, and it adds the coupon's
            // content.
            Coupon coupon = (Coupon)getItem(position);
            String couponDetails = "";

            couponDetails = couponDetails + mContext.getString(R.string.coupon_before_end_date);
            couponDetails = couponDetails + "\n" + mContext.getString(R.string.coupon_cannot_use_together);
            couponDetails = couponDetails + "\n" + mContext.getString(R.string.coupon_reserve_right);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String endDateString = simpleDateFormat.format(coupon.getEndDate());
            couponDetails = couponDetails.replace("*EndDate*", endDateString);
            ((OtherCouponViewHolder) viewHolder).mDiscountValueTextView.setText(coupon.getTitle());
            ((OtherCouponViewHolder) viewHolder).mCardView.setCardBackgroundColor(Color.parseColor(coupon.getColor()));
            ((OtherCouponViewHolder) viewHolder).mCouponContentTextView.setText(coupon.getContent());
            ((OtherCouponViewHolder) viewHolder).mCouponDetailsTextView.setText(couponDetails);
        } else if (viewHolder instanceof FoodMenuViewHolder) {
            FoodMenu foodMenu = (FoodMenu) getItem(position);

            // Color.parseColor below needs a form such as "#RRGGBB" and throws
            // IllegalArgumentException for any other string.
            String menuTitleString = foodMenu.getName();
            ((FoodMenuViewHolder) viewHolder).mMenuTextView.setText(menuTitleString);
            String extraInfoString = foodMenu.getExtraInfo();
            ((FoodMenuViewHolder) viewHolder).mExtraInfoTextView.setText(extraInfoString);

            // Only lunch and dinner menus reach this branch, because getItemViewType sends every
            // other menu type to the compact food card.
            ArrayList<Food> thisFoodArrayList = foodMenu.getFood();

            LinearLayout parentLayout = ((FoodMenuViewHolder) viewHolder).mFoodContainerLayout;
            // The container is looked up by id when the holder is built and can be null, so the
            // food rows are skipped in that case while the title, extra info and click are still
            // set.
            if (parentLayout != null) {
                // A recycled holder still holds the previous menu's food rows, and without
                // clearing them the foods of two menus would stack up in one card.
                parentLayout.removeAllViews();
                parentLayout.removeAllViewsInLayout();
                // Adds one FoodMenuItemView per Food, in list order, each showing the food's name
                // and price string.
                for(int i=0; i<thisFoodArrayList.size(); i++) {
                    Food food = thisFoodArrayList.get(i);
                    FoodMenuItemView foodMenuItemView = new FoodMenuItemView(mContext);
                    foodMenuItemView.mFoodNameTextView.setText(food.getName());
                    foodMenuItemView.mFoodPriceTextView.setText(food.getPriceString());
                    parentLayout.addView(foodMenuItemView);
                    Log.d(TAG, "food: "+food.getName());
                }
                parentLayout.invalidate();
            }
            ((FoodMenuViewHolder) viewHolder).mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens MenuActivity with no extras, so every full menu card leads to the same
                    // screen whichever menu was tapped.
                    mContext.startActivity(new Intent(mContext, MenuActivity.class));
                }
            });
        } else if (viewHolder instanceof OtherFoodViewHolder) {
            // Declared final so the click listener below can capture it and pass this menu's name
            // and id on.
            final FoodMenu foodMenu = (FoodMenu) getItem(position);

            ((OtherFoodViewHolder) viewHolder).mTitleTextView.setText(foodMenu.getName());

            // Picks the background from the type string. "sandwiches", "drinks", "breakfast" and
            // "tea" get their own images, and any other value gets the generic food image.
            if (foodMenu.getType().equals("sandwiches")){
                ((OtherFoodViewHolder)viewHolder).mBackgroundImageView.
                        setImageResource(R.drawable.sandwich);
            }
            else if (foodMenu.getType().equals("drinks")){
                ((OtherFoodViewHolder)viewHolder).mBackgroundImageView.
                        setImageResource(R.drawable.coffee);
            }
            else if (foodMenu.getType().equals("breakfast")){
                ((OtherFoodViewHolder)viewHolder).mBackgroundImageView.
                        setImageResource(R.drawable.breakfast);
            }
            else if (foodMenu.getType().equals("tea")){
                ((OtherFoodViewHolder)viewHolder).mBackgroundImageView.
                        setImageResource(R.drawable.tea);
            }
            else{
                ((OtherFoodViewHolder)viewHolder).mBackgroundImageView.
                        setImageResource(R.drawable.food);
            }

            ((OtherFoodViewHolder) viewHolder).mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The receiving activity reads these two extras under the keys "FoodMenuTitle"
                    // and "FoodMenuObjectId", so the keys must match there.
                    Intent intent = new Intent(mContext, OtherMenuActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("FoodMenuTitle", foodMenu.getName());
                    bundle.putString("FoodMenuObjectId", foodMenu.getObjectId());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Starts at 0, which is the header ordinal. A coupon whose type is neither money nor other
        // therefore gets the header view type and is shown as the empty header.
        int type = 0;
        if (position == 0) {
            type = ITEM_TYPE.ITEM_TYPE_HEADER.ordinal();
        } else {
            ParseObject object = getItem(position);
            if (object instanceof Coupon) {
                Coupon coupon = (Coupon) object;
                if (coupon.getCouponType() == Coupon.COUPON_TYPE.COUPON_TYPE_MONEY_COUPON) {
                    type = ITEM_TYPE.ITEM_TYPE_MONEY_COUPON.ordinal();
                } else if (coupon.getCouponType() == Coupon.COUPON_TYPE.COUPON_TYPE_OTHER_COUPON) {
                    type = ITEM_TYPE.ITEM_TYPE_OTHER_COUPON.ordinal();
                }
            } else if (object instanceof FoodMenu) {
                FoodMenu foodMenu = (FoodMenu) object;
                FoodMenu.FOOD_MENU_TYPE foodMenuType = foodMenu.getFoodMenuType();
                // Lunch and dinner get the full card that lists every food. Breakfast, tea and
                // other menus get the compact image card that opens a separate screen.
                if (foodMenuType == FoodMenu.FOOD_MENU_TYPE.MENU_TYPE_LUNCH || foodMenuType == FoodMenu.FOOD_MENU_TYPE.MENU_TYPE_DINNER) {
                    type = ITEM_TYPE.ITEM_TYPE_MENU.ordinal();
                } else if (foodMenuType == FoodMenu.FOOD_MENU_TYPE.MENU_TYPE_BREAKFAST || foodMenuType == FoodMenu.FOOD_MENU_TYPE.MENU_TYPE_TEA || foodMenuType == FoodMenu.FOOD_MENU_TYPE.MENU_TYPE_OTHER) {
                    type = ITEM_TYPE.ITEM_TYPE_OTHER_FOOD.ordinal();
                }
            }
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still shows one row.
        return mDataSortedList.size() + 1;
    }

    public ParseObject getItem(final int position) {
        // Valid only for positions 1 and above. Position 0, the header, maps to index -1, which
        // SortedList.get rejects with IndexOutOfBoundsException.
        return mDataSortedList.get(position - 1);
    }

    public int add(final ParseObject item) {
        // Returns the item's SortedList index, so its adapter position is this value plus one.
        return mDataSortedList.add(item);
    }

    public void removeAllCoupons() {
        mDataSortedList.beginBatchedUpdates();
        // Walks backwards so each removal shifts only indices that have already been checked. For
        // example, removing index 3 leaves indices 0 to 2 still in place to visit.
        for (int i = mDataSortedList.size()-1; i >= 0; i--) {
            final ParseObject object = mDataSortedList.get(i);
            // Compares exact classes, unlike the instanceof checks elsewhere, so a subclass of
            // Coupon is kept.
            if (object.getClass().equals(Coupon.class)) {
                mDataSortedList.removeItemAt(i);
            }
        }
        // Between begin and end, SortedList merges the removals into range notifications instead
        // of sending one callback per item.
        mDataSortedList.endBatchedUpdates();
    }

    public int indexOf(final ParseObject item) {
        // Returns SortedList.INVALID_POSITION (-1) when the item is absent. Otherwise the index is
        // one less than the adapter position.
        return mDataSortedList.indexOf(item);
    }

    public void updateItemAt(final int index, final ParseObject item) {
        // The index is a SortedList index. SortedList may move the item if its new rank differs
        // and reports that through onMoved or onChanged.
        mDataSortedList.updateItemAt(index, item);
    }

    public void addAllCoupons(final List<Coupon> items) {
        mDataSortedList.beginBatchedUpdates();
        for (ParseObject item : items) {
            // Each add is placed by rank, and an existing entry of equal rank with the same
            // objectId is replaced rather than duplicated.
            mDataSortedList.add(item);
        }
        mDataSortedList.endBatchedUpdates();
    }

    public boolean remove(final ParseObject item) {
        // Returns false when the item is not in the list.
        return mDataSortedList.remove(item);
    }

    public ParseObject removeItemAt(final int index) {
        // Takes a SortedList index, not an adapter position, and returns the removed object.
        return mDataSortedList.removeItemAt(index);
    }



    /**
     * The header holder keeps a reference to the header image, which onBindViewHolder leaves
     * untouched.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public ImageView mHeaderImageView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            mHeaderImageView = (ImageView) itemView.findViewById(R.id.header_image_view);
        }
    }

    /**
     * Holds the compact card for breakfast, tea and other menus: a title over a background image
     * chosen by the menu's type.
     */
    public static class OtherFoodViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;
        public TextView mTitleTextView;
        public ImageView mBackgroundImageView;

        public OtherFoodViewHolder(View view) {
            super(view);
            mCardView = (CardView)view.findViewById(R.id.card_view);
            mTitleTextView = (TextView) view.findViewById(R.id.title_text_view);
            mBackgroundImageView = (ImageView)view.findViewById(R.id.background_image_view);
        }
    }

    /**
     * Holds the full menu card, whose container layout receives one FoodMenuItemView per food at
     * bind time.
     */
    public static class FoodMenuViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;
        public TextView mMenuTextView;
        public TextView mExtraInfoTextView;
        public LinearLayout mFoodContainerLayout;

        public FoodMenuViewHolder(View itemView) {
            super(itemView);
            mCardView = (CardView) itemView.findViewById(R.id.card_view);
            mMenuTextView = (TextView) itemView.findViewById(R.id.menu_text_view);
            mExtraInfoTextView = (TextView) itemView.findViewById(R.id.menu_extra_info_layout);
            mFoodContainerLayout = (LinearLayout) itemView.findViewById(R.id.menu_container_layout);
        }
    }

    public static class TicketViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mTicketContainerLayout;

        public TicketViewHolder(View itemView) {
            super(itemView);
            mTicketContainerLayout = (LinearLayout) itemView.findViewById(R.id.ticket_container_layout);
        }
    }

    /**
     * Holds the money coupon card, where the discount view shows the value prefixed with "$".
     */
    public static class MoneyCouponViewHolder extends RecyclerView.ViewHolder {
        public TextView mDiscountValueTextView;
        public TextView mCouponDetailsTextView;
        public CardView mCardView;

        public MoneyCouponViewHolder(View view) {
            super(view);
            mDiscountValueTextView = (TextView) view.findViewById(R.id.discount_value_text_view);
            mCouponDetailsTextView = (TextView) view.findViewById(R.id.coupon_details_text_view);
            mCardView = (CardView) view.findViewById(R.id.card_view);
        }
    }

    /**
     * Holds the other-coupon card, where mDiscountValueTextView shows the coupon's title rather
     * than a value.
     */
    public static class OtherCouponViewHolder extends RecyclerView.ViewHolder {
        public TextView mDiscountValueTextView;
        public TextView mCouponContentTextView;
        public TextView mCouponDetailsTextView;
        public CardView mCardView;

        public OtherCouponViewHolder(View view) {
            super(view);
            mDiscountValueTextView = (TextView)view.findViewById(R.id.discount_value_text_view);
            mCouponContentTextView = (TextView)view.findViewById(R.id.coupon_content_text_view);
            mCouponDetailsTextView = (TextView)view.findViewById(R.id.coupon_details_text_view);
            mCardView = (CardView)view.findViewById(R.id.card_view);
        }
    }
    }
