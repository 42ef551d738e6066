/*
 * Turns a photo saved in app-private storage into an oil-painting style image, lets the user page
 * through tint variants and brush sizes, preview the result and save it back. onCreate builds the
 * fixed GPUImage filter chain and the file path. The first focused window pass measures topCanvas
 * and calls initiatePaintEffect, which decodes the photo, fits it to the view and runs
 * smoothenBitmap in the background. That task's result is filtered and handed to topCanvas. Arrow
 * clicks and seekbar releases re-render synchronously, and save composites the painting over a
 * canvas texture and writes it through saveLocally. The loading window's visibility and didSave
 * act as shared busy and done flags that gate most actions.
 */
package com.dalnevo.oilpaintmyphoto;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.amnix.skinsmoothness.AmniXSkinSmooth;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBDilationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * Registered as the click listener for every button, so onClick dispatches on the view id.
 */
public class OilPaintActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Set once so the decode and setup in onWindowFocusChanged run a single time, even when focus
     * returns later.
     */
    Boolean didInitiate=false;//<--Did initiate the paint effect
    /**
     * Pixel size of topCanvas, read only after layout; it stays 0 until the first focus callback
     * and bounds the fit scale in initiatePaintEffect.
     */
    float thisW=0, thisH=0;//<--Measured dimensions of the canvas
    /**
     * background is the decoded photo at full size, oilPainting the latest filtered result,
     * bitmapprev a same-size composition target and backCanvas the texture drawable; onClick
     * checks several of these for null before acting.
     */
    Bitmap background,oilPainting,bitmapprev, backCanvas=null;//<--Default to null
    /**
     * Draws into bitmapprev; both are created together when topCanvas reports its start event.
     */
    Canvas canvasprev;//<--Default to null

    /**
     * Kept in a field so onDestroy can detach its listener.
     */
    saveLocally asyncTaskSave;//<--Save the file
    /**
     * Kept in a field so onDestroy can detach its listener.
     */
    smoothenBitmap asyncTaskSmooth;//<--Smoothen the skin


    ImageView arrowRight,arrowLeft,zoomBtn,zoomx,zoomprev;
    FrameLayout loadingWin,zoomwin,failWin,saveWin;
    Button cancelBtn,saveBtn,failBtn,saveYes,saveNo;
    drawActivity topCanvas;
    GPUImageKuwaharaFilter kuwaharaFilter;
    GPUImage mGPUImage;
    GPUImageSepiaFilter sepiaFilter;
    GPUImageHazeFilter hazeFilter;
    GPUImageVignetteFilter vignetteFilter;
    GPUImageMonochromeFilter monoFilter;
    GPUImageGrayscaleFilter bwFilter;
    /**
     * Holds a base chain of four filters followed by at most one tint filter chosen by imgIndex; a
     * new GPUImageFilterGroup is built from it after each change.
     */
    List<GPUImageFilter> filters;
    //------------------
    Integer brushRadius,imgIndex=1,totalEffects=6;
    AppCompatSeekBar seekbar;
    /**
     * didSave turns true in saveEffect and from then on blocks the main click handling and plain
     * back navigation.
     */
    Boolean showPrev=true,didSave=false;
    /**
     * savePath is both the file decoded in initiatePaintEffect and the destination of the save, so
     * saving overwrites the input photo.
     */
    String savePath,photoName,photoExt,dirName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oil_paint);

        //Load Ad
        if(globals.adsEnabled){
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        //Load globals
        photoName=globals.photoName;
        photoExt=globals.photoExt;
        dirName=globals.dirName;

        //Load other items
        topCanvas=findViewById(R.id.bgOverlaycanvas);
        loadingWin=findViewById(R.id.isLoading);
        arrowLeft=findViewById(R.id.imageView8);
        arrowRight=findViewById(R.id.imageView5);
        zoomBtn=findViewById(R.id.imageView10);
        zoomwin=findViewById(R.id.zoomwin);
        zoomx=findViewById(R.id.zoomx);
        zoomprev=findViewById(R.id.zoomprev);
        cancelBtn=findViewById(R.id.cancel);
        saveBtn=findViewById(R.id.save);
        failWin=findViewById(R.id.didFail);
        failBtn=findViewById(R.id.button11);
        saveWin=findViewById(R.id.shouldsave);
        saveYes=findViewById(R.id.button15);
        saveNo=findViewById(R.id.button16);

        // The photo lives in the app-private directory dirName under photoName joined with
        // photoExt.
        ContextWrapper cw=new ContextWrapper(getApplicationContext());
        File directory=cw.getDir(dirName, Context.MODE_PRIVATE);
        File f= new File(directory,photoName+photoExt);
        savePath=f.getAbsolutePath();

        //Create all filters
        filters = new LinkedList<GPUImageFilter>();
        // Kept in a field because its radius is changed later by the seekbar and by the smoothing
        // callback.
        kuwaharaFilter=new GPUImageKuwaharaFilter();
        //
        hazeFilter=new GPUImageHazeFilter();
        hazeFilter.setDistance(-0.1f);
        hazeFilter.setSlope(-0.1f);
        //
        PointF center=new PointF();
        center.x=0.5f;
        center.y=0.5f;
        vignetteFilter=new GPUImageVignetteFilter(center,new float[]{0f,0f,0f},0.2f,0.85f);
        //
        monoFilter=new GPUImageMonochromeFilter(0.2f,new float[] {2.4f,1.89f,1.38f,1f});
        sepiaFilter=new GPUImageSepiaFilter(0.5f);
        //
        bwFilter=new GPUImageGrayscaleFilter();
        // The order of adds fixes the pipeline: saturation, blur, RGB dilation, then Kuwahara;
        // tint filters appended later run after all four.
        filters.add(new GPUImageSaturationFilter(0.75f));
        filters.add(new GPUImageGaussianBlurFilter(0.25f));
        filters.add(new GPUImageRGBDilationFilter());
        filters.add(kuwaharaFilter);
        // No image is set yet; setImage happens only in the smoothing callback, and the seekbar
        // handler's oilPainting null check keeps renders from running before then.
        mGPUImage = new GPUImage(this);
        mGPUImage.setFilter(new GPUImageFilterGroup(filters));

        //Init seekbar
        seekbar=findViewById(R.id.seekBar);
        //Calculate...............................................................
        brushRadius=range(seekbar.getProgress(),3,10);//<--Max 10 Min 3
        kuwaharaFilter.setRadius(brushRadius);
        //Toggle arrows and other items................................
        if(imgIndex.equals(totalEffects)){
            hideArrow(this,arrowRight);
        }else{
            showArrow(this,arrowRight);
        }
        if(imgIndex.equals(1)) {
            hideArrow(this, arrowLeft);
        }else{
            showArrow(this, arrowLeft);
        }

        //Catch seekbar change..............................
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            // The re-render runs only when the thumb is released, not on each progress step, since
            // each apply renders the whole image on this thread.
            @Override
            public void onStopTrackingTouch(SeekBar aSeekBar) {
                //Calculate...............................................................
                brushRadius=range(seekbar.getProgress(),3,10);//<--Max 10 Min 3
                //Check seekbar change..............................
                if(loadingWin.getVisibility()==View.GONE && oilPainting!=null) {
                    showIsLoading(OilPaintActivity.this);
                    kuwaharaFilter.setRadius(brushRadius);
                    //Apply filters
                    Bitmap mOilPainting = mGPUImage.getBitmapWithFilterApplied();

                    if (mOilPainting != null) {//Success
                        oilPainting=mOilPainting;//<--replace bitmap
                        topCanvas.bitmap = oilPainting;
                        topCanvas.doChange();//<--Resize and center it
                        hideIsLoading(OilPaintActivity.this);
                    }
                }
            }
        });
        // NOSENSOR ignores physical rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }
    //Range function............................................
    protected int range(int oldNum,int newRangeMin, int newRangeMax){
        int oldRangeMin=0, oldRangeMax=100;
        return ((newRangeMax-newRangeMin)*(oldNum-oldRangeMin))/(oldRangeMax-oldRangeMin)+newRangeMin;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Measured sizes are valid only after layout, which is why this runs here and not in
        // onCreate; didInitiate limits it to one run.
        if(didInitiate==false && hasFocus==true && (thisH==0||thisH!=topCanvas.getMeasuredHeight()) ) {//<--Do this once after view has finished loading..................
            thisW=topCanvas.getMeasuredWidth();
            thisH=topCanvas.getMeasuredHeight();
            didInitiate=true;
            //Re-write our code to fit the canvas size......................................
            initiatePaintEffect();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the listeners means callbacks from the view or from tasks still running no
        // longer reach this destroyed activity's views.
        if(topCanvas!=null){
            topCanvas.setEventListener(null);
        }
        if(asyncTaskSmooth!=null){
            asyncTaskSmooth.setListener(null);
        }
        if(asyncTaskSave!=null){
            asyncTaskSave.setListener(null);
        }
        super.onDestroy();
    }

    public void showSaveWindow(){
        showSave(this);
    }
    //Save to a bitmap async........
    public void saveBitmap(Bitmap myBitmap){
        showIsLoading(OilPaintActivity.this);
        if(myBitmap!=null) {
            //Save me..........................................................................
            asyncTaskSave = new saveLocally(savePath,0f);
            asyncTaskSave.setListener(new saveLocally.bTaskListener() {
                @Override
                public void bTaskFinished(Boolean doneSaving) {
                    // On success the globals flags are set and the save dialog is shown; on
                    // failure the fail window appears instead.
                    if(doneSaving){//<--Success
                        globals.didChangeBitmap=true;
                        globals.didWork=true;
                        showSaveWindow();
                    }else{//Failed to save, oops, please try again
                        showFail(OilPaintActivity.this);
                    }
                }
            });
            asyncTaskSave.execute(myBitmap);
        }else{//<--Not a valid bitmap
            showFail(OilPaintActivity.this);
        }
    }
    //---------------------------------
    public void showFail(Activity activity){
        //Should show failed win
        activity.runOnUiThread(new Runnable() {
            public void run() {
                failWin.setVisibility(View.VISIBLE);//<--Show
            }
        });
    }
    //----------------------------------------
    private void showSave(Activity activity){
        //Should show save win
        activity.runOnUiThread(new Runnable() {
            public void run() {
                saveWin.setVisibility(View.VISIBLE);//<--Show
            }
        });
    }
    //----------------------------------------
    public void saveEffect(){
        //Save the effect
        seekbar.setEnabled(false);
        didSave=true;
        RectF mRF=new RectF(0,0,bitmapprev.getWidth(),bitmapprev.getHeight());//<--RectF
        canvasprev.drawBitmap(backCanvas, null, mRF,null);
        canvasprev.drawBitmap(oilPainting,0,0,topCanvas.alphaPaint);//<-- adjust bg alpha
        saveBitmap(bitmapprev);
    }
    //----------------------------------------

    @Override
    public void onClick(View v) {
        // Kept so a re-render happens only when an arrow click actually changed the index.
        Integer oldIndex=imgIndex;
        // The dialog buttons are handled first and outside the main gate, because after saving
        // didSave is true and the gated block no longer runs.
        if(saveWin.getVisibility() == View.VISIBLE){
            if(v.getId() == R.id.button15){
                globals.showSave=true;
                Intent returnIntent=new Intent();
                returnIntent.putExtra("dosave",true);
                //--
                setResult(RESULT_OK,returnIntent);
                finish();
            }else if(v.getId() == R.id.button16) {
                finish();
            }
        }else if(failWin.getVisibility() == View.VISIBLE){
            if(v.getId() == R.id.button11) {
                finish();
            }
        }
        // Main gate: nothing below runs while loading, before the bitmaps exist, or after a save.
        if(loadingWin.getVisibility()==View.GONE && background!=null && backCanvas!=null && bitmapprev!=null && didSave==false) {
            if (v.getId() == R.id.save){//<--Save button
                saveEffect();//<--Save the effect
            }else if (v.getId() == R.id.cancel) {//User clicked cancel......................
                if(zoomwin.getVisibility()==View.GONE) {
                    onBackPressed();
                }
            }else if (v.getId() == R.id.imageView5 && arrowRight.getVisibility()==View.VISIBLE) {//User clicked next arrow.....................
                // Keeps imgIndex within 1..totalEffects even if a click gets past the visibility
                // check.
                if(imgIndex<totalEffects) {
                    imgIndex += 1;
                }
            }else if (v.getId() == R.id.imageView8 && arrowLeft.getVisibility()==View.VISIBLE) {//User clicked left arrow...........................
                if(imgIndex>1){
                    imgIndex-=1;
                }
            }else if (showPrev==true && v.getId() == R.id.imageView10 && zoomwin.getVisibility()==View.GONE && topCanvas.bitmap!=null && canvasprev!=null && bitmapprev!=null && topCanvas.bitmap2!=null && topCanvas.shouldDraw) {//User clicked zoom btn..........................
                //Preview the effect
                canvasprev.drawBitmap(topCanvas.bitmap2,0,0,null);//<--bg
                // Preview draws the texture bitmap2 at its own size at the origin with the
                // painting over it; saveEffect instead stretches the texture to the output size.
                canvasprev.drawBitmap(topCanvas.bitmap,0,0,topCanvas.alphaPaint);//<-- adjust bg alpha
                showPreview(this,bitmapprev);//<--Converted oil painting
            }else if (showPrev==true && v.getId() == R.id.zoomx && zoomwin.getVisibility()==View.VISIBLE) {//User clicked the little x....................
                hidePreview(this);
            }
            //Check index............................................................
            if(imgIndex.equals(totalEffects)){
                hideArrow(this,arrowRight);
            }else{
                showArrow(this,arrowRight);
            }
            if(imgIndex.equals(1)) {
                hideArrow(this, arrowLeft);
            }else{
                showArrow(this, arrowLeft);
            }
            //Filter effects...................................................................................
            if(imgIndex.equals(oldIndex)==false) {
                if(imgIndex.equals(2) && filters.contains(hazeFilter)==false) {
                    filters.add(hazeFilter);
                }else if((imgIndex<2 || imgIndex>2) && filters.contains(hazeFilter)) {
                    filters.remove(hazeFilter);
                }

                if(imgIndex.equals(3) && filters.contains(vignetteFilter)==false) {
                    filters.add(vignetteFilter);
                }else if((imgIndex<3 || imgIndex>3) && filters.contains(vignetteFilter)) {
                    filters.remove(vignetteFilter);
                }

                if(imgIndex.equals(4) && filters.contains(sepiaFilter)==false) {
                    filters.add(sepiaFilter);
                }else if((imgIndex<4 || imgIndex>4) && filters.contains(sepiaFilter)) {
                    filters.remove(sepiaFilter);
                }
                if(imgIndex.equals(5) && filters.contains(monoFilter)==false) {
                    filters.add(monoFilter);
                }else if((imgIndex<5 || imgIndex>5) && filters.contains(monoFilter)) {
                    filters.remove(monoFilter);
                }
                if(imgIndex.equals(6) && filters.contains(bwFilter)==false) {
                    filters.add(bwFilter);
                }else if((imgIndex<6 || imgIndex>6) && filters.contains(bwFilter)) {
                    filters.remove(bwFilter);
                }
                //Apply changes in filter................................
                mGPUImage.setFilter(new GPUImageFilterGroup(filters));

                //Apply filters
                Bitmap mOilPainting = mGPUImage.getBitmapWithFilterApplied();

                if (mOilPainting != null) {//Success
                    oilPainting=mOilPainting;//<--replace bitmap
                    topCanvas.bitmap = oilPainting;
                    topCanvas.doChange();//<--Resize and center it
                    hideIsLoading(OilPaintActivity.this);
                }
            }
        }
    }
    //--------------------------------------------
    private void hideArrow(Activity activity,final ImageView img){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                img.setVisibility(View.GONE);
            }
        });
    }
    //--------------------------------------------
    private void showArrow(Activity activity,final ImageView img){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                img.setVisibility(View.VISIBLE);
            }
        });
    }
    //---------------------------------------------------------
    private void initiatePaintEffect(){
        //Re-write our code to fit the canvas size......................................
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoded as ARGB_8888 at full resolution; this bitmap is the smoothing input and fixes
        // the size of bitmapprev.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        //Now prepare the image for scaling if necessary..................
        background = BitmapFactory.decodeFile(savePath,options);//<--dimentions
        //Adjust to screen dimentions...........................
        float newW=0,newH=0,scale=0,w=background.getWidth(),h=background.getHeight();
        if (w>h){//Landscape......................................
            scale=thisW/w;
        }else{//Portrait.............................................
            scale=thisH/h;
        }
        newW=w*scale;
        if(newW>thisW){
            scale=thisW/w;
        }
        newH=h*scale;
        if(newH>thisH){
            scale=thisH/h;
        }
        //Scale ready...........................................
        newW=w*scale;
        newH=h*scale;
        // Centers the fitted image; with the example above thisX is 0 and thisY is
        // (1500-1440)/2=30. Negative offsets are clamped to 0.
        float thisX=(thisW-newW)/2;
        if(thisX<0){
            thisX=0;
        }
        float thisY=(thisH-newH)/2;
        if(thisY<0){
            thisY=0;
        }
        //Load bitmaps..............................................................
        backCanvas=BitmapFactory.decodeResource(getResources(),R.drawable.canvasxlg);
        //Create async.............................................
        asyncTaskSmooth = new smoothenBitmap();//<--Smoothen skin async

        // Copied into final boxes so the anonymous listener below can read them.
        final Float newWt=newW,newHt=newH,thisXt=thisX,thisYt=thisY,scalet=scale;//Import params
        //Catch drawactivity events..........................
        topCanvas.setEventListener(new drawActivity.paintEventListener() {
            @Override
            public void onEventAccured(Boolean isStart) {
                // Buttons get their listeners only on this start event, so clicks before the image
                // is ready do nothing.
                if(isStart){//<--Success
                    arrowLeft.setOnClickListener(OilPaintActivity.this);
                    arrowRight.setOnClickListener(OilPaintActivity.this);
                    zoomBtn.setOnClickListener(OilPaintActivity.this);
                    cancelBtn.setOnClickListener(OilPaintActivity.this);
                    saveBtn.setOnClickListener(OilPaintActivity.this);
                    zoomx.setOnClickListener(OilPaintActivity.this);
                    failWin.setOnClickListener(OilPaintActivity.this);
                    failBtn.setOnClickListener(OilPaintActivity.this);
                    saveWin.setOnClickListener(OilPaintActivity.this);
                    saveYes.setOnClickListener(OilPaintActivity.this);
                    saveNo.setOnClickListener(OilPaintActivity.this);
                    //Hide loading win
                    hideIsLoading(OilPaintActivity.this);

                    //Create bitmap and canvas for preview...........................
                    bitmapprev = Bitmap.createBitmap(background.getWidth(),background.getHeight(), Bitmap.Config.ARGB_8888);//<--Dontrecycle this sucker..................
                    // bitmapprev uses the original photo's size, so preview and save are at full
                    // resolution rather than the fitted size.
                    canvasprev=new Canvas(bitmapprev);
                }
            }
        });
        //----------Prepare smoothen skin async task Handler............................................................
        asyncTaskSmooth.setListener(new smoothenBitmap.dTaskListener() {
            @Override
            public void dTaskFinished(Bitmap smoothenedBitmap) {
                //Success..................................................................
                kuwaharaFilter.setRadius(6);
                //--
                mGPUImage.setImage(smoothenedBitmap);
                // The first render uses radius 6, which is what range returns for progress 43..57;
                // later seekbar releases replace it.
                oilPainting = mGPUImage.getBitmapWithFilterApplied();
                //--
                topCanvas.bitmap = oilPainting;
                // bitmap2 is the texture; the fit size, offset and scale let the view place the
                // painting.
                topCanvas.bitmap2 = backCanvas;
                topCanvas.newW=newWt;
                topCanvas.newH=newHt;
                topCanvas.thisX=thisXt;
                topCanvas.thisY=thisYt;
                topCanvas.scale=scalet;
                //----------------------------------
                topCanvas.setForeground();
            }
        });
        //Execute tasks...................................
        asyncTaskSmooth.execute(background);//<--Start
    }
    //Smoothen bitmap...................................
    private static class smoothenBitmap extends AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * Static nested class, so the task holds no implicit reference to the activity; the
         * listener is the only link back.
         */
        private final AmniXSkinSmooth amniXSkinSmooth = AmniXSkinSmooth.getInstance();

        //Listener............................................
        public interface dTaskListener{
            void dTaskFinished(Bitmap newBitmap);
        }
        //---------I-N-I-T-I-A-T-E-----------
        private dTaskListener listener;

        @Override
        protected Bitmap doInBackground(Bitmap... args) {
            // Any exception or null result falls back to returning the input bitmap unchanged.
            Bitmap smoothenedBitmap;
            try {
                // false keeps the input alive, since it may be returned as the fallback and stays
                // in use as background.
                amniXSkinSmooth.storeBitmap(args[0], false);//<--Don't recycle at the end
                amniXSkinSmooth.initSdk();
                // Smoothing strength comes from globals.smoothAmnt.
                amniXSkinSmooth.startFullBeauty(globals.smoothAmnt, 1f);
                smoothenedBitmap=amniXSkinSmooth.getBitmapAndFree();
                amniXSkinSmooth.unInitSdk();
            }catch (Exception ep) {
                smoothenedBitmap=null;
            }
            //Fall back to the original bitmap
            if(smoothenedBitmap==null){
                // Unsmoothed input, so the painting is still produced.
                return args[0];
            }
            return smoothenedBitmap;
        }
        //on post execute
        @Override
        protected void onPostExecute(Bitmap result) {
            // onPostExecute runs on the UI thread; after onDestroy the listener is null and the
            // result is dropped.
            if (listener!=null){
                listener.dTaskFinished(result);
            }
        }
        //-----------------------------------------------I-N-I-T-I-A-T-E------------------------------------------------
        private void setListener(dTaskListener list){
            listener=list;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open preview first; after a save it does nothing, leaving the dialog
        // buttons as the way out.
        if(zoomwin.getVisibility()==View.VISIBLE){
            hidePreview(this);
        }else if(didSave==false){//<--backbtn click
            finish();
        }
    }
    //-------------------------------------------
    //Show the preview
    private void showPreview(Activity activity,final Bitmap img){
        // Shown only when both bitmaps exist and the preview is closed; the seekbar is disabled
        // while it is open.
        if (img != null && backCanvas!=null) {
            if (zoomwin.getVisibility() == View.GONE) {
                seekbar.setEnabled(false);//<--Disable seekbar while viewing preview
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        zoomprev.setImageBitmap(img);
                        //Show window
                        zoomwin.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }
    //----------------------------------------------
    public void hidePreview(Activity activity){
        // Re-enables the seekbar whenever called, even if the preview was already closed.
        seekbar.setEnabled(true);//<--Reenable seekbar
        if(zoomwin.getVisibility() == View.VISIBLE){
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    //Hide window
                    zoomwin.setVisibility(View.GONE);
                }
            });
        }
    }
    //--------------------------------------------
    private void showIsLoading(Activity activity){
        // Its visibility doubles as the busy flag read by onClick and the seekbar handler.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                //Show loading window
                loadingWin.setVisibility(View.VISIBLE);
            }
        });
    }
    //--------------------------------------------
    private void hideIsLoading(Activity activity){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                //Hide loading window
                loadingWin.setVisibility(View.GONE);
            }
        });
    }
    //Range function............................................
    protected float range(int oldNum,float newRangeMin, float newRangeMax){
        // Float overload without truncation: progress 50 with 3f and 10f gives 7*50/100+3 = 6.5.
        int oldRangeMin=0, oldRangeMax=100;
        return ((newRangeMax-newRangeMin)*(oldNum-oldRangeMin))/(oldRangeMax-oldRangeMin)+newRangeMin;
    }
}
