/*
 * Backs a spinner of Country items and shows each country's name in both the closed view and the
 * dropdown rows. Each item's id is its countryID. setCountries replaces the whole list. The three
 * find methods scan from position 0 and return the position of the first match, or -1, so a caller
 * can select a stored country by id, abbreviation or name.
 */
package com.nordavan.camera.ui.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.nordavan.camera.data.country.Country

class CountryAdapter(context: Context) : ArrayAdapter<Country>(context,
        android.R.layout.simple_spinner_dropdown_item,
        android.R.id.text1, ArrayList<Country>()) {

    /**
     * A null item at the position gives -1; otherwise a countryID of 7 gives 7L.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position)?.countryID?.toLong() ?: -1L
    }

    /**
     * Linear scan where the first match wins, so a duplicate id resolves to the lowest position;
     * an empty list or no match returns -1.
     */
    fun findPositionById(id: Int): Int {
        var i = 0
        val count = count
        while (i < count) {
            val country = getItem(i)
            if (country != null && country.countryID == id) {
                return i
            }

            i++
        }

        return -1
    }

    fun findPositionByAbbrev(countryAbbrev: String): Int {
        var i = 0
        val count = count
        while (i < count) {
            val country = getItem(i)
            if (country != null && country.countryAbbrev == countryAbbrev) {
                return i
            }

            i++
        }

        return -1
    }

    fun findPositionByName(countryName: String): Int {
        var i = 0
        val count = count
        while (i < count) {
            val country = getItem(i)
            if (country != null && country.countryName == countryName) {
                return i
            }

            i++
        }

        return -1
    }

    /**
     * clear() runs before addAll, so the new list replaces the old one instead of being appended
     * to it.
     */
    fun setCountries(countries: List<Country>) {
        clear()
        addAll(countries)
        notifyDataSetChanged()
    }

    /**
     * Puts countryName on the recycled text row; a null item leaves the row empty.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        val country = getItem(position)

        view.text = country?.countryName

        return view
    }

    /**
     * Applies the same naming as getView so the open list matches the closed spinner.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view =  super.getDropDownView(position, convertView, parent) as TextView
        val country = getItem(position)

        view.text = country?.countryName

        return view
    }
}
