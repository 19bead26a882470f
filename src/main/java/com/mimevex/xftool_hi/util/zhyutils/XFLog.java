/*
 * Sends each message both to one log file on external storage and to Android logcat at one of four
 * levels. debug_print writes the file entry first, then picks the logcat call, and the shared
 * isInit flag decides whether that file is truncated or appended to.
 */
package com.mimevex.xftool_hi.util.zhyutils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class XFLog {
    public static final int LV_DEBUG = 0;
    public static final int LV_INFO = 1;
    public static final int LV_WARN = 2;
    public static final int LV_ERROR = 3;
    //cannot be instantiated
    private XFLog() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    // the first write truncates the log file, later writes append
    public static boolean isInit = true;

    public static void debug_print(int levelDebug, String tag, String content) {
        writeLog(tag, content);
        // A level outside 0 to 3 matches no case, so the message is written only to the file.
        switch (levelDebug) {
            case LV_DEBUG:
                Log.d(tag, content);
                break;
            case LV_INFO:
                Log.i(tag, content);
                break;
            case LV_WARN:
                Log.w(tag, content);
                break;
            case LV_ERROR:
                Log.e(tag, content);
                break;
        }
    }
    private static void writeLog(String tag, String content){
        FileOutputStream out;
        try {
            String logFileName=Environment.getExternalStorageDirectory() + "/xf_writeLog.log";
            File outFile = new File(logFileName);
            if (outFile.exists()) {
                outFile.createNewFile();
            }
            String pattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            // isInit is flipped before the file is opened, so only the first call in the process
            // truncates. Setting it back to true makes the next write start a fresh file.
            if(isInit){
                isInit = !isInit;
                out = new FileOutputStream(outFile,false);
            }else{
                out = new FileOutputStream(outFile,true);
            }
            StringBuffer bw=new StringBuffer();
            // Each entry is a dashed header with the time to the second and the tag, then the
            // content, each ending in a newline.
            bw.append("-----------" + sdf.format(new Date())+"-["+tag+"]-----\n");
            bw.append(content+"\n");
            // The stream is closed whether or not the write succeeds.
            try {
                out.write(bw.toString().getBytes("utf-8"));
            } finally {
                out.close();
            }
        }catch (IOException e) {
            System.out.println(e.getStackTrace());
        }
    }

}
