/*
 * Saves one bitmap to a file path off the main thread. When degrees is nonzero, doInBackground
 * first rotates the bitmap. It then picks PNG, WEBP or JPEG from the path's extension, compresses
 * at quality 100 and returns whether that worked. onPostExecute passes that result, on the main
 * thread, to the listener given through setListener.
 */
package com.dalnevo.oilpaintmyphoto;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;

//Write a bitmap to a file in the background..........................
public class saveLocally extends AsyncTask<Bitmap, Void, Boolean> {
    private final String path;
    private final float degrees;//<--Rotation before saving
    private bTaskListener listener;

    //Listener............................................
    public interface bTaskListener{
        void bTaskFinished(Boolean doneSaving);
    }

    public saveLocally(String path, float degrees) {
        this.path=path;
        this.degrees=degrees;
    }

    @Override
    protected Boolean doInBackground(Bitmap... args) {
        Bitmap bitmap=args[0];
        if(degrees!=0){
            Matrix matrix=new Matrix();
            matrix.postRotate(degrees);
            // Only the local reference changes to the rotated copy, and a 90 or 270 degree turn
            // swaps its width and height.
            bitmap=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
        }
        //The path's extension names the format
        String lower=path.toLowerCase();
        Bitmap.CompressFormat format=lower.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : lower.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out=new FileOutputStream(path)) {
            return bitmap.compress(format,100,out);
        } catch (IOException e) {
            // A path that cannot be opened, such as a directory, reports false here instead of
            // throwing.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        //The listener is null after onDestroy, so a late result is dropped
        if(listener!=null){
            listener.bTaskFinished(result);
        }
    }

    void setListener(bTaskListener list){
        listener=list;
    }
}
