/*
 * A form view for a postal address that reports edits as a stream of Address values. Assigning
 * address fills every text field and selects the matching country, then emits the value. Text
 * edits and country picks each emit a copy of the last assigned address with one field changed,
 * but they do not store that copy back into address. The place picker is launched from
 * onAddressClicked, and its result must reach handleActivityResult through the host activity's
 * result callback. updates passes on a value only when it differs from the one before.
 */
package com.nordavan.camera.ui.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import butterknife.ButterKnife
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.libraries.places.compat.AutocompleteFilter
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete
import com.nordavan.camera.R
import com.nordavan.camera.data.address.Address
import com.nordavan.camera.data.country.Country
import com.nordavan.camera.utils.lazyNone
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.android.synthetic.main.view_address.view.spinCountry
import timber.log.Timber

class AddressView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Receives the place id from a picker result, after the address text has already been set from
     * that place.
     */
    interface PlaceListener {
        fun onPlaceSelected(id: String)
    }

    lateinit var addressView: RumbleInputLayout
    lateinit var addressLine1View: RumbleInputLayout
    lateinit var addressLine2View: RumbleInputLayout
    lateinit var cityView: RumbleInputLayout
    lateinit var postalCodeView: RumbleInputLayout
    lateinit var stateView: RumbleInputLayout
    lateinit var countryView: Spinner
    lateinit var expandBtn: ImageButton

    private var isExpanded = false

    var listener: PlaceListener? = null

    private val adapter by lazyNone { CountryAdapter(context) }

    /**
     * Assigning a value requires a non-null country. Only fields whose text differs are rewritten,
     * and then the value is emitted even if it equals the previous one.
     */
    var address: Address = Address.EMPTY
        set(value) {
            field = value
            setTextIfChanged(addressView, value.address)
            setTextIfChanged(addressLine1View, value.address)
            setTextIfChanged(addressLine2View, value.addressLine2)
            setTextIfChanged(cityView, value.city)
            setTextIfChanged(postalCodeView, value.postalCode)
            setTextIfChanged(stateView, value.stateProv)
            updateSelection(countryView, value.country!!)
            addressUpdates.onNext(value)
        }

    /**
     * Starts with the initial address, so a new subscriber to updates gets a value at once.
     */
    private val addressUpdates: BehaviorSubject<Address> = BehaviorSubject.createDefault(address)
    /**
     * Consecutive equal addresses are dropped, so re-emitting an unchanged value reaches no
     * subscriber.
     */
    val updates: Observable<Address> =
            addressUpdates.distinctUntilChanged()
                    .doOnNext { Timber.d("updates: $it") }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_address, this, true)
        ButterKnife.bind(this, this)

        spinCountry.adapter = adapter
    }

    fun setCountries(countries: List<Country>) {
        adapter.setCountries(countries)
    }

    fun onAddressClicked() {
        // The view's context must be an Activity, or this cast throws.
        val activity = context as Activity
        try {
            activity.startActivityForResult(PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                    .setFilter(AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS).build())
                    .build(activity), REQUEST_PLACE_AUTOCOMPLETE)
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        }
    }

    /**
     * Only results carrying REQUEST_PLACE_AUTOCOMPLETE are handled. Cancellation and any other
     * result code are ignored.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_PLACE_AUTOCOMPLETE) {
            val activity = context as Activity
            if (resultCode == Activity.RESULT_OK) {
                val place = PlaceAutocomplete.getPlace(activity, data)
                Timber.d("onActivityResult(): %s", place)
                addressView.setText(place.address.toString())
                listener?.onPlaceSelected(place.id)
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                val status = PlaceAutocomplete.getStatus(activity, data)
                Toast.makeText(activity, status.statusMessage, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * id is only logged and the row is looked up by position. If the adapter has no item there,
     * nothing is emitted.
     */
    fun onCountrySelected(position: Int, id: Long) {
        Timber.d("onCountrySelected(): id: %d", id)
        adapter.getItem(position)?.let {
            address.copy(country = it.countryName, countryId = it.countryID.toString())
        }?.let {
            addressUpdates.onNext(it)
        }
    }

    fun onExpandCollapseClicked() {
        // Visibility is chosen from the state before the toggle. From the collapsed start, the
        // first click shows the extra fields and then switches the icon to the "less" arrow.
        val visibility = if (isExpanded) View.GONE else View.VISIBLE
        addressLine1View.visibility = visibility
        addressLine2View.visibility = visibility
        cityView.visibility = visibility
        postalCodeView.visibility = visibility
        stateView.visibility = visibility
        countryView.visibility = visibility
        isExpanded = !isExpanded
        expandBtn.setImageResource(if (isExpanded) R.drawable.ic_expand_less_black_24dp else R.drawable.ic_expand_more_black_24dp)
    }

    fun afterAddressLine1Changed(e: Editable) {
        addressUpdates.onNext(address.copy(address = e.toString()))
    }

    fun afterAddressLine2Changed(e: Editable) {
        addressUpdates.onNext(address.copy(addressLine2 = e.toString()))
    }

    fun afterCityChanged(e: Editable) {
        addressUpdates.onNext(address.copy(city = e.toString()))
    }

    fun afterStateChanged(e: Editable) {
        addressUpdates.onNext(address.copy(stateProv = e.toString()))
    }

    fun afterPostalCodeChanged(e: Editable) {
        addressUpdates.onNext(address.copy(postalCode = e.toString()))
    }

    /**
     * Skips setText when the text already matches, so an equal value neither rewrites the field
     * nor triggers any text-change handling on it.
     */
    private fun setTextIfChanged(layout: RumbleInputLayout, text: String) {
        if (layout.textAsString != text) {
            layout.setText(text)
        }
    }

    // The country may be stored either as a numeric id or as a name
    private fun updateSelection(spinner: Spinner, country: String) {
        if (spinner.adapter == null) {
            return
        }
        // For example, "42" is looked up as id 42 and a non-digit name is looked up by name. An
        // empty string gives -1, which leaves the selection untouched.
        val position = when {
            country.isNotEmpty() && TextUtils.isDigitsOnly(country) -> adapter.findPositionById(country.toInt())
            country.isNotEmpty() -> adapter.findPositionByName(country)
            else -> -1
        }
        if (spinner.selectedItem != position && position >= 0) {
            spinner.setSelection(position)
        }
    }

    companion object {
        /**
         * Links the picker launched in onAddressClicked to the check in handleActivityResult.
         */
        private const val REQUEST_PLACE_AUTOCOMPLETE = 4
    }

}
