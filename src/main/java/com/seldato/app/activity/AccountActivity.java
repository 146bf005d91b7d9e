/*
 * Shows the account screen, switching between a logged-in block (nickname, phone, header image)
 * and login/register buttons by the decrypted "loginState" cache entry, where only "1" means
 * logged in. One shared click listener dispatches by view ID, and onResume re-reads the cache on
 * every return so changes made in child screens appear. Login and register start for a result, and
 * onActivityResult closes this screen when either returns 101 or 102.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.cache.ACache;
import com.seldato.app.headerimg.Downloadimg;
import com.seldato.app.util.LogUtil;
import com.seldato.app.view.dialog.CollectDialog;
import com.seldato.view.toast.ToastCustom;

import java.io.File;

public class AccountActivity extends Activity {

    private static final String tag = "AccountActivity";

    /**
     * Used for both the login and the register launch; onActivityResult never compares it and
     * reacts to the result code alone.
     */
    public static final int requestCodeAccountActivity = 1;

    /**
     * Kept as a field because onResume and setHeaderImg change its picture after initView has
     * found it.
     */
    private ImageView headerset;

    /**
     * userInfo and userBtn are shown one at a time by onResume; nickname and ph get cached text
     * only when logged in.
     */
    private LinearLayout userInfo;
    private TextView nickname;
    private TextView ph;
    private LinearLayout userBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            initView();
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
    }

    /**
     * setContentView must come before the findViewById calls, which search the inflated layout;
     * any failure is printed and the remaining wiring is skipped.
     */
    private void initView() {
        try {
            setContentView(Rm.layout.f_activity_account);

            final ImageView back = (ImageView) findViewById(Rm.id.back);
            final TextView title = (TextView) findViewById(Rm.id.title);
            final ImageView setbtn = (ImageView) findViewById(Rm.id.setbtn);

            final TextView login = (TextView) findViewById(Rm.id.login);
            final TextView register = (TextView) findViewById(Rm.id.register);

            final LinearLayout collect = (LinearLayout) findViewById(Rm.id.collect);
            final LinearLayout set = (LinearLayout) findViewById(Rm.id.set);
            final LinearLayout feedback = (LinearLayout) findViewById(Rm.id.feedback);

            headerset = (ImageView) findViewById(Rm.id.headerset);

            userInfo = (LinearLayout) findViewById(Rm.id.userInfo);
            nickname = (TextView) findViewById(Rm.id.nickname);
            ph = (TextView) findViewById(Rm.id.ph);

            userBtn = (LinearLayout) findViewById(Rm.id.userBtn);

            // Every clickable view shares mClickListener, which tells them apart by ID.
            back.setOnClickListener(mClickListener);
            title.setOnClickListener(mClickListener);
            setbtn.setOnClickListener(mClickListener);

            login.setOnClickListener(mClickListener);
            register.setOnClickListener(mClickListener);

            collect.setOnClickListener(mClickListener);
            set.setOnClickListener(mClickListener);
            feedback.setOnClickListener(mClickListener);

            headerset.setOnClickListener(mClickListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A field initializer runs at construction, so the listener already exists when initView
     * registers it during onCreate.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            try {

                int id = v.getId();

                if (id == Rm.id.back) {

                    AccountActivity.this.finish();

                } else if (id == Rm.id.title) {

                    AccountActivity.this.finish();

                } else if (id == Rm.id.login) {

                    // Started for a result so onActivityResult can close this screen once login
                    // reports 101 or 102.
                    Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                    AccountActivity.this.startActivityForResult(intent, requestCodeAccountActivity);

                } else if (id == Rm.id.register) {

                    Intent intent = new Intent(AccountActivity.this, RegisterActivity.class);
                    AccountActivity.this.startActivityForResult(intent, requestCodeAccountActivity);

                } else if (id == Rm.id.setbtn) {

                    // With the literal first in equals, a null cache value counts as logged out
                    // instead of throwing; any value other than "1" shows the text_1 toast.
                    String loginState = ACache.get(getApplicationContext()).getAsStringDecryption("loginState");
                    if ("1".equals(loginState)) {
                        Intent intent = new Intent(AccountActivity.this, UsersetActivity.class);
                        AccountActivity.this.startActivity(intent);
                    } else {
                        ToastCustom.makeText(getApplicationContext(), Rm.string.text_1, Toast.LENGTH_SHORT).show();
                    }

                } else if (id == Rm.id.collect) {
                    // Collections open in a dialog over this screen, not as a separate activity.
                    CollectDialog.show(AccountActivity.this);
                } else if (id == Rm.id.set) {
                    Intent intent = new Intent(AccountActivity.this, OptionsActivity.class);
                    AccountActivity.this.startActivity(intent);
                } else if (id == Rm.id.feedback) {
                    Intent intent = new Intent(AccountActivity.this, FeedbackActivity.class);
                    AccountActivity.this.startActivity(intent);
                } else if (id == Rm.id.headerset) {

                    // Same login gate as the setbtn branch.
                    String loginState = ACache.get(getApplicationContext()).getAsStringDecryption("loginState");
                    if ("1".equals(loginState)) {

                        Intent intent = new Intent(AccountActivity.this, HeaderSetActivity.class);
                        AccountActivity.this.startActivity(intent);

                    } else {

                        ToastCustom.makeText(getApplicationContext(), Rm.string.text_1, Toast.LENGTH_SHORT).show();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Decodes the file from Downloadimg.getHeaderPath into a bitmap; if decoding yields null,
     * headerset keeps what it already shows.
     */
    private void setHeaderImg() {
        try {
            File picFile = Downloadimg.getHeaderPath(AccountActivity.this);
            Uri photoUri = Uri.fromFile(picFile);

            if (photoUri != null) {
                Bitmap map = Downloadimg.decodeUriAsBitmap(photoUri, getApplicationContext());

                LogUtil.i(tag, "bitmap=" + map);

                if (map != null) {
                    headerset.setImageBitmap(map);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every return to this screen, including after the child activities finish, so login
     * state, texts and header image are re-read each time.
     */
    @Override
    protected void onResume() {

        super.onResume();

        try {
            String loginState = ACache.get(getApplicationContext()).getAsStringDecryption("loginState");
            if ("1".equals(loginState)) {

                // INVISIBLE, unlike GONE, keeps the hidden block's layout space.
                userInfo.setVisibility(View.VISIBLE);
                userBtn.setVisibility(View.INVISIBLE);

                nickname.setText(ACache.get(getApplicationContext()).getAsStringDecryption("nickname"));
                ph.setText(ACache.get(getApplicationContext()).getAsStringDecryption("phone"));

                setHeaderImg();

            } else {
                userInfo.setVisibility(View.INVISIBLE);
                userBtn.setVisibility(View.VISIBLE);
                // Resets to the default icon so a header loaded while logged in does not remain
                // after logout.
                headerset.setImageResource(Rm.drawable.f_account_icon);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Results from login and register are treated alike: for example 101 or 102 finishes this
     * activity, while 0 (RESULT_CANCELED) keeps it open and onResume then refreshes it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            LogUtil.i(tag, "resultCode=" + resultCode);

            if (101 == resultCode || 102 == resultCode) {
                this.finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
