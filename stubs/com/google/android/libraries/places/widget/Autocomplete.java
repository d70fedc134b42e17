// Stand-in for Places autocomplete (com.google.android.libraries.places): reads the place or the error
// status from an autocomplete result intent (extras "place_id", "place_name", "status_message").
package com.google.android.libraries.places.widget;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

public final class Autocomplete {
    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return new Place(intent.getStringExtra("place_id"), intent.getStringExtra("place_name"));
    }

    public static Status getStatusFromIntent(Intent intent) {
        // Status code is always ERROR here; the library returns the status the intent carries,
        // such as CANCELED.
        return new Status(CommonStatusCodes.ERROR, intent.getStringExtra("status_message"));
    }
}
