/*
 * Shows licence options as radio rows in a RecyclerView, each with a title, an optional subtitle,
 * an eligibility label and a collapsible description that ends in a tappable terms link. Holders
 * read and change the same LicenceOption objects the adapter owns, so selection and expansion live
 * in the data, not in the views. Checking a row clears the previously selected option, posts
 * refreshes for both rows and reports the new id to the listener. selectItem marks an option from
 * outside, and stable ids come from each option's id.
 */
package com.nordavan.camera.ui.upload.licencing

import android.graphics.Typeface
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nordavan.camera.R
import com.nordavan.camera.ui.webview.WebViewActivity

class LicenceAdapter(
        private val items: MutableList<LicenceOption>,
        private val listener: LicenceListener) : RecyclerView.Adapter<LicenceAdapter.LicenceViewHolder>() {

    /**
     * Called once for each user check, after the previously selected option has been cleared.
     */
    interface LicenceListener {
        fun onLicenceSelected(licenceId: Long)
    }

    /**
     * Built on the constructing thread's Looper so posted notify calls run after the current
     * layout pass.
     */
    private val handler = Handler()

    init {
        // Lets RecyclerView match rows by getItemId across changes, so each id in the list should
        // be unique.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        return items[position].id
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: LicenceViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LicenceViewHolder {
        val holder = LayoutInflater.from(parent.context).inflate(R.layout.licence_item, parent, false)
        return LicenceViewHolder(holder)
    }

    /**
     * An unknown id does nothing, and other options keep their selected flag.
     */
    fun selectItem(licenceId: Long) {
        items.find { it.id == licenceId }?.let {
            val index = items.indexOf(it)
            items.removeAt(index)
            // Refreshing the row rebinds it, so its listeners capture this new copy instead of the
            // replaced object.
            items.add(index, it.copy(selected = true))
            notifyItemChanged(index)
        }
    }

    /**
     * Declared inner so the holder can reach items, handler and listener.
     */
    inner class LicenceViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

        /**
         * Read once per holder; the description's link span starts where this text first occurs.
         */
        private val linkText: String
        /**
         * Views are looked up on first use, without locking, since binding happens on one thread.
         */
        private val radioButton by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<RadioButton>(R.id.radio) }
        private val titleView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.title) }
        private val subtitleView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.subtitle) }
        private val battleEligibleView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.battle_eligible) }
        private val expandButton by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<ImageButton>(R.id.imgExpand) }

        private val descView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.txtDescription) }

        init {
            linkText = rootView.resources.getString(R.string.licence_link_text)
        }

        fun bind(licenceOption: LicenceOption) {
            val titleStyle = if (licenceOption.title == "Video Management") Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            val eligibleStyle = if (licenceOption.battleEligible == "Battle Eligible") Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            titleView.typeface = titleStyle
            titleView.text = licenceOption.title
            subtitleView.text = licenceOption.subtitle
            battleEligibleView.typeface = eligibleStyle
            battleEligibleView.text = licenceOption.battleEligible

            // GONE rather than INVISIBLE, so an empty subtitle takes no space.
            subtitleView.visibility = if (licenceOption.subtitle.isNotEmpty()) View.VISIBLE else View.GONE

            // A recycled holder still carries the listener of the row it showed before; cleared so
            // setting isChecked here reports nothing.
            radioButton.setOnCheckedChangeListener(null)
            radioButton.isChecked = licenceOption.selected
            descView.text = buildLinkText(licenceOption.desc, linkText)
            // Without this movement method, taps on the ClickableSpan are not delivered.
            descView.movementMethod = LinkMovementMethod.getInstance()
            descView.visibility = if (licenceOption.expanded) View.VISIBLE else View.GONE
            // Rows are not in one radio group, so this listener clears the old selection itself;
            // unchecking is ignored. Example: option 3 is selected and the user checks option 5:
            // option 3's flag turns false and its refresh is posted, option 5's flag turns true
            // and its refresh is posted, then the listener receives 5.
            radioButton.setOnCheckedChangeListener { _, checked ->
                if (checked) {
                    // RecyclerView rejects notify calls during layout, so the refreshes are posted
                    // to run afterwards.
                    items.find { it.selected }?.let { oldSelected ->
                        oldSelected.selected = false
                        handler.post { notifyItemChanged(items.indexOf(oldSelected)) }
                    }

                    licenceOption.selected = checked
                    handler.post { notifyItemChanged(adapterPosition) }
                    listener.onLicenceSelected(licenceOption.id)
                }
            }
            expandButton.setImageResource(if (licenceOption.expanded) R.drawable.ic_expand_less_black_24dp else R.drawable.ic_expand_more_black_24dp)
            // Flips the flag and refreshes at once, so the rebind shows or hides the description
            // and swaps the arrow icon.
            expandButton.setOnClickListener {
                licenceOption.expanded = !licenceOption.expanded
                notifyItemChanged(adapterPosition)

            }
        }

        // The clickable span runs from the start of the link text to the end of the description
        private fun buildLinkText(fullString: String, linkText: String): SpannableString {
            val stringSpan = SpannableString(fullString)
            // The search starts at index 0, so the first occurrence counts; a 40-character
            // description whose link text starts at 28 gets a span over 28 to 40.
            val startIndexOfLink: Int = fullString.indexOf(linkText, 0)
            stringSpan.setSpan(TermsLinkSpan(),
                    startIndexOfLink, fullString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            return stringSpan
        }

        /**
         * Opens the terms page in WebViewActivity from the tapped view's context.
         */
        inner class TermsLinkSpan : ClickableSpan() {
            override fun onClick(widget: View) {
                widget.context.startActivity(WebViewActivity.createIntent(widget.context, "https://terms.example/s/terms.html?noheader"))
            }
        }
    }

    /**
     * Row model: selected and expanded are var so holders change them in place, and id also serves
     * as the stable id.
     */
    data class LicenceOption(
            val id: Long,
            val title: String,
            val subtitle: String = "",
            val desc: String,
            var selected: Boolean = false,
            var expanded: Boolean = false,
            val battleEligible: String = "")
}
