/*
 * Builds a confirm dialog pinned to the bottom of the screen at the width stored in
 * XFGlobal.Width, with a message, a confirm button and a cancel button that can be hidden. The
 * views are created in the constructors, so the setters may be called before the dialog is shown.
 * Cancel closes the dialog through cancel() until a caller replaces its listener; confirm does
 * nothing until setConfirmListener is called.
 */
package com.mimevex.hi.magneto.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.utils.XFGlobal;

/**
 *@Description : 自定义的confirmDialog
 */
public class XFConfirmDialog extends Dialog{

    private Button cancel;
    private Button confirm;
    private TextView content;
    private Context context;

    /**
     * Read by initView, so it has to be set before that call, as the three-argument constructor
     * does.
     */
    private boolean onlyConfirm =false;

    public XFConfirmDialog(Context context, int theme){
        super(context, theme);
        this.context=context;
        initView();
    }

    public XFConfirmDialog(Context context, int theme,boolean onlyConfirm){
        super(context, theme);
        this.context=context;
        this.onlyConfirm =onlyConfirm;
        initView();
    }

    /**
     * The constructors have built the views already, so listeners and text set before the first
     * show stay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        setContentView(R.layout.confirm_dialog);
        cancel = (Button) findViewById(R.id.cancel);
        // Hides the cancel button for the confirm-only form; the two-argument constructor always
        // shows it because the flag is still false at this point.
        cancel.setVisibility(onlyConfirm ? View.GONE :View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() fires any OnCancelListener and then dismisses the dialog.
                XFConfirmDialog.this.cancel();
            }
        });
        confirm = (Button) findViewById(R.id.confirm);
        content = (TextView) findViewById(R.id.content);
        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = XFGlobal.Width;
        mWindow.setGravity(Gravity.BOTTOM);
        // Pushes the changed width to the window so it takes effect.
        onWindowAttributesChanged(lp);
        // Only the buttons or the back key close it, not a touch outside.
        setCanceledOnTouchOutside(false);

    }

    public void setConfirmContent(String contentStr){
        content.setText(contentStr);
    }

    public String getConfirmContent(){
        return (String)content.getText();
    }

    public void setConfirmBtnContent(String contentStr){
        confirm.setText(contentStr);
    }

    public void setCancelBtnContent(String contentStr){
        cancel.setText(contentStr);
    }

    public  void setConfirmListener(View.OnClickListener onClickListener){
        confirm.setOnClickListener(onClickListener);
    }

    /**
     * Replaces the default that cancels the dialog, so the new listener must close it itself if
     * that is wanted.
     */
    public void setCancelListener(View.OnClickListener onClickListener){
        cancel.setOnClickListener(onClickListener);
    }

}
