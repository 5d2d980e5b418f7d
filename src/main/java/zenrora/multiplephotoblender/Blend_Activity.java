/*
 * Runs the photo blending screen: the user picks a base picture from the gallery or from a preset
 * strip, then stacks gallery pictures on top of it as soft-edged, semi-transparent layers. Each
 * picked picture is first copied at screen width to a file on external storage, and each layer is
 * also sent through CropActivity. The frame rel holds the base ImageView, and rel1 holds one
 * RelativeLayout per layer. Only the newest layer, kept in the static blendedImage, responds to
 * the opacity, edge blur and delete controls. Done captures rel into finalimage and opens the
 * editing screen, and a "tut" preference moves a tutorial from step 0 to 1 to 2.
 */
package zenrora.multiplephotoblender;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import zenrora.multiplephotoblender.Other.BlendTouchListener;
import zenrora.multiplephotoblender.Other.ImageGalleryAdapter;
import zenrora.multiplephotoblender.Other.FilePaths;
import zenrora.multiplephotoblender.Other.ImageScaler;
import zenrora.multiplephotoblender.Other.list;
import zenrora.multiplephotoblender.SplashActivity.Splash2Activity;
import zenrora.multiplephotoblender.Views.HorizontalListView;

public class Blend_Activity extends AppCompatActivity {

    /**
     * Horizontal strip of preset backgrounds; its adapter is fed from list1.
     */
    private HorizontalListView imageGallery;
    /**
     * Preset background entries filled by background(); a tap's position indexes into this list.
     */
    private ArrayList<list> list1;
    /**
     * Drawable id of the preset last tapped in the strip.
     */
    public int selectedBackground;
    /**
     * Toolbar area; scaleToFit subtracts its current height from the screen height, so it must
     * already be laid out when a picture is scaled.
     */
    private RelativeLayout forcalrel;
    /**
     * Pop-up panels for opacity (seek_rel) and backgrounds (backs_rel); they are shown and hidden
     * together with the seekmenu and backsmenu flags.
     */
    public static RelativeLayout seek_rel,backs_rel;

    /**
     * These static view fields are reassigned in every onCreate, so they point at the views of the
     * instance that was created last.
     */
    public static ImageView backs,opacity,camgal;
    private ImageView image;
    public static Button delete,done,startover;
    private Button gallery1;
    public static SeekBar seek,sidebluralpha;
    private RelativeLayout rel,rel1;

    /**
     * Gallery Uri picked for a blend layer (request code 1); handlecameraresult also reads it.
     */
    private Uri picturechoiceuri;
    /**
     * Gallery Uri picked for the base picture (request code 3); handlesecondcameraresult also
     * reads it.
     */
    private Uri secondpictureuri;

    /**
     * Base bitmap after scaleToFit; its size decides the size of rel.
     */
    private Bitmap image1;

    private LinearLayout footer;
    public static TextView txt2,txt3,txt4,txt5,txt6;
    public static SharedPreferences sp;
    /**
     * Each flag is true while its panel is hidden, so the next tap on its button shows the panel.
     */
    public static Boolean backsmenu = true, seekmenu = true;

    /**
     * Edge blur radius in pixels used for the current layer's mask. addBlendLayer resets it to a
     * sixth of the layer's shorter side, and SideBlurListener updates it.
     */
    private int bluryalpha = 150;
    /**
     * Kept in a field so addBlendLayer can detach it and then attach it again.
     */
    private SeekBar.OnSeekBarChangeListener bluraphachangelistner;



    private InterstitialAd interstitialAdFB;


    /**
     * Fills list1 with the preset drawables; each entry passes the same id twice, and the tap
     * handler reads getBackground() from it.
     */
    private void background(){
        list1=new ArrayList<list>();
        list1.add(new list(R.drawable.bg1,R.drawable.bg1));
        list1.add(new list(R.drawable.bg2,R.drawable.bg2));
        list1.add(new list(R.drawable.bg3,R.drawable.bg3));
        list1.add(new list(R.drawable.bg4,R.drawable.bg4));
        list1.add(new list(R.drawable.bg5,R.drawable.bg5));
        list1.add(new list(R.drawable.bg6,R.drawable.bg6));
        list1.add(new list(R.drawable.bg7,R.drawable.bg7));
        list1.add(new list(R.drawable.bg8,R.drawable.bg8));
        list1.add(new list(R.drawable.bg11,R.drawable.bg11));


    }

    /**
     * Not read anywhere in this class.
     */
    private int index = -1;

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blend_);

        // Hides the status bar; this works together with setupWindow hiding the action bar, so the
        // picture gets the whole screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setupWindow();

        background();

        image = findViewById(R.id.image);

        // bg1 is shown at start only as a resource drawable; image1 and the size of rel stay unset
        // until a preset is tapped or a base picture is picked.
        image.setImageResource(R.drawable.bg1);
        image.setScaleType(ImageView.ScaleType.FIT_XY);


        imageGallery = findViewById(R.id.imageGallery);

        imageGallery.setAdapter(new ImageGalleryAdapter(this, list1));

        imageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectedBackground = list1.get(position).getBackground();
                setBackgroundImage(selectedBackground);

            }

        });

        camgal = findViewById(R.id.camgal);
        backs = findViewById(R.id.backs);
        opacity = findViewById(R.id.opacity);
        done = findViewById(R.id.done);
        delete = findViewById(R.id.delete);
        startover = findViewById(R.id.startover);
        gallery1 = findViewById(R.id.gal1);

        forcalrel = findViewById(R.id.forcalrel);

        footer = findViewById(R.id.footer);

        footer.setVisibility(View.VISIBLE);

        seek = findViewById(R.id.seek);
        // The range 0..255 matches the alpha range; OpacityListener inverts the value, so the
        // start value of 125 maps to alpha 130.
        seek.setMax(255);
        seek.setProgress(125);

        sidebluralpha = findViewById(R.id.sideblur_seek);
        // This is only a starting range; addBlendLayer replaces the max and progress based on each
        // new layer's size.
        sidebluralpha.setMax(300);
        sidebluralpha.setProgress(bluryalpha);

        rel = findViewById(R.id.rel);
        rel1 = findViewById(R.id.rel1);

        backs_rel = findViewById(R.id.backs_rel);
        seek_rel = findViewById(R.id.seek_rel);


        // The default preferences hold the "tut" tutorial step read in onActivityResult and in the
        // base-picture handlers.
        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        // Picks a picture for a new blend layer, using request code 1.
        camgal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both panels are closed before the picker opens, so neither is left showing when
                // the user returns.
                seek_rel.setVisibility(RelativeLayout.GONE);
                seekmenu = true;

                backs_rel.setVisibility(RelativeLayout.GONE);
                backsmenu = true;

                // Removes earlier working files before picking. For each file it tries a direct
                // delete, then a delete through the canonical path, then an app-private deleteFile
                // by name. Finally it removes any MediaStore row for that path so the gallery does
                // not list it. An IOException from getCanonicalFile skips the remaining deletes
                // but still lets the picker open.
                try {
                    File file = new File(Uri.parse(Environment.getExternalStorageDirectory() + "/" + FilePaths.scaledImageName).getPath());
                    file.delete();
                    if (file.exists()) {
                        file.getCanonicalFile().delete();
                        if (file.exists())
                            getApplicationContext().deleteFile(file.getName());
                    }
                    deleteMediaFile(file);
                    File file1 = new File(Uri.parse(Environment.getExternalStorageDirectory() + "/" + FilePaths.extraImageName).getPath());
                    file1.delete();
                    if (file1.exists()) {
                        file1.getCanonicalFile().delete();
                        if (file1.exists())
                            getApplicationContext().deleteFile(file1.getName());
                    }
                    deleteMediaFile(file1);

                    File file2 = new File(Uri.parse(FilePaths.imagePath).getPath());
                    file2.delete();
                    if (file2.exists()) {
                        file2.getCanonicalFile().delete();
                        if (file2.exists())
                            getApplicationContext().deleteFile(file2.getName());
                    }
                    deleteMediaFile(file2);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The picker is only started while external storage is mounted, because the result
                // is later written to a file there. Otherwise the tap only clears the panels and
                // the files.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)){
                    Intent gal = new Intent();
                    gal.setType("image/*");
                    gal.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(gal, getApplicationContext().getString(R.string.selectfrom)), 1);
                }
            }

        });
        // This button only shows a hint; opacity is changed through the seek bar.
        opacity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Toast.makeText(Blend_Activity.this, "Touch on Photo", Toast.LENGTH_SHORT).show();

            }
        });

        // The opacity and blur listeners read blendedImage when they run, so they always act on
        // the newest layer.
        seek.setOnSeekBarChangeListener(new OpacityListener(this));
        bluraphachangelistner =  new SideBlurListener(this);
        sidebluralpha.setOnSeekBarChangeListener(bluraphachangelistner);
        delete.setOnClickListener(new DeleteListener(this));
        startover.setOnClickListener(new StartOverListener(this));

        // Toggles the background panel; opening it closes the opacity panel, but closing it leaves
        // that panel as it is.
        backs.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View v) {
                if (backsmenu) {
                    backs_rel.setVisibility(RelativeLayout.VISIBLE);
                    backsmenu = false;

                    seek_rel.setVisibility(RelativeLayout.GONE);
                    seekmenu = true;

                }
                else{
                    backs_rel.setVisibility(RelativeLayout.GONE);
                    backsmenu = true;

                }

            }

        });

        // Picks the base picture. It clears the same working files as camgal, but uses request
        // code 3, so the result replaces the background instead of adding a layer.
        gallery1.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                try {
                    File file = new File(Uri.parse(Environment.getExternalStorageDirectory() + "/" + FilePaths.scaledImageName).getPath());
                    file.delete();
                    if (file.exists()) {
                        file.getCanonicalFile().delete();
                        if (file.exists())
                            getApplicationContext().deleteFile(file.getName());
                    }
                    deleteMediaFile(file);
                    File file1 = new File(Uri.parse(Environment.getExternalStorageDirectory() + "/" + FilePaths.extraImageName).getPath());
                    file1.delete();
                    if (file1.exists()) {
                        file1.getCanonicalFile().delete();
                        if (file1.exists())
                            getApplicationContext().deleteFile(file1.getName());
                    }
                    deleteMediaFile(file1);

                    File file2 = new File(Uri.parse(FilePaths.imagePath).getPath());
                    file2.delete();
                    if (file2.exists()) {
                        file2.getCanonicalFile().delete();
                        if (file2.exists())
                            getApplicationContext().deleteFile(file2.getName());
                    }
                    deleteMediaFile(file2);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)){
                    Intent gal1 = new Intent();
                    gal1.setType("image/*");
                    gal1.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(gal1, getApplicationContext().getString(R.string.selectfrom)), 3);
                }
            }

        });


        // Needs at least one live layer. blendedImage is null before the first layer and after
        // delete or start over, so the tap only shows a hint then.
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (blendedImage == null) {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.selectim),Toast.LENGTH_LONG).show();
                } else {
                seek_rel.setVisibility(RelativeLayout.GONE);
                seekmenu = true;

                backs_rel.setVisibility(RelativeLayout.GONE);
                backsmenu = true;

                // Draws rel, meaning the base plus all layers in rel1, into its drawing cache. The
                // copy made with createBitmap outlives the cache once it is disabled.
                rel.setDrawingCacheEnabled(true);
                finalimage = Bitmap.createBitmap(rel.getDrawingCache());
                rel.setDrawingCacheEnabled(false);

                // Scales the capture again to the screen area. The result stays in the static
                // finalimage, which lives on after this activity finishes.
                finalimage = scaleToFit(finalimage);

                blendedImage = null;


                Intent i = new Intent(Blend_Activity.this, Activity_Editingimage.class);

                i.setAction(Intent.ACTION_MAIN);
                startActivity(i);
                // The reset happens after startActivity, so the capture is already held in
                // finalimage when the views are cleared.
                resetEditor();
                Blend_Activity.this.finish();
            }}
        });
    }

    private void setupWindow() {
        getSupportActionBar().hide();
    }

    /**
     * Removes every layer container from rel1, clears the base image and forgets the current
     * layer. The size of rel and the preset strip are left unchanged.
     */
    private void resetEditor() {
        rel1.removeAllViews();
        image.setImageBitmap(null);
        blendedImage = null;
    }

    /**
     * Does not call super. Instead it opens Splash2Activity in a new, cleared task, so this screen
     * and everything below it are dropped from the back stack.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {

        Intent intent = new Intent(this, Splash2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Sets the preset background drawableId as the base image. rel is resized to the scaled bitmap
     * so later layers and the final capture match it.
     */
    private void setBackgroundImage(int drawableId) {
        image1 = BitmapFactory.decodeResource(getResources(),drawableId);

        image1 = scaleToFit(image1);

        image.setImageBitmap(image1);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(image1.getWidth(), image1.getHeight());
        rel.setLayoutParams(lp);

        rel.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Builds a new interstitial and starts loading it. The listener ignores every event, so a
     * failed load leaves the ad unloaded without any notice.
     */
    private void loadFBInterstitialAd() {
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
            @Override
            public void onError(Ad ad, AdError adError) {
            }
            @Override
            public void onAdLoaded(Ad ad) {
            }
            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // load the ad
        interstitialAdFB.loadAd();
    }

    /**
     * Shows the ad only if it has been built and has finished loading; otherwise it does nothing.
     */
    private void showFBInterstitial() {
        // Show the ad if it's ready
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so each return to this screen builds and loads a new interstitial.
        loadFBInterstitialAd();
    }

    /**
     * Scales to fit the screen width and the screen height minus forcalrel, keeping the aspect
     * ratio. With a 1080x1920 screen and a 220 px toolbar, the area is 1080x1700. A 2000x1500
     * bitmap is too wide, so it becomes 1080x810. A 400x800 bitmap fits, but its height ratio of 2
     * is above 1.5, so it becomes 850x1700. A 600x900 bitmap has ratios of 0.667 and 1.5, so it
     * falls through to 1080x1620.
     */
    Bitmap scaleToFit(Bitmap bitmap) {

        //get the max available area size
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float displayWidth = metrics.widthPixels ;
        float displayHeight = metrics.heightPixels - forcalrel.getHeight();

        //get image size to scale
        float bmpWidth = bitmap.getWidth();
        float bmpHeight = bitmap.getHeight();

        float wRatiio = bmpWidth/bmpHeight;
        float hRatiio = bmpHeight/bmpWidth;

        float width, height;

        // Width is checked first, so a bitmap that is both too wide and too tall takes this branch
        // and is scaled by width.
        if(bmpWidth > displayWidth){

            width = displayWidth;
            height = displayWidth * hRatiio;
        }
        else if(bmpHeight > displayHeight){

            width = displayHeight * wRatiio;
            height = displayHeight;
        }
        else{

            if(wRatiio > 0.75f){
                width = displayWidth;
                height = displayWidth * hRatiio;
            }else if(hRatiio > 1.5f){
                width = displayHeight * wRatiio;
                height = displayHeight;
            }
            else{
                width = displayWidth;
                height = displayWidth * hRatiio;
            }
        }

        //create scaled image
        bitmap = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, false);
        return bitmap;
    }

    /**
     * Makes a copy of src whose border fades out. It first draws a blurred rectangle inset by
     * radius on every side into a blank bitmap. SRC_IN then keeps src pixels only where that shape
     * has alpha, so they fade over roughly radius pixels inside each edge. BlurMaskFilter does not
     * accept a radius of 0, which is why SideBlurListener maps 0 to 1.
     */
    Bitmap createBlurredMask(Bitmap src, int radius) {
        Bitmap maskedBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas canvas = new Canvas(maskedBitmap);

        Paint paintAlphaTarget = new Paint();
        paintAlphaTarget.setAntiAlias(true);
        paintAlphaTarget.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));

        Path alphaTargetPath= new Path();
        alphaTargetPath.moveTo(radius, radius);
        alphaTargetPath.lineTo(canvas.getWidth() - radius, radius);
        alphaTargetPath.lineTo(canvas.getWidth()- radius, canvas.getHeight() - radius);
        alphaTargetPath.lineTo(radius, canvas.getHeight() - radius);
        alphaTargetPath.lineTo(radius, radius);
        alphaTargetPath.close();

        canvas.drawPath(alphaTargetPath, paintAlphaTarget);
        // The Xfermode is set after the path is drawn, so the rectangle sets the alpha and the
        // bitmap drawn next takes it.
        paintAlphaTarget.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(src, 0, 0, paintAlphaTarget);
        return maskedBitmap;
    }

    /**
     * Adds a picture as a new top layer. It becomes the shared sourceBitmap and the new
     * blendedImage, and earlier layers stay on screen in rel1 but can no longer be changed.
     */
    @SuppressLint({"NewApi", "WrongConstant"})
    public void addBlendLayer(Bitmap resource) {

        resource = scaleToFit(resource);
        // SideBlurListener rebuilds masks from this unblurred bitmap, so it must be set before the
        // seek bar is reset below.
        sourceBitmap = resource;

        rl = new RelativeLayout(getApplicationContext());
        blendedImage = new ImageView(getApplicationContext());
        blendedImage.setImageBitmap(resource);
        // An INVISIBLE view still takes part in layout, so this unmasked copy gives rl the full
        // size of the bitmap without drawing it.
        blendedImage.setVisibility(View.INVISIBLE);

        rl.addView(blendedImage);

        // From here on blendedImage is the visible masked view; the invisible copy is kept only as
        // a child of rl.
        blendedImage = new ImageView(getApplicationContext());

        // Detached so that setting the new max and progress does not make SideBlurListener rebuild
        // a mask while the layer is still being set up.
        sidebluralpha.setOnSeekBarChangeListener(null);

        int sizeBitmap = resource.getWidth();

        // Each of the three branches uses the shorter side, with the width used when the sides are
        // equal. The blur range is a third of that side, and the start value is half of the range.
        // Example: 900x600 gives sizeBitmap 600, max 200, and progress and bluryalpha 100.
        int intDivider = 3;
        if (resource.getHeight() < resource.getWidth()){
            sizeBitmap = resource.getHeight();
            sidebluralpha.setMax(sizeBitmap / intDivider);
            sidebluralpha.setProgress((sizeBitmap / intDivider) / 2);
            bluryalpha = (sizeBitmap / intDivider) / 2;
        }
        else if(resource.getWidth() < resource.getHeight()){
            sizeBitmap = resource.getWidth();
            sidebluralpha.setMax(sizeBitmap / intDivider);
            sidebluralpha.setProgress((sizeBitmap / intDivider) / 2);
            bluryalpha = (sizeBitmap / intDivider) / 2;
        }
        else{
            sizeBitmap = resource.getWidth();
            sidebluralpha.setMax(sizeBitmap / intDivider);
            sidebluralpha.setProgress((sizeBitmap / intDivider) / 2);
            bluryalpha = (sizeBitmap / intDivider) / 2;
        }


        blendedImage.setImageBitmap(createBlurredMask(resource,bluryalpha));
        // setAlpha(int) on ImageView is used on API 16 and below, and setImageAlpha on newer
        // versions. 125 is roughly half opaque.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN){
            blendedImage.setAlpha(125);
        }else{
            blendedImage.setImageAlpha(125);
        }



        rl.addView(blendedImage);

        sidebluralpha.setOnSeekBarChangeListener(bluraphachangelistner);

        // A new touch listener is attached to this layer's container only; touches on it drive
        // that layer through BlendTouchListener.
        rl.setOnTouchListener(new BlendTouchListener());


        rel1.addView(rl);
    }

    /**
     * Gets a file path for a picked Uri. If the content resolver returns no cursor, it uses the
     * Uri's own path; otherwise it reads the MediaStore DATA column of the first row. The cursor
     * is always closed.
     */
    private String getPathFromUri(Uri uri){
        String fp = "" ;
        Cursor c =getContentResolver().query(uri, null, null, null, null);
        if (c == null) {
            fp = uri.getPath();
        } else {
            try {
                c.moveToFirst();
                int dataColumn = c.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                fp = c.getString(dataColumn);
            } finally {
                c.close();
            }
        }
        return fp;
    }

    /**
     * Removes MediaStore image rows whose DATA path equals this file's path. Any exception is only
     * printed, so a failure here never stops the caller.
     */
    private void deleteMediaFile(File f){
        try {
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{f.getPath()});
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Results other than RESULT_OK, such as a cancelled picker, are ignored. Flow: 1 (layer
     * picked) and 2 both lead to crop, and 5 (crop finished) adds the layer; 3 and 4 set the base
     * picture.
     */
    @SuppressLint({"NewApi", "WrongConstant"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case 1:

                    handlegalleryresult(resultCode, data);

                    break;
                case 2:
                    try {
                        handlecameraresult(resultCode, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    handlesecondgalleryresult(resultCode, data);
                    break;
                case 4:
                    try {
                        handlesecondcameraresult(resultCode, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    try {
                        // Reads the static croppedBitmap that CropActivity leaves behind. Any
                        // exception, including one from addBlendLayer, is printed, and the layer
                        // and tutorial step are skipped.
                        addBlendLayer(CropActivity.croppedBitmap);
                        // The default of 9 matches no step, so the tutorial only advances when the
                        // preference was set to 1 elsewhere, which happens after a base picture is
                        // chosen. At step 1 the first layer moves it to step 2 and leaves only the
                        // opacity control enabled.
                        if (sp.getInt("tut", 9) == 1) {
                            txt3.setVisibility(View.GONE);
                            txt5.setVisibility(View.GONE);
                            txt2.setVisibility(View.VISIBLE);
                            backs.setEnabled(false);
                            camgal.setEnabled(false);
                            done.setEnabled(false);
                            opacity.setEnabled(true);
                            delete.setEnabled(false);
                            startover.setEnabled(false);
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putInt("tut", 2);
                            edit.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    }
    /**
     * Copies the picked picture at screen width to the shared scaled-image file, then sends that
     * path to CropActivity as request 5. If scaling throws, the crop is not started and nothing
     * else changes.
     */
    @SuppressLint("WrongConstant")
    private void handlegalleryresult(int resultCode, Intent data) {
        picturechoiceuri=data.getData();
        String galpath=getPathFromUri(picturechoiceuri);
        String apppath= Environment.getExternalStorageDirectory() + "/" + FilePaths.scaledImageName;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ImageScaler.scaleImage(galpath, apppath, metrics.widthPixels);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Intent crop = new Intent(this, CropActivity.class);
        crop.putExtra("uri",apppath);
        startActivityForResult(crop, 5);
    }

    /**
     * Uses secondpictureuri from an earlier base-picture pick, then does what
     * handlesecondgalleryresult does, except that at tutorial step 0 it leaves txt5 hidden.
     */
    @SuppressLint("WrongConstant")
    private void handlesecondcameraresult(int resultCode, Intent data) {

        String galpath=getPathFromUri(secondpictureuri);
        String apppath=Environment.getExternalStorageDirectory() + "/" + FilePaths.scaledImageName;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ImageScaler.scaleImage(galpath, apppath, metrics.widthPixels);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Reads back the file ImageScaler just wrote, not the picked Uri, so the base is decoded
        // from the copy limited to screen width.
        image1= BitmapFactory.decodeFile(apppath);

        image1 = scaleToFit(image1);

        image.setImageBitmap(image1);

        rel.setBackgroundColor(Color.TRANSPARENT);

        // rel takes the exact size of the scaled base, so layers and the final capture line up
        // with it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(image1.getWidth(), image1.getHeight());
        rel.setLayoutParams(lp);

        seek_rel.setVisibility(RelativeLayout.GONE);
        seekmenu = true;

        backs_rel.setVisibility(RelativeLayout.GONE);
        backsmenu = true;

        // Tutorial step 0 becomes step 1 after a base picture is set. The layer picker stays
        // enabled, and start over, delete and done are turned off until a layer exists.
        if (sp.getInt("tut", 9) == 0) {

            backs_rel.setVisibility(View.GONE);
            backsmenu = true;

            txt3.setVisibility(View.GONE);
            txt5.setVisibility(View.GONE);
            camgal.setEnabled(true);
            opacity.setEnabled(false);
            startover.setEnabled(false);
            delete.setEnabled(false);
            done.setEnabled(false);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("tut", 1);
            editor.commit();
        }


    }
    /**
     * Stores the picked Uri for later camera-path reuse, writes a screen-width copy, and makes
     * that copy the base picture at the size scaleToFit gives.
     */
    @SuppressLint("WrongConstant")
    private void handlesecondgalleryresult(int resultCode, Intent data) {
        secondpictureuri=data.getData();
        String galpath=getPathFromUri(secondpictureuri);
        String apppath=Environment.getExternalStorageDirectory() + "/" + FilePaths.scaledImageName;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ImageScaler.scaleImage(galpath, apppath, metrics.widthPixels);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        image1= BitmapFactory.decodeFile(apppath);

        image1 = scaleToFit(image1);

        image.setImageBitmap(image1);

        rel.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(image1.getWidth(), image1.getHeight());
        rel.setLayoutParams(lp);

        seek_rel.setVisibility(RelativeLayout.GONE);
        seekmenu = true;

        backs_rel.setVisibility(RelativeLayout.GONE);
        backsmenu = true;

        if (sp.getInt("tut", 9) == 0) {

            backs_rel.setVisibility(View.GONE);
            backsmenu = true;

            txt3.setVisibility(View.GONE);
            // Unlike the camera variant, this path shows txt5 at tutorial step 0.
            txt5.setVisibility(View.VISIBLE);
            camgal.setEnabled(true);
            opacity.setEnabled(false);
            startover.setEnabled(false);
            delete.setEnabled(false);
            done.setEnabled(false);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("tut", 1);
            editor.commit();
        }

    }
    /**
     * Same steps as handlegalleryresult, but it uses the stored picturechoiceuri because this
     * request code carries no data Uri.
     */
    private void handlecameraresult(int resultCode, Intent data) {

        String galpath=getPathFromUri(picturechoiceuri);
        String apppath=Environment.getExternalStorageDirectory() + "/" + FilePaths.scaledImageName;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ImageScaler.scaleImage(galpath, apppath, metrics.widthPixels);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Intent crop = new Intent(this, CropActivity.class);
        crop.putExtra("uri",apppath);
        startActivityForResult(crop, 5);
    }

    /**
     * The newest layer's masked view; it is null when no layer can be changed. The static field
     * lets the listeners and code outside this instance reach it.
     */
    public static ImageView blendedImage = null;
    private RelativeLayout rl;

    /**
     * The flattened result of Done, scaled to the screen area; it is set here and left for the
     * next screen.
     */
    public static Bitmap finalimage;

    /**
     * Unblurred bitmap of the newest layer, which SideBlurListener masks again on every change.
     */
    public static Bitmap sourceBitmap;

    /**
     * Maps the slider to the newest layer's alpha in reverse. A progress of 0 gives alpha 255
     * (opaque), and 255 gives alpha 0, so sliding right makes the layer fainter.
     */
    class OpacityListener implements SeekBar.OnSeekBarChangeListener {

        final Blend_Activity activity;

        OpacityListener(Blend_Activity activity) {

            this.activity = activity;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Reads the max from the static seek field rather than from seekBar; both are the same
            // bar here.
            progress = seek.getMax() - progress;
            if (blendedImage == null)
                return;
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN){
                blendedImage.setAlpha(progress);
            }else{
                blendedImage.setImageAlpha(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Deletes only the newest layer. It empties that layer's container, which removes both the
     * invisible full-size copy and the masked view, and drops its touch listener. The empty
     * container stays in rel1.
     */
    class DeleteListener implements View.OnClickListener {

        final Blend_Activity activity;

        DeleteListener(Blend_Activity activity) {
            this.activity = activity;
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onClick(View v) {

            if (blendedImage != null) {
                blendedImage.setImageBitmap(null);
                RelativeLayout prl = (RelativeLayout) blendedImage.getParent();
                prl.removeAllViews();
                prl.setOnTouchListener(null);

                // With blendedImage null, the sliders and Done ignore input until another layer is
                // added, and a second tap does nothing.
                blendedImage = null;

                delete.setVisibility(View.INVISIBLE);


                seek_rel.setVisibility(RelativeLayout.GONE);
                seekmenu = true;
            }
        }
    }

    /**
     * Asks for confirmation before clearing the base picture and all layers; its own dialog-click
     * method does nothing, and the two nested listeners handle the buttons.
     */
    class StartOverListener implements DialogInterface.OnClickListener, View.OnClickListener {

        final Blend_Activity activity;

        StartOverListener(Blend_Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {

            // setButton and setButton2 take the positive and negative buttons in that order, so
            // "yes" runs ConfirmResetListener.
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.setTitle(activity.getResources().getString(R.string.startover_alert));
            dialog.setMessage(activity.getResources().getString(R.string.startover_msg));
            dialog.setButton(activity.getResources().getString(R.string.yes), new ConfirmResetListener(this));
            dialog.setButton2(activity.getResources().getString(R.string.no), new CancelDialogListener(this));
            dialog.show();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }

        /**
         * Closes both panels, hides delete, clears rel1 and the base image through resetEditor,
         * then closes the dialog.
         */
        class ConfirmResetListener implements DialogInterface.OnClickListener {

            final StartOverListener startOverListener;

            ConfirmResetListener(StartOverListener startOverListener) {
                this.startOverListener = startOverListener;
            }

            @Override
            @SuppressLint("WrongConstant")
            public void onClick(DialogInterface dialog, int which) {

                seek_rel.setVisibility(RelativeLayout.GONE);
                seekmenu = true;

                backs_rel.setVisibility(RelativeLayout.GONE);
                backsmenu = true;

                delete.setVisibility(View.INVISIBLE);

                startOverListener.activity.resetEditor();

                startOverListener.activity.rel.setBackgroundColor(Color.TRANSPARENT);

                dialog.cancel();
            }
        }

        /**
         * Closes the dialog without changing anything.
         */
        class CancelDialogListener implements DialogInterface.OnClickListener {

            final StartOverListener startOverListener;

            CancelDialogListener(StartOverListener startOverListener) {
                this.startOverListener = startOverListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }
    }

    /**
     * Uses the slider value as the blur radius for the newest layer, rebuilding its mask from
     * sourceBitmap each time.
     */
    class SideBlurListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * The activity argument is not stored; the listener uses the outer instance's fields
         * directly.
         */
        SideBlurListener(Blend_Activity blend_activity) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // With no current layer (none added yet, or after delete/start over) it does nothing.
            if (blendedImage == null)
                return;
            // A radius of 0 is not accepted by BlurMaskFilter, so 0 is drawn with a radius of 1
            // and stored as 1.
            if (progress == 0){
                blendedImage.setImageBitmap(createBlurredMask(sourceBitmap, 1));
                blendedImage.setContentDescription("1");
                bluryalpha = 1;
            }else{
                // Every change makes a new full-size bitmap, so dragging the slider allocates one
                // bitmap per step.
                blendedImage.setImageBitmap(createBlurredMask(sourceBitmap, progress));
                bluryalpha = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
