/*
 * Shows a centered, cancelable two-button tip dialog from the dialog_of_tips2 layout, with its
 * info text taken from setTipMsg. The object listens to both buttons, and onClick sends OK to
 * onClickBtnOk and anything else to onClickBtnCancel. Each hook gets the dialog, so the subclass
 * can close it. dismiss and cancel act on the dialog that showDialog creates, so showDialog must
 * first have run with a non-null context.
 */
package com.obletro.object.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lantenia.app.R;

public abstract class TipDialog2 implements View.OnClickListener{

    private Context mContext = null; 
    private AlertDialog mDialog = null;

    private ImageButton btnOk;
    private ImageButton btnCancel;
    private TextView tvTitle;
    private TextView tvInfo;

    public TipDialog2(Context custContext) {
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
            window.setGravity(Gravity.CENTER);
            window.setContentView(R.layout.dialog_of_tips2);
            
            initViewById(window);
        }
    }

    private void initViewById(Window window) {
        
        btnOk = (ImageButton) window.findViewById(R.id.btn_tip_ok);
        btnCancel = (ImageButton) window.findViewById(R.id.btn_tip_cancel);
        tvTitle = (TextView) window.findViewById(R.id.tv_tip_title);
        tvInfo = (TextView) window.findViewById(R.id.tv_tip_info);
        
        CharSequence cs = setTipMsg();
        tvInfo.setText(cs);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }
    
    public abstract CharSequence setTipMsg();
    
    public abstract void onClickBtnOk(AlertDialog dialog);
    
    public abstract void onClickBtnCancel(AlertDialog dialog);

	@Override
	public void onClick(View v) {
		
        if (v == btnOk) {
            onClickBtnOk(mDialog);
        } else {
            onClickBtnCancel(mDialog);
        }
	}

	public void dismiss(){
		mDialog.dismiss();
	}
	
	public void cancel(){
		mDialog.cancel();
	}
}
