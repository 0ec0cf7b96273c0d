package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google's place autocomplete: reads the picked place from the picker's result.
 */
public class PlaceAutocomplete {

    public static Place getPlace(Context context, Intent intent) {
        return new Place(intent.getStringExtra(PlacePicker.EXTRA_ADDRESS),
                new LatLng(intent.getDoubleExtra(PlacePicker.EXTRA_LAT, 0), intent.getDoubleExtra(PlacePicker.EXTRA_LNG, 0)));
    }
}
