package com.mimevex.hi.magneto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mimevex.hi.magneto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShowPhotoTest {

    @Test
    public void opensWithItsMorePopupAndBeautifyFilterPanel() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XFShowPhotoActivity.class)
                .putExtra("name", "a.JPG").putExtra("path", "/sdcard/a.JPG");
        XFShowPhotoActivity show = Robolectric.buildActivity(XFShowPhotoActivity.class, intent).setup().get();

        show.findViewById(R.id.iv_show_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        ViewGroup bottomBar = (ViewGroup) show.findViewById(R.id.li_show_photo_bottomBar);
        assertEquals(3, bottomBar.getChildCount());
        bottomBar.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, show.findViewById(R.id.li_main_beautify_filter).getVisibility());
        ((ViewGroup) show.findViewById(R.id.li_main_beautify)).getChildAt(1).performClick();
        assertEquals("Light", ((TextView) show.findViewById(R.id.tv_main_beautify)).getText().toString());
        ((ViewGroup) show.findViewById(R.id.li_main_filter)).getChildAt(5).performClick();
        assertEquals("Warm", ((TextView) show.findViewById(R.id.tv_main_filter)).getText().toString());
    }
}
