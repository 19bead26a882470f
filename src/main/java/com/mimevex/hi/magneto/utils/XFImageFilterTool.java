/*
 * Loads a bitmap from the app's assets or from a file path. When a filter is given, it returns a
 * filtered copy made by GPUImage. One lazily created instance is shared through shareInstance.
 * Each filtering call builds a new GPUImage into the shared gpuImage field. The file variant
 * decodes the image twice, first reading only its size, so it can shrink the image toward a target
 * width.
 */
package com.mimevex.hi.magneto.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Description :
 * 通过调节图片的色值，来添加滤镜  eg:单例，传入的参数需要自定义自己的参数
 */

public class XFImageFilterTool {
    private static final String TAG = "XFImageFilterTool";

    private GPUImage gpuImage;

    private static XFImageFilterTool instance = null;

    public static XFImageFilterTool shareInstance() {
        // The instance is created on the first call and the same one is returned after that.
        if (instance == null) {
            instance = new XFImageFilterTool();
        }

        return instance;
    }

    public Bitmap getBitmapFromAssetsWithFilter(Context context, String imageName, GPUImageFilter filter) {
        Bitmap bitmap = null;

        //1.从Assets中获取Bitmap
        AssetManager assets = context.getAssets();
        try {
            // 通过AssetManager打开一个图片资源，得到一个InputStream
            InputStream input = assets.open(imageName);
            // If the asset cannot be opened, bitmap stays null and no filter is applied.
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException e) {
            Log.e("GPUImage", "Error");
        }

        // A stream that opens but does not hold a decodable image also leaves bitmap null, so the
        // filter step is skipped and null is returned.
        if (filter != null && bitmap != null) {
            //2.获取带滤镜的Bitmap
            gpuImage = new GPUImage(context);
            gpuImage.setImage(bitmap);
            gpuImage.setFilter(filter);

            bitmap = gpuImage.getBitmapWithFilterApplied();
        }

        return bitmap;
    }

    public Bitmap getBitmapFromLocalStorageWithFilter(Context context, String imagePath, GPUImageFilter filter, int iv_width) {
        Bitmap bitmap = null;

        //1.从本地获取指定路径的 Image, 对其进行压缩
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, so the full image is not loaded just
        // to learn its size.
        options.inJustDecodeBounds = true;

        // Returns null, sizes are in the options variable
        BitmapFactory.decodeFile(imagePath, options);
        int imageWidth = options.outWidth;

        // Example: a 4032-pixel-wide image with iv_width 1000 gives 4, so the decoder loads about
        // a quarter of each side. Results below 1 are treated as 1 by the decoder.
        int inSampleSize = Math.round((float) imageWidth/iv_width);
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        bitmap = BitmapFactory.decodeFile(imagePath, options);

        if (filter != null) {
            //2.获取带滤镜的Bitmap
            gpuImage = new GPUImage(context);
            gpuImage.setImage(bitmap);
            gpuImage.setFilter(filter);

            // The filtered copy replaces the decoded bitmap as the return value; with a null
            // filter the scaled bitmap is returned unfiltered.
            bitmap = gpuImage.getBitmapWithFilterApplied(bitmap);
        }

        return bitmap;
    }
}
