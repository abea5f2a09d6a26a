/*
 * Defines a list row built on LinearLayout that shows a property name beside a checkbox and can be
 * styled as selected. The init block inflates the row's layout, reads the optional name, selected,
 * checked and index attributes from XML, then pushes them into the views. At runtime, setPSI
 * applies all four values at once through the same setters. Clicks on the checkbox store its new
 * state and forward it to the listener registered with onCheckedListener.
 */
package chemical.applications.steam.tables

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

class PropertySettingsItem @JvmOverloads constructor (
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * This is cleared by removeCheckedListener and invoked only from checkbox clicks, so state set
     * through code triggers no callback.
     */
    private var listenerPSI: MyListener? = null
    lateinit var sa: TypedArray
    val GF = GeneralFunctions()
    var propertyName: String? = ""
    var isSelected: Boolean? = false
    var isChecked: Boolean? = false
    var propertyIndex: Int? = 0

    private var rootLayout: LinearLayout? = null
    private var propertyLabel: TextView? = null
    var CB1: CheckBox? = null

    interface MyListener {
        fun onChecked(isChecked: Boolean?)
    }

    fun removeCheckedListener() {
        listenerPSI = null
    }

    fun onCheckedListener(listener: MyListener?) {
        listenerPSI = listener
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.property_settings_item, this, true)

        // When the view is created from code without attributes, the defaults stay in place: an
        // empty name, false, false and index 0.
        if (attrs != null) {
            sa = context.obtainStyledAttributes(attrs, R.styleable.PropertySettingsItem,0,0)
            propertyName = sa.getString(R.styleable.PropertySettingsItem_name) ?: ""
            isSelected = sa.getBoolean(R.styleable.PropertySettingsItem_selected, false)
            isChecked = sa.getBoolean(R.styleable.PropertySettingsItem_checked, false)
            propertyIndex = sa.getInt(R.styleable.PropertySettingsItem_index,0)
            // The array is released once all four values have been read, so sa must not be read
            // again afterwards.
            sa.recycle()
        }

        rootLayout = findViewById(R.id.LL1)
        propertyLabel = findViewById(R.id.TV1)
        CB1 = findViewById(R.id.CB1)

        // These calls must come after the findViewById lookups, because each one dereferences the
        // views with !!.
        setPropertyName1(propertyName!!)
        getChecked(isChecked!!)
        getSelected(isSelected!!)

        CB1!!.setOnClickListener {
            onClickCB1()
        }
    }

    private fun setPropertyName1(pn: String) {
        propertyLabel!!.text = pn
        propertyName = pn
    }

    private fun setPropertyIndex(index: Int) {
        propertyIndex = index
    }

    fun getSelected(selected: Boolean) {
        if (selected) {
            val wrapper = ContextThemeWrapper(context, context.theme)
            val drawable = VectorDrawableCompat.create(
                this.resources,
                R.drawable.squarcle_b,
                wrapper.theme
            )
            rootLayout!!.setBackground(drawable)
            val tv0 = TypedValue()
            // A selected row takes the lightFont colour for its label and for its checkbox tint,
            // over the squarcle_b background.
            if (context.theme.resolveAttribute(R.attr.lightFont, tv0, true)) {
                propertyLabel!!.setTextColor(tv0.data)
            }
            CB1!!.buttonTintList = ColorStateList.valueOf(tv0.data)
        } else {
            rootLayout!!.background = null
            val tv0 = TypedValue()
            if (context.theme.resolveAttribute(R.attr.darkFont, tv0, true)) {
                propertyLabel!!.setTextColor(tv0.data)
            }
            // Setting the tint to null returns the checkbox to its default tint.
            CB1!!.buttonTintList = null
        }
        isSelected = selected
    }

    /**
     * This updates the checkbox and the field without notifying listenerPSI.
     */
    fun  getChecked(selected: Boolean){
        CB1!!.isChecked = selected
        isChecked = selected
    }

    fun setPSI(property: String, index: Int, isChecked: Boolean, isSelected: Boolean) {
        setPropertyName1(property)
        setPropertyIndex(index)
        getChecked(isChecked)
        getSelected(isSelected)
    }

    private fun onClickCB1() {
        // The checkbox has already toggled when the click arrives, so this reads the new state.
        isChecked = CB1!!.isChecked
        listenerPSI?.onChecked(isChecked)
    }
}
