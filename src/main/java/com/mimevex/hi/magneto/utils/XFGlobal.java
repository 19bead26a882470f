/*
 * Holds app-wide static state and helpers: screen metrics, mode flags, working directory paths,
 * and arrays of string and drawable resource IDs that menus index into. initDirs builds the
 * directory paths from the external storage root and an app name, then creates the folders through
 * checkDir. The path fields stay null until initDirs runs. The file helpers copy through buffered
 * streams, ask the media scanner to index a file, and split or format file names and sizes. Every
 * member is static, so all callers share one copy of each field.
 */
package com.mimevex.hi.magneto.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.rp.rptool.util.RPLog;
import com.mimevex.hi.magneto.R;
import com.mimevex.xftool_hi.util.zhyutils.XFLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description : 全局变量（屏幕参数、目录、界面资源列表）以及常用的静态工具方法
 */

public class XFGlobal {
    /**
     * A plain static flag that starts false; nothing in this class changes it.
     */
    public static boolean isInitDevice = false;
    /**
     * 当前图片缩略图播放模式
     * <index = 0  主界面，主列表是图片缩略图模式> * <index = 1  视频缩略图模式>
     * <index = 2  慢动作缩略图模式>
     */
    public static final int MAIN_PHOTO = 0;
    public static final int MAIN_VIDEO = 1;
    public static final int MAIN_SLOW_VIDEO = 2;
    /**
     * 是否为离线模式
     */
    public static boolean isOffLineMode = true;

    /**
     * This array and captureSetHorListViewDrawable hold four entries each, so one index picks a
     * label and its icon together. The other Text and Drawable or Image pairs below also have
     * equal lengths: 3, 8, 3, 2 and 4.
     */
    public static int[] captureSetHorListViewText = {R.string.time_capture, R.string.continuous_capture,
            R.string.explosure, R.string.whiteBalance};

    public static int[] captureSetHorListViewDrawable = {R.drawable.main_regularly, R.drawable.main_continous_capture,
            R.drawable.main_exposurecompensation, R.drawable.main_awb};

    public static int[] recordSetHorListViewText = {R.string.loop_record, R.string.time_record, R.string.slow_record};

    public static int[] recordSetHorListViewDrawable = {R.drawable.main_loop_record, R.drawable.main_time_record, R.drawable.main_slow_record};

    public static int[] beautify = {R.string.none_fair, R.string.minor_fair, R.string.middle_fair, R.string.high_fair};

    /**
     * filterImage and filterText hold fourteen entries each, with the off entry at index 0, so one
     * filter index selects both a preview and its label.
     */
    public static int[] filterImage = {R.drawable.demo_0, R.drawable.demo_1, R.drawable.demo_2, R.drawable.demo_3, R.drawable.demo_4, R.drawable.demo_5,
            R.drawable.demo_6, R.drawable.demo_7, R.drawable.demo_8, R.drawable.demo_9, R.drawable.demo_10, R.drawable.demo_11,
            R.drawable.demo_12, R.drawable.demo_13};

    public static int[] filterText = {R.string.filter_off, R.string.filter_1, R.string.filter_2, R.string.filter_3, R.string.filter_4,
            R.string.filter_5, R.string.filter_6, R.string.filter_7, R.string.filter_8, R.string.filter_9, R.string.filter_10, R.string.filter_11, R.string.filter_12, R.string.filter_13};

    public static int[] shareTypeImages = {R.drawable.wechat, R.drawable.moments, R.drawable.qq, R.drawable.qzone
            , R.drawable.twitter, R.drawable.facebook, R.drawable.instagram, R.drawable.weibo};

    public static int[] shareTypeText = {R.string.share_wechat, R.string.share_moments, R.string.share_qq, R.string.share_qzone,
            R.string.share_twitter, R.string.share_facebook, R.string.share_instagram, R.string.share_weibo};

    public static int[] showImage = {R.drawable.show_prettify, R.drawable.project_mode_crystall, R.drawable.interact_touch};

    public static int[] showText = {R.string.filter, R.string.crystall, R.string.interact_touch};

    public static int[] showMoreImage = {R.drawable.delete, R.drawable.option_download};
    public static int[] showMoreText = {R.string.delete, R.string.download_from_device};

    /**
     * The lengths of these option lists differ (5, 6, 8, 4, 7, 2, 5), so an index that is valid
     * for one setting may be out of range for another.
     */
    public static int[] time_capture_parameter = {R.string.time_capture_off, R.string.time_capture_3s, R.string.time_capture_5s, R.string.time_capture_10s, R.string.time_capture_30s};

    public static int[] auto_capture_parameter = {R.string.auto_capture_off, R.string.auto_capture_3s, R.string.auto_capture_10s, R.string.auto_capture_15s, R.string.auto_capture_20s, R.string.auto_capture_30s};

    public static int[] continuous_capture_parameter = {R.string.continuous_capture_off, R.string.continuous_capture_3p_1s, R.string.continuous_capture_5p_1s, R.string.continuous_capture_10p_1s, R.string.continuous_capture_15p_1s, R.string.continuous_capture_20p_2s, R.string.continuous_capture_30p_2s, R.string.continuous_capture_30p_3s};

    public static int[] loop_record_parameter = {R.string.loop_record_off, R.string.loop_record_2min, R.string.loop_record_3min, R.string.loop_record_5min};

    public static int[] time_record_parameter = {R.string.time_record_off, R.string.time_record_05s, R.string.time_record_1s, R.string.time_record_2s, R.string.time_record_5s, R.string.time_record_10s, R.string.time_record_30s};

    public static int[] slow_record_parameter = {R.string.slow_record_1080P, R.string.slow_record_720P};

    public static int[] explosure_parameter = {R.string.explosure_1, R.string.explosure_2, R.string.explosure_3, R.string.explosure_4, R.string.explosure_5};

    public static int[] awbListViewText = {R.string.auto, R.string.incandescent, R.string.sunny, R.string.cloudy};

    public static int[] awbListViewImage = {R.drawable.main_awb, R.drawable.awb_light, R.drawable.awb_sunny, R.drawable.awb_overcast};

    /**
     * This and the screen fields below start at zero until some code assigns them, so anything
     * dividing by them needs them filled first.
     */
    public static int DensityDpi;

    public static boolean isXIAOMI = false;

    public static String wifiSSID;

    /**
     * 状态栏高度
     */
    public static int StatusHeight = 0;
    /**
     * 虚拟按键高度
     */
    public static int VirtualBarHeight = 0;

    /**
     * 手机分辨率宽度
     */
    public static int Width = 0;
    /**
     * 手机分辨率高度
     */
    public static int Height = 0;
    /**
     * 屏幕密度
     */
    public static float Density = 0.0f;


    /**
     * 各种目录
     */
    public static String MEDIA_DIR;
    /**
     * All four paths, and MAIN_DIR, are null until initDirs assigns them.
     */
    public static String UPDATE_DIR;
    public static String THUMB_DIR;
    public static String DOWNLOAD_DIR;

    /**
     * APP工作目录
     */
    public static String MAIN_DIR;

    public static String App_Version;

    /**
     * 刷新图库
     */
    public static void updateAlbum(Context context, String filepath) {
        RPLog.debug_print(XFLog.LV_DEBUG, "ContentValues", "updateAlbum()");
        // scanFile returns at once and scans in the background. The null MIME type lets the
        // scanner infer the type from the file extension. The callback only logs the result.
        MediaScannerConnection.scanFile(context,
                new String[]{filepath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.v("MediaScanWork", "file " + path
                                + " was scanned seccessfully: " + uri);
                    }
                });
    }

    /**
     * 文件拷贝，若目标文件夹不存在，则会自动创建
     *
     * @param fromPath         来源文件
     * @param toPath           目标文件
     * @param isDeleteFromFile 是否删除来源文件
     * @return true：复制成功；false：复制失败
     */
    public static boolean copyFile(String fromPath, String toPath, boolean isDeleteFromFile) {
        // Returns false without copying when the source is missing or the target cannot be
        // created. An existing target is not removed first; the stream copy truncates and
        // overwrites it.
        boolean isCopySuccess = false;
        File fromFile = new File(fromPath);
        File toFile = new File(toPath);
        if (!fromFile.exists()) {
            RPLog.debug_print(XFLog.LV_ERROR, TAG, "from file is null!");
            return isCopySuccess;
        }

        //创建目标文件夹以及文件
        if (!toFile.exists()) {
            try {
                // mkdirs runs first because createNewFile throws IOException when the parent
                // folder does not exist.
                toFile.getParentFile().mkdirs();
                toFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return isCopySuccess;
            }
        }

        //复制
        isCopySuccess = copyFile(fromFile, toFile);
        //删除源文件
        if (isDeleteFromFile && isCopySuccess) {
            // Only a complete copy lets the source go, so a failed copy keeps the data.
            fromFile.delete();
        }

        return isCopySuccess;
    }

    /**
     * 文件拷贝
     *
     * @return true：复制成功； false：复制失败
     */
    public static boolean copyFile(File from, File to) {
        // Streams 2 KB at a time until read returns -1. Success is set only after the loop and
        // flush finish, so any IOException during the copy leaves the result false.
        boolean isCopySuccess = false;
        //创建缓冲流
        InputStream fis = null;
        OutputStream fos = null;

        try {
            fis = new BufferedInputStream(new FileInputStream(from));
            fos = new BufferedOutputStream(new FileOutputStream(to));

            byte[] buf = new byte[2048];
            int i;
            while ((i = fis.read(buf)) != -1) {
                fos.write(buf, 0, i);
            }
            // The last buffered bytes are written here, so a full disk fails the copy.
            fos.flush();
            //copy success
            isCopySuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            //copy finish! close stream
            try {
                // Each stream is closed only if it was opened; if FileOutputStream fails, fis is
                // open while fos is still null.
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return isCopySuccess;
    }

    /**
     * 检查该文件目录是否存在，若不存在则新建
     */
    public static void checkDir(String filePath) {
        File tmpDir = new File(filePath);

        //路径为空时打印日志
        if (filePath == null) {
            RPLog.debug_print(XFLog.LV_ERROR, TAG, "checkDir() filePath == null!");
        }

        // mkdirs also creates any missing parent folders. Its result is only logged, so the caller
        // cannot tell whether the folder now exists.
        if (!tmpDir.exists()) {
            if (tmpDir.mkdirs()) {//创建文件目录
                RPLog.debug_print(XFLog.LV_DEBUG, TAG, filePath + " (create success)");
            } else {
                RPLog.debug_print(XFLog.LV_ERROR, TAG, filePath + " (create fail)");
            }
        } else {
            RPLog.debug_print(XFLog.LV_DEBUG, TAG, filePath + " (has been created)");
        }
    }

    /**
     * 初始化缓存目录
     */
    public static void initDirs(String appName) {
        // Example: with appName "Cam", MAIN_DIR is <external storage>/Cam and MEDIA_DIR is
        // <external storage>/Cam/Cam_media. The update, thumb and option_download folders sit
        // directly in MAIN_DIR.
        RPLog.debug_print(XFLog.LV_DEBUG, TAG, "initDirs()");

        //定义主目录
        MAIN_DIR = Environment.getExternalStorageDirectory() + File.separator + appName;
        //定义media目录
        MEDIA_DIR = MAIN_DIR + "/" + appName + "_media";
        //定义update目录
        UPDATE_DIR = MAIN_DIR + "/update";
        //定义缩略图目录
        THUMB_DIR = MAIN_DIR + "/thumb";
        //定义自定义下载目录
        DOWNLOAD_DIR = MAIN_DIR + "/option_download";

        RPLog.debug_print(XFLog.LV_DEBUG, TAG, "MEDIA_DIR=" + MEDIA_DIR + "UPDATE_DIR=" + UPDATE_DIR + "THUMB_DIR=" + THUMB_DIR + "DOWNLOAD_DIR=" + DOWNLOAD_DIR);
        //检查所有的目录
        checkDir(MEDIA_DIR);
        // MAIN_DIR is never passed to checkDir itself; it is created as a parent when mkdirs
        // builds MEDIA_DIR.
        checkDir(UPDATE_DIR);
        checkDir(THUMB_DIR);
        checkDir(DOWNLOAD_DIR);
    }


    /**
     * 获取文件扩展名，通过字符串查询最后一个小数点的位置，然后截取之后的字符串。eg: 23.jpg
     *
     * @return 文件扩展名 .eg: jpg
     */
    public static String getExtensionName(String filename) {
        //文件名不为空，以及文件长度大于0，才对其进行扩展类型分析
        if ((filename != null) && ((filename.length()) > 0)) {
            //位置
            int dot = filename.lastIndexOf('.');
            //点的位置有效
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                // For "23.jpg" the dot is at index 2 and the result is "jpg". A name with no dot,
                // or one that ends with its only dot, such as "notes" or "notes.", is returned
                // unchanged.
                filename = filename.substring(dot + 1);
            }
        } else {
            // Null or empty input yields an empty string rather than null.
            filename = "";
        }

        return filename;
    }

    /**
     * 文件大小转换
     *
     * @return eg: 1204.6M
     */
    public static String getFileSizeInByte2M(long size) {
        //两位小数
        float gSize = (float) (size / 1024.0 / 1024.0);
        // Rounds to two decimals: 1,572,864 bytes is 1.5 MiB, which scales to 150, rounds to 150
        // and prints as "1.5M". Trailing zeros are not padded.
        float fileSize = Math.round(gSize * 100) / (float) 100;

        return fileSize + "M";
    }

    public static String getFileSizeInM2G(long size) {
        //两位小数
        float gSize = (float) (size / 1024.0);
        float fileSize = Math.round(gSize * 100) / (float) 100;

        return fileSize + "GB";
    }

    //region 公有静态方法
    /*
     * Java文件操作 获取不带扩展名的文件名
     * @return eg: 23.jpg --> 23
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                // Cuts before the last dot: "a.b.jpg" gives "a.b" and ".nomedia" gives "". A name
                // without a dot is returned unchanged, and null stays null.
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    //获得当前日期与时间
    public static String refFormatNowDate(String reg) {
        String str = reg;
        // A null or empty pattern falls back to the default pattern.
        if (str == null || "".equals(str)) {
            str = "yyyyMMdd_HHmmsss";
        }

        Date nowTime = new Date(System.currentTimeMillis());
        // A new formatter is built on every call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared. An invalid pattern throws IllegalArgumentException here.
        SimpleDateFormat sdFormatter = new SimpleDateFormat(str);
        String retStrFormatNowDate = sdFormatter.format(nowTime);

        return retStrFormatNowDate;
    }

    public static String getApplicationName(Activity context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            // Looks up the calling app's own package with no extra flags; the label is then read
            // through the same PackageManager.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName =
                (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * 去除字符串中所有非数字字符，返回数字
     *
     * @return int类型数字
     */
    public static int getIntByWithoutAllStr(String value) {
        // Example: "v1.2.3" becomes "123" and then 123. Input with no digits, or more digits than
        // an int can hold, makes parseInt throw NumberFormatException.
        return Integer.parseInt(value.replaceAll("\\D", ""));
    }
    //endregion 公有静态方法

    //region 私有的静态属性
    private static final String TAG = "ContentValues";
    //endregion 私有的静态属性
}
