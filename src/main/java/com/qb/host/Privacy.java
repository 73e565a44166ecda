/*
 * Holds a caller back until the user consents. show calls onAgree at once when the shared flag is
 * already set. Otherwise it builds a dialog the user cannot cancel, with two tinted, clickable
 * titles. Agree stores the flag before calling back. Disagree stores nothing, so the dialog comes
 * again on the next show. Tapping a title adds or reshows a fragment page and hides the dialog.
 * The host must send back presses through onBackPressed. Bringing the dialog back is left to
 * showDialog, since onBackPressed only hides the page.
 */
package com.qb.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qb.ad.sdk.R;
import com.qb.llbx.activity.AgreementFragment;

/**
 * The SDK's consent dialog. It shares the consent that the app's SplashActivity keeps
 * (IS_AGREE_PRIVACY in qb_app_sp), and shows each document in an AgreementFragment over the
 * activity's content.
 */
public class Privacy {

    /**
     * Parsed once, in the constructor. Color.parseColor throws IllegalArgumentException for a
     * string it cannot parse, so a bad color fails at construction.
     */
    private final int color;
    /**
     * Null until a show finds no stored consent, and built again on each such show. showDialog and
     * dismiss check it for null.
     */
    private AlertDialog dialog;
    /** The document page last shown, or null. */
    private Fragment page;

    public Privacy(String color) {
        this.color = Color.parseColor(color);
    }

    public void show(final Activity activity, final PrivacyAgreeListener listener) {
        final SharedPreferences sp = activity.getSharedPreferences("qb_app_sp", Context.MODE_PRIVATE);
        // Already agreed: the listener gets onAgree synchronously and no dialog is built.
        if (sp.getBoolean("IS_AGREE_PRIVACY", false)) {
            listener.onAgree();
            return;
        }
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy, null);
        String name = activity.getString(R.string.app_name);
        String text = "欢迎使用" + name + "APP！您需要阅读并同意《用户协议》和《隐私政策》，方可使用" + name + "提供的服务。";
        SpannableString ss = new SpannableString(text);
        // Each title occurs once in the text above, so indexOf finds it. If a reworded sentence
        // dropped a title, indexOf would give -1 and setSpan would throw.
        setTitleSpan(activity, ss, "《用户协议》", false);
        setTitleSpan(activity, ss, "《隐私政策》", true);
        TextView tvContent = layout.findViewById(R.id.tv_content);
        tvContent.setText(ss);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps a tapped span from getting a colored selection background.
        tvContent.setHighlightColor(Color.TRANSPARENT);
        // The dialog cannot be cancelled, so back and outside taps do not close it; the user has
        // to choose agree or disagree.
        dialog = new AlertDialog.Builder(activity).setView(layout).setCancelable(false).create();
        layout.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // apply writes to disk in the background, but it updates the in-memory preferences
                // at once, so a read right after this sees true.
                sp.edit().putBoolean("IS_AGREE_PRIVACY", true).apply();
                dialog.dismiss();
                listener.onAgree();
            }
        });
        layout.findViewById(R.id.tv_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is written here, not even false.
                dialog.dismiss();
                listener.onDisagree();
            }
        });
        dialog.show();
    }

    private void setTitleSpan(final Activity activity, SpannableString ss, String title, final boolean isPrivacy) {
        // Only the first occurrence gets the spans.
        int index = ss.toString().indexOf(title);
        ss.setSpan(new ForegroundColorSpan(color), index, index + title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                // super is not called, so the link gets no underline and takes this color, not the
                // theme's link color.
                textPaint.setColor(color);
            }

            @Override
            public void onClick(View view) {
                showPage(activity, isPrivacy);
            }
        }, index, index + title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Adds the document's page the first time and later shows it again, so that its
     * onHiddenChanged runs; the dialog hides meanwhile.
     */
    private void showPage(Activity activity, boolean isPrivacy) {
        FragmentManager fm = activity.getFragmentManager();
        String tag = isPrivacy ? "privacy" : "agreement";
        // The lookup by tag lets a second tap on the same title reuse its fragment rather than
        // stack a new one.
        page = fm.findFragmentByTag(tag);
        if (page == null) {
            page = AgreementFragment.newInstance(isPrivacy);
            // The page goes over android.R.id.content. The commit runs later on the main looper,
            // so the page appears only after that.
            fm.beginTransaction().add(android.R.id.content, page, tag).commit();
        } else {
            fm.beginTransaction().show(page).commit();
        }
        // hide keeps the dialog and its window, unlike dismiss, so showDialog(true) can show it
        // again.
        dialog.hide();
    }

    /**
     * Hides the document page when it shows and returns true; else returns false.
     */
    public boolean onBackPressed(Activity activity) {
        // page is the last document opened. Returning false leaves the back press to the caller's
        // default handling.
        if (page == null || page.isHidden()) {
            return false;
        }
        // Hiding the fragment fires its onHiddenChanged, which AgreementFragment passes on to a
        // listening activity. The dialog is not reshown here.
        activity.getFragmentManager().beginTransaction().hide(page).commit();
        return true;
    }

    public void showDialog(boolean show) {
        if (dialog == null) {
            return;
        }
        if (show) {
            dialog.show();
        } else {
            dialog.hide();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface PrivacyAgreeListener {
        void onAgree();

        void onDisagree();
    }
}
