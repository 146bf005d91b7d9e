/*
 * Shows a cancelable share dialog whose list rows come from ShareMgr's entries for the given
 * activity. The adapter is handed the dialog and the text to share along with those entries.
 */
package com.seldato.app.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.seldato.app.Rm;
import com.seldato.app.adapter.ShareListviewAdapter;
import com.seldato.app.share.ShareMgr;
import com.seldato.app.util.LogUtil;

/**
 * 分享对话框
 */
public class ShareDialog
{
    
    private static final String tag = ShareDialog.class.getSimpleName();
    
    /**
     * 显示分享对话界面
     * @param activity
     * @param content
     */
    public static void show(final Activity activity,String content) {
        try
        {
            // Each call builds a new dialog held only for the duration of this call.
            Dialog dialog = new Dialog(activity, Rm.style.F_CustomDialog);
            dialog.setCancelable(true);
            
            dialog.setContentView(Rm.layout.f_custom_share_dialog);
            
            ListView listView = (ListView) dialog.findViewById(Rm.id.listView);

            // The adapter receives this same dialog instance and the content string together with
            // the share entries.
            ShareListviewAdapter adapter = new ShareListviewAdapter(activity, ShareMgr.getLists(activity), dialog,content);
            
            listView.setAdapter(adapter);
            
            dialog.show();
            
            
        }
        catch (Exception e)
        {
            // Any failure, such as a missing view id, is logged; because show is the last step,
            // the dialog is then not displayed.
            LogUtil.e(tag, e);
        }
    }
    
}
