/*
 * Reads and writes per-book display values in the app's package-named SharedPreferences, prefixing
 * each key with the current LinksRerader.bookID so books do not share entries.
 */
package com.velrevio;

import android.content.Context;
import android.content.SharedPreferences;

public class PDataUtill {
    public static void saveImageHeight(Context cxt,String src,int size)
    {
        SharedPreferences sp = cxt.getSharedPreferences(cxt.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Keys are plain concatenation, e.g. bookID 7 and src a.png give 7.imgsize.heighta.png;
        // commit writes synchronously.
        editor.putInt(LinksRerader.bookID+".imgsize.height"+src,size);
        editor.commit();
    }
    public static int getImageHeight(Context cxt,String src)
    {
        SharedPreferences sp = cxt.getSharedPreferences(cxt.getPackageName(), Context.MODE_PRIVATE);
        // Returns -1 when no height was saved for this book and image.
        return sp.getInt(LinksRerader.bookID+".imgsize.height"+src,-1);

    }
    public static void saveBookRatio(Context cxt,float ratio){
        SharedPreferences sp = cxt.getSharedPreferences(cxt.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(LinksRerader.bookID+".bookratio",ratio);
        editor.commit();
    }
    public static float getBookRatio(Context cxt){
        SharedPreferences sp = cxt.getSharedPreferences(cxt.getPackageName(), Context.MODE_PRIVATE);
        // Returns 0 when no ratio was saved for this book.
        return sp.getFloat(LinksRerader.bookID+".bookratio",0);
    }
}
