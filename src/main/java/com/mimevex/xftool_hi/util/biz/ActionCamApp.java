/*
 * Application subclass that holds two lists, one of strings and one of integers, so any component
 * can share them through the application object; each list stays null until its setter runs, and
 * each setter keeps the caller's reference rather than a copy.
 */
package com.mimevex.xftool_hi.util.biz;

import android.app.Application;

import java.util.ArrayList;

public class ActionCamApp extends Application
{
    private ArrayList<String> mArrayPathlist = null;
    private ArrayList<Integer> mArrayInt = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Runs once at process start, before any activity is created.
        G.initFileDataPath(getApplicationContext());
    }

    public void setPathList(ArrayList<String> ListImage)
    {
        mArrayPathlist = ListImage;
    }

    public ArrayList<String> getPathList()
    {
        return mArrayPathlist;
    }

    public void setIntArray(ArrayList<Integer> ListIntArray)
    {
        mArrayInt = ListIntArray;
    }

    public ArrayList<Integer> getIntArray()
    {
        return mArrayInt;
    }
}
