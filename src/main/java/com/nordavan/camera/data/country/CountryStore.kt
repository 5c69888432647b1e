/*
 * Parses the bundled countries.json asset into an in-memory list, once, and serves it to callers
 * through RxJava types.
 */
package com.nordavan.camera.data.country

import android.content.res.AssetManager
import com.google.gson.Gson
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

class CountryStore(private val assetManager: AssetManager, private val gson: Gson) {
  // Loaded once from the bundled asset on first access
  private val countries: List<Country> by lazy {
    val text = assetManager.open("countries.json").bufferedReader().use { it.readText() }
    gson.fromJson(text, Array<Country>::class.java).toList()
  }

  fun getCountries(): Single<List<Country>> {
    // Reading countries here runs the lazy asset load on the calling thread at first call, not
    // when the Single is subscribed.
    return Single.just(countries)
  }

  fun findCountryById(id: Int): Maybe<Country> {
    // Completes empty when no ID matches, and on duplicate IDs returns the earliest in file order.
    return Observable.fromIterable(countries)
      .filter { it.countryID == id }
      .firstElement()
  }
}
