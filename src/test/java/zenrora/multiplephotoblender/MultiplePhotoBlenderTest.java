/*
 * Robolectric tests that drive the app screen by screen. launch resolves the launcher from the
 * package manager, next builds whatever activity the previous screen started, and answer feeds a
 * result back for a given request code. Blend_Activity keeps its state in static fields, so
 * freshProcess resets them before each test. Pictures are written on the fly as PNG temp files,
 * left half one colour and right half another, and the checks read pixels of the bitmaps the
 * screens show. Request code 3 is the base photo picker, 1 the layer picker and 5 the crop screen.
 */
package zenrora.multiplephotoblender;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.facebook.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import zenrora.multiplephotoblender.Other.FilePaths;
import zenrora.multiplephotoblender.SplashActivity.Splash2Activity;
import zenrora.multiplephotoblender.Views.HorizontalListView;

@RunWith(RobolectricTestRunner.class)
public class MultiplePhotoBlenderTest {

    /**
     * Expected ARGB values at pixel (5, 5) of presets 1 and 3.
     */
    private static final int BG1 = 0xffd32f2f, BG3 = 0xfffbc02d;

    private Blend_Activity blend;

    /**
     * Statics survive between tests in one JVM, so blendedImage and both menu flags are reset.
     * Storage is marked mounted because the blend screen opens no picker otherwise, as
     * noPickerWithoutMountedStorage shows.
     */
    @Before
    public void freshProcess() {
        Blend_Activity.blendedImage = null;
        Blend_Activity.backsmenu = Blend_Activity.seekmenu = true;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Takes the launch intent from the manifest instead of naming Splash2Activity, so the
        // first test also checks which activity is the launcher; setup() runs create, start,
        // resume and makes the window visible.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Plain startActivity calls also land in this queue, because they go through
        // startActivityForResult; reading the next entry removes it, so each call checks a
        // different start.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Blend_Activity openBlendScreen() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.start).performClick();
        return next(home, Blend_Activity.class);
    }

    private static File picture(int width, int height, int left, int right) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        // Columns from width/2 onward get right, so width 100 gives columns 0 to 49 in left and 50
        // to 99 in right.
        for (int x = width / 2; x < width; x++)
            for (int y = 0; y < height; y++)
                bitmap.setPixel(x, y, right);
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the picker or crop screen that from opened last, after checking its request code. */
    private static Intent answer(Activity from, int requestCode, int resultCode, File picked) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // A null picked file sends a null data intent, as the crop screen's result does.
        shadowOf(from).receiveResult(started.intent, resultCode,
                picked == null ? null : new Intent().setData(Uri.fromFile(picked)));
        // Runs the work posted by the result handler before the caller checks any views.
        shadowOf(getMainLooper()).idle();
        return started.intent;
    }

    private <T extends View> T view(int id) {
        return blend.findViewById(id);
    }

    /**
     * A null drawable would throw on getBitmap, so assertNull on this means a BitmapDrawable
     * holding no bitmap.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Opens a fresh blend screen, reassigns blend to it and adds a 100×100 blue layer; returns the
     * first child of rel1, the container that the tests touch and drag.
     */
    private RelativeLayout addLayer() throws Exception {
        blend = openBlendScreen();
        Bitmap layer = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        layer.eraseColor(Color.BLUE);
        blend.addBlendLayer(layer);
        shadowOf(getMainLooper()).idle();
        return (RelativeLayout) ((RelativeLayout) view(R.id.rel1)).getChildAt(0);
    }

    private static void touch(View v, int action, float x, float y) {
        // A MotionEvent built this way has raw coordinates equal to x and y, which
        // BlendTouchListener relies on; the times and meta state are 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void launcherOpensHomeAndStartOpensBlendScreen() throws Exception {
        Activity home = launch();
        assertTrue(home instanceof Splash2Activity);
        home.findViewById(R.id.start).performClick();
        assertNotNull(next(home, Blend_Activity.class));
    }

    @Test
    public void blendScreenShowsBg1AndNinePresets() throws Exception {
        blend = openBlendScreen();
        assertEquals(BG1, shown((ImageView) view(R.id.image)).getPixel(5, 5));
        assertEquals(9, ((HorizontalListView) view(R.id.imageGallery)).getAdapter().getCount());
        assertFalse(blend.getSupportActionBar().isShowing());
    }

    @Test
    public void backsIconTogglesBackgroundsPanelAndClosesOpacityPanel() throws Exception {
        blend = openBlendScreen();
        // Opens the opacity panel first so the click can be seen closing it; the second click
        // below shows the backs icon toggling its panel shut.
        Blend_Activity.seek_rel.setVisibility(View.VISIBLE);
        view(R.id.backs).performClick();
        assertEquals(View.VISIBLE, Blend_Activity.backs_rel.getVisibility());
        assertEquals(View.GONE, Blend_Activity.seek_rel.getVisibility());
        view(R.id.backs).performClick();
        assertEquals(View.GONE, Blend_Activity.backs_rel.getVisibility());
    }

    @Test
    public void presetBackgroundBecomesBaseAndSizesRel() throws Exception {
        blend = openBlendScreen();
        view(R.id.backs).performClick();
        HorizontalListView gallery = view(R.id.imageGallery);
        // Position 2 is the third preset, hence BG3.
        gallery.performItemClick(null, 2, 2);
        Bitmap base = shown((ImageView) view(R.id.image));
        assertEquals(BG3, base.getPixel(5, 5));
        // rel is sized to the base bitmap's pixel width and height.
        RelativeLayout.LayoutParams size = (RelativeLayout.LayoutParams) view(R.id.rel).getLayoutParams();
        assertEquals(base.getWidth(), size.width);
        assertEquals(base.getHeight(), size.height);
    }

    @Test
    public void pickedBasePhotoIsScaledIntoWorkingFileAndBecomesBase() throws Exception {
        blend = openBlendScreen();
        // A file that does not decode leaves the base at BG1.
        File notPicture = File.createTempFile("picked", ".txt");
        view(R.id.gal1).performClick();
        answer(blend, 3, RESULT_OK, notPicture);
        assertEquals(BG1, shown((ImageView) view(R.id.image)).getPixel(5, 5));

        // Creates the working file so the next click can be seen deleting it before the picker
        // opens.
        File scaled = new File(Environment.getExternalStorageDirectory(), FilePaths.scaledImageName);
        assertTrue(scaled.createNewFile());
        view(R.id.gal1).performClick();
        assertFalse(scaled.exists());
        // A 200×100 picture scaled to the screen width gets half that width as its height, so a
        // 480-pixel screen gives 480×240.
        answer(blend, 3, RESULT_OK, picture(200, 100, Color.GREEN, Color.GREEN));

        int screenWidth = blend.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, BitmapFactory.decodeFile(scaled.getPath()).getWidth());
        Bitmap base = shown((ImageView) view(R.id.image));
        assertEquals(Color.GREEN, base.getPixel(5, 5));
        assertEquals(screenWidth / 2, base.getHeight());
        assertEquals(base.getHeight(), view(R.id.rel).getLayoutParams().height);
    }

    @Test
    public void noPickerWithoutMountedStorage() throws Exception {
        blend = openBlendScreen();
        // Unmounting after the screen has opened shows that both buttons check storage at click
        // time.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        view(R.id.gal1).performClick();
        view(R.id.camgal).performClick();
        assertNull(shadowOf(blend).getNextStartedActivityForResult());
    }

    @Test
    public void pickedLayerPhotoGoesThroughCropAndBecomesSoftLayer() throws Exception {
        blend = openBlendScreen();
        view(R.id.camgal).performClick();
        // The picked layer photo makes the blend screen start the crop screen; peek leaves that
        // start queued so answer can later take it and check request code 5.
        answer(blend, 1, RESULT_OK, picture(200, 200, Color.BLUE, Color.BLUE));
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                shadowOf(blend).peekNextStartedActivityForResult().intent).setup().get();
        // No drag was made, so the crop is the whole picture.
        crop.findViewById(R.id.crop).performClick();
        assertEquals(RESULT_OK, shadowOf(crop).getResultCode());
        answer(blend, 5, RESULT_OK, null);

        // The new layer is drawn at alpha 125 and its bitmap is a soft mask: nearly opaque blue at
        // the centre and nearly transparent at corner (0, 0).
        ImageView layer = Blend_Activity.blendedImage;
        assertEquals(125, layer.getImageAlpha());
        Bitmap mask = shown(layer);
        int centre = mask.getPixel(mask.getWidth() / 2, mask.getHeight() / 2);
        assertTrue(Color.alpha(centre) > 200 && Color.blue(centre) > 200);
        assertTrue(Color.alpha(mask.getPixel(0, 0)) < 8);
    }

    @Test
    public void cropTakesDraggedPartOrWholePictureAndBackAddsNothing() throws Exception {
        blend = openBlendScreen();
        view(R.id.camgal).performClick();
        answer(blend, 1, RESULT_OK, picture(100, 50, Color.RED, Color.BLUE));
        // The crop screen receives the scaled working file, so w and h are read back from it
        // rather than taken as 100×50.
        Intent intent = shadowOf(blend).peekNextStartedActivityForResult().intent;
        Bitmap scaled = BitmapFactory.decodeFile(intent.getStringExtra("uri"));
        int w = scaled.getWidth(), h = scaled.getHeight();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        View picture = crop.findViewById(R.id.crop_image);
        // Picture-pixel corners from 60% to 90% across and 20% to 80% down, with integer division,
        // mapped into view coordinates so that CropView's inverse mapping lands back on them; w
        // 480 and h 240 give (288, 48) to (432, 192).
        float[] corners = {w * 6 / 10, h / 5, w * 9 / 10, h * 4 / 5};
        ((ImageView) picture).getImageMatrix().mapPoints(corners);
        touch(picture, MotionEvent.ACTION_DOWN, corners[0], corners[1]);
        // UP moves the opposite corner just as MOVE would.
        touch(picture, MotionEvent.ACTION_UP, corners[2], corners[3]);
        crop.findViewById(R.id.crop).performClick();
        // With w 480 and h 240 this expects 144 by 144; crop pixel (0, 0) lies at column 288,
        // right of the halfway line, hence blue.
        assertEquals(w * 9 / 10 - w * 6 / 10, CropActivity.croppedBitmap.getWidth());
        assertEquals(h * 4 / 5 - h / 5, CropActivity.croppedBitmap.getHeight());
        assertEquals(Color.BLUE, CropActivity.croppedBitmap.getPixel(0, 0));
        assertTrue(crop.isFinishing());

        // A fresh crop screen with no drag falls back to the whole picture.
        crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        crop.findViewById(R.id.crop).performClick();
        assertEquals(w, CropActivity.croppedBitmap.getWidth());

        crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // Back leaves RESULT_CANCELED, and passing that to request 5 adds no container to rel1.
        crop.onBackPressed();
        assertEquals(RESULT_CANCELED, shadowOf(crop).getResultCode());
        answer(blend, 5, RESULT_CANCELED, null);
        assertEquals(0, ((RelativeLayout) view(R.id.rel1)).getChildCount());
    }

    @Test
    public void touchingLayerOpensOpacityPanelAndDragMovesIt() throws Exception {
        // The backs click opens that panel so the touch can be seen closing it. The container
        // starts at (0, 0), so down at (50, 50) and a move to (80, 70) leave it at (30, 20).
        RelativeLayout layer = addLayer();
        view(R.id.backs).performClick();
        touch(layer, MotionEvent.ACTION_DOWN, 50, 50);
        assertEquals(View.VISIBLE, Blend_Activity.seek_rel.getVisibility());
        assertEquals(View.GONE, Blend_Activity.backs_rel.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.delete).getVisibility());
        touch(layer, MotionEvent.ACTION_MOVE, 80, 70);
        assertEquals(30f, layer.getX(), 0.5f);
        assertEquals(20f, layer.getY(), 0.5f);
    }

    @Test
    public void opacitySliderSetsNewestLayerAlphaInReverse() throws Exception {
        // addLayer opens a second screen and reassigns blend, so the first slider move only shows
        // that moving it with no layer does not throw; on the new screen, progress 200 gives alpha
        // 255 − 200 = 55.
        blend = openBlendScreen();
        ((SeekBar) view(R.id.seek)).setProgress(10);

        addLayer();
        ((SeekBar) view(R.id.seek)).setProgress(200);
        assertEquals(55, Blend_Activity.blendedImage.getImageAlpha());
    }

    @Test
    public void blurSliderRebuildsMaskFromLayerPicture() throws Exception {
        // Pixel (10, 10) of a new layer lies in the faded edge; blur progress 0 rebuilds the mask
        // with solid blue there and sets the content description "1".
        addLayer();
        assertTrue(Color.alpha(shown(Blend_Activity.blendedImage).getPixel(10, 10)) < 8);
        ((SeekBar) view(R.id.sideblur_seek)).setProgress(0);
        Bitmap mask = shown(Blend_Activity.blendedImage);
        assertEquals(Color.BLUE, mask.getPixel(10, 10));
        assertEquals("1", Blend_Activity.blendedImage.getContentDescription());
    }

    @Test
    public void deleteRemovesNewestLayer() throws Exception {
        // The second layer reuses the first layer's mask bitmap, so rel1 then holds two containers
        // and the touch below selects the newer one.
        RelativeLayout older = addLayer();
        blend.addBlendLayer(shown(Blend_Activity.blendedImage));
        RelativeLayout layer = (RelativeLayout) ((RelativeLayout) view(R.id.rel1)).getChildAt(1);
        touch(layer, MotionEvent.ACTION_DOWN, 50, 50);
        view(R.id.delete).performClick();
        // Deleting empties that container, clears blendedImage, hides delete as INVISIBLE and
        // closes the opacity panel.
        assertEquals(0, layer.getChildCount());
        assertNull(Blend_Activity.blendedImage);
        assertEquals(View.INVISIBLE, view(R.id.delete).getVisibility());
        assertEquals(View.GONE, Blend_Activity.seek_rel.getVisibility());

        // The older container still responds afterwards: a touch plus a blur change leaves it with
        // two children.
        touch(older, MotionEvent.ACTION_DOWN, 50, 50);
        ((SeekBar) view(R.id.sideblur_seek)).setProgress(5);
        assertEquals(2, older.getChildCount());
    }

    @Test
    public void startOverNoKeepsLayersAndYesClearsEverything() throws Exception {
        addLayer();
        RelativeLayout layers = view(R.id.rel1);
        view(R.id.startover).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dialog button clicks are posted, so the looper is idled before checking; the negative
        // button keeps the one layer.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, layers.getChildCount());

        view(R.id.startover).performClick();
        // The positive button empties rel1, leaves the base drawable without a bitmap and clears
        // blendedImage.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, layers.getChildCount());
        assertNull(shown((ImageView) view(R.id.image)));
        assertNull(Blend_Activity.blendedImage);
    }

    @Test
    public void doneWithoutLayerAsksForOne() throws Exception {
        blend = openBlendScreen();
        view(R.id.done).performClick();
        // With no layer, done only shows the selectim toast and the screen stays open.
        assertEquals(blend.getString(R.string.selectim), ShadowToast.getTextOfLatestToast());
        assertFalse(blend.isFinishing());
    }

    @Test
    public void doneCapturesBlendIntoEditingScreen() throws Exception {
        addLayer();
        view(R.id.done).performClick();
        // Done starts the editing screen, finishes blend and empties rel1; the captured pixel, a
        // quarter of the way in, must have both its red and blue channels above 60.
        Activity_Editingimage editing = next(blend, Activity_Editingimage.class);
        assertTrue(blend.isFinishing());
        assertEquals(0, ((RelativeLayout) view(R.id.rel1)).getChildCount());
        Bitmap result = shown((ImageView) editing.findViewById(R.id.finalimage));
        int blended = result.getPixel(result.getWidth() / 4, result.getHeight() / 4);
        assertTrue(Color.red(blended) > 60 && Color.blue(blended) > 60);
    }

    @Test
    public void backOpensHomeInClearedTask() throws Exception {
        blend = openBlendScreen();
        blend.onBackPressed();
        Intent home = shadowOf(blend).getNextStartedActivity();
        assertEquals(Splash2Activity.class.getName(), home.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK starts home in a fresh task with nothing left beneath
        // it; masking with flags ignores any other flags the intent carries.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, home.getFlags() & flags);
    }

    @Test
    public void opacityIconAsksToTouchPhoto() throws Exception {
        blend = openBlendScreen();
        view(R.id.opacity).performClick();
        assertEquals("Touch on Photo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyResumeRequestsNewInterstitialThatNeverLoads() throws Exception {
        ActivityController<Blend_Activity> screen = Robolectric.buildActivity(Blend_Activity.class).setup();
        // Built directly, not through home; the private ad field is read by reflection. With the
        // stub SDK nothing ever loads, and a pause and resume must leave a different instance in
        // the field.
        InterstitialAd first = ReflectionHelpers.getField(screen.get(), "interstitialAdFB");
        assertFalse(first.isAdLoaded());
        screen.pause().resume();
        assertNotSame(first, ReflectionHelpers.getField(screen.get(), "interstitialAdFB"));
    }

    @Test
    public void scaleToFitKeepsAspectInEveryBranch() throws Exception {
        blend = openBlendScreen();
        int width = blend.getResources().getDisplayMetrics().widthPixels;
        // The bounds are the screen width and the screen height minus forcalrel's height. A 2w×w
        // bitmap fits the width, so w 480 gives 480×240; 10×2h is limited by the height; 10×20 is
        // scaled up to height h with width h/2.
        int height = blend.getResources().getDisplayMetrics().heightPixels - view(R.id.forcalrel).getHeight();
        Bitmap wide = blend.scaleToFit(Bitmap.createBitmap(width * 2, width, Bitmap.Config.ARGB_8888));
        assertEquals(width, wide.getWidth());
        assertEquals(width / 2, wide.getHeight());
        Bitmap tall = blend.scaleToFit(Bitmap.createBitmap(10, height * 2, Bitmap.Config.ARGB_8888));
        assertEquals(height, tall.getHeight());
        Bitmap narrow = blend.scaleToFit(Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888));
        assertEquals(height, narrow.getHeight());
        assertEquals(height / 2, narrow.getWidth());
    }
}
