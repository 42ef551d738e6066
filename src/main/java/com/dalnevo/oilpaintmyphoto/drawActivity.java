package com.dalnevo.oilpaintmyphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

//Overlay that draws the painting over the canvas texture.....................
public class drawActivity extends View {
    Bitmap bitmap,bitmap2;//<--Painting and canvas texture
    float newW,newH,thisX,thisY,scale;//<--Fitted size and offset
    Paint alphaPaint=new Paint();//<--Lets the canvas texture show through
    Boolean shouldDraw=false;
    private paintEventListener listener;

    //Listener............................................
    public interface paintEventListener{
        void onEventAccured(Boolean isStart);
    }

    public drawActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        alphaPaint.setAlpha(200);
    }

    public void setEventListener(paintEventListener list){
        listener=list;
    }

    //Start drawing and tell the screen......................
    public void setForeground(){
        shouldDraw=true;
        invalidate();
        if(listener!=null){
            listener.onEventAccured(true);
        }
    }

    //Bitmap was replaced, draw again.......................
    public void doChange(){
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(shouldDraw && bitmap!=null){
            RectF mRF=new RectF(thisX,thisY,thisX+newW,thisY+newH);
            if(bitmap2!=null){
                canvas.drawBitmap(bitmap2,null,mRF,null);//<--bg
            }
            canvas.drawBitmap(bitmap,null,mRF,alphaPaint);
        }
    }
}
