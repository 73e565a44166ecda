package com.qb.llbx.activity;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qb.ad.sdk.R;

/**
 * One document of the SDK, the user agreement or the privacy policy, scrollable on an opaque
 * page. Its hidden state is handed on to an activity that implements
 * OnFragmentHiddenChangedListener.
 */
public class AgreementFragment extends Fragment {

    private static final String ARG_IS_PRIVACY = "is_privacy";

    /**
     * The flag lives in the arguments, so a fragment recreated by the system still knows its
     * document. true means qb_privacy and false means qb_agreement.
     */
    public static AgreementFragment newInstance(boolean isPrivacy) {
        AgreementFragment fragment = new AgreementFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_PRIVACY, isPrivacy);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setBackgroundColor(Color.WHITE);
        // Keeps taps on the page from reaching the splash beneath it.
        scrollView.setClickable(true);
        TextView document = new TextView(getActivity());
        document.setText(getArguments().getBoolean(ARG_IS_PRIVACY) ? R.string.qb_privacy : R.string.qb_agreement);
        document.setTextColor(Color.DKGRAY);
        // 16 dp in pixels. For example, at density 2.0 this gives 32 px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        document.setPadding(padding, padding, padding, padding);
        scrollView.addView(document);
        return scrollView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged runs on show and hide transactions, not on the first add. Activities
        // that don't implement the listener are not told.
        if (getActivity() instanceof OnFragmentHiddenChangedListener) {
            ((OnFragmentHiddenChangedListener) getActivity()).onHiddenChanged(hidden);
        }
    }

    public interface OnFragmentHiddenChangedListener {
        void onHiddenChanged(boolean hidden);
    }
}
