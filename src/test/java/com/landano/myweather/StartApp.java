/*
 * Launches the main screen through TestApp.launchWithWeather at the coordinates in the lat and lng
 * system properties, prints the place, the current conditions and one line per forecast day, then
 * draws the window into a bitmap and writes it as a PNG under target/screens. StubServer is
 * stopped in finally so that its port is freed even when the launch or the drawing fails.
 */
package com.landano.myweather;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import weatherstub.StubServer;

/**
 * The README's start: runs the app on its host, Robolectric, against the service stand-in, at the
 * position given by -Dlat / -Dlng (default Paris), then prints the weather and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        try {
            // A malformed lat or lng makes Double.parseDouble throw NumberFormatException, and the
            // test stops before any launch.
            MyWeatherActivity activity = TestApp.launchWithWeather(Double.parseDouble(System.getProperty("lat", "48.8566")),
                    Double.parseDouble(System.getProperty("lng", "2.3522")));
            LocationObject loc = activity.favoriteLayout.loc;
            CurrentConditionsView current = activity.favoriteLayout.currentConditionsView;
            System.out.println("Place: " + current.locationNameTextView.getText());
            System.out.println("Now:   " + ((TextView) current.v.findViewById(R.id.currentTempTextView)).getText()
                    + ", " + current.curWeatherDescrTextView.getText());
            // Index 0 is skipped, so a list of n entries prints n - 1 days.
            for (int day = 1; day < loc.wdWeatherArrayList.size(); day++) {
                Weather w = loc.wdWeatherArrayList.get(day);
                System.out.println("Day " + day + ": " + w.getDayOfTheWeek() + "  " + w.getMinTemp() + " / " + w.getMaxTemp());
            }

            View root = activity.getWindow().getDecorView();
            // Native graphics mode and the fixed screen qualifiers give the decor view a real
            // size; createBitmap throws on a zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screens/main.png");
            out.getParentFile().mkdirs();
            try (OutputStream stream = new FileOutputStream(out)) {
                // Quality 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out);
        } finally {
            StubServer.stop();
        }
    }
}
