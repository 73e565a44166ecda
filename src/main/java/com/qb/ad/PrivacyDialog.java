/*
 * Shows a consent dialog whose text links to the user agreement and privacy policy, and reports
 * the user's choice through a callback. The host passes a CallBack to show, which stores it before
 * the fragment is shown. onCreateDialog then inflates the layout and builds the linked text, and
 * onStart stretches the window to screen width. A click on either button dismisses the dialog and
 * passes true or false to the callback.
 */
package com.qb.ad;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qb.buwangplan.R;

public class PrivacyDialog extends DialogFragment implements View.OnClickListener {

    private TextView tvContent;

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog restored after the activity is recreated has lost its callback; the host shows
        // a new one, so this one goes.
        if (callBack == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_privacy, null);
        builder.setView(layout);
        tvContent = layout.findViewById(R.id.tv_content);
        layout.findViewById(R.id.tv_agree).setOnClickListener(this);
        layout.findViewById(R.id.tv_disagree).setOnClickListener(this);
        initTxtSpan(tvContent);
        return builder.create();
    }

    /**
     * Builds the message around the app name and turns the two bracketed titles into coloured,
     * clickable links. Each title is located with indexOf, which finds its first occurrence. With
     * a two-character app name, the agreement title spans 18 to 24 and the policy title spans 25
     * to 31, end exclusive.
     */
    private void initTxtSpan(TextView tvContent) {
        final int color = ContextCompat.getColor(getContext(),R.color.mainColor);
        // updateDrawState keeps the link in the main colour instead of the default link colour.
        // The flag passed to ProtocolActivity.start is false for the agreement span and true for
        // the policy span.
        ClickableSpan xieyi = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(color);
            }

            @Override
            public void onClick(View view) {
                ProtocolActivity.start(getActivity(),false);
            }
        };
        ClickableSpan yinsi = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(color);
            }

            @Override
            public void onClick(View view) {
                ProtocolActivity.start(getActivity(),true);
            }
        };
        String tmpStr = "欢迎使用"+getString(R.string.app_name)+"APP！您需要阅读并同意《用户协议》和《隐私政策》，方可使用"+getString(R.string.app_name)+"提供的服务。";
        SpannableString ss = new SpannableString(tmpStr);
        int index = tmpStr.indexOf("《用户协议》");
        ss.setSpan(new ForegroundColorSpan(color), index, index+"《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(xieyi, index, index+"《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        index = tmpStr.indexOf("《隐私政策》");
        ss.setSpan(new ForegroundColorSpan(color), index, index+"《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(yinsi, index, index+"《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(ss);
        // LinkMovementMethod routes touches to the ClickableSpans; without it the titles are
        // coloured but do nothing. The transparent highlight hides the background shown on press.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setHighlightColor(ContextCompat.getColor(getContext(),android.R.color.transparent));
    }

    CallBack callBack;
    /**
     * The callback must be set before super.show, because onCreate dismisses any instance that has
     * none.
     */
    public void show(FragmentManager childFragmentManager, CallBack callBack) {
        this.callBack = callBack;
        super.show(childFragmentManager,"");
    }

    @Override
    public void onClick(View view) {
        // With no callback the buttons do nothing; onCreate already dismisses such a dialog
        // before it shows.
        if(callBack==null){
            return;
        }
        // The dialog is dismissed before the callback runs, so the host can finish or move on with
        // it already gone.
        dismiss();
        int i = view.getId();
        if (i == R.id.tv_agree) {
            this.callBack.onAgree(true);

        } else if (i == R.id.tv_disagree) {
            this.callBack.onAgree(false);

        }
    }

    public interface CallBack{
        void onAgree(boolean isAgree);
    }
}
