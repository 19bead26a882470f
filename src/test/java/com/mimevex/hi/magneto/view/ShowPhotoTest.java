/*
 * Starts the single-photo screen straight from an intent that carries the photo's name and path,
 * and runs it through its more popup, its beautify and filter panel, and deletion. The photo is a
 * one-byte file in the app's files directory; the test checks labels and visibility, not decoded
 * pixels.
 */
package com.mimevex.hi.magneto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mimevex.hi.magneto.Host;
import com.mimevex.hi.magneto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShowPhotoTest {

    @Test
    public void opensWithItsMorePopupAndBeautifyFilterPanelAndDeletes() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.JPG");
        Files.write(photo.toPath(), new byte[]{1});
        // The screen takes the name extra as its title and the path extra as the file it shows and
        // later deletes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XFShowPhotoActivity.class)
                .putExtra("name", "a.JPG").putExtra("path", photo.getPath());
        // setup() runs the activity through create, start and resume, so its views are ready to
        // click.
        XFShowPhotoActivity show = Robolectric.buildActivity(XFShowPhotoActivity.class, intent).setup().get();
        assertEquals("a.JPG", ((TextView) show.findViewById(R.id.bt_show_return)).getText().toString());

        show.findViewById(R.id.iv_show_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        ViewGroup bottomBar = (ViewGroup) show.findViewById(R.id.li_show_photo_bottomBar);
        // The bottom bar has three buttons; the first opens the beautify and filter panel.
        assertEquals(3, bottomBar.getChildCount());
        bottomBar.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, show.findViewById(R.id.li_main_beautify_filter).getVisibility());
        ((ViewGroup) show.findViewById(R.id.li_main_beautify)).getChildAt(1).performClick();
        assertEquals("Light", ((TextView) show.findViewById(R.id.tv_main_beautify)).getText().toString());
        ((ViewGroup) show.findViewById(R.id.li_main_filter)).getChildAt(5).performClick();
        assertEquals("Warm", ((TextView) show.findViewById(R.id.tv_main_filter)).getText().toString());

        ListView rows = (ListView) popup.getContentView();
        // Row 0 of the more popup deletes the photo after the confirm dialog.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.re_show_more_popup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Deleting removes the file from disk and then finishes the screen.
        Host.waitFor(() -> !photo.exists() && show.isFinishing());
    }
}
