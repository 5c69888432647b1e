// Stand-in for com.google.android.libraries.places.compat.ui.PlaceAutocomplete (Google Places SDK
// compatibility library, not served here). IntentBuilder makes the request intent for the
// autocomplete screen (action ACTION_AUTOCOMPLETE, with the mode and the filter's type); the
// screen answers RESULT_OK with the extras "place_id" and "place_address", or RESULT_ERROR with a
// Status under "status". getPlace and getStatus read them back from the result intent.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;

public final class PlaceAutocomplete {
    public static final String ACTION_AUTOCOMPLETE = "com.google.android.libraries.places.compat.AUTOCOMPLETE";
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    private PlaceAutocomplete() {
    }

    public static Place getPlace(Context context, Intent intent) {
        final String id = intent.getStringExtra("place_id");
        final CharSequence address = intent.getCharSequenceExtra("place_address");
        return new Place() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public String toString() {
                return "Place{id=" + id + ", address=" + address + "}";
            }
        };
    }

    public static Status getStatus(Context context, Intent intent) {
        Status status = intent == null ? null : (Status) intent.getParcelableExtra("status");
        return status != null ? status : new Status(CommonStatusCodes.ERROR, "Place autocomplete failed");
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent(ACTION_AUTOCOMPLETE);

        public IntentBuilder(int mode) {
            intent.putExtra("mode", mode);
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            intent.putExtra("type_filter", filter == null ? 0 : filter.getTypeFilter());
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(intent).setPackage(activity.getPackageName());
        }
    }
}
