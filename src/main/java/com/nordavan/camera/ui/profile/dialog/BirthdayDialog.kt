/*
 * Shows a date picker preset to a date passed in through the fragment arguments, and reports the
 * chosen day to a listener as a Date. newInstance stores the date as epoch milliseconds, and
 * birthdayDate reads it back on first use. onCreateDialog then splits it into year, month and day
 * for the picker. The listener is found in onAttach and cleared in onDetach, so a pick reaches it
 * only while the dialog is attached.
 */
package com.nordavan.camera.ui.profile.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import java.util.Date

class BirthdayDialog : DialogFragment(), DatePickerDialog.OnDateSetListener {

    interface OnBirthdaySetListener {
        fun onBirthdaySet(birthday: Date)
    }

    companion object {
        fun newInstance(defaultDate: Date): BirthdayDialog {
            val fragment = BirthdayDialog()
            val args = Bundle()
            args.putLong(ARG_DATE, defaultDate.time)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The fragment must be built through newInstance, because without arguments the !! throws on
     * the first read.
     */
    private val birthdayDate by lazy(LazyThreadSafetyMode.NONE) {
        Date(arguments!!.getLong(ARG_DATE))
    }

    private var listener: OnBirthdaySetListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is either the host context or the target fragment
        if (context is OnBirthdaySetListener) {
            listener = context
        } else if (targetFragment is OnBirthdaySetListener) {
            listener = targetFragment as OnBirthdaySetListener
        } else {
            throw IllegalStateException("$context must implement OnBirthdaySetListener")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = Calendar.getInstance()
        calendar.time = getDefaultDate()
        return activity?.let {
            DatePickerDialog(
                    it, this,
                    calendar[Calendar.YEAR],
                    calendar[Calendar.MONTH],
                    calendar[Calendar.DATE])
        } as Dialog
    }

    private fun getDefaultDate(): Date {
        return birthdayDate
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        // Sets year, month and day in one call. Month is zero-based in both DatePicker and
        // Calendar, so picking 5 March 2000 arrives as (2000, 2, 5). Hour, minute and second keep
        // the current clock values.
        calendar[year, month] = dayOfMonth
        val birthday = calendar.time
        listener?.onBirthdaySet(birthday)
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

private const val ARG_DATE = "arg_date"
