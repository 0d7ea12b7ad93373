/*
 * Parse-backed menu for a restaurant, with a query for a restaurant's menus and one for the dishes
 * linked through its "food" relation. Dishes fetched by a caller are kept in a local list,
 * separate from the stored fields, that the caller fills with clearFood and addFood, orders with
 * sortFood and reads with getFood. Name and extra info follow the device language, and the stored
 * type string maps to a fixed set of menu kinds.
 */
package com.mibevan.app.mibevan.entity;

import android.util.Log;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

@ParseClassName("FoodMenu")
public class FoodMenu extends ParseObject {
    public static final String TAG = "FoodMenu";

    public static ParseQuery<FoodMenu> getFoodMenuQuery(Restaurant restaurant) {
        ParseQuery<FoodMenu> foodMenuParseQuery = ParseQuery.getQuery("FoodMenu");
        foodMenuParseQuery.whereEqualTo("restaurant", restaurant);
        return foodMenuParseQuery;
    }


    public String getName() {
        String name = "";
        String language = Locale.getDefault().getLanguage();
        // "en" gives the English name; "zh" and every other language give the Chinese name.
        switch (language) {
            case "en" :
                name = getNameEn();
                break;
            case "zh" :
            default :
                name = getNameCh();
                break;
        }

        return name;
    }

    public String getNameEn() {
        return getString("nameEn");
    }

    public String getNameCh() {
        return getString("nameCh");
    }

    public String getType() {
        return getString("type");
    }

    public String getExtraInfoEn() {
        return getString("extraInfoEn");
    }

    public String getExtraInfoCh() {
        return getString("extraInfoCh");
    }

    public String getExtraInfo() {
        String extraInfo = "";
        String language = Locale.getDefault().getLanguage();
        // Same language rule as getName: only "en" selects English.
        switch (language) {
            case "en" :
                extraInfo = getExtraInfoEn();
                break;
            case "zh" :
            default :
                extraInfo = getExtraInfoCh();
                break;
        }

        return extraInfo;
    }

    /**
     * Client-side only: this list is not written to any Parse field, so it is empty on every
     * fetched instance until a caller adds dishes.
     */
    private ArrayList<Food> foodArrayList = new ArrayList<>();
    /**
     * Call before re-adding dishes so a second load does not duplicate the first.
     */
    public void clearFood(){
        foodArrayList.clear();
    }

    public void addFood(Food food) {
        foodArrayList.add(food);
    }

    public void sortFood() {
        // Orders ascending by index, so indexes 3, 1, 2 become 1, 2, 3; Collections.sort is
        // stable, so dishes sharing an index keep their insertion order.
        Collections.sort(foodArrayList, new Comparator<Food>() {
            @Override
            public int compare(Food lhs, Food rhs) {
                int lIndex = lhs.getIndex();
                int rIndex = rhs.getIndex();
                if (lIndex < rIndex) {
                    return -1;
                } else if (lIndex == rIndex) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Returns the live list itself, so changes by the caller alter this menu's contents.
     */
    public ArrayList<Food> getFood() {
        return foodArrayList;
    }

    public int getFoodCount() {
        return foodArrayList.size();
    }

    public enum FOOD_MENU_TYPE {
        MENU_TYPE_BREAKFAST, MENU_TYPE_LUNCH, MENU_TYPE_DINNER, MENU_TYPE_TEA, MENU_TYPE_OTHER;
    }

    public FOOD_MENU_TYPE getFoodMenuType() {
        String typeString = getType();
        Log.d(TAG, "get type: " + typeString);
        // The type must be non-null here, since a switch on a null String throws
        // NullPointerException.
        switch (typeString) {
            case "breakfast":
                return FOOD_MENU_TYPE.MENU_TYPE_BREAKFAST;
            case "lunch":
                return FOOD_MENU_TYPE.MENU_TYPE_LUNCH;
            case "dinner":
                return FOOD_MENU_TYPE.MENU_TYPE_DINNER;
            case "tea":
                return FOOD_MENU_TYPE.MENU_TYPE_TEA;
            // "sandwiches", "drinks" and any unrecognized type all map to MENU_TYPE_OTHER.
            case "sandwiches":
            case "drinks":
            default :
                return FOOD_MENU_TYPE.MENU_TYPE_OTHER;
        }
    }

    /**
     * Results of this query are not placed in the local list; the caller must add them with
     * addFood.
     */
    public ParseQuery<Food> getFoodQuery() {
        ParseRelation<Food> relation = getRelation("food");
        return relation.getQuery();
    }

}
