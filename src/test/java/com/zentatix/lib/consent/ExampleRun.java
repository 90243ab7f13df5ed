/*
 * A Robolectric test that drives ExampleHost, starts the privacy center from the intent it sent,
 * and saves a PNG of the drawn screen.
 */
package com.zentatix.lib.consent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zentatix.example.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the example host under Robolectric and writes a picture of the screen it opens:
 * mvn -B -ntp test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExampleRun {

    @Test
    public void run() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ExampleHost.openPrivacyCenter(host);
        // Robolectric records startActivity instead of launching, so the intent is taken here,
        // custom title extra included, and used to build the center.
        Intent started = shadowOf(host).getNextStartedActivity();
        Activity center = Robolectric.buildActivity(TCPrivacyCenter.class, started).setup().get();
        // Runs work posted to the main looper, such as configuration responses, before the screen
        // is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = center.getWindow().getDecorView();
        // Sized from the laid-out decor view; createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/privacy-center.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Privacy center screen: " + png);
    }
}
