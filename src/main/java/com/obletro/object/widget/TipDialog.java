/*
 * Shows a cancelable tip dialog from the dialog_of_tips layout, fills its info text from the
 * subclass's setTipMsg and passes OK clicks to onClickBtnOk along with the dialog. dismiss and
 * cancel act on the dialog that showDialog creates, so showDialog must run first. With a null
 * context nothing is shown.
 */
package com.obletro.object.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lantenia.app.R;

public abstract class TipDialog implements View.OnClickListener{

    private Context mContext = null; 
    private AlertDialog mDialog = null;

    private ImageButton btnOk;
    private TextView tvTitle;
    private TextView tvInfo;
    public String msg = null;

    public TipDialog(Context custContext) {
        mContext = custContext;
    }
    
    public void showDialog () {
        
        if (null != mContext) {
            mDialog = new AlertDialog.Builder(mContext).create();
            mDialog.setCancelable(true);
            // The back key closes the dialog, but a touch outside it does not.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            Window window = mDialog.getWindow();
            window.setContentView(R.layout.dialog_of_tips);
            
            initViewById(window);
        }
    }

    private void initViewById(Window window) {
        btnOk = (ImageButton) window.findViewById(R.id.btn_tip_ok);
        tvTitle = (TextView) window.findViewById(R.id.tv_tip_title);
        tvInfo = (TextView) window.findViewById(R.id.tv_tip_info);
        
        // The subclass is asked for the message each time the dialog is shown.
        CharSequence cs = setTipMsg();
        tvInfo.setText(cs);
        btnOk.setOnClickListener(this);
    }
    
    public abstract CharSequence setTipMsg();
    
    public abstract void onClickBtnOk(AlertDialog dialog);
	
	@Override
	public void onClick(View v) {
		
        if (v == btnOk) {
            onClickBtnOk(mDialog);
        }
	}
	
	public void dismiss(){
		mDialog.dismiss();
	}
	
	public void cancel(){
		mDialog.cancel();
	}

}
