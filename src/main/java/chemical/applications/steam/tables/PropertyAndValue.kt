/*
 * A compound row view that shows a property label beside a ValueAndUnit child and configures that
 * child from XML attributes or from runtime calls. During construction it inflates the layout,
 * reads the styled attributes into its fields, finds the child views and pushes name, measure,
 * units, result settings and selection into them before setting the input value. It relays only
 * value clicks and unit changes from the child to its own MyListener. updatedPropertyAndValue
 * reconfigures the row later, and getSelected switches its highlighted look.
 */
package chemical.applications.steam.tables

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

class PropertyAndValue @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    var measure = 0
    var propertyname: String? = null
    var resultMode = 0
    var separator: Int = 0
    lateinit var sa: TypedArray
    var indexProperty: Int? = 0
    var inputunit: String = ""
    var outputunit: String = ""
    var inputvalue: Double = Double.NaN
    var decimals: Int = 4
    var isSelected: Boolean? = false

    var L: LinearLayout? = null
    var P: TextView? = null
    var V: ValueAndUnit? = null

    private var listenerPAV: MyListener? = null

    init {
        // Attaching to this view must come before the findViewById calls below; without it they
        // return null and every later P!!, V!! or L!! access throws.
        LayoutInflater.from(context).inflate(R.layout.property_and_value, this, true)

        if (attrs != null) {
            sa = context.obtainStyledAttributes(attrs, R.styleable.PropertyAndValue, 0, 0)
            measure = sa.getInt(R.styleable.PropertyAndValue_measure, 0)
            propertyname = sa.getString(R.styleable.PropertyAndValue_propertyname)
            // The inputvalue attribute is mandatory whenever attrs is given: a missing value fails
            // the !! and a non-numeric string throws NumberFormatException.
            inputvalue = sa.getString(R.styleable.PropertyAndValue_inputvalue)!!.toDouble()
            // Both units are initialised from the outputunit attribute
            inputunit = sa.getString(R.styleable.PropertyAndValue_outputunit)!!
            outputunit = sa.getString(R.styleable.PropertyAndValue_outputunit)!!
            resultMode = sa.getInt(R.styleable.PropertyAndValue_resultMode, 0)
            decimals = sa.getInt(R.styleable.PropertyAndValue_decimals, 4)
            separator = sa.getInt(R.styleable.PropertyAndValue_separator, 0)
            isSelected = sa.getBoolean(R.styleable.PropertyAndValue_isselected, false)
            indexProperty = sa.getInt(R.styleable.PropertyAndValue_indexProperty, 0)
            // When attrs is null this branch is skipped, so sa stays uninitialised and any later
            // read of it throws UninitializedPropertyAccessException.
            sa.recycle()
        }

        L = findViewById(R.id.pv)
        P = findViewById(R.id.property)
        V = findViewById(R.id.value)

        // The child receives its measure before updatedUnit runs in setUnits, and the input value
        // is only set after units and result settings are in place.
        updatedProperty()
        setMeasure()
        setUnits()
        setResultMode()
        getSelected(isSelected!!)

        V!!.setInputValue(inputvalue)

        // Both forwarded callbacks check for a listener, so child events arriving before
        // setCustomObjectListener, or after removeCustomObjectListener, are dropped.
        V!!.setCustomObjectListener(object : ValueAndUnit.MyListener {

            override fun onClickValue() {
                if (listenerPAV != null) {
                    listenerPAV!!.onClickValue()
                }
            }

            override fun onFocusOn(text: EditText) {}

            override fun onFocusOff() {}

            override fun onInputValueUpdated(value: String) {}

            override fun onOutputValueUpdated(value: Double) {}

            override fun onUnitUpdated(unit: String) {
                if (listenerPAV != null) {
                    listenerPAV!!.onUnitUpdatedPAV(unit)
                }
            }

            override fun onGaugePressureUpdated(value: Boolean) {}
        })

    }

    fun removeCustomObjectListener() {
        listenerPAV = null
    }

    fun setCustomObjectListener(listener: MyListener?) {
        this.listenerPAV = listener
    }

    /**
     * Callbacks a host can register to hear when this row's value is clicked or its unit system
     * changes.
     */
    interface MyListener {
        fun onClickValue()
        fun onUnitUpdatedPAV(usys: String?)
    }

    fun setPropertyName(property: String) {
        propertyname = property
        updatedProperty()
    }

    private fun updatedProperty() {
        P!!.text = propertyname
    }

    private fun setMeasure() {
        V!!.measure = measure
    }

    private fun setUnits() {
        V!!.inputunit = inputunit
        V!!.outputunit = outputunit
        V!!.updatedUnit()
    }

    private fun setResultMode() {
        V!!.resultMode = resultMode
        V!!.decimals = decimals
        V!!.separatorMode = separator
    }

    fun updatedPropertyAndValue(index: Int,
                                property: String,
                                value: Double,
                                measure: Int,
                                inputUnit: String,
                                outputUnit: String,
                                resultMode: Int,
                                decimals: Int,
                                separator: Int,
                                isBlocked: Boolean) {

        indexProperty = index
        propertyname = property
        updatedProperty()
        var isMenuEnabled = true
        // Example: index 2 with measure 17 yields isMenuEnabled false and isGaugePressure true;
        // any other measure keeps the menu enabled.
        if (measure == 17) isMenuEnabled = false
        var isGaugePressure = false
        if (indexProperty == 2) isGaugePressure = true
        // Only indexProperty and propertyname are stored here; the measure, unit, result mode,
        // decimals and separator fields keep their earlier values and go straight to the child.
        V!!.apply {
            // The blocked state is applied to the child before setVAU reconfigures it.
            getBlocked(isBlocked)
            setVAU(
                measure,
                1,
                value,
                inputUnit,
                outputUnit,
                resultMode,
                decimals,
                separator,
                false,
                isGaugePressure,
                isMenuEnabled
            )
        }

    }

    /**
     * Applies a selection style rather than returning one, and leaves the isSelected field
     * unchanged. A selected row gets the squarcle_b background and the lightFont color, an
     * unselected one squarcle_d and the B color. If the theme attribute doesn't resolve, the label
     * keeps its current color. The child is told the same state.
     */
    fun getSelected(selected: Boolean) {

        val normalDrawable: Drawable?
        val typedValue = TypedValue()
        if (selected) {
            val wrapper: Context = ContextThemeWrapper(context, context.theme)
            normalDrawable = VectorDrawableCompat.create(
                resources,
                R.drawable.squarcle_b,
                wrapper.theme
            )
            L!!.background = normalDrawable

            val theme = context.theme
            if (theme.resolveAttribute(R.attr.lightFont, typedValue, true)) {
                P!!.setTextColor(typedValue.data)
            }
            V!!.getSelected(true)
        } else {
            val wrapper: Context = ContextThemeWrapper(context, context.theme)
            normalDrawable = VectorDrawableCompat.create(
                resources,
                R.drawable.squarcle_d,
                wrapper.theme
            )
            L!!.background = normalDrawable

            val theme = context.theme
            if (theme.resolveAttribute(R.attr.B, typedValue, true)) {
                P!!.setTextColor(typedValue.data)
            }
            V!!.getSelected(false)
        }
    }

}
