package chemical.applications.steam.tables

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Locale

/**
 * Saturated liquid and vapour at the temperature or pressure that Saturation stored: one
 * PropertyAndValue2 row (value = liquid, value2 = vapour) per property that has a value for each
 * phase, in the order, visibility and units that Properties uses.
 */
class SaturationProperties : Activity() {

    private val region1 = R1()
    private val region2 = R2()
    private val region4 = R4()
    private val otherProperties = Others()
    private val generalFunctions = GeneralFunctions()
    // Properties' unit rules: measure, input unit and the chosen output unit of each property.
    private val unitRules = Properties()

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        Theme.onActivityCreateSetTheme(this)
        setContentView(R.layout.saturation_properties)

        val saturationPrefs = getSharedPreferences("saturation", MODE_PRIVATE)
        val optionsPrefs = getSharedPreferences("options", MODE_PRIVATE)
        val settingsPrefs = getSharedPreferences("settings", MODE_PRIVATE)
        val propertiesPrefs = getSharedPreferences("properties", MODE_PRIVATE)
        val isPremium = settingsPrefs.getBoolean("is_pro", false)
        generalFunctions.set_Ad(findViewById(R.id.adView), this, isPremium)

        // "v1" 0: the stored value is a temperature in K, otherwise a pressure in MPa.
        val value = saturationPrefs.getString("vu1ov", "NaN")!!.toDouble()
        val t: Double
        val p: Double
        if (saturationPrefs.getInt("v1", 0) == 0) {
            t = value
            p = region4.ps4(t)
        } else {
            p = value
            t = region4.Ts4(p)
        }
        val title = findViewById<TextView>(R.id.title_actual_measure)
        if (!(t in 273.15..647.096 && p in 0.000611213..22.064)) {
            title.text = getString(R.string.region_00).uppercase(Locale.getDefault())
            findViewById<View>(R.id.not_found).visibility = View.VISIBLE
            return
        }
        title.text = getString(R.string.menu_saturation)

        unitRules.prefsSelection = settingsPrefs
        val resultMode = optionsPrefs.getInt("result_mode", 0)
        val decimals = optionsPrefs.getInt("decimals", 4)
        val separator = optionsPrefs.getInt("separator_mode", 0)
        val names = resources.getStringArray(R.array.properties)
        val list = findViewById<LinearLayout>(R.id.LL1)
        // Position k shows the property whose stored "o<i>" is k; "P<i>" false hides it.
        for (position in 0..33) {
            val index = (0..33).firstOrNull { propertiesPrefs.getInt("o$it", it) == position } ?: continue
            if (!propertiesPrefs.getBoolean("P$index", true)) continue
            val liquid = getPhaseValue(index, 1, p, t) ?: continue
            val vapour = getPhaseValue(index, 2, p, t)!!
            val row = PropertyAndValue2(this, null, Theme.getActiveTheme(this))
            // Premium rows are locked as in Properties.
            row.updatedPropertyAndValue(index, names[index], liquid, vapour, unitRules.getIndexMeasure(index),
                unitRules.getInputUnit(index), unitRules.getOutputUnit(index), resultMode, decimals, separator,
                !isPremium && (index == 2 || index > 11))
            row.setCustomObjectListener(object : PropertyAndValue2.MyListener {
                override fun onClickValue() {}

                // The chosen unit is stored as Properties stores it.
                override fun onUnitUpdated(unit: String) {
                    settingsPrefs.edit().putString("u$index", unit).commit()
                }
            })
            list.addView(row)
        }
    }

    /**
     * Property [index] of saturated liquid (region 1) or vapour (region 2) at [p] MPa and [t] K, in
     * Properties' units; null for a property with no value per phase.
     */
    private fun getPhaseValue(index: Int, region: Int, p: Double, t: Double): Double? {
        val liquid = region == 1
        val v = if (liquid) region1.v1(p, t) else region2.v2(p, t)
        return when (index) {
            0 -> t
            1, 2 -> p
            3 -> v
            4 -> 1 / v
            5 -> if (liquid) region1.h1(p, t) else region2.h2(p, t)
            6 -> if (liquid) region1.s1(p, t) else region2.s2(p, t)
            7 -> if (liquid) region1.u1(p, t) else region2.u2(p, t)
            8 -> if (liquid) region1.cp1(p, t) else region2.cp2(p, t)
            9 -> if (liquid) region1.cv1(p, t) else region2.cv2(p, t)
            10 -> if (liquid) region1.w1(p, t) else region2.w2(p, t)
            13 -> if (liquid) region1.g1(p, t) else region2.g2(p, t)
            26 -> otherProperties.η(1 / v, t) * 1e6
            28 -> otherProperties.λ(1 / v, t)
            30 -> otherProperties.ε(1 / v, t)
            else -> null
        }
    }
}
