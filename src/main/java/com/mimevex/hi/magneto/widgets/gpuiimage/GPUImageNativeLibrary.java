/*
 * Declares two native YUV-to-int-pixel conversions and loads gpuimage-library when the class is
 * initialized, before either method can run.
 */
package com.mimevex.hi.magneto.widgets.gpuiimage;

/**
 * Wrapper class for all jni calls
 */
public class GPUImageNativeLibrary {
    static {
        System.loadLibrary("gpuimage-library");
    }

    public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);

    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);

}
