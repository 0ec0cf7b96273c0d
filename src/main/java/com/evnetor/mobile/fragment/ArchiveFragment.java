/*
 * Shows the archive as a ListView built in code and backed by an ArchiveAdaptor. Tapping a row
 * passes that record's hash to MainActivity.launchReport. Each new view creates a fresh adapter,
 * which opens its own Realm, and onDestroyView closes it, so every open is paired with one close.
 */
package com.evnetor.mobile.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evnetor.mobile.MainActivity;
import com.evnetor.mobile.adapter.ArchiveAdaptor;

public class ArchiveFragment extends Fragment {

    private ArchiveAdaptor adaptor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        ListView listView = new ListView(inflater.getContext());
        adaptor = new ArchiveAdaptor(inflater.getContext());
        listView.setAdapter(adaptor);
        // The cast requires the host activity to be MainActivity.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ((MainActivity) getActivity()).launchReport(adaptor.getItem(position).getHash());
        });
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the Realm opened by the adapter made in onCreateView. After this the adapter's
        // results must not be read.
        adaptor.close();
    }
}
