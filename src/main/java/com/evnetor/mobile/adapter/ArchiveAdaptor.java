/*
 * Lists every PIRealmModel record stored in Realm, one row per record showing its latitude,
 * longitude and factor. The constructor opens a Realm and runs the query, and the results read
 * through that Realm. The adapter therefore owns the instance, and close() must be called once the
 * list is discarded; ArchiveFragment does this in onDestroyView.
 */
package com.evnetor.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnetor.mobile.R;
import com.evnetor.mobile.network.PIRealmModel;

import io.realm.Realm;
import io.realm.RealmResults;

public class ArchiveAdaptor extends BaseAdapter {

    RealmResults<PIRealmModel> piList;
    private Context context;
    private Realm realm;

    public ArchiveAdaptor(Context context) {
        this.context = context;
        realm = Realm.getInstance(context);
        // The query has no filter, so the list holds all stored records. These are Realm results
        // rather than a copy, so size() and get() read through the open Realm.
        piList = realm.where(PIRealmModel.class).findAll();
    }

    /** Closes the Realm that the results read from, once the list is gone. */
    public void close() {
        realm.close();
    }

    @Override
    public int getCount() {
        return piList.size();
    }

    @Override
    public PIRealmModel getItem(int position) {
        return piList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if records are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are inflated only when there is no recycled view. A reused view keeps its old text
        // until the three setText calls below overwrite it.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.archive_item, null);
        }

        PIRealmModel piRealmModel = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_lat)).setText(String.valueOf(piRealmModel.getLat()));
        ((TextView) convertView.findViewById(R.id.tv_lng)).setText(String.valueOf(piRealmModel.getLng()));
        ((TextView) convertView.findViewById(R.id.tv_factor)).setText(String.valueOf(piRealmModel.getFactor()));

        return convertView;
    }
}
