/*
 * Parse-backed dish record exposing index, bilingual names, price as a number and as a string, and
 * a date field. The display name is chosen from the device language.
 */
package com.mibevan.app.mibevan.entity;

import android.util.Log;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.Date;
import java.util.Locale;

@ParseClassName("Food")
public class Food extends ParseObject {
    public static final String TAG = "Food";

    public int getIndex() {
        return getInt("index");
    }

    public String getNameCh() {
        return getString("nameCh");
    }

    public String getNameEn() {
        return getString("nameEn");
    }

    public String getName() {
        String name = "";
        String language = Locale.getDefault().getLanguage();
        Log.d(TAG, "language: " + language);
        // Only "en" picks the English name; "zh" and any other language return the Chinese name.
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

    public int getPrice() {
        return getInt("price");
    }

    public String getPriceString() {
        return getString("priceString");
    }

    /**
     * This no-argument overload reads the "date" field through the inherited keyed getDate.
     */
    public Date getDate(){
        return getDate("date");
    }
}
