/*
 * Supplies three fixed intro pages to a ViewPager. Each page is inflated when the pager asks for
 * it, and its one button is wired to the listener the caller passes in. instantiateItem adds the
 * inflated root to the container and destroyItem removes it. That same root is the page's key
 * object, which is why isViewFromObject compares by identity.
 */
package com.evnetor.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnetor.mobile.R;

/**
 * Shows three fixed pages. layouts and btnIds are parallel arrays, so btnIds[i] must exist inside
 * layouts[i]. Otherwise findViewById returns null and setting the listener throws.
 */
public class PagerAdapter extends android.support.v4.view.PagerAdapter {

    private Context mContext;
    private View.OnClickListener onClickListener;
    private int[] layouts = new int[]{R.layout.pager_view1, R.layout.pager_view2, R.layout.pager_view3};
    private int[] btnIds = new int[]{R.id.btn_1, R.id.btn_2, R.id.btn_3};

    public PagerAdapter(Context context, View.OnClickListener onClickListener) {
        mContext = context;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        // The page count follows layouts.length, so a new page needs an entry in both arrays.
        return layouts.length;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // attachToRoot is false because addView below attaches the page. If the inflater had
        // already attached it, addView would throw for a view that already has a parent.
        ViewGroup layout = (ViewGroup) inflater.inflate(layouts[position], collection, false);
        layout.findViewById(btnIds[position]).setOnClickListener(onClickListener);
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((ViewGroup) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the inflated view itself as the key.
        return view == object;
    }
}
