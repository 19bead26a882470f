package com.mimevex.hi.magneto.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A turning spinner shown while the app waits for files to be deleted or listed.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, com.mimevex.hi.magneto.R.style.downloading_dialog);
        setContentView(new ProgressBar(context));
        // A touch outside does not dismiss it, but the back key still can.
        setCanceledOnTouchOutside(false);
    }
}
