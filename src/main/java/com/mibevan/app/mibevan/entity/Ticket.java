/*
 * Parse-backed ticket record, with a query for a restaurant's tickets and a getter for the
 * ticket's index number.
 */
package com.mibevan.app.mibevan.entity;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Ticket")
public class Ticket extends ParseObject {

    public static ParseQuery<Ticket> getValidTicketQuery(Restaurant restaurant) {
        ParseQuery<Ticket> query = ParseQuery.getQuery("Ticket");
        // The only filter is the restaurant; no date or status condition is applied.
        query.whereEqualTo("restaurant", restaurant);
        return query;
    }

    public int getTicketIndex() {
        return getInt("ticketIndex");
    }
}
