/*
 * Hosts the three-page intro pager and routes each page's button to MainActivity: choosePlace,
 * moveToWeb, or showDescScr(false), the last with an analytics event. The KEY_PAGE argument is
 * one-based and selects the page that opens first.
 */
package com.evnetor.mobile.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnetor.mobile.GAEvent;
import com.evnetor.mobile.MainActivity;
import com.evnetor.mobile.R;
import com.evnetor.mobile.adapter.PagerAdapter;

public class PagerFragment extends Fragment {

    public static String KEY_PAGE = "page";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // container.getContext() requires the fragment to be added to a container; with a null
        // container this line throws.
        ViewPager view = new ViewPager(container.getContext());
        view.setAdapter(new PagerAdapter(container.getContext(), onClickListener));

        int openPage = getArguments().getInt(KEY_PAGE);
        // Page 1 is the pager's default, so no call is needed. Otherwise the one-based page maps
        // to a zero-based index; for example, KEY_PAGE 3 calls setCurrentItem(2).
        if(openPage != 1){
            view.setCurrentItem(openPage - 1);
        }
        return view;
    }

    private View.OnClickListener onClickListener = view -> {
        // A click from any view other than these three buttons does nothing.
        switch (view.getId()){
            case R.id.btn_1:
                ((MainActivity)getActivity()).choosePlace();
                break;
            case R.id.btn_2:
                ((MainActivity)getActivity()).moveToWeb();
                break;
            case R.id.btn_3:
                ((MainActivity)getActivity()).showDescScr(false);
                FirebaseAnalytics.getInstance(getActivity()).logEvent(GAEvent.KEY_CLICK_ABOUT_REPORT_BTN, null);
                break;
        }
    };
}
