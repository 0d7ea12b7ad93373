/*
 * Process-wide setup that runs before any activity. It enables crash reporting, registers the
 * entity subclasses and initializes Parse with the local datastore. It then saves this
 * installation with a sender id, and turns on anonymous automatic users with a default ACL.
 */
package com.mibevan.app.mibevan;

import android.app.Application;

import com.mibevan.app.mibevan.entity.Coupon;
import com.mibevan.app.mibevan.entity.Food;
import com.mibevan.app.mibevan.entity.FoodMenu;
import com.mibevan.app.mibevan.entity.Restaurant;
import com.mibevan.app.mibevan.entity.Ticket;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseCrashReporting;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is switched on before Parse.initialize so that it covers everything
        // after it.
        ParseCrashReporting.enable(this);

        // Subclasses are registered before initialize so queries return typed objects, such as the
        // FoodMenu and Food used by OtherMenuFragment.
        ParseObject.registerSubclass(Coupon.class);
        ParseObject.registerSubclass(Restaurant.class);
        ParseObject.registerSubclass(FoodMenu.class);
        ParseObject.registerSubclass(Food.class);
        ParseObject.registerSubclass(Ticket.class);

        // The server can be overridden through the "parse.server" system property. The local
        // datastore enabled here is what the fromLocalDatastore queries read from.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("YOUR_PARSE_APPLICATION_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY")
                .server(System.getProperty("parse.server", "https://parseapi.back4app.com"))
                .enableLocalDataStore()
                .build());

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("GCMSenderId", "YOUR_GCM_SENDER_ID");
        installation.saveInBackground();

        ParseUser.enableAutomaticUser();
        // The true flag applies this empty ACL plus read and write access for the current user to
        // each new object, so other users get no access.
        ParseACL.setDefaultACL(new ParseACL(), true);
    }
}
