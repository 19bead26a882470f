package com.mimevex.hi.magneto.widgets.gpuiimage;

import jp.co.cyberagent.android.gpuimage.GPUImage3x3ConvolutionFilter;

/**
 * Creates a bump map of the image, and shades it as if it were illuminated from
 * the top of the image.
 */
public class GPUImageEmbossFilter extends GPUImage3x3ConvolutionFilter {
    private float mIntensity;

    /**
     * Instantiates a new GPUImageEmbossFilter with an intensity of 1.0
     */
    public GPUImageEmbossFilter() {
        this(1.0f);
    }

    /**
     * Instantiates a new GPUImageEmbossFilter with a given intensity
     * @param intensity The intensity of the bump map
     */
    public GPUImageEmbossFilter(final float intensity) {
        mIntensity = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Sets the kernel again after super.onInit, so an intensity given in the constructor is
        // applied.
        setIntensity(mIntensity);
    }

    /**
     * Sets the intensity of the bump map
     * @param intensity The new value
     */
    public void setIntensity(final float intensity) {
        mIntensity = intensity;
        // Weights sum to 1 for any intensity, so flat areas keep their colour. With intensity 1
        // the rows are -2,-1,0 / -1,1,1 / 0,1,2.
        setConvolutionKernel(new float[] {
                -2.0f * intensity,  -intensity, 0.0f,
                -intensity,         1.0f,       intensity,
                0.0f,               intensity,  2.0f * intensity
        });
    }

    /**
     * Gets the intensity of the emboss filter
     * @return The value specifying the intensity of the bump map
     */
    public float getIntensity() {
        return mIntensity;
    }
}
