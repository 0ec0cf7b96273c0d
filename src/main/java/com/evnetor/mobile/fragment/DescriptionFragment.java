/*
 * Shows the description screen with three example buttons. A click on any of them logs an
 * analytics event and then opens a report in MainActivity for a fixed hash chosen by the button
 * id. When the KEY_SCROLL argument is true, the view scrolls to the bottom shortly after it is
 * created.
 */
package com.evnetor.mobile.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnetor.mobile.GAEvent;
import com.evnetor.mobile.MainActivity;
import com.evnetor.mobile.R;

public class DescriptionFragment extends Fragment {

    public static String KEY_SCROLL = "scroll";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.description_layout, null);
        view.findViewById(R.id.btn_1).setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_2).setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_3).setOnClickListener(onClickListener);
        // The fragment must be created with an arguments Bundle, or getArguments() returns null
        // here. A missing KEY_SCROLL reads as false.
        if(getArguments().getBoolean(KEY_SCROLL)){
            // The cast requires the layout root to be a ScrollView. fullScroll is posted with a
            // 300 ms delay instead of being called now, because at this point the view has not
            // been laid out yet.
            view.postDelayed(() -> ((ScrollView)view).fullScroll(ScrollView.FOCUS_DOWN), 300);
        }
        return view;
    }

    private View.OnClickListener onClickListener = view -> {
        FirebaseAnalytics.getInstance(getActivity()).logEvent(GAEvent.KEY_EXAMPLE_CLICK, null);
        String hash;
        switch (view.getId()){
            case R.id.btn_1:
                hash = "civqhf85c959qt117d1hi14o1nbqdl6psrri649ar99ipnc0tmq";
                break;
            case R.id.btn_2:
                hash = "akba5lgrhnqblpnmkgn2a018mo657psi0bmdeta2bh72rv1tbpg";
                break;
            // The default branch covers btn_3 and any other view that uses this listener.
            default:
                hash = "ufpd8t175u3cgjh3lnj72i1f5pcfifstqee0v451scp0vr18kqc";
        }
        ((MainActivity)getActivity()).launchReport(hash);
    };
}
