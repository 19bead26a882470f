/*
 * A share dialog that builds all its views in the constructor and anchors itself to the bottom of
 * the screen. initView inflates the share layout, wires the cancel icon to cancel the dialog, and
 * passes the share text and image arrays from XFGlobal to the horizontal scroll strip. It also
 * sets the window width to XFGlobal.Width and lets a touch outside dismiss the dialog. Because the
 * views exist right after construction, setCancelListener can be called before show.
 */
package com.mimevex.hi.magneto.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.utils.XFGlobal;

/**
 * 分享自定义对话框
 */
public class XFShareDialog extends Dialog {
    private TextView shareTitle;
    private XFHorizontalScrollViewForShare shareContentView;
    private ImageView cancel;
    private Context context;
    private boolean onlyConfirm = false;

    public XFShareDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initView();
    }

    public XFShareDialog(Context context, int theme, boolean onlyConfirm) {
        super(context, theme);
        this.context = context;
        // This must be assigned before initView runs, because initView reads it to decide whether
        // the cancel icon is shown.
        this.onlyConfirm = onlyConfirm;
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are the constructor's, so a cancel listener set before the first show stays.
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        setContentView(R.layout.share_dialog);
        cancel = (ImageView) findViewById(R.id.share_cancel);
        // A GONE icon also takes no space, but its click listener is still attached.
        cancel.setVisibility(onlyConfirm ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        shareTitle = (TextView) findViewById(R.id.share_title);
        shareContentView = (XFHorizontalScrollViewForShare) findViewById(R.id.media_share_horizontalScroollView);
        // The item count comes from the images array length only.
        int shareCount = XFGlobal.shareTypeImages.length;
        LinearLayout media_share_line = (LinearLayout) findViewById(R.id.media_share_line);
        shareContentView.setLinearLayout(media_share_line, shareCount, XFGlobal.shareTypeText, XFGlobal.shareTypeImages);
        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = XFGlobal.Width;
        mWindow.setGravity(Gravity.BOTTOM);
        onWindowAttributesChanged(lp);
        setCanceledOnTouchOutside(true);

    }

    public void setCancelListener(View.OnClickListener onClickListener) {
        // This replaces the default handler, so a tap no longer cancels the dialog unless the new
        // listener does so itself.
        cancel.setOnClickListener(onClickListener);
    }
}
