package com.dalnevo.oilpaintmyphoto;

//App wide values shared between the screens............................
public class globals {
    public static Boolean adsEnabled=true;//<--This app shows ads
    //The photo being worked on: <app dir "app_"+dirName>/<photoName><photoExt>
    public static String photoName="photo",photoExt=".jpg",dirName="photos";
    public static float smoothAmnt=0.5f;//<--Skin smoothing strength
    //Set by the screens once the photo was changed and saved
    public static Boolean didChangeBitmap=false,didWork=false,showSave=false;
}
