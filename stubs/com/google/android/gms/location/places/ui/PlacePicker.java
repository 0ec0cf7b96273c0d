package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

/**
 * Stand-in for Google's place picker. IntentBuilder gives the picker's intent; result() is the
 * picker's side: the result intent for a picked place, which PlaceAutocomplete.getPlace reads.
 */
public class PlacePicker {

    public static final String ACTION_PICK = "com.google.android.gms.location.places.ui.PICK_PLACE";
    static final String EXTRA_ADDRESS = "address";
    static final String EXTRA_LAT = "lat";
    static final String EXTRA_LNG = "lng";

    public static Intent result(String address, double lat, double lng) {
        return new Intent().putExtra(EXTRA_ADDRESS, address).putExtra(EXTRA_LAT, lat).putExtra(EXTRA_LNG, lng);
    }

    public static class IntentBuilder {

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK).setPackage("com.google.android.gms");
        }
    }
}
