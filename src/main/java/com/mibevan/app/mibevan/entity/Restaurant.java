/*
 * Parse-backed restaurant record, with a query that matches restaurants by exact name and a getter
 * for that name.
 */
package com.mibevan.app.mibevan.entity;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Restaurant")
public class Restaurant extends ParseObject {
    public static ParseQuery<Restaurant> getRestaurantQuery(String name) {
        ParseQuery<Restaurant> query = ParseQuery.getQuery("Restaurant");
        // Exact equality, so a name differing only in case does not match, and several restaurants
        // sharing a name would all be returned.
        query.whereEqualTo("name", name);
        return query;
    }

    public String getName() {
        return getString("name");
    }
}
