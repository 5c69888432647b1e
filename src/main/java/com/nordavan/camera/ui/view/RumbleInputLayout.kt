/*
 * A vertical LinearLayout that wraps one EditText and adds an optional floating label, an optional
 * character counter, an optional password-visibility toggle and an error line below. The XML
 * attributes are read once in init and fix which extras exist. init then adds the label row, an
 * empty input container and the error view, in that order. When an EditText child is added,
 * addView moves it into the container and setUpEditText wires the extras. editText is lateinit, so
 * textAsString, setText and the toggle need an EditText to have been added first.
 */
package com.nordavan.camera.ui.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.nordavan.camera.R
import com.nordavan.camera.utils.DensityUtils
import timber.log.Timber

class RumbleInputLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val inputContainer: FrameLayout = FrameLayout(context)

    /**
     * Label above the input, kept to one line with an ellipsis; it stays GONE unless floatingHint
     * is true.
     */
    private val hintView: TextView =
            TextView(context).apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setTextAppearance(R.style.LabelTextStyle)
                } else {
                    @Suppress("DEPRECATION")
                    setTextAppearance(context, R.style.LabelTextStyle)
                }

                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                visibility = View.GONE
            }

    /**
     * Shows the current text length; the later textSize of 16f overrides the size that comes from
     * the style.
     */
    private val counterView: AppCompatTextView =
            AppCompatTextView(context).apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setTextAppearance(R.style.TextAppearance_AppCompat_Small)
                } else {
                    @Suppress("DEPRECATION")
                    setTextAppearance(context, R.style.TextAppearance_AppCompat_Small)
                }
                textSize = 16f
            }

    /**
     * The color is set after the text appearance so error_text_color wins over the style's color;
     * the view stays GONE until error is set.
     */
    private val errorView: TextView = AppCompatTextView(context).apply {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTextAppearance(R.style.TextAppearance_Design_Error)
        } else {
            @Suppress("DEPRECATION")
            setTextAppearance(context, R.style.TextAppearance_Design_Error)
        }
        setTextColor(ResourcesCompat.getColor(resources, R.color.error_text_color, context.theme))
        gravity = Gravity.END
        visibility = View.GONE
    }

    /**
     * These are fixed from the XML attributes in init and never change after that.
     */
    private val floatingHintEnabled: Boolean
    private val passwordToggleEnabled: Boolean
    private val counterEnabled: Boolean

    /**
     * Follows the toggle's checked state; starts false, so the password starts masked.
     */
    private var passwordVisible = false
    private var passwordToggle: CheckableImageButton? = null
    lateinit var editText: EditText

    init {
        orientation = VERTICAL

        // Each attribute defaults to false when it is absent; recycle() hands the TypedArray back
        // once the three values are read.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.RumbleInputLayout, 0, 0)
        floatingHintEnabled = a.getBoolean(R.styleable.RumbleInputLayout_floatingHint, false)
        counterEnabled = a.getBoolean(R.styleable.RumbleInputLayout_counter, false)
        passwordToggleEnabled = a.getBoolean(R.styleable.RumbleInputLayout_passwordToggle, false)
        a.recycle()

        // The order of these calls sets the vertical order: label row, input, error. None of these
        // views is an EditText, so all three go to the plain LinearLayout path.
        attachWithCounter(hintView, counterEnabled)
        addView(inputContainer)
        addView(errorView)
    }

    /**
     * Reachable only from the toggle's click listener, so passwordToggle is set here. A null
     * transformation shows plain text and the password instance masks it. The cursor end is saved
     * first and restored after the swap, so the cursor stays where it was.
     */
    private fun togglePasswordVisibility() {
        val selectionEnd = editText.selectionEnd
        if (editText.transformationMethod is PasswordTransformationMethod) {
            editText.transformationMethod = null
        } else {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
        }

        passwordToggle!!.toggle()
        passwordVisible = !passwordVisible

        editText.setSelection(selectionEnd)
    }

    private fun setUpEditText(editText: EditText) {
        this.editText = editText
        // Moves the EditText's hint into the label and clears it on the field so it does not show
        // twice. The padding lines the label up with the field's text and leaves a 4dp gap below
        // it.
        if (floatingHintEnabled) {
            hintView.visibility = View.VISIBLE
            hintView.text = this.editText.hint
            this.editText.hint = null

            hintView.setPadding(this.editText.paddingLeft,
                    hintView.paddingTop,
                    this.editText.paddingRight,
                    DensityUtils.dpToPx(hintView, 4f).toInt())
        }

        // Lines the error up with the field's text, 4dp below the input.
        errorView.setPadding(this.editText.paddingLeft,
                DensityUtils.dpToPx(hintView, 4f).toInt(),
                this.editText.paddingRight,
                errorView.paddingBottom)

        // The toggle is added to the same FrameLayout as the EditText, so it sits over the field
        // instead of below it.
        if (passwordToggleEnabled) {
            passwordToggle = LayoutInflater.from(context)
                    .inflate(R.layout.password_toggle_view, inputContainer, false) as CheckableImageButton
            passwordToggle!!.setImageResource(R.drawable.bg_password_toggle)
            passwordToggle!!.isChecked = passwordVisible
            passwordToggle!!.setOnClickListener {
                Timber.d("onPasswordToggleClicked")
                togglePasswordVisibility()
            }

            inputContainer.addView(passwordToggle)

            // An invisible drawable, password_toggle_size wide and 1px high, set at the end of the
            // field; it reserves room so the text does not run under the toggle. The relative form
            // keeps it at the end in right-to-left layouts.
            val dr = ColorDrawable()
            val width = resources.getDimension(R.dimen.password_toggle_size).toInt()
            dr.setBounds(0, 0, width, 1)
            this.editText.setCompoundDrawablesRelative(null, null, dr, null)
        }

        // The counter text is set only from this watcher, so it stays blank until the text first
        // changes.
        if (counterEnabled) {
            this.editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

                override fun afterTextChanged(editable: Editable) {
                    setCounterText(editable.length)
                }
            })

            counterView.setPadding(this.editText.paddingLeft,
                    hintView.paddingTop,
                    this.editText.paddingRight,
                    DensityUtils.dpToPx(hintView, 4f).toInt())
        }
    }

    /**
     * Reroutes EditText children into inputContainer and ignores index for them. The params are
     * copied into FrameLayout params that keep the horizontal gravity of LinearLayout params and
     * force vertical centering. For example, START|TOP becomes START|CENTER_VERTICAL. The original
     * params are then given to the container itself, so the container takes the size and margins
     * written for the EditText. Null params stay null.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
        if (child is EditText) {
            val frameLayoutParams = params?.let { FrameLayout.LayoutParams(it).apply { (it as? LinearLayout.LayoutParams)?.let { lp -> gravity = lp.gravity } } }
            frameLayoutParams?.gravity = (frameLayoutParams?.gravity ?: Gravity.TOP) and Gravity.VERTICAL_GRAVITY_MASK.inv() or Gravity.CENTER_VERTICAL
            inputContainer.addView(child, frameLayoutParams)
            inputContainer.layoutParams = params
            setUpEditText(child)
        } else {
            super.addView(child, index, params)
        }
    }

    val textAsString: String
        get() = editText.text.toString()

    /**
     * Null hides the error line; any non-null string, empty included, shows it. isErrorShown reads
     * that visibility.
     */
    var error: String? = null
        set(errorText) {
        field = errorText
        if (errorText == null) {
            errorView.visibility = View.GONE
        } else {
            errorView.visibility = View.VISIBLE
            errorView.text = errorText
        }
    }

    /**
     * Overwrites the label, including any hint copied from the EditText.
     */
    fun setHintText(text: String) {
        hintView.text = text
    }

    fun setText(text: String) {
        editText.setText(text)
    }

    val isErrorShown: Boolean
        get() = errorView.visibility == View.VISIBLE

    /**
     * With a counter, the label and counter share a full-width FrameLayout, with the counter
     * pinned to the bottom end across from the label.
     */
    private fun attachWithCounter(hintView: TextView, withCounter: Boolean) {
        var newHintView: View = hintView
        if (withCounter) {
            val frameLayout = FrameLayout(context)
            frameLayout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            frameLayout.addView(hintView)
            frameLayout.addView(counterView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
            newHintView = frameLayout
        }

        addView(newHintView)
    }

    private fun setCounterText(length: Int) {
        counterView.text = length.toString()
    }
}
