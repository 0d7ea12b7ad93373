package com.mibevan.app.mibevan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: the README's start. Launches MainActivity under Robolectric as the manifest declares
 * it, waits for the restaurant screen to load, prints its texts and saves target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.restaurant_swipe_refresh_layout);
        waitUntil(() -> !refresh.isRefreshing());
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen shows: " + texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
