/*
 * Parse-backed coupon record for a restaurant, with a static query that finds coupons whose
 * start-to-end window contains the current moment. Instance getters read stored fields, pick the
 * English or Chinese content from the device language, and classify a coupon by its discount
 * value.
 */
package com.mibevan.app.mibevan.entity;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Date;
import java.util.Locale;

@ParseClassName("Coupon")
public class Coupon extends ParseObject {
    public static ParseQuery<Coupon> getValidCouponQuery(Restaurant restaurant) {
        ParseQuery<Coupon> couponQuery = ParseQuery.getQuery("Coupon");
        // The time is taken once, when the query is built, so a query kept and run later still
        // compares against that earlier moment.
        Date currentDate = new Date();
        // Both bounds are inclusive: a coupon with startAt 10:00 and endAt 12:00 matches a query
        // built at exactly 10:00 or 12:00.
        couponQuery.whereLessThanOrEqualTo("startAt", currentDate);
        couponQuery.whereGreaterThanOrEqualTo("endAt", currentDate);
        couponQuery.whereEqualTo("restaurant", restaurant);
        return couponQuery;
    }

    public int getDiscountValue() {
        return getInt("discountValue");
    }

    public String getContentEn() {
        return getString("contentEn");
    }

    public String getContentCh() {
        return getString("contentCh");
    }

    public String getTitle() {
        return getString("title");
    }

    public String getContent() {
        String content = "";
        String language = Locale.getDefault().getLanguage();
        // Only "en" selects English; "zh" and every other language code, such as "fr", fall
        // through to the Chinese content.
        switch (language) {
            case "en" :
                content = getContentEn();
                break;
            case "zh" :
            default :
                content = getContentCh();
                break;
        }

        return content;
    }

    public Date getStartDate() {
        return getDate("startAt");
    }

    public Date getEndDate() {
        return getDate("endAt");
    }

    public String getColor() {
        return getString("color");
    }

    public Restaurant getRestaurant() {
        return (Restaurant) getParseObject("restaurant");
    }

    public enum COUPON_TYPE {
        COUPON_TYPE_MONEY_COUPON, COUPON_TYPE_OTHER_COUPON;
    }

    public COUPON_TYPE getCouponType() {
        // A zero discount means a non-money coupon; any other value, including a negative one,
        // counts as a money coupon.
        if (getDiscountValue() == 0) {
            return COUPON_TYPE.COUPON_TYPE_OTHER_COUPON;
        } else {
            return COUPON_TYPE.COUPON_TYPE_MONEY_COUPON;
        }
    }
}
