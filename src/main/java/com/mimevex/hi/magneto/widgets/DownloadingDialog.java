/*
 * Shows download progress in a dialog with a spinner, a percentage label, a horizontal bar and a
 * status line, then swaps the spinner and percentage for a success or failure icon once the
 * download ends. Only the theme constructor inflates the layout and finds the views, so every
 * other method relies on a dialog built that way. The cancel icon first resets the views to the
 * in-progress state and then hands the click to the CancelClickListener, which must be set
 * beforehand.
 */
package com.mimevex.hi.magneto.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimevex.hi.magneto.R;

public class DownloadingDialog extends Dialog implements View.OnClickListener {

    private ImageView iv_cancel;
    private ProgressBar pb_rotating;
    private ImageView iv_download_tip;
    private TextView tv_downloadedPercent;
    private ProgressBar pb_downloading;
    private TextView tv_downloading;
    /**
     * Receives cancel-icon clicks after the dialog has reset itself; onClick calls it without a
     * null check.
     */
    private CancelClickListener cancelClickListener;

    public DownloadingDialog(@NonNull Context context) {
        super(context);
    }

    public DownloadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        // Views are set up only here; the other two constructors leave every view field null.
        initView();

    }

    protected DownloadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initView() {
        setContentView(R.layout.downloading_dialog);
        iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        pb_rotating = (ProgressBar) findViewById(R.id.pb_rotating);
        iv_download_tip = (ImageView) findViewById(R.id.iv_download_tip);
        tv_downloadedPercent = (TextView) findViewById(R.id.tv_downloadedPercent);
        pb_downloading = (ProgressBar) findViewById(R.id.pb_downloading);
        // The bar runs from 0 to 100, so a fraction from setDownloadedPercent maps straight onto
        // whole percent.
        pb_downloading.setMax(100);
        tv_downloading= (TextView)findViewById(R.id.tv_downloading);
        iv_download_tip.setVisibility(View.GONE);
        pb_downloading.setProgress(0);
        tv_downloading.setText(R.string.download_message);
        iv_cancel.setOnClickListener(this);
        // Back can still close the dialog because it stays cancelable; only touches outside are
        // ignored.
        setCanceledOnTouchOutside(false);
    }

    public ProgressBar getPb_rotating() {
        return pb_rotating;
    }

    public void hideDownloadPercent() {
        tv_downloadedPercent.setVisibility(View.GONE);
    }

    /**
     * Expects progress as a fraction from 0 to 1 and truncates: 0.456 gives 45.6, cast to 45, so
     * the label reads "45%" and the bar stands at 45.
     */
    public void setDownloadedPercent(float progress) {
        String downloadPercent = (int) (progress * 100) + "%";
        tv_downloadedPercent.setText(downloadPercent);
        pb_downloading.setProgress((int) (progress * 100));
    }

    /**
     * The bar is pinned at 100 for both outcomes; only the icon and the status text tell success
     * from failure.
     */
    public void setDownloadedSuccess(boolean isSuccess) {
        pb_rotating.setVisibility(View.GONE);
        tv_downloadedPercent.setVisibility(View.GONE);
        iv_download_tip.setVisibility(View.VISIBLE);
        pb_downloading.setProgress(100);
        if (isSuccess) {
            iv_download_tip.setImageResource(R.drawable.tips_success);
            tv_downloading.setText(R.string.download_completed);
        } else {
            iv_download_tip.setImageResource(R.drawable.tips_fail);
            tv_downloading.setText(R.string.download_cancel);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_cancel) {
            if(iv_download_tip.getVisibility()==View.VISIBLE)
                iv_download_tip.setVisibility(View.GONE);
            // Either view being hidden means setDownloadedSuccess ran, so the in-progress look
            // with 0% is restored before the listener is told.
            if(tv_downloadedPercent.getVisibility()==View.GONE||pb_rotating.getVisibility()==View.GONE) {
                tv_downloadedPercent.setVisibility(View.VISIBLE);
                tv_downloadedPercent.setText("0%");
                pb_rotating.setVisibility(View.VISIBLE);
                pb_downloading.setProgress(0);
                tv_downloading.setText(R.string.download_message);
            }
            cancelClickListener.onClick(v);
        }
    }

    public void setCancelClickListener(CancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    public interface CancelClickListener {
        void onClick(View v);
    }

}
