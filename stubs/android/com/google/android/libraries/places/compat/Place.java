// Stand-in for com.google.android.libraries.places.compat.Place (Google Places SDK compatibility
// library, not served here): the picked place AddressView reads, its id and its address text.
package com.google.android.libraries.places.compat;

public interface Place {
    String getId();

    CharSequence getAddress();
}
