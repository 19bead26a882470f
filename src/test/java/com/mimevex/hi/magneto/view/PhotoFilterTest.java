/*
 * Checks the static lookup that maps filter picker positions to GPU filters, calling it directly
 * with no activity or Robolectric runner.
 */
package com.mimevex.hi.magneto.view;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mimevex.hi.magneto.widgets.gpuiimage.GPUImageEmbossFilter;

import org.junit.Test;

import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * The GPU filter each position of the filter picker applies; "off" and unknown positions apply none.
 */
public class PhotoFilterTest {

    @Test
    public void pickerPositionsMapToTheirFilters() {
        assertNull(XFNormalPhotoBrowserActivity.getFilter(0));
        // Position 14 lies past the last mapped position 13, so it yields no filter, like position
        // 0.
        assertNull(XFNormalPhotoBrowserActivity.getFilter(14));
        assertTrue(XFNormalPhotoBrowserActivity.getFilter(1) instanceof GPUImageSketchFilter);
        // Position 2 maps to the app's own emboss filter class; the other positions checked here
        // map to GPUImage library classes.
        assertTrue(XFNormalPhotoBrowserActivity.getFilter(2) instanceof GPUImageEmbossFilter);
        assertTrue(XFNormalPhotoBrowserActivity.getFilter(4) instanceof GPUImageSepiaFilter);
        assertTrue(XFNormalPhotoBrowserActivity.getFilter(8) instanceof GPUImageWhiteBalanceFilter);
        assertTrue(XFNormalPhotoBrowserActivity.getFilter(13) instanceof GPUImageHazeFilter);
    }
}
