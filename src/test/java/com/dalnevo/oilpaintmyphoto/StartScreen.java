package com.dalnevo.oilpaintmyphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

// The start: Robolectric, the Android host here, opens the real screen on the photo named by -Dphoto and
// a picture of the screen goes to -Dshot (target/screen.png). Not in the default test run.
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
    // Does the caller's part and Android's: puts the photo where the screen reads it, starts the screen,
    // gives it window focus and lets its smoothing and painting finish.
    static OilPaintActivity open(File photo) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getDir(globals.dirName, Context.MODE_PRIVATE);
        Files.copy(photo.toPath(), new File(dir, globals.photoName + globals.photoExt).toPath(), StandardCopyOption.REPLACE_EXISTING);
        ActivityController<OilPaintActivity> controller = Robolectric.buildActivity(OilPaintActivity.class).setup();
        controller.windowFocusChanged(true);
        AsyncTask<?, ?, ?> painting = controller.get().asyncTaskSmooth;
        painting.get();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void start() throws Exception {
        View screen = open(new File(System.getProperty("photo"))).getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File out = new File(System.getProperty("shot", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen: " + out);
    }
}
