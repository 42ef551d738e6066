/*
 * Robolectric tests for OilPaintActivity, each opening the screen on a fresh noisy two-colour
 * photo through StartScreen.open, which also waits for the smoothing task. They check the first
 * painted view and how it fits the drawActivity overlay, the seekbar and arrows repainting, and
 * saving through saveLocally. They also check the keep-it, fail and zoom windows that follow a
 * save, and the loading window blocking input. The globals flags are static and outlive a test, so
 * clearFlags resets them before each one.
 */
package com.dalnevo.oilpaintmyphoto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OilPaintActivityTest {
    /**
     * Gives each test its own source file; open copies it into the app's photo directory, which
     * the screen reads.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Without this reset, a flag set by an earlier test's save would still be true, and the
     * didWork and didChangeBitmap checks would depend on test order.
     */
    @Before
    public void clearFlags() {
        globals.didChangeBitmap = false;
        globals.didWork = false;
        globals.showSave = false;
    }

    // A 40x30 photo, red on the left and blue on the right, with noise for the brush to work on.
    private OilPaintActivity open() throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the noise, and so every painted pixel, the same on each run.
        Random random = new Random(1);
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 40; x++) {
                int noise = random.nextInt(90);
                // On the left each raw pixel has red exactly 160 above green and blue, and on the
                // right blue 160 above red, leaving margin for the later >100 and >50 checks after
                // painting.
                photo.setPixel(x, y, x < 20 ? Color.rgb(160 + noise, noise, noise) : Color.rgb(noise, noise, 160 + noise));
            }
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return StartScreen.open(file);
    }

    private static void finishSave(OilPaintActivity activity) throws Exception {
        // get() blocks until doInBackground returns; idle() then runs the queued onPostExecute on
        // the main looper, so the screen has reacted to the result before the asserts.
        activity.asyncTaskSave.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensOnThePhotoAndShowsItPaintedOverTheCanvas() throws Exception {
        OilPaintActivity activity = open();
        assertEquals(View.GONE, activity.loadingWin.getVisibility());
        drawActivity overlay = activity.topCanvas;
        Bitmap painting = overlay.bitmap;
        assertEquals(40, painting.getWidth());
        assertEquals(30, painting.getHeight());
        // Columns 5 and 35 lie well inside each half, away from the colour edge at x=20 where
        // strokes mix the two.
        int left = painting.getPixel(5, 15), right = painting.getPixel(35, 15);
        assertTrue(Color.red(left) > Color.blue(left) + 100 && Color.blue(right) > Color.red(right) + 100);

        // Fitted to the overlay's width and centred down it
        assertEquals(overlay.getWidth(), overlay.newW, 0.01);
        assertEquals((overlay.getHeight() - overlay.newH) / 2, overlay.thisY, 0.01);
        Bitmap shown = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(shown));
        // Half of thisY is above the fitted picture, where nothing is drawn, so that pixel stays
        // fully transparent.
        assertEquals(0, shown.getPixel(5, (int) overlay.thisY / 2));
        int inside = shown.getPixel(20, (int) (overlay.thisY + overlay.newH / 2));
        assertTrue(Color.red(inside) > Color.blue(inside) + 50);
    }

    @Test
    public void lettingGoOfTheSeekbarPaintsWithTheMappedRadius() throws Exception {
        OilPaintActivity activity = open();
        Bitmap before = activity.oilPainting;
        // setProgress alone does not call onStopTrackingTouch, so the test calls it directly;
        // progress 100 is expected to give radius 10.
        activity.seekbar.setProgress(100);
        shadowOf(activity.seekbar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.seekbar);
        assertEquals(10, (int) activity.brushRadius);
        assertFalse(activity.oilPainting.sameAs(before));
        assertEquals(activity.oilPainting, activity.topCanvas.bitmap);
    }

    @Test
    public void arrowsStepThroughTheSixEffects() throws Exception {
        OilPaintActivity activity = open();
        Bitmap plain = activity.oilPainting;
        // Effect 1 is where the screen starts; five right clicks reach 6 and hide the right arrow,
        // and five left clicks return to 1 and hide the left arrow.
        for (int effect = 2; effect <= 6; effect++) {
            Bitmap before = activity.oilPainting;
            activity.arrowRight.performClick();
            assertEquals(effect, (int) activity.imgIndex);
            assertFalse(activity.oilPainting.sameAs(before));
            assertEquals(View.VISIBLE, activity.arrowLeft.getVisibility());
        }
        assertEquals(View.GONE, activity.arrowRight.getVisibility());
        for (int effect = 5; effect >= 1; effect--) {
            activity.arrowLeft.performClick();
        }
        assertEquals(View.GONE, activity.arrowLeft.getVisibility());
        // sameAs compares pixels, so going back to effect 1 must rebuild exactly the first
        // painting.
        assertTrue(activity.oilPainting.sameAs(plain));
    }

    @Test
    public void saveWritesTheComposedPictureOverThePhotoAndAsksToKeepIt() throws Exception {
        OilPaintActivity activity = open();
        int painted = activity.oilPainting.getPixel(5, 15);
        activity.saveBtn.performClick();
        // A back press while the save runs must not close the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        finishSave(activity);

        Bitmap saved = BitmapFactory.decodeFile(activity.savePath);
        assertEquals(40, saved.getWidth());
        assertEquals(30, saved.getHeight());
        // The painting at the overlay's alpha over the canvas texture
        float alpha = activity.topCanvas.alphaPaint.getAlpha() / 255f;
        int texture = activity.backCanvas.getPixel(0, 0), pixel = saved.getPixel(5, 15);
        assertEquals(Color.red(painted) * alpha + Color.red(texture) * (1 - alpha), Color.red(pixel), 12);
        assertEquals(Color.blue(painted) * alpha + Color.blue(texture) * (1 - alpha), Color.blue(pixel), 12);
        assertTrue(globals.didChangeBitmap && globals.didWork);
        assertEquals(View.VISIBLE, activity.saveWin.getVisibility());
    }

    @Test
    public void keepItWindowAnswersYesWithTheResultAndNoByFinishing() throws Exception {
        OilPaintActivity yes = open();
        yes.saveBtn.performClick();
        finishSave(yes);
        yes.saveYes.performClick();
        // Yes finishes with RESULT_OK, sets the dosave extra and sets showSave; no finishes with
        // RESULT_CANCELED.
        assertTrue(yes.isFinishing() && globals.showSave);
        assertEquals(Activity.RESULT_OK, shadowOf(yes).getResultCode());
        assertTrue(shadowOf(yes).getResultIntent().getBooleanExtra("dosave", false));

        OilPaintActivity no = open();
        no.saveBtn.performClick();
        finishSave(no);
        no.saveNo.performClick();
        assertTrue(no.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(no).getResultCode());
    }

    @Test
    public void saveThatCannotWriteShowsTheFailWindowWhoseButtonFinishes() throws Exception {
        OilPaintActivity activity = open();
        File photo = new File(activity.savePath);
        // Replacing the photo file with a directory of the same name makes opening the output
        // stream fail, so the save task reports false.
        assertTrue(photo.delete() && photo.mkdir());
        activity.saveBtn.performClick();
        finishSave(activity);
        assertEquals(View.VISIBLE, activity.failWin.getVisibility());
        assertEquals(View.GONE, activity.saveWin.getVisibility());
        // didWork was cleared by clearFlags and a failed save must leave it unset.
        assertFalse(globals.didWork);
        activity.failBtn.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void zoomPreviewsTheComposedPictureAndBackOrTheXClosesIt() throws Exception {
        OilPaintActivity cancelled = open();
        cancelled.cancelBtn.performClick();
        assertTrue(cancelled.isFinishing());

        OilPaintActivity back = open();
        back.zoomBtn.performClick();
        assertEquals(View.VISIBLE, back.zoomwin.getVisibility());
        assertFalse(back.seekbar.isEnabled());
        assertEquals(back.bitmapprev, ((BitmapDrawable) back.zoomprev.getDrawable()).getBitmap());
        // The bottom-right pixel must be opaque, which shows the preview holds the painting
        // composed over the texture, not the painting drawn at the overlay's alpha alone.
        assertEquals(255, Color.alpha(back.bitmapprev.getPixel(39, 29)));
        back.zoomx.performClick();
        assertEquals(View.GONE, back.zoomwin.getVisibility());
        assertTrue(back.seekbar.isEnabled());
        back.zoomBtn.performClick();
        // The first back press only closes the zoom window; the second one finishes the screen.
        back.onBackPressed();
        assertEquals(View.GONE, back.zoomwin.getVisibility());
        assertFalse(back.isFinishing());
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }

    @Test
    public void whileLoadingShowsClicksAndTheSeekbarDoNothing() throws Exception {
        OilPaintActivity activity = open();
        Bitmap before = activity.oilPainting;
        // Showing the loading window by hand stands for work in progress, during which every
        // control below should be ignored.
        activity.loadingWin.setVisibility(View.VISIBLE);
        activity.arrowRight.performClick();
        activity.saveBtn.performClick();
        activity.cancelBtn.performClick();
        activity.seekbar.setProgress(100);
        shadowOf(activity.seekbar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.seekbar);
        assertEquals(1, (int) activity.imgIndex);
        // No click reached the save, so no save task was ever created.
        assertEquals(null, activity.asyncTaskSave);
        assertFalse(activity.isFinishing());
        assertEquals(before, activity.oilPainting);
    }
}
