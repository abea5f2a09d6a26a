/*
 * Builds a compound Android view that shows a property name above two value-and-unit boxes, VAU1
 * and VAU2, plus a third row, VAU3 inside LL3, that shows the difference between the two values
 * for some property indexes. The init block inflates the layout, reads XML attributes, finds the
 * child views, pushes measure, units, result mode and selection state into the boxes, and then
 * wires their listeners. When a unit is picked in one box, the listeners give that unit to the
 * other boxes and have them recompute. updatedPropertyAndValue reconfigures every box at runtime,
 * and unit changes and clicks are forwarded to at most one MyListener. getSelected switches the
 * background and text colors between the selected and unselected theme attributes.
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

class PropertyAndValue2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    /**
     * GF is used below only to convert the zero-dp margins of LL2 to pixels.
     */
    val GF = GeneralFunctions()
    private var property           : String? = null
    private var inputunit          = ""
    private var outputunit         = ""
    /**
     * Both values stay NaN when the view is built without attributes, and the boxes receive them
     * as they are.
     */
    private var inputvalue         = Double.NaN
    private var inputvalue_2       = Double.NaN
    private var decimals           = 4
    /**
     * Declared nullable but only ever assigned non-null Booleans, which is what lets the !! in
     * init pass.
     */
    private var isSelected         : Boolean? = false
    private var measure            = 0
    /**
     * Points to the array that is recycled at the end of the attrs block, so it must not be read
     * after init.
     */
    lateinit var sa                : TypedArray
    private lateinit var LL1       : LinearLayout
    private lateinit var LL2       : LinearLayout
    private lateinit var LL3       : LinearLayout
    private lateinit var TV1       : TextView
    private lateinit var TV2       : TextView
    private lateinit var TV3       : TextView
    private lateinit var TV4       : TextView
    private lateinit var VAU1      : ValueAndUnit
    private lateinit var VAU2      : ValueAndUnit
    private lateinit var VAU3      : ValueAndUnit
    /**
     * Index 2 turns on gauge pressure in the boxes, and indexes 3, 5, 6 and 7 show the VAU3
     * difference row with a Δ label.
     */
    var indexProperty              = 0
    private var propertyname       : String?  = null
    private var resultMode         = 0
    private var separator          = 0
    /**
     * Every call goes through ?., so events are silently dropped while no listener is set.
     */
    private var listenerPAV        : MyListener? = null

    interface MyListener { // This interface reports the changes that happen on the object
        fun onClickValue()
        fun onUnitUpdated(unit: String)
    }

    fun removeCustomObjectListener(){
        listenerPAV = null
    }

    fun setCustomObjectListener(listener: MyListener) {
        listenerPAV = listener
    }

    init {
        // Passing this with attachToRoot true adds the layout's children to this LinearLayout,
        // which is why the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.property_and_value_2, this, true)
        // attrs is null when the view is created from code, and then the fields keep their
        // declared defaults, such as empty units and 4 decimals.
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it,R.styleable.PropertyAndValue2, 0, 0)
            sa = typedArray
            measure = typedArray.getInt(R.styleable.PropertyAndValue2_measure, 0)
            propertyname = typedArray.getString(R.styleable.PropertyAndValue2_propertyname)
            inputvalue = typedArray.getString(R.styleable.PropertyAndValue2_inputvalue)!!.toDouble()
            inputvalue_2 = typedArray.getString(R.styleable.PropertyAndValue2_inputvalue)!!.toDouble()
            inputunit = typedArray.getString(R.styleable.PropertyAndValue2_outputunit)!!
            outputunit = typedArray.getString(R.styleable.PropertyAndValue2_outputunit)!!
            resultMode = typedArray.getInt(R.styleable.PropertyAndValue2_resultMode, 0)
            // Without a decimals attribute this yields 0, replacing the field default of 4
            // whenever attrs is given.
            decimals = typedArray.getInt(R.styleable.PropertyAndValue2_decimals, 0)
            separator = typedArray.getInt(R.styleable.PropertyAndValue2_separator, 0)
            isSelected = typedArray.getBoolean(R.styleable.PropertyAndValue2_isselected, false)
            indexProperty = typedArray.getInt(R.styleable.PropertyAndValue2_indexProperty, 0)
            typedArray.recycle()
        }

        LL1 = findViewById(R.id.LL1)
        LL2 = findViewById(R.id.LL2)
        LL3 = findViewById(R.id.LL3)
        TV1 = findViewById(R.id.TV1)
        TV2 = findViewById(R.id.TV2)
        TV3 = findViewById(R.id.TV3)
        TV4 = findViewById(R.id.TV4)
        VAU1 = findViewById(R.id.VAU1)
        VAU2 = findViewById(R.id.VAU2)
        VAU3 = findViewById(R.id.VAU3)

        // These steps copy the fields into VAU1 and VAU2 only; VAU3 receives measure, units and
        // value only later, through updatedPropertyAndValue.
        updatedProperty()
        setMeasure()
        setUnits()
        setResultMode()
        getSelected(isSelected!!)

        VAU1.setInputValue(inputvalue)
        VAU2.setInputValue(inputvalue_2)

        //Updated value on inputs and output
        VAU1.setCustomObjectListener(object : ValueAndUnit.MyListener{
            // The new unit becomes VAU2's output unit, and the same four calls, in this order, are
            // repeated for every box that follows a unit change.
            override fun onUnitUpdated(unit: String) {
                VAU2.outputunit = unit
                VAU2.updatedUnit()
                VAU2.getFactors()
                VAU2.getOutputValue()
                VAU2.setOutputValue()
                // VAU3 follows the new unit for the indexes that show its row: 3, 5, 6 and 7.
                if (indexProperty == 3 || indexProperty == 5 || indexProperty == 6 || indexProperty == 7){
                    VAU3.outputunit = unit
                    VAU3.updatedUnit()
                    VAU3.getFactors()
                    VAU3.getOutputValue()
                    VAU3.setOutputValue()
                }
                // The outer listener is told only after the sibling boxes have been converted, so
                // it sees them already in the new unit.
                listenerPAV?.onUnitUpdated(unit)
            }
            // The empty overrides mean that input, output, gauge and focus events of the boxes do
            // not reach the outer listener.
            override fun onInputValueUpdated(value: String){
            }
            override fun onOutputValueUpdated(Value: Double){
            }
            override fun onGaugePressureUpdated(Gauge: Boolean){
            }
            override fun onClickValue(){
                listenerPAV?.onClickValue()
            }
            override fun onFocusOn(ET: EditText){
            }
            override fun onFocusOff(){
            }
        })

        VAU2.setCustomObjectListener(object : ValueAndUnit.MyListener{
            // Mirrors VAU1's handler: VAU1 takes the unit from VAU2, and VAU3 follows under the
            // same index rule.
            override fun onUnitUpdated(unit: String) {
                VAU1.outputunit = unit
                VAU1.updatedUnit()
                VAU1.getFactors()
                VAU1.getOutputValue()
                VAU1.setOutputValue()
                if (indexProperty == 3 || indexProperty == 5 || indexProperty == 6 || indexProperty == 7){
                    VAU3.outputunit = unit
                    VAU3.updatedUnit()
                    VAU3.getFactors()
                    VAU3.getOutputValue()
                    VAU3.setOutputValue()
                }
                listenerPAV?.onUnitUpdated(unit)
            }
            override fun onInputValueUpdated(value: String){
            }
            override fun onOutputValueUpdated(Value: Double){
            }
            override fun onGaugePressureUpdated(Gauge: Boolean){
            }
            override fun onClickValue(){
                listenerPAV?.onClickValue()
            }
            override fun onFocusOn(ET: EditText){
            }
            override fun onFocusOff(){
            }
        })

        VAU3.setCustomObjectListener(object : ValueAndUnit.MyListener{ // This listener detects when the user chooses a new unit, then it updated the others VAUs
            // No index check is needed here, because the first two boxes follow VAU3
            // unconditionally.
            override fun onUnitUpdated(unit: String) {
                VAU1.outputunit = unit
                VAU1.updatedUnit()
                VAU1.getFactors()
                VAU1.getOutputValue()
                VAU1.setOutputValue()
                VAU2.outputunit = unit
                VAU2.updatedUnit()
                VAU2.getFactors()
                VAU2.getOutputValue()
                VAU2.setOutputValue()
                listenerPAV?.onUnitUpdated(unit)
            }
            override fun onInputValueUpdated(value: String){
            }
            override fun onOutputValueUpdated(Value: Double){
            }
            override fun onGaugePressureUpdated(Gauge: Boolean){
            }
            override fun onClickValue(){
                listenerPAV?.onClickValue()
            }
            override fun onFocusOn(ET: EditText){
            }
            override fun onFocusOff(){
            }
        })
    }

    // Allow to change the property description
    fun setPropertyName(property: String) {
        // Only the title text changes; the values and units of the boxes are left as they are.
        propertyname = property
        updatedProperty()
    }

    private fun updatedProperty(){
        TV1.text = propertyname
    }

    /**
     * Only the first two boxes get measure here; VAU3 gets its measure through setVAU.
     */
    private fun setMeasure(){
        VAU1.measure = measure
        VAU2.measure = measure
    }

    private fun setUnits(){
        VAU1.inputunit = inputunit
        VAU1.outputunit = outputunit
        VAU1.updatedUnit()
        VAU2.inputunit = inputunit
        VAU2.outputunit = outputunit
        VAU2.updatedUnit()
    }

    private fun setResultMode(){
        // If the value (display) has too many digits, the value will be converted in scientific or engineering notation
        VAU1.resultMode = resultMode
        // This parameters gives the number of decimals to allow on the results
        VAU1.decimals = decimals
        VAU2.resultMode = resultMode
        VAU2.decimals = decimals
    }

    /**
     * The parameters measure, resultMode, decimals and separator shadow the fields of the same
     * names, so only indexProperty and propertyname are stored; the other values go straight to
     * the boxes.
     */
    fun updatedPropertyAndValue(index: Int,property: String, value: Double,value2: Double,measure: Int,inputUnit: String,outputUnit: String,resultMode: Int,decimals: Int, separator: Int, isBlocked: Boolean){
        indexProperty = index
        propertyname = property
        updatedProperty()
        // isMenuEnabled is false only when measure is 17, and isGaugePressure is true only for
        // index 2; both are passed to every setVAU call below.
        val isMenuEnabled = measure != 17
        val isGaugePressure = indexProperty == 2
        // The blocked state is applied to all three boxes before they are reconfigured, including
        // VAU3 when its row stays hidden.
        VAU1.getBlocked(isBlocked)
        VAU2.getBlocked(isBlocked)
        VAU3.getBlocked(isBlocked)
        VAU1.setVAU(measure,1,value,inputUnit,outputUnit,resultMode,decimals,separator,false,isGaugePressure,isMenuEnabled)
        VAU2.setVAU(measure,1,value2,inputUnit,outputUnit,resultMode,decimals,separator,false,isGaugePressure,isMenuEnabled)
        when(indexProperty){
            3,5,6,7 ->{ // Property 3 is Δv, Property 5 is Δh, Property 6 is Δs, Property 7 is Δu
                LL3.visibility = VISIBLE
                // With COMPLEX_UNIT_PX, applyDimension returns the resource's pixel value
                // unchanged, and toInt truncates it, so 12.6 px becomes 12.
                val marginbottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.pav_margin_top_b), resources.displayMetrics).toInt() // Top margin of LL2
                val params = LL2.layoutParams as LayoutParams
                val left = GF.DpToPX(0, context)
                val right = GF.DpToPX(0, context)
                val bottom = GF.DpToPX(0, context)
                params.setMargins(left,marginbottom,right,bottom) // (l,t,r,b)
                LL2.layoutParams = params
                // VAU3 gets value2 minus value in the same units: for example, 1.5 and 4.0 give
                // 2.5.
                VAU3.setVAU(measure,1,value2-value,inputUnit,outputUnit,resultMode,decimals,separator,false,isGaugePressure,isMenuEnabled)
            }
            else -> LL3.visibility = GONE
        }
        // TV4 is changed only for the four difference indexes; for any other index it keeps its
        // previous text inside the hidden row.
        when (indexProperty) {
            3 -> TV4.text = "\u0394" + "V" // Property 3 is Δv
            5 -> TV4.text = "\u0394" + "H" // Property 5 is Δh
            6 -> TV4.text = "\u0394" + "S" // Property 6 is Δs
            7 -> TV4.text = "\u0394" + "U" // Property 7 is Δu
        }
    }

    /**
     * Despite its name, this sets the selection look of the view and its three boxes and returns
     * nothing.
     */
    fun getSelected(selected: Boolean){
        if (selected){
            val wrapper: Context = ContextThemeWrapper(context, context.theme)
            val bg: Drawable?    = VectorDrawableCompat.create(resources, R.drawable.squarcle_b, wrapper.theme) // Selected background color
            LL1.background = bg
            val typedValue       = TypedValue()
            val theme            = context.theme
            // If lightFont does not resolve, typedValue.data keeps its initial 0, and TV2 to TV4
            // still receive that color because their calls sit outside the if.
            if (theme.resolveAttribute(R.attr.lightFont, typedValue, true)) {
                TV1.setTextColor(typedValue.data)
            }
            TV2.setTextColor(typedValue.data)
            TV3.setTextColor(typedValue.data)
            TV4.setTextColor(typedValue.data)
            VAU1.getSelected(true)
            VAU2.getSelected(true)
            VAU3.getSelected(true)
        }else{
            val wrapper: Context = ContextThemeWrapper(context, context.theme)
            val bg: Drawable?    = VectorDrawableCompat.create(resources, R.drawable.squarcle_d, wrapper.theme) // Not selected background color
            LL1.background       = bg
            val typedValue       = TypedValue()
            val Btheme           = context.theme
            // TV1 takes the B color, and TV2 to TV4 take grayA; if grayA does not resolve, TV3 and
            // TV4 receive the B color still held in typedValue, while TV2 keeps its current color.
            if (Btheme.resolveAttribute(R.attr.B, typedValue, true)) {
                TV1.setTextColor(typedValue.data)
            }
            val theme            = context.theme
            if (theme.resolveAttribute(R.attr.grayA, typedValue, true)) {
                TV2.setTextColor(typedValue.data)
            }
            TV3.setTextColor(typedValue.data)
            TV4.setTextColor(typedValue.data)
            VAU1.getSelected(false)
            VAU2.getSelected(false)
            VAU3.getSelected(false)
        }
    }
}
