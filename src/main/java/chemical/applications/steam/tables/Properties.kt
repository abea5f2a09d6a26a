/*
 * Solves the state of water and steam for one screen and shows its properties region by region.
 * Two stored inputs pick one of twelve branches in solve(). Each branch fills slot r (1 to 5) of
 * shared property arrays with the candidate state found with region r's equations, and back-checks
 * set failed candidates to NaN. SolveTask binds the views and reads preferences, runs solve() and
 * then sendResult() off the UI thread, and onPostExecute shows every slot that passes isRegion as
 * a layout of rows in the user's stored order. Billing callbacks set the premium flag that unlocks
 * rows and hides ads.
 */
package chemical.applications.steam.tables

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.IOException
import java.util.Locale
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Besides being the solver screen, the activity is the purchase listener of its own billing
 * client, so every flow launched by initiatePurchase reports back through onPurchasesUpdated.
 */
class Properties : Activity(), PurchasesUpdatedListener {

    /**
     * Each regionN supplies the equations tried for slot N of the arrays below. region1 and
     * region2 also supply the liquid and gas ends of a region 4 state. region4's ps4 and Ts4 turn
     * a temperature into the pressure that bounds regions 1 and 2, and turn that pressure back
     * into a temperature.
     */
    private val region1 = R1()
    private val region2 = R2()
    private val region3 = R3()
    private val region4 = R4()
    private val region5 = R5()
    /**
     * Its η, λ, σ, ε and n results fill the viscosity, conductivity, surface tension, emissivity
     * and refractive index entries. Its range methods decide in sendResult whether each of those
     * is shown or set to NaN.
     */
    private val otherProperties = Others()
    /**
     * solveRatio is the stop test for every bisection in the solvers and the measure used by every
     * back-check. The same object also shows the custom toasts and loads the ads.
     */
    private val generalFunctions = GeneralFunctions()
    private val unitsHelper = Units()

    /**
     * sendResult sets a flag to true for each slot that passes isRegion, and no code in this class
     * clears them. setRegions, selectControl and onPostExecute read them to decide which layouts
     * are shown, which receive rows and which get selection updates.
     */
    private var isRegion1 = false
    private var isRegion2 = false
    private var isRegion3 = false
    private var isRegion4 = false
    private var isRegion5 = false

    /**
     * Assigned in checkLicense and rebuilt by purchase when the client is not ready. Until
     * checkLicense runs it is unassigned, which is why onDestroy wraps its use in a try.
     */
    private lateinit var billingClient: BillingClient
    /**
     * All four files are opened in onPreExecute. options holds result mode, decimals, separator
     * and wavelength. properties holds row order (o<i>) and visibility (P<i>). prefsSelection, the
     * settings file, holds the inputs, unit choices, premium flag, selected row and ad counter.
     */
    private var optionsPrefs: SharedPreferences? = null
    private var prefsProperties: SharedPreferences? = null
    internal var prefsSelection: SharedPreferences? = null
    private var prefsUnits: SharedPreferences? = null
    /**
     * Edits the settings file. Everything written through it (the u<i> units, property_selected,
     * is_pro, interstitialCount) is therefore read back through prefsSelection. commit() saves
     * synchronously before returning.
     */
    private var editor: SharedPreferences.Editor? = null

    lateinit var adView: AdView
    /**
     * Starts from is_pro in onPreExecute and changes only through savePurchaseValueToPref. Rows
     * built in onPostExecute use the stored value, because the billing connection started after
     * them answers asynchronously.
     */
    private var isPremium = false
    /**
     * These display settings are passed unchanged to every PropertyAndValue row. When options
     * holds nothing, decimals falls back to 4 and the other two to 0.
     */
    private var resultMode = 0
    private var separator: Int = 0
    private var decimals: Int = 4
    /**
     * Used in every compressibility factor Z = 1000·p/(ρ·R·T), with p in MPa so that 1000·p is in
     * kPa. Example: p = 0.1, ρ = 0.6 and T = 373.15 give 100/(0.6·0.461526·373.15) = 100/103.33 ≈
     * 0.968.
     */
    private val specificGasConstant = 0.461526

    /**
     * In solveByPressureEntropy, this entropy decides which equations give region 3's starting
     * volume and temperature. An entropy below it uses v3aps and T3aps; any other entropy uses
     * v3bps and T3bps.
     */
    private val boundary3abEntropy = 4.41202148223476
    private val boundary2bcEntropy = 5.85

    /**
     * Parsed from the vu1ov and vu2ov strings in onPreExecute; a missing entry parses the default
     * "NaN" to Double.NaN. The solvers compare these directly with region limits written in K and
     * MPa, so they must already be in those units.
     */
    private var inputValue1 = Double.NaN
    private var inputValue2 = Double.NaN

    /**
     * storedV1 tells which quantity inputValue1 is: 0 means a temperature, any other value a
     * pressure. storedV2 from 0 to 5 makes inputValue2 the other of pressure and temperature, or
     * quality, specific volume, enthalpy, entropy or internal energy, as the branches of solve()
     * show.
     */
    private var storedV1 = 0
    private var storedV2 = 0

    /**
     * Saturated liquid and gas values written by setPressureTemperatureQuality. sendResult copies
     * one whole set into slot 4 only when quality is exactly 0.0 (liquid) or 1.0 (gas).
     */
    private var isobaricExpansivityGas = 0.0
    private var isobaricExpansivityLiquid = 0.0
    private var isothermalCompressibilityGas = 0.0
    private var isothermalCompressibilityLiquid = 0.0
    private var compressibilitySteamGas = 0.0
    private var compressibilitySteamLiquid = 0.0
    /**
     * One value shared by all regions. The solvers set it from the lever rule, setRegionTitle and
     * getIndexValue read it, and sendResult overwrites it with NaN in its region 1, 2, 3 and 5
     * blocks.
     */
    private var quality = 0.0
    private var surfaceTensionLiquidGas = 0.0

    private var enthalpyGas = 0.0
    private var enthalpyLiquid = 0.0
    private var gibbsEnergyGas = 0.0
    private var gibbsEnergyLiquid = 0.0
    private var helmholtzFreeEnergyGas = 0.0
    private var helmholtzFreeEnergyLiquid = 0.0
    private var isochoricHeatCapacityGas = 0.0
    private var isochoricHeatCapacityLiquid = 0.0
    private var isobaricHeatCapacityGas = 0.0
    private var isobaricHeatCapacityLiquid = 0.0
    private var soundSpeedGas = 0.0
    private var soundSpeedLiquid = 0.0
    /**
     * Read in onPreExecute, before the background work starts. Both setPressureTemperatureQuality
     * and sendResult pass it to n for the refractive index.
     */
    internal var wavelength = 0.0
    private var entropyGas = 0.0
    private var entropyLiquid = 0.0
    private var thermalConductivityGas = 0.0
    private var thermalConductivityLiquid = 0.0
    private var refractiveIndexGas = 0.0
    private var refractiveIndexLiquid = 0.0
    private var emissivityGas = 0.0
    private var emissivityLiquid = 0.0
    private var viscosityGas = 0.0
    private var viscosityLiquid = 0.0
    /**
     * Dynamic viscosity divided by density for each phase; sendResult copies it into
     * kinematicViscosities[4] as it stands.
     */
    private var viscosityKGas = 0.0
    private var viscosityKLiquid = 0.0
    private var densityGas = 0.0
    private var densityLiquid = 0.0
    private var specificVolumeGas = 0.0
    private var specificVolumeLiquid = 0.0
    private var prandtlNumberGas = 0.0
    private var prandtlNumberLiquid = 0.0
    private var internalEnergyGas = 0.0
    private var internalEnergyLiquid = 0.0
    private var jouleThomsonGas = 0.0
    private var jouleThomsonLiquid = 0.0
    private var jouleThomsonTempGas = 0.0
    private var jouleThomsonTempLiquid = 0.0
    private var thermalDiffusivityGas = 0.0
    private var thermalDiffusivityLiquid = 0.0
    private var relativePressureCoeffGas = 0.0
    private var relativePressureCoeffLiquid = 0.0
    private var thermalPressureCoeffGas = 0.0
    private var thermalPressureCoeffLiquid = 0.0
    private var volumeThermalPressureCoeffGas = 0.0
    private var volumeThermalPressureCoeffLiquid = 0.0
    private var volumePressureThermalCoeffGas = 0.0
    private var volumePressureThermalCoeffLiquid = 0.0
    private var pressureVolumeThermalCoeffGas = 0.0
    private var pressureVolumeThermalCoeffLiquid = 0.0
    private var pressureVolumeIsentropicCoeffGas = 0.0
    private var pressureVolumeIsentropicCoeffLiquid = 0.0
    private var thermalPressureVolumeCoeffGas = 0.0
    private var thermalPressureVolumeCoeffLiquid = 0.0

    /**
     * Bound in onPreExecute. Because these are lateinit, reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var radioButton1: RadioButton
    private lateinit var radioButton2: RadioButton
    private lateinit var radioButton3: RadioButton
    private lateinit var radioButton4: RadioButton
    private lateinit var radioButton5: RadioButton
    private lateinit var button1: Button
    private lateinit var button2: Button
    private lateinit var radioGroup: RadioGroup

    /**
     * Nullable but dereferenced with !!, so setRegions, the RBn_Click methods, selectControl and
     * the row loop all need onPreExecute to have bound them.
     */
    private var notFoundLayout: LinearLayout? = null
    private var layoutRegion1: LinearLayout? = null
    private var layoutRegion2: LinearLayout? = null
    private var layoutRegion3: LinearLayout? = null
    private var layoutRegion4: LinearLayout? = null
    private var layoutRegion5: LinearLayout? = null

    private var actualMeasureTitle: TextView? = null

    /**
     * Slot r (1 to 5) holds the candidate state found with region r's equations; slot 0 is never
     * written. Every slot starts at 0.0. A temperature or pressure a solver never sets stays 0.0
     * and fails every isRegion range. For example, isRegion(4, t, 0.0) is false because
     * 0.000611213 <= 0.0 fails.
     */
    private var temperatures = DoubleArray(6)
    private var pressures = DoubleArray(6)
    private var specificVolumes = DoubleArray(6)
    private var densities = DoubleArray(6)
    private var enthalpies = DoubleArray(6)
    private var entropies = DoubleArray(6)
    private var internalEnergies = DoubleArray(6)
    private var isobaricHeatCapacities = DoubleArray(6)
    private var isochoricHeatCapacities = DoubleArray(6)
    private var soundSpeeds = DoubleArray(6)
    private var compressibilityFactors = DoubleArray(6)
    private var gibbsEnergies = DoubleArray(6)
    private var helmholtzEnergies = DoubleArray(6)
    private var jouleThomsonCoefficients = DoubleArray(6)
    private var jouleThomsonTempCoefficients = DoubleArray(6)
    /**
     * Entries 17 to 25 of getIndexValue read this array and the eight below it. sendResult fills
     * them in one chain built from sound speed, heat capacities and specific volume.
     */
    private var compressibilities = DoubleArray(6)
    private var volumeExpansions = DoubleArray(6)
    private var isothermalCompressibilities = DoubleArray(6)
    private var pressureExpansions = DoubleArray(6)
    private var isobaricExpansivities = DoubleArray(6)
    private var volumeTempPressures = DoubleArray(6)
    private var volumePressureTemperatureDerivatives = DoubleArray(6)
    private var pressureTempVolumes = DoubleArray(6)
    private var pressureVolumeTemperatureDerivatives = DoubleArray(6)
    /**
     * getIndexValue does not return this array. It is the first link of the chain from which
     * sendResult derives entries 17 to 25.
     */
    private var pressureVolumeEntropies = DoubleArray(6)
    private var dynamicViscosities = DoubleArray(6)
    private var kinematicViscosities = DoubleArray(6)
    private var thermalConductivities = DoubleArray(6)
    private var thermalDiffusivities = DoubleArray(6)
    private var emissivities = DoubleArray(6)
    private var surfaceTensions = DoubleArray(6)
    private var prandtlNumbers = DoubleArray(6)
    private var refractiveIndices = DoubleArray(6)

    /**
     * The window feature must be requested before setContentView, and the theme is applied before
     * the layout is inflated so the views use it. View lookups, preference reads and solving all
     * happen in SolveTask, which is started last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        Theme.onActivityCreateSetTheme(this)
        setContentView(R.layout.properties)
        SolveTask().execute("")
    }

    /**
     * The screen closes only when rateUs and then tryUnitsConversor both return false. When rateUs
     * returns true, tryUnitsConversor is not called at all.
     */
    override fun onBackPressed() {
        if (!FiveStarsDialog.rateUs(this, false))
            if (!UnitsConversor.tryUnitsConversor(this, false))
                super.onBackPressed()

    }

    public override fun onStart() {
        super.onStart()
    }

    public override fun onStop() {
        super.onStop()
    }

    /**
     * Builds one result row for property index property in region slot region and appends it to
     * layout, so the order of calls is the order of rows. The value, measure number and both units
     * come from getIndexValue, getIndexMeasure, getInputUnit and getOutputUnit, so sendResult must
     * already have run.
     */
    private fun createPropertyAndValue(layout: LinearLayout, region: Int, property: Int, propertyName: String) {

        val pav = PropertyAndValue(this, null, Theme.getActiveTheme(this))
        pav.context.setTheme(Theme.getActiveTheme(this))

        // Some properties are only shown to premium users
        val isBlocked = (!isPremium && (property == 2 || property > 11))
        // With isPremium false, property 2 and every index from 12 to 33 are blocked, while 0, 1
        // and 3 to 11 stay open. With isPremium true nothing is blocked.
        pav.updatedPropertyAndValue(property, propertyName, getIndexValue(property, region), getIndexMeasure(property), getInputUnit(property), getOutputUnit(property), resultMode, decimals, separator, isBlocked)
        // The row's position in its layout picks the rows to mark; the property index is stored.
        pav.setOnClickListener { selectControl(layout.indexOfChild(pav), property) }
        pav.setCustomObjectListener(object : PropertyAndValue.MyListener {

            // Stored under u plus the row's index in the settings file, which is the key
            // getOutputUnit checks first. The choice therefore applies to that property in every
            // region the next time rows are built.
            override fun onUnitUpdatedPAV(unit: String?) {
                editor!!.putString("u" + pav.indexProperty, unit)
                editor!!.commit()
            }

            // Tapping the value selects the row exactly as tapping the row itself does.
            override fun onClickValue() {
                selectControl(layout.indexOfChild(pav), property)
            }
        })
        layout.addView(pav)
    }

    /**
     * Marks the row at position index as selected in every flagged region layout and clears all
     * others, then stores property for the next run. One position works for all layouts because
     * onPostExecute adds each property to every flagged layout in the same pass, so position i
     * holds the same property everywhere.
     */
    private fun selectControl(index: Int, property: Int) {

        if (isRegion1) {
            // A layout without children skips the loop. The cast requires every child to be a
            // PropertyAndValue and throws ClassCastException otherwise. Hidden region layouts are
            // updated too, so switching regions shows the same selection.
            layoutRegion1!!.childCount.let { ct ->
                if (ct > 0)
                    for (i in 0 until ct) {
                        (layoutRegion1!!.getChildAt(i) as PropertyAndValue).let { pav ->
                            if (i == index)
                                pav.getSelected(true)
                            else pav.getSelected(false)
                        }
                    }
            }
        }

        if (isRegion2) {
            layoutRegion2!!.childCount.let { ct ->
                if (ct > 0)
                    for (i in 0 until ct) {
                        (layoutRegion2!!.getChildAt(i) as PropertyAndValue).let { pav ->
                            if (i == index)
                                pav.getSelected(true)
                            else pav.getSelected(false)
                        }
                    }
            }
        }

        if (isRegion3) {
            layoutRegion3!!.childCount.let { ct ->
                if (ct > 0)
                    for (i in 0 until ct) {
                        (layoutRegion3!!.getChildAt(i) as PropertyAndValue).let { pav ->
                            if (i == index)
                                pav.getSelected(true)
                            else pav.getSelected(false)
                        }
                    }
            }
        }

        if (isRegion4) {
            layoutRegion4!!.childCount.let { ct ->
                if (ct > 0)
                    for (i in 0 until ct) {
                        (layoutRegion4!!.getChildAt(i) as PropertyAndValue).let { pav ->
                            if (i == index)
                                pav.getSelected(true)
                            else pav.getSelected(false)
                        }
                    }
            }
        }

        if (isRegion5) {
            layoutRegion5!!.childCount.let { ct ->
                if (ct > 0)
                    for (i in 0 until ct) {
                        (layoutRegion5!!.getChildAt(i) as PropertyAndValue).let { pav ->
                            if (i == index)
                                pav.getSelected(true)
                            else pav.getSelected(false)
                        }
                    }
            }
        }

        // Saved so that onPostExecute can preselect the same property on the next run of the
        // screen.
        editor!!.putInt("property_selected", property)
        editor!!.commit()
    }

    /**
     * Dispatches on storedV1 (temperature or pressure first) and storedV2 (the second quantity) to
     * the routine that fills the region slots and quality. A storedV2 outside 0 to 5 matches no
     * branch, so every slot stays at 0.0 and no region is found. sendResult must run after this to
     * derive the remaining properties.
     */
    private fun solve() {

        if (storedV1 == 0) {

            when (storedV2) {

                // For P, T input
                0 -> {
                    // fromPressureTemperature takes pressure first, so the two inputs are swapped here.
                    fromPressureTemperature(inputValue2, inputValue1)
                }

                // T, x input
                1 -> {
                    // Temperature and quality are given. The pressure comes from ps4 at that
                    // temperature, and only slot 4 is filled. sendResult still decides through
                    // isRegion(4) whether it is shown, so a temperature outside 273.15 to 647.096
                    // K shows no region.
                    setPressureTemperatureQuality(
                        region4.ps4(inputValue1),
                        inputValue1,
                        inputValue2
                    )
                }

                2 -> {
                    fromTemperatureVolume() // T, v inputValue
                }

                3 -> {
                    fromTemperatureEnthalpy() // T, h inputValue
                }

                4 -> {
                    solveFromEntropy() // T, s inputValue
                }

                5 -> {
                    solveFromInternalEnergy() // T, u inputValue
                }
            }
        } else {

            when (storedV2) {

                0 -> fromPressureTemperature(inputValue1, inputValue2)

                // Pressure and quality are given. The temperature comes from Ts4, and only slot 4
                // is filled. A pressure outside 0.000611213 to 22.064 MPa later fails isRegion(4).
                1 -> setPressureTemperatureQuality(
                    inputValue1,
                    region4.Ts4(inputValue1),
                    inputValue2
                ) // inputValue x

                2 -> solveTemperaturesPV() // inputValue v

                3 -> solveTemperaturesPH() // inputValue h

                4 -> solveByPressureEntropy() // inputValue s

                5 -> solveByPressureEnergy() // inputValue u

            }
        }
    }

    /**
     * Classifies one point (t in K, p in MPa) by trying regions 4, 1, 2, 3 and 5 in that order. It
     * returns the first match, or 0 when nothing fits. Kotlin's && binds tighter than ||, so each
     * condition is an OR of AND-groups.
     */
    fun getRegion(t: Double, p: Double): Int {

        // A point counts as region 4 when either of two tests holds. Either t lies within 0.001 K
        // of Ts4(p) with p in 0.000611213–22.064 MPa, or p lies within 0.001 MPa of ps4(t) with t
        // in 273.15–647.096 K. A point further off falls through to the region 1 and region 2
        // tests, which repeat the tolerance terms without those ranges.
        return if (abs(t - region4.Ts4(p)) < 0.001 && 0.000611213 <= p && p <= 22.064 || 273.15 <= t && t <= 647.096 && abs(
                p - region4.ps4(t)
            ) < 0.001
        )
            4
        else if (273.15 <= t && t <= 623.15 && region4.ps4(t) <= p && p <= 100.0 || abs(
                t - region4.Ts4(p)
            ) < 0.001 || abs(p - region4.ps4(t)) < 0.001
        )
            1
        else if (273.15 <= t && t <= 623.15 && 0 < p && p <= region4.ps4(t) || 623.15 <= t && t <= 863.15 && 0 < p && p <= region2.B23p(
                t
            ) || 863.15 <= t && t <= 1073.15 && 0 < p && p <= 100.0 || abs(
                t - region4.Ts4(p)
            ) < 0.001 || abs(p - region4.ps4(t)) < 0.001
        )
            2
        else if (623.15 <= t && t <= region2.B23T(p) && region2.B23p(t) <= p && p <= 100.0)
            3
        else if (1073.15 <= t && t <= 2273.15 && 0 < p && p <= 50.0)
            // Region 5 is tried last, so it is returned only when nothing earlier matched. A point
            // with t = 1073.15 K and 0 < p ≤ 50 MPa never returns 5, because region 2's last group
            // already covers it.
            5
        else 0
    }

    /**
     * Plain range test for one region, used by every solver and by sendResult. Unlike getRegion it
     * has no saturation tolerance. Case 4 checks only the rectangle 0.000611213–22.064 MPa by
     * 273.15–647.096 K, not the line itself. A NaN t or p makes every comparison false, which is
     * how the solvers drop a slot. Example: isRegion(4, 300.0, 30.0) is false because 30 > 22.064.
     */
    fun isRegion(r: Int, t: Double, p: Double): Boolean {

        when (r) {

            1 -> if (273.15 <= t && t <= 623.15 && region4.ps4(t) <= p && p <= 100.0) return true
            2 -> if (273.15 <= t && t <= 623.15 && 0 < p && p <= region4.ps4(t) || 623.15 <= t && t <= 863.15 && 0 < p && p <= region2.B23p(
                            t
                    ) || 863.15 <= t && t <= 1073.15 && 0 < p && p <= 100.0
            ) return true
            3 -> if (623.15 <= t && t <= region2.B23T(p) && region2.B23p(t) <= p && p <= 100.0) return true
            4 -> if (0.000611213 <= p && p <= 22.064 && 273.15 <= t && t <= 647.096) return true
            5 -> if (1073.15 <= t && t <= 2273.15 && 0 < p && p <= 50.0) return true
        }
        return false
    }

    /**
     * Sets the heading for region r, and for 4 it also reads quality. Any other r, including the 0
     * that setRegions passes when nothing was found, shows region_00 in upper case for the default
     * locale.
     */
    fun setRegionTitle(r: Int) {

        when (r) {

            1 -> actualMeasureTitle!!.text = getString(R.string.region_01)
            2 -> actualMeasureTitle!!.text = getString(R.string.region_02)
            3 -> actualMeasureTitle!!.text = getString(R.string.region_03)
            4 -> {

                // Exact equality is used. Only 0.0 and 1.0 select the two end titles, and every
                // other value, including NaN, selects region_04c.
                if (quality == 0.0)
                    actualMeasureTitle!!.text = getString(R.string.region_04a)
                else if (quality == 1.0)
                    actualMeasureTitle!!.text = getString(R.string.region_04b)
                else
                    actualMeasureTitle!!.text = getString(R.string.region_04c)
            }
            5 -> actualMeasureTitle!!.text = getString(R.string.region_05)
            else -> actualMeasureTitle!!.text = getString(R.string.region_00).uppercase(Locale.getDefault())
        }
    }

    /**
     * Fills slot 4 for a two-phase point. It computes each property once for the liquid and once
     * for the gas at the same p and t, then mixes the additive ones by quality x. It also
     * overwrites pressures[4] and temperatures[4] with its arguments. Called for the T,x and P,x
     * inputs and by every solver whose slot 4 passes isRegion.
     */
    internal fun setPressureTemperatureQuality(p: Double, t: Double, x: Double) {

        pressures[4] = p
        temperatures[4] = t
        quality = x

        // Region 1 results are kept as the liquid values and region 2 results as the gas values,
        // both at the same p and t.
        specificVolumeLiquid = region1.v1(pressures[4], temperatures[4])
        specificVolumeGas = region2.v2(pressures[4], temperatures[4])
        // Each mixed value is liquid + x·(gas − liquid). Example: liquid 0.001, gas 1.0 and x =
        // 0.25 give 0.001 + 0.25·0.999 = 0.25075 m³/kg.
        specificVolumes[4] =
            specificVolumeLiquid + quality * (specificVolumeGas - specificVolumeLiquid)
        densityLiquid = 1 / specificVolumeLiquid
        densityGas = 1 / specificVolumeGas
        // Density is the inverse of the mixed volume, not a mix of the two densities. With liquid
        // 0.001 and gas 1.0 m³/kg at x = 0.5, v = 0.5005 and ρ ≈ 1.998 kg/m³, whereas mixing 1000
        // and 1 kg/m³ would give 500.5.
        densities[4] = 1 / specificVolumes[4]
        enthalpyLiquid = region1.h1(pressures[4], temperatures[4])
        enthalpyGas = region2.h2(pressures[4], temperatures[4])
        enthalpies[4] = enthalpyLiquid + quality * (enthalpyGas - enthalpyLiquid)
        entropyLiquid = region1.s1(pressures[4], temperatures[4])
        entropyGas = region2.s2(pressures[4], temperatures[4])
        entropies[4] = entropyLiquid + quality * (entropyGas - entropyLiquid)
        internalEnergyLiquid = region1.u1(pressures[4], temperatures[4])
        internalEnergyGas = region2.u2(pressures[4], temperatures[4])
        internalEnergies[4] =
            internalEnergyLiquid + quality * (internalEnergyGas - internalEnergyLiquid)
        isobaricHeatCapacityLiquid = region1.cp1(pressures[4], temperatures[4])
        isobaricHeatCapacityGas = region2.cp2(pressures[4], temperatures[4])
        isochoricHeatCapacityLiquid = region1.cv1(pressures[4], temperatures[4])
        isochoricHeatCapacityGas = region2.cv2(pressures[4], temperatures[4])
        soundSpeedLiquid = region1.w1(pressures[4], temperatures[4])
        soundSpeedGas = region2.w2(pressures[4], temperatures[4])
        // Z uses the mixture density with the same formula sendResult uses for single-phase slots.
        compressibilityFactors[4] =
            1000 * pressures[4] / (densities[4] * specificGasConstant * temperatures[4])
        gibbsEnergyLiquid = region1.g1(pressures[4], temperatures[4])
        gibbsEnergyGas = region2.g2(pressures[4], temperatures[4])
        gibbsEnergies[4] = gibbsEnergyLiquid + quality * (gibbsEnergyGas - gibbsEnergyLiquid)
        // Helmholtz energy comes from f = u − T·s for each phase and is then mixed like the other
        // additive values.
        helmholtzFreeEnergyLiquid = internalEnergyLiquid - entropyLiquid * temperatures[4]
        helmholtzFreeEnergyGas = internalEnergyGas - entropyGas * temperatures[4]
        helmholtzEnergies[4] =
            helmholtzFreeEnergyLiquid + quality * (helmholtzFreeEnergyGas - helmholtzFreeEnergyLiquid)
        // From here on each coefficient is built from earlier ones: the isentropic ∂p/∂v, then the
        // isothermal ∂v/∂p, compressibility, expansivity and the rest. These are fields that keep
        // their last values, so reordering the steps would silently use stale or zero inputs
        // instead of failing.
        pressureVolumeIsentropicCoeffLiquid =
            -(soundSpeedLiquid / (1000 * specificVolumeLiquid)).pow(2)
        pressureVolumeIsentropicCoeffGas = -(soundSpeedGas / (1000 * specificVolumeGas)).pow(2)
        volumePressureThermalCoeffLiquid =
            isobaricHeatCapacityLiquid / (pressureVolumeIsentropicCoeffLiquid * isochoricHeatCapacityLiquid)
        volumePressureThermalCoeffGas =
            isobaricHeatCapacityGas / (pressureVolumeIsentropicCoeffGas * isochoricHeatCapacityGas)
        isothermalCompressibilityLiquid =
            -1 / specificVolumeLiquid * volumePressureThermalCoeffLiquid
        isothermalCompressibilityGas = -1 / specificVolumeGas * volumePressureThermalCoeffGas
        isobaricExpansivityLiquid = sqrt((isobaricHeatCapacityLiquid - isochoricHeatCapacityLiquid)
                * isothermalCompressibilityLiquid / (1000 * specificVolumeLiquid * temperatures[4]))
        isobaricExpansivityGas = sqrt((isobaricHeatCapacityGas - isochoricHeatCapacityGas)
                * isothermalCompressibilityGas / (1000 * specificVolumeGas * temperatures[4]))
        thermalPressureCoeffLiquid =
            (isobaricHeatCapacityLiquid - isochoricHeatCapacityLiquid) / (1000 * specificVolumeLiquid * temperatures[4] * isobaricExpansivityLiquid)
        thermalPressureCoeffGas =
            (isobaricHeatCapacityGas - isochoricHeatCapacityGas) / (1000 * specificVolumeGas * temperatures[4] * isobaricExpansivityGas)
        volumeThermalPressureCoeffLiquid = specificVolumeLiquid * isobaricExpansivityLiquid
        volumeThermalPressureCoeffGas = specificVolumeGas * isobaricExpansivityGas
        pressureVolumeThermalCoeffLiquid =
            -1 / (isothermalCompressibilityLiquid * specificVolumeLiquid)
        pressureVolumeThermalCoeffGas = -1 / (isothermalCompressibilityGas * specificVolumeGas)
        // μ = 1000·v/cp·(T·α − 1) is negative whenever T·α < 1. Example: v = 0.001, cp = 4.2 and
        // T·α = 0.5 give 1000·0.001/4.2·(−0.5) ≈ −0.119. The next pair multiplies μ by −cp.
        jouleThomsonLiquid =
            1000 * specificVolumeLiquid / isobaricHeatCapacityLiquid * (temperatures[4] * isobaricExpansivityLiquid - 1)
        jouleThomsonGas =
            1000 * specificVolumeGas / isobaricHeatCapacityGas * (temperatures[4] * isobaricExpansivityGas - 1)
        jouleThomsonTempLiquid = -isobaricHeatCapacityLiquid * jouleThomsonLiquid
        jouleThomsonTempGas = -isobaricHeatCapacityGas * jouleThomsonGas
        compressibilitySteamLiquid =
            -(specificVolumeLiquid / pressures[4]) * pressureVolumeIsentropicCoeffLiquid
        compressibilitySteamGas =
            -(specificVolumeGas / pressures[4]) * pressureVolumeIsentropicCoeffGas
        relativePressureCoeffLiquid = 1 / pressures[4] * thermalPressureCoeffLiquid
        relativePressureCoeffGas = 1 / pressures[4] * thermalPressureCoeffGas
        thermalPressureVolumeCoeffLiquid =
            -(1 / pressures[4]) * pressureVolumeThermalCoeffLiquid
        thermalPressureVolumeCoeffGas = -(1 / pressures[4]) * pressureVolumeThermalCoeffGas
        // Transport values are computed here with no range checks. sendResult applies
        // viscosityRange and the other checks before copying them into slot 4.
        viscosityLiquid = otherProperties.η(densityLiquid, temperatures[4])
        viscosityGas = otherProperties.η(densityGas, temperatures[4])
        thermalConductivityLiquid =
            otherProperties.λ(densityLiquid, temperatures[4])
        thermalConductivityGas =
            otherProperties.λ(densityGas, temperatures[4])
        surfaceTensionLiquidGas = otherProperties.σ(temperatures[4])
        emissivityLiquid = otherProperties.ε(densityLiquid, temperatures[4])
        emissivityGas = otherProperties.ε(densityGas, temperatures[4])
        // sendResult gets the same Prandtl number another way: it stores η·1e6 in μPa·s and
        // multiplies by 1e-3, and η·1e6·1e-3 = η·1000.
        prandtlNumberLiquid = 1000 * viscosityLiquid * isobaricHeatCapacityLiquid / thermalConductivityLiquid
        prandtlNumberGas = 1000 * viscosityGas * isobaricHeatCapacityGas / thermalConductivityGas
        viscosityKLiquid = viscosityLiquid / densityLiquid
        viscosityKGas = viscosityGas / densityGas
        // cp is multiplied by 1e3 to turn kJ into J, matching conductivity in W/m•K, so the
        // diffusivity comes out in m²/s, the default unit of that entry.
        thermalDiffusivityLiquid =
            thermalConductivityLiquid / (densityLiquid * isobaricHeatCapacityLiquid * 1e3)
        thermalDiffusivityGas = thermalConductivityGas / (densityGas * isobaricHeatCapacityGas * 1e3)
        // Only the refractive index uses the mixed density. sendResult recomputes it from the same
        // three arguments whenever it shows it.
        refractiveIndices[4] = otherProperties.n(densities[4], temperatures[4], wavelength)
    }

    /**
     * With p and t both known, every region whose range contains them gets its properties straight
     * from its equations, with no search. All five slots receive the inputs first. A slot that
     * fails its range test therefore still holds them, and isRegion in sendResult, not these
     * values, decides what is shown.
     */
    private fun fromPressureTemperature(pressure: Double, temperature: Double) {
        // Setting the temperature and pressure for each region based on the input
        temperatures[1] = temperature
        pressures[1] = pressure
        temperatures[2] = temperature
        pressures[2] = pressure
        temperatures[3] = temperature
        pressures[3] = pressure
        temperatures[4] = temperature
        pressures[4] = pressure
        temperatures[5] = temperature
        pressures[5] = pressure

        // Check if the input is in Region 1 and calculate properties
        if (isRegion(1, temperatures[1], pressures[4])) {
            specificVolumes[1] = region1.v1(pressures[1], temperatures[1]) // Specific volume
            densities[1] = 1 / specificVolumes[1] // Density
            enthalpies[1] = region1.h1(pressures[1], temperatures[1])      // Enthalpy
            entropies[1] = region1.s1(pressures[1], temperatures[1])        // Entropy
            internalEnergies[1] = region1.u1(pressures[1], temperatures[1])  // Internal energy
        }

        // Check if the input is in Region 2 and calculate properties
        if (isRegion(2, temperatures[2], pressures[2])) {
            specificVolumes[2] = region2.v2(pressures[2], temperatures[2])
            densities[2] = 1 / specificVolumes[2]
            enthalpies[2] = region2.h2(pressures[2], temperatures[2])
            entropies[2] = region2.s2(pressures[2], temperatures[2])
            internalEnergies[2] = region2.u2(pressures[2], temperatures[2])
        }

        // Check if the input is in Region 3 and calculate properties
        if (isRegion(3, temperatures[3], pressures[3])) {
            // Region 3 calls take density first, so density3 solves for the density whose p3 value
            // equals the entered pressure.
            densities[3] = density3(pressures[3], temperatures[3])
            specificVolumes[3] = 1 / densities[3]  // Specific volume
            enthalpies[3] = region3.h3(densities[3], temperatures[3])
            entropies[3] = region3.s3(densities[3], temperatures[3])
            internalEnergies[3] = region3.u3(densities[3], temperatures[3])
        }

        // Check if the input is in Region 4 and calculate quality
        if (isRegion(4, temperatures[4], pressures[4])) {
            // isRegion(4) tests only its range rectangle. Any input with 0.000611213 ≤ p ≤ 22.064
            // MPa and 273.15 ≤ t ≤ 647.096 K ends here, is stored as saturated liquid with quality
            // 0 and returns. That includes points already filled for regions 1, 2 or 3.
            quality = 0.0
            setPressureTemperatureQuality(pressures[4], temperatures[4], quality)
            return
        }

        // Check if the input is in Region 5 and calculate properties
        if (isRegion(5, temperatures[5], pressures[5])) {
            specificVolumes[5] = region5.v5(pressures[5], temperatures[5])
            densities[5] = 1 / specificVolumes[5]
            enthalpies[5] = region5.h5(pressures[5], temperatures[5])
            entropies[5] = region5.s5(pressures[5], temperatures[5])
            internalEnergies[5] = region5.u5(pressures[5], temperatures[5])
        }
    }

    /**
     * Region-3 density at [p] MPa and [t] K by Newton steps, run until two steps agree. They start
     * on the liquid side, or on the vapour side below the saturation (above Tc: critical)
     * pressure, so the root on the state's side of the line is found.
     */
    internal fun density3(p: Double, t: Double): Double {
        var ro3 = if (p < region4.ps4(minOf(t, 647.096))) 100.0 else 800.0
        var previous: Double
        do {
            previous = ro3
            ro3 -= ((region3.p3(ro3, t) - p) / region3.dp3(ro3, t))
        } while (generalFunctions.solveRatio(previous, ro3) < 0.99999)
        return ro3
    }

    /**
     * Given t and v, searches each region's equations for the pressure that reproduces v:
     * bisection narrows a bracket, then a secant loop refines it. A back-check turns a poor match
     * into NaN, and the slots that survive get their remaining properties. Region 3 needs no
     * search because its equations take density directly, and region 4 uses the lever rule on
     * volume.
     */
    private fun fromTemperatureVolume() {
        val h = 0.001  // Secant start step
        temperatures[1] = inputValue1  // Assigning temperature value to different regions
        specificVolumes[1] = inputValue2

        temperatures[2] = inputValue1
        specificVolumes[2] = inputValue2

        temperatures[3] = inputValue1
        specificVolumes[3] = inputValue2

        temperatures[4] = inputValue1
        specificVolumes[4] = inputValue2

        temperatures[5] = inputValue1
        specificVolumes[5] = inputValue2

        // Calculating pressures[1] based on specific volume and temperature
        var lowerBoundP2 = region4.ps4(temperatures[1])
        // The region 1 bracket runs from ps4(t) up to 100 MPa. A v1 value below the target moves
        // the upper bound down, so v1 is taken to fall as pressure rises.
        var upperBoundP2 = 100.0
        var lowerBoundP1 : Double
        do {
            lowerBoundP1 = (lowerBoundP2 + upperBoundP2) / 2
            if (region1.v1(lowerBoundP1, temperatures[1]) - specificVolumes[1] < 0)
                upperBoundP2 = lowerBoundP1
            else if (region1.v1(lowerBoundP1, temperatures[1]) - specificVolumes[1] > 0)
                lowerBoundP2 = lowerBoundP1
        } while (generalFunctions.solveRatio(
                lowerBoundP2,
                upperBoundP2
            ) > 0.99999
        )

        // The secant starts from the bisection midpoint and a point h = 0.001 MPa above it.
        // Example step: x = 1, y = 1.001, f(x) = 2e-6 and f(y) = 1e-6 give 1.001 −
        // (−0.001)(1e-6)/(1e-6) = 1.002, the linear zero.
        var x = lowerBoundP1
        var y = lowerBoundP1 + h
        var pressureStep : Double
        var iteration = 0
        do {
            val func1 = region1.v1(x, temperatures[1]) - specificVolumes[1]
            val func2 = region1.v1(y, temperatures[1]) - specificVolumes[1]
            // Equal residuals end the loop. Both being zero means y already solves it, and any
            // other equal pair would make the next step divide by zero. y, the newer point, is
            // stored. A loop that reaches the 1000-step cap leaves pressures[1] unwritten.
            if ((func1 == 0.0 && func2 == 0.0) || (func1 == func2)) {
                pressures[1] = y
                break  // Stop the loop if the condition is met
            } else {
                pressureStep = y - (x - y) * func2 / (func1 - func2)
                iteration++
                if (iteration > 1000) {
                    x = y
                    y = pressureStep
                    break  // Stop the loop after 1000 iterations
                } else {
                    x = y
                    y = pressureStep
                }
            }
        } while (true)  // Infinite loop until break condition is met

        // Temperatures outside every range below keep the last secant values as bounds
        lowerBoundP1 = x
        upperBoundP2 = y

        // Handle pressure for Region 2 based on temperature
        if (temperatures[2] in 273.15..623.15) {
            upperBoundP2 = region4.ps4(temperatures[2])
            lowerBoundP1 = 0.001
        } else if (temperatures[2] in 623.15..863.15) {
            upperBoundP2 = region2.B23p(temperatures[2])
            lowerBoundP1 = 0.001
        } else if (temperatures[2] in 863.15..1073.15) {
            upperBoundP2 = 100.0
            lowerBoundP1 = 0.001
        }

        // Calculate pressures[2] based on specific volume and temperature
        do {
            // The region 2 bracket starts at 0.001 MPa. Its top depends on t: ps4(t) up to 623.15
            // K, B23p(t) up to 863.15 K, and 100 MPa up to 1073.15 K. Shared edges take the first
            // range. This bisection stops at a tighter ratio (0.9999999) than the region 1 and 5
            // loops.
            x = (lowerBoundP1 + upperBoundP2) / 2  // Midpoint calculation
            if (region2.v2(x, temperatures[2]) - specificVolumes[2] < 0)
                upperBoundP2 = x
            else if (region2.v2(x, temperatures[2]) - specificVolumes[2] > 0)
                lowerBoundP1 = x
        } while (generalFunctions.solveRatio(lowerBoundP1, upperBoundP2) < 0.9999999)

        // Refine the pressure for Region 2 with the secant method
        y = x + h
        var iterationCount = 0
        do {
            val func1Region2 = region2.v2(x, temperatures[2]) - specificVolumes[2]
            val func2Region2 = region2.v2(y, temperatures[2]) - specificVolumes[2]

            // Check if the condition is met (both functions are either zero or equal)
            if ((func1Region2 == 0.0 && func2Region2 == 0.0) || (func1Region2 == func2Region2)) {
                pressures[2] = y
                break
            } else {
                // Update step for numerical approximation
                val step = y - (x - y) * func2Region2 / (func1Region2 - func2Region2)
                iterationCount++

                // Terminate if too many iterations
                if (iterationCount > 1000) {
                    break
                } else {
                    x = y
                    y = step
                }
            }
        } while (true)  // Infinite loop until break

// Calculate pressures[3] based on specific volume and temperature (Region 3)
        pressures[3] = region3.p3(1 / specificVolumes[3], temperatures[3])

// Calculate quality for Region 4
        quality = (specificVolumes[4] - region1.v1(region4.ps4(temperatures[4]), temperatures[4])) /
                (region2.v2(region4.ps4(temperatures[4]), temperatures[4]) -
                        region1.v1(region4.ps4(temperatures[4]), temperatures[4]))

// Check if quality is within valid bounds for Region 4
        if (0 <= quality && quality <= 1)
            // Lever rule on volume at ps4(t): x = (v − vL)/(vG − vL). Example: vL = 0.001, vG =
            // 1.0 and v = 0.5005 give x = 0.5. Only 0 ≤ x ≤ 1 sets pressures[4]; otherwise it
            // stays 0.0 and isRegion(4) rejects the slot.
            pressures[4] = region4.ps4(temperatures[4])
        /////////////////////////////////////////////////////////////////////////////////
        //              FINDING PRESSURE IN REGION 5 OF STEAM TABLE                    //
        /////////////////////////////////////////////////////////////////////////////////
// Setting initial pressure bounds in Region 5
        upperBoundP2 = 50.0
        // The region 5 bisection runs over 0.0001 to 50 MPa, with the same rule as region 1: a v5
        // value below the target lowers the upper bound.
        lowerBoundP1 = 0.0001

// Iterative method for converging to the pressure in Region 5
        do {
            x = (lowerBoundP1 + upperBoundP2) / 2

            if (region5.v5(x, temperatures[5]) - specificVolumes[5] < 0)
                upperBoundP2 = x
            else if (region5.v5(x, temperatures[5]) - specificVolumes[5] > 0)
                lowerBoundP1 = x
        } while (generalFunctions.solveRatio(lowerBoundP1, upperBoundP2) < 0.99999)

// Calculate the pressure for Region 5 using iterative approach
        y = x + h  // Step forward by h (small value)
        var iterationCount1 = 0
        // Same secant and stop rules as for regions 1 and 2. pressures[5] is written only on an
        // equal-residual break.
        do {
            val func1Region5 = region5.v5(x, temperatures[5]) - specificVolumes[5]
            val func2Region5 = region5.v5(y, temperatures[5]) - specificVolumes[5]

            if ((func1Region5 == 0.0 && func2Region5 == 0.0) || (func1Region5 == func2Region5)) {
                pressures[5] = y  // Set the pressure for Region 5
                break
            } else {
                val step = y - (x - y) * func2Region5 / (func1Region5 - func2Region5)
                iterationCount1++

                if (iterationCount1 > 1000)
                    break
                else {
                    x = y
                    y = step
                }
            }
        } while (true)
        ////////////////////////////////////////////////////////////////////////////////
//                  CHECKING REGION CALCULATION VALIDITY
////////////////////////////////////////////////////////////////////////////////
        if (generalFunctions.solveRatio(
                region1.v1(pressures[1], temperatures[1]),
                specificVolumes[1]
            ) < 0.99
        )
            // Back-check: each found pressure is fed back into its equation, and the result is
            // compared with the entered volume through solveRatio. Below 0.99 (0.97 for region 5)
            // the pressure becomes NaN, so isRegion rejects that slot below. Region 3 is not
            // checked because its pressure came directly from the entered volume.
            pressures[1] = Double.NaN
        else if (generalFunctions.solveRatio(
                region1.v1(pressures[1], temperatures[4]),
                specificVolumes[4]
            ) > 0.99
        )
            if (quality < 0 || quality.toInt() > 1)
                pressures[4] = Double.NaN
        if (generalFunctions.solveRatio(
                region2.v2(pressures[2], temperatures[2]),
                specificVolumes[2]
            ) < 0.99
        )
            pressures[2] = Double.NaN
        else if (generalFunctions.solveRatio(
                region2.v2(pressures[2], temperatures[4]),
                specificVolumes[4]
            ) > 0.99
        )
            if (quality < 0 || quality.toInt() > 1)
                pressures[4] = Double.NaN
        if (generalFunctions.solveRatio(
                region5.v5(pressures[5], temperatures[5]),
                specificVolumes[5]
            ) < 0.97
        )
            pressures[5] = Double.NaN
        ///////////////////////////////////////////////////////////////////////
//              CALCULATING PROPERTIES IN ALL REGIONS
////////////////////////////////////////////////////////////////////////////////
// Region 1 Calculations
        if (isRegion(1, temperatures[1], pressures[1])) {
            // Surviving slots keep the entered specific volume and derive density and the other
            // properties from the found pressure.
            densities[1] = 1 / specificVolumes[1]
            enthalpies[1] = region1.h1(pressures[1], temperatures[1])
            entropies[1] = region1.s1(pressures[1], temperatures[1])
            internalEnergies[1] = region1.u1(pressures[1], temperatures[1])
        }

// Region 2 Calculations
        if (isRegion(2, temperatures[2], pressures[2])) {
            densities[2] = 1 / specificVolumes[2]
            enthalpies[2] = region2.h2(pressures[2], temperatures[2])
            entropies[2] = region2.s2(pressures[2], temperatures[2])
            internalEnergies[2] = region2.u2(pressures[2], temperatures[2])
        }

// Region 3 Calculations
        if (isRegion(3, temperatures[3], pressures[3])) {
            densities[3] = 1 / specificVolumes[3]
            enthalpies[3] = region3.h3(densities[3], temperatures[3])
            entropies[3] = region3.s3(densities[3], temperatures[3])
            internalEnergies[3] = region3.u3(densities[3], temperatures[3])
        }

// Region 4 Calculations
        if (isRegion(4, temperatures[4], pressures[4])) {
            // Quality is recomputed by the same lever rule, and the state goes to
            // setPressureTemperatureQuality at ps4(t). The return means slot 5 is not filled once
            // region 4 applies.
            quality = (specificVolumes[4] - region1.v1(region4.ps4(temperatures[4]), temperatures[4])) /
                    (region2.v2(region4.ps4(temperatures[4]), temperatures[4]) -
                            region1.v1(region4.ps4(temperatures[4]), temperatures[4]))
            setPressureTemperatureQuality(region4.ps4(temperatures[4]), temperatures[4], quality)
            return
        }
        // Region 5 Calculations
        if (isRegion(5, temperatures[5], pressures[5])) {
            densities[5] = 1 / specificVolumes[5]
            enthalpies[5] = region5.h5(pressures[5], temperatures[5])
            entropies[5] = region5.s5(pressures[5], temperatures[5])
            internalEnergies[5] = region5.u5(pressures[5], temperatures[5])
        }
        /////////////////////////////////////////////////////////////////////////////////
    }

    /**
     * Same scheme as fromTemperatureVolume with enthalpy as the matched quantity. Regions 1, 2 and
     * 5 get a pressure by bisection and secant, region 3 a search on h3's first argument stored as
     * densities[3], and region 4 the lever rule on enthalpy.
     */
    private fun fromTemperatureEnthalpy() {
        val h = 0.001 // step value
        temperatures[1] = inputValue1
        enthalpies[1] = inputValue2

        temperatures[2] = inputValue1
        enthalpies[2] = inputValue2

        temperatures[3] = inputValue1
        enthalpies[3] = inputValue2

        temperatures[4] = inputValue1
        enthalpies[4] = inputValue2

        temperatures[5] = inputValue1
        enthalpies[5] = inputValue2

        var x : Double
        var y : Double
        var upperBound = 100.0
        // The region 1 bracket runs from ps4(t) up to 100 MPa, as in the volume solver.
        var lowerBound = region4.ps4(temperatures[1])
        do {
            // Calculate new mid point
            x = (lowerBound + upperBound) / 2

            // If h1 is less than enthalpies[1], shift upperBound to x, else, shift lowerBound to x
            if (region1.h1(x, temperatures[1]) - enthalpies[1] < 0)
                upperBound = x
            else if (region1.h1(x, temperatures[1]) - enthalpies[1] > 0)
                lowerBound = x
        } while (generalFunctions.solveRatio(lowerBound, upperBound) < 0.99999)

        // Initialize values for iterative calculation
        y = x
        // Here y holds the older point and x the newer one, the reverse of fromTemperatureVolume,
        // and x is what gets stored.
        x = y + h

        var numOfIts = 0
        do {
            val func1 = region1.h1(y, temperatures[1]) - enthalpies[1]
            val func2 = region1.h1(x, temperatures[1]) - enthalpies[1]

            // Break the loop if the functions are both 0 or are equal
            if ((func1 == 0.0 && func2 == 0.0) || func1 == func2) {
                pressures[1] = x
                break
            } else {
                // Calculate the next x value
                val nextX = x - (y - x) * func2 / (func1 - func2)
                numOfIts++

                // Break if iterations exceed 1000
                if (numOfIts > 1000) {
                    y = x
                    x = nextX
                    break
                } else {
                    // Update x and y for next iteration
                    y = x
                    x = nextX
                }
            }
        } while (true)

        // Temperatures outside every range below keep the last secant values as bounds
        lowerBound = y
        upperBound = x

        // Same temperature-dependent region 2 bracket as in fromTemperatureVolume. A temperature
        // outside all three ranges keeps the region 1 secant values as its bracket.
        if (temperatures[2] in 273.15..623.15) {
            upperBound = region4.ps4(temperatures[2])
            lowerBound = 0.001
        } else if (temperatures[2] in 623.15..863.15) {
            upperBound = region2.B23p(temperatures[2])
            lowerBound = 0.001
        } else if (temperatures[2] in 863.15..1073.15) {
            upperBound = 100.0
            lowerBound = 0.001
        }

        do {
            x = (lowerBound + upperBound) / 2
            if (region2.h2(x, temperatures[2]) - enthalpies[2] < 0)
                upperBound = x
            else if (region2.h2(x, temperatures[2]) - enthalpies[2] > 0)
                lowerBound = x
        } while (generalFunctions.solveRatio(lowerBound, upperBound) < 0.9999999)

        y = x
        x = y + h

        numOfIts = 0
        do {
            val func1 = region2.h2(y, temperatures[2]) - enthalpies[2]
            val func2 = region2.h2(x, temperatures[2]) - enthalpies[2]

            if ((func1 == 0.0 && func2 == 0.0) || func1 == func2) {
                pressures[2] = x
                break
            } else {
                val nextX = x - (y - x) * func2 / (func1 - func2)
                numOfIts++

                if (numOfIts > 1000)
                    break
                else {
                    y = x
                    x = nextX
                }
            }
        } while (true)
        ///////////////////////////////////////////////////////////////////////////////////
//                  FINDING DENSITY IN REGION 3 OF STEAM TABLE
///////////////////////////////////////////////////////////////////////////////////
        upperBound = 0.0002
        lowerBound = 0.0001

        do {
            x = (lowerBound + upperBound) / 2

            if (region3.h3(x, temperatures[3]) - enthalpies[3] < 0)
                upperBound = x
            else if (region3.h3(x, temperatures[3]) - enthalpies[3] > 0)
                lowerBound = x
        } while (generalFunctions.solveRatio(lowerBound, upperBound) < 0.99999)

        y = x
        x = y + h

        numOfIts = 0

        do {
            val func1 = region3.h3(y, temperatures[3]) - enthalpies[3]
            val func2 = region3.h3(x, temperatures[3]) - enthalpies[3]

            if ((func1 == 0.0 && func2 == 0.0) || func1 == func2) {
                densities[3] = x
                break
            } else {
                val nextX = x - (y - x) * func2 / (func1 - func2)
                numOfIts++

                if (numOfIts > 1000)
                    break
                else {
                    y = x
                    x = nextX
                }
            }
        } while (true)

        // Lever rule on enthalpy at ps4(t). Example: hL = 400, hG = 2700 and h = 1550 kJ/kg give x
        // = 1150/2300 = 0.5. Only a result within 0..1 sets pressures[4].
        quality = (enthalpies[4] - region1.h1(region4.ps4(temperatures[4]), temperatures[4])) /
                (region2.h2(region4.ps4(temperatures[4]), temperatures[4]) - region1.h1(
                    region4.ps4(temperatures[4]),
                    temperatures[4]
                ))

        if (0 <= quality && quality <= 1)
            pressures[4] = region4.ps4(temperatures[4])

        //REGION 5 PRESSURE
        upperBound = 50.0
        lowerBound = 0.0001

        do {
            x = (lowerBound + upperBound) / 2

            if (region5.h5(x, temperatures[5]) - enthalpies[5] < 0)
                upperBound = x
            else if (region5.h5(x, temperatures[5]) - enthalpies[5] > 0)
                lowerBound = x
        } while (generalFunctions.solveRatio(lowerBound, upperBound) < 0.99999)

        y = x
        x = y + h

        numOfIts = 0

        do {
            val func1 = region5.h5(y, temperatures[5]) - enthalpies[5]
            val func2 = region5.h5(x, temperatures[5]) - enthalpies[5]

            if ((func1 == 0.0 && func2 == 0.0) || func1 == func2) {
                pressures[5] = x
                break
            } else {
                val nextX = x - (y - x) * func2 / (func1 - func2)
                numOfIts++

                if (numOfIts > 1000)
                    break
                else {
                    y = x
                    x = nextX
                }
            }
        } while (true)

        // Back-check against the entered enthalpy. Regions 1 and 2 need 0.99 and lose their
        // pressure otherwise; region 3 loses its density and region 5 its pressure below 0.97.
        if (generalFunctions.solveRatio(
                region1.h1(pressures[1], temperatures[1]),
                enthalpies[1]
            ) < 0.99
        ) pressures[1] =
            Double.NaN else if (generalFunctions.solveRatio(
                region1.h1(pressures[1], temperatures[4]),
                enthalpies[4]
            ) > 0.99
        )
            if (quality < 0 || quality.toInt() > 1) pressures[4] = Double.NaN
        if (generalFunctions.solveRatio(
                region2.h2(pressures[2], temperatures[2]),
                enthalpies[2]
            ) < 0.99
        ) pressures[2] =
            Double.NaN else if (generalFunctions.solveRatio(
                region2.h2(pressures[2], temperatures[4]),
                enthalpies[4]
            ) > 0.99
        )
            if (quality < 0 || quality.toInt() > 1) pressures[4] = Double.NaN

        if (generalFunctions.solveRatio(
                region3.h3(densities[3], temperatures[3]),
                enthalpies[3]
            ) < 0.97
        ) densities[3] = Double.NaN

        if (generalFunctions.solveRatio(
                region5.h5(pressures[5], temperatures[5]),
                enthalpies[5]
            ) < 0.97
        ) pressures[5] = Double.NaN

        ///////////////////////////////////////////////////////////////////////
//              CALCULATING PROPERTIES IN ALL REGIONS
///////////////////////////////////////////////////////////////////////

        // REGION 1
        if (isRegion(1, temperatures[1], pressures[1])) {
            // Enthalpy stays as entered. Surviving slots derive volume, density, entropy and
            // internal energy from the found pressure.
            specificVolumes[1] = region1.v1(pressures[1], temperatures[1])
            densities[1] = 1 / specificVolumes[1]
            entropies[1] = region1.s1(pressures[1], temperatures[1])
            internalEnergies[1] = region1.u1(pressures[1], temperatures[1])
        }

        // REGION 2
        if (isRegion(2, temperatures[2], pressures[2])) {
            specificVolumes[2] = region2.v2(pressures[2], temperatures[2])
            densities[2] = 1 / specificVolumes[2]
            entropies[2] = region2.s2(pressures[2], temperatures[2])
            internalEnergies[2] = region2.u2(pressures[2], temperatures[2])
        }

        // REGION 3
        pressures[3] = region3.p3(densities[3], temperatures[3])
        // pressures[3] is derived from the found density just before this check, because
        // isRegion(3) needs a pressure.
        if (isRegion(3, temperatures[3], pressures[3])) {
            pressures[3] = region3.p3(densities[3], temperatures[3])
            specificVolumes[3] = 1 / densities[3]
            entropies[3] = region3.s3(densities[3], temperatures[3])
            internalEnergies[3] = region3.u3(densities[3], temperatures[3])
        }

        // REGION 4
        if (isRegion(4, temperatures[4], pressures[4])) {
            // pressures[4] equals ps4(t) here. It can only pass isRegion(4) if the earlier
            // lever-rule result within 0..1 wrote it.
            quality =
                (enthalpies[4] - region1.h1(pressures[4], temperatures[4])) / (region2.h2(
                    pressures[4],
                    temperatures[4]
                ) - region1.h1(pressures[4], temperatures[4]))
            setPressureTemperatureQuality(pressures[4], temperatures[4], quality)
            return
        }

        // REGION 5
        if (isRegion(5, temperatures[5], pressures[5])) {
            specificVolumes[5] = region5.v5(pressures[5], temperatures[5])
            densities[5] = 1 / specificVolumes[5]
            entropies[5] = region5.s5(pressures[5], temperatures[5])
            internalEnergies[5] = region5.u5(pressures[5], temperatures[5])
        }
    }

    // Finds the pressure (the density in region 3) and the other properties in each region
    // from the given temperature and entropy.
    private fun solveFromEntropy() {
        // The entered values go into all five slots before any search. The searches below add only
        // a pressure, or for region 3 a density.
        temperatures[1] = inputValue1
        entropies[1] = inputValue2
        temperatures[2] = inputValue1
        entropies[2] = inputValue2
        temperatures[3] = inputValue1
        entropies[3] = inputValue2
        temperatures[4] = inputValue1
        entropies[4] = inputValue2
        temperatures[5] = inputValue1
        entropies[5] = inputValue2

        //Region 1...
        var a: Double = region4.ps4(temperatures[1])
        // The region 1 bracket runs from ps4(t) up to 100 MPa. An s1 value below the target moves
        // b down, so s1 is taken to fall as pressure rises.
        var b: Double = 100.0
        var x = 0.0

        do {
            x = (a + b) / 2.0
            if (region1.s1(x, temperatures[1]) - entropies[1] < 0.0) {
                b = x
            } else if (region1.s1(x, temperatures[1]) - entropies[1] > 0.0) {
                a = x
            }
        } while (generalFunctions.solveRatio(a, b) < .99999)

        // Secant refinement of the bisection result
        var m: Double = x + 0.001
        // At most 1001 secant steps. pressures[1] is written only when two residuals are equal.
        var i: Int = 0
        do {
            var fofx: Double = region1.s1(x, temperatures[1]) - entropies[1]
            var fofm: Double = region1.s1(m, temperatures[1]) - entropies[1]
            if (fofx == 0.0 && fofm == 0.0) {
                pressures[1] = m
                break
            }
            if (fofx == fofm) {
                pressures[1] = m
                break
            }
            val next = m - (x - m) * fofm / (fofx - fofm)
            x = m
            m = next
            i++
        } while (i <= 1000)

        //Region 2...
        if (temperatures[2] in 273.15..623.15) {
            a = 0.001
            b = region4.ps4(temperatures[2])
        } else if (temperatures[2] in 623.15..863.15) {
            a = 0.001
            b = region2.B23p(temperatures[2])
        } else if (temperatures[2] in 863.15..1073.15) {
            a = 0.001
            b = 100.0
        } else {
            // Out of range: the bounds are left over from region 1
            a = x
            b = m
        }

        // Region 2 bisection between the bounds chosen above for t: from 0.001 MPa up to ps4(t),
        // B23p(t) or 100 MPa.
        do {
            x = (a + b) / 2.0
            if (region2.s2(x, temperatures[2]) - entropies[2] < 0.0) {
                b = x
            } else if (region2.s2(x, temperatures[2]) - entropies[2] > 0.0) {
                a = x
            }
        } while (generalFunctions.solveRatio(a, b) < .99999)

        m = x + 0.001
        i = 0
        do {
            var fofx: Double = region2.s2(x, temperatures[2]) - entropies[2]
            var fofm: Double = region2.s2(m, temperatures[2]) - entropies[2]
            if (fofx == 0.0 && fofm == 0.0) {
                pressures[2] = m
                break
            }
            if (fofx == fofm) {
                pressures[2] = m
                break
            }
            val next = m - (x - m) * fofm / (fofx - fofm)
            x = m
            m = next
            i += 1
        } while (i <= 1000)

        //Region 3...
        a = 0.0001
        b = 0.0002

        do {
            x = (a + b) / 2.0
            if (region3.s3(x, temperatures[3]) - entropies[3] < 0.0) {
                b = x
            } else if (region3.s3(x, temperatures[3]) - entropies[3] > 0.0) {
                a = x
            }
        } while (generalFunctions.solveRatio(a, b) < .99999)

        m = x + 0.001
        i = 0
        do {
            var fofx: Double = region3.s3(x, temperatures[3]) - entropies[3]
            var fofm: Double = region3.s3(m, temperatures[3]) - entropies[3]
            if (fofx == 0.0 && fofm == 0.0) {
                densities[3] = m
                break
            }
            if (fofx == fofm) {
                densities[3] = m
                break
            }
            val next = m - (x - m) * fofm / (fofx - fofm)
            x = m
            m = next
            i++
        } while (i <= 1000)

        //Region 4...
        quality = (entropies[4] - region1.s1(region4.ps4(temperatures[4]), temperatures[4])) /
                (region2.s2(region4.ps4(temperatures[4]), temperatures[4]) -
                        region1.s1(region4.ps4(temperatures[4]), temperatures[4]))
        // Lever rule on entropy at ps4(t). Example: sL = 1.3, sG = 7.35 and s = 4.325 kJ/kg•K give
        // x = 3.025/6.05 = 0.5.
        if (quality in 0.0..1.0) {
            pressures[4] = region4.ps4(temperatures[4])
        }

        //Region 5...
        a = 0.0001
        b = 50.0

        do {
            x = (a + b) / 2.0
            if (region5.s5(x, temperatures[5]) - entropies[5] < 0.0) {
                b = x
            } else if (region5.s5(x, temperatures[5]) - entropies[5] > 0.0) {
                a = x
            }
        } while (generalFunctions.solveRatio(a, b) < .99999)

        m = x + 0.001
        i = 0

        do {
            var fofx: Double = region5.s5(x, temperatures[5]) - entropies[5]
            var fofm: Double = region5.s5(m, temperatures[5]) - entropies[5]
            if (fofx == 0.0 && fofm == 0.0) {
                pressures[5] = m
                break
            }
            if (fofx == fofm) {
                pressures[5] = m
                break
            }
            val next = m - (x - m) * fofm / (fofx - fofm)
            x = m
            m = next
            i++
        } while (i <= 1000)

        // Discard solutions whose entropy does not match the input
        if (generalFunctions.solveRatio(region1.s1(pressures[1], temperatures[1]), entropies[1]) < 0.99) {
            pressures[1] = Double.NaN
        } else if (generalFunctions.solveRatio(region1.s1(pressures[1], temperatures[4]), entropies[4]) > 0.99
            && (quality < 0 || quality.toInt() > 1)
        ) {
            pressures[4] = Double.NaN
        }

        if (generalFunctions.solveRatio(region2.s2(pressures[2], temperatures[2]), entropies[2]) < 0.99) {
            pressures[2] = Double.NaN
        } else if (generalFunctions.solveRatio(region2.s2(pressures[2], temperatures[4]), entropies[4]) > 0.99
            && (quality < 0 || quality.toInt() > 1)
        ) {
            pressures[4] = Double.NaN
        }

        if (generalFunctions.solveRatio(region3.s3(densities[3], temperatures[3]), entropies[3]) < 0.97) {
            densities[3] = Double.NaN
        }

        if (generalFunctions.solveRatio(region5.s5(pressures[5], temperatures[5]), entropies[5]) < 0.97) {
            pressures[5] = Double.NaN
        }

        // Entropy stays as entered. Surviving slots derive volume, density, enthalpy and internal
        // energy from the found pressure.
        if (isRegion(1, temperatures[1], pressures[1])) {
            specificVolumes[1] = region1.v1(pressures[1], temperatures[1])
            densities[1] = 1 / specificVolumes[1]
            enthalpies[1] = region1.h1(pressures[1], temperatures[1])
            internalEnergies[1] = region1.u1(pressures[1], temperatures[1])
        }

        if (isRegion(2, temperatures[2], pressures[2])) {
            specificVolumes[2] = region2.v2(pressures[2], temperatures[2])
            densities[2] = 1 / specificVolumes[2]
            enthalpies[2] = region2.h2(pressures[2], temperatures[2])
            internalEnergies[2] = region2.u2(pressures[2], temperatures[2])
        }

        // Region 3 is identified by the density found above. This pressure is derived from it
        // first because isRegion(3) needs one.
        pressures[3] = region3.p3(densities[3], temperatures[3])
        if (isRegion(3, temperatures[3], pressures[3])) {
            pressures[3] = region3.p3(densities[3], temperatures[3])
            specificVolumes[3] = 1 / densities[3]
            enthalpies[3] = region3.h3(densities[3], temperatures[3])
            internalEnergies[3] = region3.u3(densities[3], temperatures[3])
        }

        if (isRegion(4, temperatures[4], pressures[4])) {
            quality = (entropies[4] - region1.s1(region4.ps4(temperatures[4]), temperatures[4])) /
                    (region2.s2(region4.ps4(temperatures[4]), temperatures[4]) -
                            region1.s1(region4.ps4(temperatures[4]), temperatures[4]))
            // Returns once region 4 applies, so slot 5 is left unfilled for a two-phase point.
            setPressureTemperatureQuality(region4.ps4(temperatures[4]), temperatures[4], quality)
            return
        }

        if (isRegion(5, temperatures[5], pressures[5])) {
            specificVolumes[5] = region5.v5(pressures[5], temperatures[5])
            densities[5] = 1 / specificVolumes[5]
            enthalpies[5] = region5.h5(pressures[5], temperatures[5])
            internalEnergies[5] = region5.u5(pressures[5], temperatures[5])
        }
    }

    // Finds the pressure (the density in region 3) and the other properties in each region
    // from the given temperature and internal energy.
    private fun solveFromInternalEnergy() {
        // Mirror of solveFromEntropy with internal energy as the matched quantity. The entered
        // temperature and internal energy go into every slot first.
        temperatures[1] = inputValue1
        internalEnergies[1] = inputValue2
        temperatures[2] = inputValue1
        internalEnergies[2] = inputValue2
        temperatures[3] = inputValue1
        internalEnergies[3] = inputValue2
        temperatures[4] = inputValue1
        internalEnergies[4] = inputValue2
        temperatures[5] = inputValue1
        internalEnergies[5] = inputValue2

        //Region 1...
        var a: Double = region4.ps4(temperatures[1])
        var b: Double = 100.0
        var x = 0.0

        // The region 1 bisection runs from ps4(t) up to 100 MPa. A u1 value below the target moves
        // b down.
        do {
            x = (a + b) / 2.0
            if (region1.u1(x, temperatures[1]) - internalEnergies[1] < 0.0) {
                b = x
            } else if (region1.u1(x, temperatures[1]) - internalEnergies[1] > 0.0) {
                a = x
            }
        } while (generalFunctions.solveRatio(a, b) < .99999)

        // Secant refinement of the bisection result
        var m: Double = x + 0.001
        var i: Int = 0
        // Secant with the same cap and equal-residual break as the entropy solver.
        do {
            var fofx: Double = region1.u1(x, temperatures[1]) - internalEnergies[1]
            var fofm: Double = region1.u1(m, temperatures[1]) - internalEnergies[1]

            if (fofx == 0.0 && fofm == 0.0) {
                pressures[1] = m
                break
            }
            if (fofx == fofm) {
                pressures[1] = m
                break
            }

            val next = m - (x - m) * fofm / (fofx - fofm)
            x = m
            m = next
            i++
        } while (i <= 1000)

        //Region 2...
        if (temperatures[2] in 273.15..623.15) {
            a = 0.001
            b = region4.ps4(temperatures[2])
        } else if (temperatures[2] in 623.15..863.15) {
            a = 0.001
            b = region2.B23p(temperatures[2])
        } else if (temperatures[2] in 863.15..1073.15) {
            a = 0.001
            b = 100.0
        } else {
            // Out of range: the bounds are left over from region 1
            a = x
            b = m
        }

        // Region 2 bisection between the bounds chosen above for t.
        do {
            x = (a + b) / 2.0
            if (region2.u2(x, temperatures[2]) - internalEnergies[2] < 0.0) {
                b = x
            } else if (region2.u2(x, temperatures[2]) - internalEnergies[2] > 0.0) {
                a = x
            }
        } while (generalFunctions.solveRatio(a, b) < .99999)

        m = x + 0.001
        i = 0
        do {
            var fofx: Double = region2.u2(x, temperatures[2]) - internalEnergies[2]
            var fofm: Double = region2.u2(m, temperatures[2]) - internalEnergies[2]

            if (fofx == 0.0 && fofm == 0.0) {
                pressures[2] = m
                break
            }
            if (fofx == fofm) {
                pressures[2] = m
                break
            }

            val next = m - (x - m) * fofm / (fofx - fofm)
            x = m
            m = next
            i++
        } while (i <= 1000)

        //Region 3...
        a = 0.0001
        b = 0.0002

        do {
            x = (a + b) / 2.0
            if (region3.u3(x, temperatures[3]) - internalEnergies[3] < 0.0) {
                b = x
            } else if (region3.u3(x, temperatures[3]) - internalEnergies[3] > 0.0) {
                a = x
            }
        } while (generalFunctions.solveRatio(a, b) < .99999)

        m = x + 0.001
        i = 0
        do {
            var fofx: Double = region3.u3(x, temperatures[3]) - internalEnergies[3]
            var fofm: Double = region3.u3(m, temperatures[3]) - internalEnergies[3]

            if (fofx == 0.0 && fofm == 0.0) {
                densities[3] = m
                break
            }
            if (fofx == fofm) {
                densities[3] = m
                break
            }

            val next = m - (x - m) * fofm / (fofx - fofm)
            x = m
            m = next
            i++
        } while (i <= 1000)

        //Region 4...
        quality = (internalEnergies[4] - region1.u1(region4.ps4(temperatures[4]), temperatures[4])) /
                (region2.u2(region4.ps4(temperatures[4]), temperatures[4]) -
                        region1.u1(region4.ps4(temperatures[4]), temperatures[4]))
        // Lever rule on internal energy at ps4(t). Example: uL = 400, uG = 2500 and u = 1450 kJ/kg
        // give x = 1050/2100 = 0.5.
        if (quality in 0.0..1.0) {
            pressures[4] = region4.ps4(temperatures[4])
        }

        //Region 5...
        a = 0.0001
        b = 50.0

        do {
            x = (a + b) / 2.0
            if (region5.u5(x, temperatures[5]) - internalEnergies[5] < 0.0) {
                b = x
            } else if (region5.u5(x, temperatures[5]) - internalEnergies[5] > 0.0) {
                a = x
            }
        } while (generalFunctions.solveRatio(a, b) < .99999)

        m = x + 0.001
        i = 0

        do {
            var fofx: Double = region5.u5(x, temperatures[5]) - internalEnergies[5]
            var fofm: Double = region5.u5(m, temperatures[5]) - internalEnergies[5]
            if (fofx == 0.0 && fofm == 0.0) {
                pressures[5] = m
                break
            }
            if (fofx == fofm) {
                pressures[5] = m
                break
            }
            val next = m - (x - m) * fofm / (fofx - fofm)
            x = m
            m = next
            i++
        } while (i <= 1000)

        // Discard solutions whose internal energy does not match the input
        if (generalFunctions.solveRatio(region1.u1(pressures[1], temperatures[1]), internalEnergies[1]) < 0.99) {
            pressures[1] = Double.NaN
        } else if (generalFunctions.solveRatio(region1.u1(pressures[1], temperatures[4]), internalEnergies[4]) > 0.99
            && (quality < 0 || quality.toInt() > 1)
        ) {
            pressures[4] = Double.NaN
        }

        if (generalFunctions.solveRatio(region2.u2(pressures[2], temperatures[2]), internalEnergies[2]) < 0.99) {
            pressures[2] = Double.NaN
        } else if (generalFunctions.solveRatio(region2.u2(pressures[2], temperatures[4]), internalEnergies[4]) > 0.99
            && (quality < 0 || quality.toInt() > 1)
        ) {
            pressures[4] = Double.NaN
        }

        if (generalFunctions.solveRatio(region3.u3(densities[3], temperatures[3]), internalEnergies[3]) < 0.97) {
            densities[3] = Double.NaN
        }

        if (generalFunctions.solveRatio(region5.u5(pressures[5], temperatures[5]), internalEnergies[5]) < 0.97) {
            pressures[5] = Double.NaN
        }

        // Internal energy stays as entered. Surviving slots derive volume, density, enthalpy and
        // entropy from the found pressure.
        if (isRegion(1, temperatures[1], pressures[1])) {
            specificVolumes[1] = region1.v1(pressures[1], temperatures[1])
            densities[1] = 1 / specificVolumes[1]
            enthalpies[1] = region1.h1(pressures[1], temperatures[1])
            entropies[1] = region1.s1(pressures[1], temperatures[1])
        }

        if (isRegion(2, temperatures[2], pressures[2])) {
            specificVolumes[2] = region2.v2(pressures[2], temperatures[2])
            densities[2] = 1 / specificVolumes[2]
            enthalpies[2] = region2.h2(pressures[2], temperatures[2])
            entropies[2] = region2.s2(pressures[2], temperatures[2])
        }

        // As in the entropy solver, isRegion(3) needs a pressure, so one is taken from the found
        // density first.
        pressures[3] = region3.p3(densities[3], temperatures[3])
        if (isRegion(3, temperatures[3], pressures[3])) {
            pressures[3] = region3.p3(densities[3], temperatures[3])
            specificVolumes[3] = 1 / densities[3]
            enthalpies[3] = region3.h3(densities[3], temperatures[3])
            entropies[3] = region3.s3(densities[3], temperatures[3])
        }

        if (isRegion(4, temperatures[4], pressures[4])) {
            quality = (internalEnergies[4] - region1.u1(region4.ps4(temperatures[4]), temperatures[4])) /
                    (region2.u2(region4.ps4(temperatures[4]), temperatures[4]) -
                            region1.u1(region4.ps4(temperatures[4]), temperatures[4]))
            setPressureTemperatureQuality(region4.ps4(temperatures[4]), temperatures[4], quality)
            return
        }

        if (isRegion(5, temperatures[5], pressures[5])) {
            specificVolumes[5] = region5.v5(pressures[5], temperatures[5])
            densities[5] = 1 / specificVolumes[5]
            enthalpies[5] = region5.h5(pressures[5], temperatures[5])
            entropies[5] = region5.s5(pressures[5], temperatures[5])
        }
    }

    /**
     * With the pressure known, each region searches for the temperature that reproduces the
     * entered specific volume. Region 1 searches 273.15–623.15 K and region 2 273.15–1073.15 K.
     * Region 3 searches between B23T(p) and 623.15 K, matching p3 at the fixed density 1/v. Region
     * 5 searches 1073.15–2273.15 K, and region 4 takes Ts4(p) when the lever rule gives 0..1.
     */
    private fun solveTemperaturesPV() {
        var T1: Double
        var T2: Double

        pressures[1] = inputValue1
        specificVolumes[1] = inputValue2
        pressures[2] = inputValue1
        specificVolumes[2] = inputValue2
        pressures[3] = inputValue1
        specificVolumes[3] = inputValue2
        pressures[4] = inputValue1
        specificVolumes[4] = inputValue2
        pressures[5] = inputValue1
        specificVolumes[5] = inputValue2

        // Region 1 bisection on temperature over 273.15–623.15 K at the entered pressure, followed
        // by the same secant refinement used throughout this class.
        T1 = 273.15
        T2 = 623.15
        var Tm: Double
        do {
            Tm = (T1 + T2) / 2
            if (region1.v1(pressures[1], Tm) - specificVolumes[1] < 0)
                T2 = Tm
            else if (region1.v1(pressures[1], Tm) - specificVolumes[1] > 0)
                T1 = Tm
        } while (generalFunctions.solveRatio(T1, T2) < 0.99999)

        // the secant search starts from the last bisection midpoint
        var TIni = Tm
        var TFin = TIni + 0.001

        var T: Double
        var iterations = 0
        while (true) {
            // T1 and T2 are reused here as residuals, not temperatures. The new temperature goes
            // into T, and only an equal-residual break stores it.
            T1 = region1.v1(pressures[1], TIni) - specificVolumes[1]
            T2 = region1.v1(pressures[1], TFin) - specificVolumes[1]
            if (T1 == 0.0 && T2 == 0.0 || T1 == T2) {
                temperatures[1] = TFin
                break
            }
            T = TFin - ((TIni - TFin) * T2) / (T1 - T2)
            if (++iterations > 1000) break
            TIni = TFin
            TFin = T
        }

        // Region 2 searches the whole 273.15–1073.15 K span at once, instead of the
        // pressure-dependent brackets the temperature-first solvers use.
        T1 = 273.15
        T2 = 1073.15
        do {
            Tm = (T1 + T2) / 2
            if (region2.v2(pressures[2], Tm) - specificVolumes[2] < 0)
                T2 = Tm
            else if (region2.v2(pressures[2], Tm) - specificVolumes[2] > 0)
                T1 = Tm
        } while (generalFunctions.solveRatio(T1, T2) < 0.99999)

        TIni = Tm
        TFin = TIni + 0.001

        iterations = 0
        while (true) {
            T1 = region2.v2(pressures[2], TIni) - specificVolumes[2]
            T2 = region2.v2(pressures[2], TFin) - specificVolumes[2]
            if (T1 == 0.0 && T2 == 0.0 || T1 == T2) {
                temperatures[2] = TFin
                break
            }
            T = TFin - ((TIni - TFin) * T2) / (T1 - T2)
            if (++iterations > 1000) break
            TIni = TFin
            TFin = T
        }

        // The region 3 bracket lies between B23T(p) and 623.15 K at the fixed density 1/v. A p3
        // value below the target moves the T1 end.
        T1 = region2.B23T(pressures[3])
        T2 = 623.15
        do {
            Tm = (T2 + T1) / 2
            if (region3.p3(1 / specificVolumes[3], Tm) - pressures[3] < 0)
                T1 = Tm
            else if (region3.p3(1 / specificVolumes[3], Tm) - pressures[3] > 0)
                T2 = Tm
        } while (generalFunctions.solveRatio(T2, T1) < 0.99999)

        TIni = Tm
        TFin = TIni + 0.001

        iterations = 0
        while (true) {
            T1 = region3.p3(1 / specificVolumes[3], TIni) - pressures[3]
            T2 = region3.p3(1 / specificVolumes[3], TFin) - pressures[3]
            if (T1 == 0.0 && T2 == 0.0 || T1 == T2) {
                temperatures[3] = TFin
                break
            }
            T = TFin - ((TIni - TFin) * T2) / (T1 - T2)
            if (++iterations > 1000) break
            TIni = TFin
            TFin = T
        }

        T1 = region4.Ts4(pressures[4])
        // Lever rule on volume at Ts4(p). temperatures[4] is set only for 0 ≤ x ≤ 1; otherwise it
        // stays 0.0 and isRegion(4) fails.
        quality = (specificVolumes[4] - region1.v1(pressures[4], T1)) / (region2.v2(pressures[4], T1) - region1.v1(pressures[4], T1))
        if (quality in 0.0..1.0)
            temperatures[4] = region4.Ts4(pressures[4])

        T1 = 1073.15
        T2 = 2273.15
        do {
            T = (T1 + T2) / 2
            if (region5.v5(pressures[5], T) - specificVolumes[5] < 0)
                T2 = T
            else if (region5.v5(pressures[5], T) - specificVolumes[5] > 0)
                T1 = T
        } while (generalFunctions.solveRatio(T1, T2) < 0.99999)

        TIni = T
        TFin = TIni + 0.001

        iterations = 0
        while (true) {
            T1 = region5.v5(pressures[5], TIni) - specificVolumes[5]
            T2 = region5.v5(pressures[5], TFin) - specificVolumes[5]
            if (T1 == 0.0 && T2 == 0.0 || T1 == T2) {
                temperatures[5] = TFin
                break
            }
            T = TFin - ((TIni - TFin) * T2) / (T1 - T2)
            if (++iterations > 1000) break
            TIni = TFin
            TFin = T
        }

        // Back-check: every temperature whose equation misses the entered value by solveRatio
        // below 0.99 becomes NaN, which removes that slot. All four checked regions use 0.99 here.
        if (generalFunctions.solveRatio(region1.v1(pressures[1], temperatures[1]), specificVolumes[1]) < 0.99)
            temperatures[1] = Double.NaN
        else if (generalFunctions.solveRatio(region1.v1(pressures[4], temperatures[1]), specificVolumes[4]) > 0.99 && (quality < 0 || quality.toInt() > 1))
            temperatures[4] = Double.NaN

        if (generalFunctions.solveRatio(region2.v2(pressures[2], temperatures[2]), specificVolumes[2]) < 0.99)
            temperatures[2] = Double.NaN
        else if (generalFunctions.solveRatio(region2.v2(pressures[4], temperatures[2]), specificVolumes[4]) > 0.99 && (quality < 0 || quality.toInt() > 1))
            temperatures[4] = Double.NaN

        if (generalFunctions.solveRatio(region3.p3(1 / specificVolumes[3], temperatures[3]), pressures[3]) < 0.99)
            temperatures[3] = Double.NaN

        if (generalFunctions.solveRatio(region5.v5(pressures[5], temperatures[5]), specificVolumes[5]) < 0.99)
            temperatures[5] = Double.NaN

        if (isRegion(1, temperatures[1], pressures[1])) {
            densities[1] = 1 / specificVolumes[1]
            enthalpies[1] = region1.h1(pressures[1], temperatures[1])
            entropies[1] = region1.s1(pressures[1], temperatures[1])
            internalEnergies[1] = region1.u1(pressures[1], temperatures[1])
        }

        if (isRegion(2, temperatures[2], pressures[2])) {
            densities[2] = 1 / specificVolumes[2]
            enthalpies[2] = region2.h2(pressures[2], temperatures[2])
            entropies[2] = region2.s2(pressures[2], temperatures[2])
            internalEnergies[2] = region2.u2(pressures[2], temperatures[2])
        }

        if (isRegion(3, temperatures[3], pressures[3])) {
            densities[3] = 1 / specificVolumes[3]
            enthalpies[3] = region3.h3(densities[3], temperatures[3])
            entropies[3] = region3.s3(densities[3], temperatures[3])
            internalEnergies[3] = region3.u3(densities[3], temperatures[3])
        }

        // Region 5 is filled only when region 4 does not apply; the else-if has the same effect as
        // the early returns in the temperature-first solvers.
        if (isRegion(4, temperatures[4], pressures[4])) {
            quality = (specificVolumes[4] - region1.v1(pressures[4], region4.Ts4(pressures[4]))) / (region2.v2(pressures[4], region4.Ts4(pressures[4])) - region1.v1(pressures[4], region4.Ts4(pressures[4])))
            setPressureTemperatureQuality(pressures[4], region4.Ts4(pressures[4]), quality)
        } else if (isRegion(5, temperatures[5], pressures[5])) {
            densities[5] = 1 / specificVolumes[5]
            enthalpies[5] = region5.h5(pressures[5], temperatures[5])
            entropies[5] = region5.s5(pressures[5], temperatures[5])
            internalEnergies[5] = region5.u5(pressures[5], temperatures[5])
        }
    }

    /**
     * Pressure and enthalpy are known, and each region searches for the temperature. Regions 1, 2
     * and 5 match the enthalpy over fixed ranges. Region 3 starts from its backward equations and
     * adjusts the temperature until p3 matches the pressure, and region 4 takes Ts4(p) when the
     * enthalpy lever rule gives 0..1.
     */
    private fun solveTemperaturesPH() {
        var T1: Double
        var T2: Double

        pressures[1] = inputValue1
        enthalpies[1] = inputValue2
        pressures[2] = inputValue1
        enthalpies[2] = inputValue2
        pressures[3] = inputValue1
        enthalpies[3] = inputValue2
        pressures[4] = inputValue1
        enthalpies[4] = inputValue2
        pressures[5] = inputValue1
        enthalpies[5] = inputValue2

        T1 = 273.15
        T2 = 623.15
        var Tm: Double
        do {
            Tm = (T1 + T2) / 2
            if (region1.h1(pressures[1], Tm) - enthalpies[1] < 0)
                T2 = Tm
            else if (region1.h1(pressures[1], Tm) - enthalpies[1] > 0)
                T1 = Tm
        } while (generalFunctions.solveRatio(T1, T2) < 0.99999)

        // the secant search starts from the last bisection midpoint
        var TIni = Tm
        var TFin = TIni + 0.001

        var T: Double
        var iterations = 0
        while (true) {
            T1 = region1.h1(pressures[1], TIni) - enthalpies[1]
            T2 = region1.h1(pressures[1], TFin) - enthalpies[1]
            if (T1 == 0.0 && T2 == 0.0 || T1 == T2) {
                temperatures[1] = TFin
                break
            }
            T = TFin - ((TIni - TFin) * T2) / (T1 - T2)
            if (++iterations > 1000) break
            TIni = TFin
            TFin = T
        }

        T1 = 273.15
        T2 = 1073.15
        do {
            Tm = (T1 + T2) / 2
            if (region2.h2(pressures[2], Tm) - enthalpies[2] < 0)
                T2 = Tm
            else if (region2.h2(pressures[2], Tm) - enthalpies[2] > 0)
                T1 = Tm
        } while (generalFunctions.solveRatio(T1, T2) < 0.99999)

        TIni = Tm
        TFin = TIni + 0.001

        iterations = 0
        while (true) {
            T1 = region2.h2(pressures[2], TIni) - enthalpies[2]
            T2 = region2.h2(pressures[2], TFin) - enthalpies[2]
            if (T1 == 0.0 && T2 == 0.0 || T1 == T2) {
                temperatures[2] = TFin
                break
            }
            T = TFin - ((TIni - TFin) * T2) / (T1 - T2)
            if (++iterations > 1000) break
            TIni = TFin
            TFin = T
        }

        // Comparing the enthalpy with h3ab(p) picks the 3a or 3b pair of backward equations, which
        // give both the fixed specific volume and the starting temperature.
        if (enthalpies[3] < region3.h3ab(pressures[3])) {
            specificVolumes[3] = region3.v3aph(pressures[3], enthalpies[3])
            TIni = region3.T3aph(pressures[3], enthalpies[3])
        } else {
            specificVolumes[3] = region3.v3bph(pressures[3], enthalpies[3])
            TIni = region3.T3bph(pressures[3], enthalpies[3])
        }
        TFin = TIni + 0.001

        iterations = 0
        while (true) {
            // The secant varies only the temperature, with the density held at 1/v, until p3
            // equals the entered pressure.
            T1 = region3.p3(1 / specificVolumes[3], TIni) - pressures[3]
            T2 = region3.p3(1 / specificVolumes[3], TFin) - pressures[3]
            if (T1 == 0.0 && T2 == 0.0 || T1 == T2) {
                temperatures[3] = TFin
                break
            }
            T = TFin - ((TIni - TFin) * T2) / (T1 - T2)
            if (++iterations > 1000) break
            TIni = TFin
            TFin = T
        }

        T1 = region4.Ts4(pressures[4])
        // Lever rule on enthalpy at Ts4(p). Example: hL = 400, hG = 2700 and h = 975 kJ/kg give x
        // = 575/2300 = 0.25.
        quality = (enthalpies[4] - region1.h1(pressures[4], T1)) / (region2.h2(pressures[4], T1) - region1.h1(pressures[4], T1))
        if (quality in 0.0..1.0)
            temperatures[4] = region4.Ts4(pressures[4])

        T1 = 1073.15
        T2 = 2273.15
        do {
            T = (T1 + T2) / 2
            if (region5.h5(pressures[5], T) - enthalpies[5] < 0)
                T2 = T
            else if (region5.h5(pressures[5], T) - enthalpies[5] > 0)
                T1 = T
        } while (generalFunctions.solveRatio(T1, T2) < 0.99999)

        TIni = T
        TFin = TIni + 0.001

        iterations = 0
        while (true) {
            T1 = region5.h5(pressures[5], TIni) - enthalpies[5]
            T2 = region5.h5(pressures[5], TFin) - enthalpies[5]
            if (T1 == 0.0 && T2 == 0.0 || T1 == T2) {
                temperatures[5] = TFin
                break
            }
            T = TFin - ((TIni - TFin) * T2) / (T1 - T2)
            if (++iterations > 1000) break
            TIni = TFin
            TFin = T
        }

        // Back-check against the entered enthalpy. Region 3 is checked through h3 at the found
        // temperature and the fixed density.
        if (generalFunctions.solveRatio(region1.h1(pressures[1], temperatures[1]), enthalpies[1]) < 0.99)
            temperatures[1] = Double.NaN
        else if (generalFunctions.solveRatio(region1.h1(pressures[4], temperatures[1]), enthalpies[4]) > 0.99 && (quality < 0 || quality.toInt() > 1))
            temperatures[4] = Double.NaN

        if (generalFunctions.solveRatio(region2.h2(pressures[2], temperatures[2]), enthalpies[2]) < 0.99)
            temperatures[2] = Double.NaN
        else if (generalFunctions.solveRatio(region2.h2(pressures[4], temperatures[2]), enthalpies[4]) > 0.99 && (quality < 0 || quality.toInt() > 1))
            temperatures[4] = Double.NaN

        if (generalFunctions.solveRatio(region3.h3(1 / specificVolumes[3], temperatures[3]), enthalpies[3]) < 0.99)
            temperatures[3] = Double.NaN

        if (generalFunctions.solveRatio(region5.h5(pressures[5], temperatures[5]), enthalpies[5]) < 0.99)
            temperatures[5] = Double.NaN

        if (isRegion(1, temperatures[1], pressures[1])) {
            specificVolumes[1] = region1.v1(pressures[1], temperatures[1])
            densities[1] = 1 / specificVolumes[1]
            entropies[1] = region1.s1(pressures[1], temperatures[1])
            internalEnergies[1] = region1.u1(pressures[1], temperatures[1])
        }

        if (isRegion(2, temperatures[2], pressures[2])) {
            specificVolumes[2] = region2.v2(pressures[2], temperatures[2])
            densities[2] = 1 / specificVolumes[2]
            entropies[2] = region2.s2(pressures[2], temperatures[2])
            internalEnergies[2] = region2.u2(pressures[2], temperatures[2])
        }

        if (isRegion(3, temperatures[3], pressures[3])) {
            densities[3] = 1 / specificVolumes[3]
            entropies[3] = region3.s3(densities[3], temperatures[3])
            internalEnergies[3] = region3.u3(densities[3], temperatures[3])
        }

        // The state is handed to setPressureTemperatureQuality at Ts4(p), and region 5 is filled
        // only when region 4 does not apply.
        if (isRegion(4, temperatures[4], pressures[4])) {
            quality = (enthalpies[4] - region1.h1(pressures[4], region4.Ts4(pressures[4]))) / (region2.h2(pressures[4], region4.Ts4(pressures[4])) - region1.h1(pressures[4], region4.Ts4(pressures[4])))
            setPressureTemperatureQuality(pressures[4], region4.Ts4(pressures[4]), quality)
        } else if (isRegion(5, temperatures[5], pressures[5])) {
            specificVolumes[5] = region5.v5(pressures[5], temperatures[5])
            densities[5] = 1 / specificVolumes[5]
            entropies[5] = region5.s5(pressures[5], temperatures[5])
            internalEnergies[5] = region5.u5(pressures[5], temperatures[5])
        }
    }

    /**
     * Pressure and entropy are known, and each region searches for the temperature. Regions 1, 2
     * and 5 use bisection then secant. Region 3 starts from the 3a or 3b backward equations chosen
     * by entropy and matches p3, and region 4 takes Ts4(p) when the entropy lever rule gives 0..1.
     */
    private fun solveByPressureEntropy() {
        pressures[1] = inputValue1 // pressure
        entropies[1] = inputValue2 // entropy
        pressures[2] = inputValue1
        entropies[2] = inputValue2
        pressures[3] = inputValue1
        entropies[3] = inputValue2
        pressures[4] = inputValue1
        entropies[4] = inputValue2
        pressures[5] = inputValue1
        entropies[5] = inputValue2
        // The region 1 bracket is 273.15–623.15 K at the entered pressure.
        var left: Double = 273.15
        var right: Double = 623.15
        var median: Double = 0.0
        // solve T1(ps)
        do {
            median = (left + right) / 2.0
            // An s1 value below the target raises the lower end, so the next midpoint is a higher
            // temperature.
            if ((region1.s1(pressures[1], median) - entropies[1]) < 0.0) left = median
            else if ((region1.s1(pressures[1], median) - entropies[1]) > 0.0) right = median
        } while (generalFunctions.solveRatio(left, right) < 0.99999)
        // Temperature guesses in K. The second one is offset by 0.001 K so the first secant step
        // has two distinct points.
        var lastTemperature: Double = median
        var nextTemperature: Double = median + 0.001
        var newTemperature: Double =  0.0
        var iterator: Int = 0
        // The temperature is stored only on an equal-residual break. After 1000 steps the loop
        // ends without storing.
        do {
            val valueOne : Double = region1.s1(pressures[1], lastTemperature) - entropies[1]
            val valueTwo: Double = region1.s1(pressures[1], nextTemperature) - entropies[1]
            if (valueOne == 0.0 && valueTwo == 0.0) {
                temperatures[1] = nextTemperature
                break
            } else if (valueOne == valueTwo) {
                temperatures[1] = nextTemperature
                break
            } else {
                newTemperature = nextTemperature - (lastTemperature - nextTemperature) * (valueTwo) / (valueOne - valueTwo)
                iterator += 1
                if (iterator > 1000) {
                    break
                }
                lastTemperature = nextTemperature
                nextTemperature = newTemperature
            }
        }
        while (true)
        // solve T2(ps)
        left = 273.15
        right = 1073.15
        do {
            median = (left + right) / 2.0
            if ((region2.s2(pressures[2], median) - entropies[2]) < 0.0) left = median
            else if ((region2.s2(pressures[2], median) - entropies[2]) > 0.0) right = median
        } while (generalFunctions.solveRatio(left, right) < 0.99999)
        lastTemperature = median
        nextTemperature = median + 0.001
        newTemperature = 0.0
        iterator = 0
        do {
            val valueOne = region2.s2(pressures[2], lastTemperature) - entropies[2]
            val valueTwo = region2.s2(pressures[2], nextTemperature) - entropies[2]
            if (valueOne == 0.0 && valueTwo == 0.0) {
                temperatures[2] = nextTemperature
                break
            } else if (valueOne == valueTwo) {
                temperatures[2] = nextTemperature
                break
            } else {
                newTemperature = nextTemperature - (lastTemperature - nextTemperature) * (valueTwo) / (valueOne - valueTwo)
                iterator += 1
                if (iterator > 1000) {
                    break
                }
                lastTemperature = nextTemperature
                nextTemperature = newTemperature
            }
        }
        while (true)
        // solve T3(p)
        // determine rho3ab
        if (entropies[3] < boundary3abEntropy) {
            // The same entropy test against boundary3abEntropy picks the volume here and the
            // starting temperature just below, so both always come from the same pair.
            specificVolumes[3] = region3.v3aps(pressures[3], entropies[3]) // assunme region 3a
        } else {
            specificVolumes[3] = region3.v3bps(pressures[3], entropies[3]) // assunme region 3b
        }
        // determine T3ab
        var lastTemp: Double = 0.0
        var nextTemp: Double = 0.0
        if (entropies[3] < boundary3abEntropy) {
            lastTemp = region3.T3aps(pressures[3], entropies[3]) // assume region 3a
        } else {
            lastTemp = region3.T3bps(pressures[3], entropies[3]) // assume region 3b
        }
        nextTemp = lastTemp + 0.001
        var tempTemp: Double = 0.0
        iterator = 0
        do {
            // The secant varies the temperature at the fixed density 1/v until p3 equals the
            // entered pressure.
            val valueOne: Double = region3.p3(1.0/specificVolumes[3], lastTemp) - pressures[3]
            val valueTwo: Double = region3.p3(1.0/specificVolumes[3], nextTemp) - pressures[3]
            if (valueOne == 0.0 && valueTwo == 0.0) {
                temperatures[3] = nextTemp
                break
            } else if (valueOne == valueTwo) {
                temperatures[3] = nextTemp
                break
            } else {
                tempTemp = nextTemp - (lastTemp - nextTemp) * (valueTwo) / (valueOne - valueTwo)
                iterator += 1
                if (iterator > 1000) {
                    break
                }
                lastTemp = nextTemp
                nextTemp = tempTemp
            }
        }
        while (true)
        // solve T4(p)
        quality = (entropies[4] - region1.s1(pressures[4], region4.Ts4(pressures[4]))) /
                (region2.s2(pressures[4], region4.Ts4(pressures[4]))
                        - region1.s1(pressures[4], region4.Ts4(pressures[4])))
        // Lever rule on entropy at Ts4(p). Example: sL = 1.3, sG = 7.35 and s = 2.81 kJ/kg•K give
        // x = 1.51/6.05 ≈ 0.25.
        if (0.0 <= quality && quality <= 1.0) {
            temperatures[4] = region4.Ts4(pressures[4])
        }
        // solve T5(ps)
        left = 1073.15
        right = 2273.15
        do {
            median = (left + right) / 2.0
            if ((region5.s5(pressures[5], median) - entropies[5]) < 0.0) left = median
            else if ((region5.s5(pressures[5], median) - entropies[5]) > 0.0) right = median
        } while (generalFunctions.solveRatio(left, right) < 0.99999)
        lastTemperature = median
        nextTemperature = median + 0.001
        newTemperature = 0.0
        iterator = 0
        do {
            val valueOne = region5.s5(pressures[5], lastTemperature) - entropies[5]
            val valueTwo = region5.s5(pressures[5], nextTemperature) - entropies[5]
            if (valueOne == 0.0 && valueTwo == 0.0) {
                temperatures[5] = nextTemperature
                break
            } else if (valueOne == valueTwo) {
                temperatures[5] =  nextTemperature
                break
            } else {
                newTemperature = nextTemperature - (lastTemperature - nextTemperature) * (valueTwo) / (valueOne - valueTwo)
                iterator += 1
                if (iterator > 1000) {
                    break
                }
                lastTemperature = nextTemperature
                nextTemperature = newTemperature
            }
        }
        while (true)
        // final check and determine wrong values
        if (generalFunctions.solveRatio(region1.s1(pressures[1], temperatures[1]), entropies[1]) < 0.99)
            // The else-if can also clear temperatures[4] when region 1's entropy matches at the
            // slot's temperature and quality lies outside its range.
            temperatures[1] = Double.NaN
        else if ((generalFunctions.solveRatio(region1.s1(pressures[4], temperatures[1]), entropies[4]) > 0.99))
            if (quality < 0.0 || quality.toInt() > 1)
                temperatures[4] = Double.NaN
        if (generalFunctions.solveRatio(region2.s2(pressures[2], temperatures[2]), entropies[2]) < 0.99)
            temperatures[2] = Double.NaN
        else if ((generalFunctions.solveRatio(region2.s2(pressures[4], temperatures[2]), entropies[4]) > 0.99))
            if (quality < 0.0 || quality.toInt() > 1)
                temperatures[4] = Double.NaN
        if (generalFunctions.solveRatio(region3.s3(1.0/specificVolumes[3], temperatures[3]), entropies[3]) < 0.99)
            temperatures[3] = Double.NaN
        if (generalFunctions.solveRatio(region5.s5(pressures[5], temperatures[5]), entropies[5]) < 0.99)
            temperatures[5] = Double.NaN
        // calculate rest
        if (isRegion(1, temperatures[1], pressures[1])) {
            specificVolumes[1] = region1.v1(pressures[1], temperatures[1])
            densities[1] = 1.0 / specificVolumes[1]
            enthalpies[1] = region1.h1(pressures[1], temperatures[1])
            internalEnergies[1] = region1.u1(pressures[1], temperatures[1])
        }
        if (isRegion(2, temperatures[2], pressures[2])) {
            specificVolumes[2] = region2.v2(pressures[2], temperatures[2])
            densities[2] = 1.0 / specificVolumes[2]
            enthalpies[2] = region2.h2(pressures[2], temperatures[2])
            internalEnergies[2] = region2.u2(pressures[2], temperatures[2])
        }
        if (isRegion(3, temperatures[3], pressures[3])) {
            densities[3] = 1.0 / specificVolumes[3]
            enthalpies[3] = region3.h3(densities[3], temperatures[3])
            internalEnergies[3] = region3.u3(densities[3], temperatures[3])
        }
        // Region 4 wins and returns, so slot 5 is left unfilled for a two-phase point.
        if (isRegion(4, temperatures[4], pressures[4])) {
            quality = (entropies[4] - region1.s1(pressures[4], region4.Ts4(pressures[4]))) /
                    (region2.s2(pressures[4], region4.Ts4(pressures[4]))
                            - region1.s1(pressures[4], region4.Ts4(pressures[4])))
            setPressureTemperatureQuality(pressures[4], region4.Ts4(pressures[4]), quality)
            return
        }
        if (isRegion(5, temperatures[5], pressures[5])) {
            specificVolumes[5] = region5.v5(pressures[5], temperatures[5])
            densities[5] =  1.0 / specificVolumes[5]
            enthalpies[5] = region5.h5(pressures[5], temperatures[5])
            internalEnergies[5] = region5.u5(pressures[5], temperatures[5])
        }
    }

    /**
     * Pressure and internal energy are known, and each region searches for the temperature. Region
     * 3 first finds the enthalpy that fits the internal energy, then uses backward equations in
     * enthalpy. Region 4 takes Ts4(p) when the internal energy lever rule gives 0..1.
     */
    private fun solveByPressureEnergy() {
        pressures[1] = inputValue1 // pressure
        internalEnergies[1] = inputValue2 // internal energy
        pressures[2] = inputValue1
        internalEnergies[2] = inputValue2
        pressures[3] = inputValue1
        internalEnergies[3] = inputValue2
        pressures[4] = inputValue1
        internalEnergies[4] = inputValue2
        pressures[5] = inputValue1
        internalEnergies[5] = inputValue2
        var left: Double = 273.15
        var right: Double = 623.15
        var median: Double = 0.0
        // solve T1(pu)
        do {
            median = (left + right) / 2.0
            if ((region1.u1(pressures[1], median) - internalEnergies[1]) < 0.0) right = median
            else if ((region1.u1(pressures[1], median) - internalEnergies[1]) > 0.0) left = median
        } while (generalFunctions.solveRatio(left, right) < 0.99999)
        var lastGuess: Double = median
        var nextGuess: Double = median + 0.001
        var newGuess: Double =  0.0
        var iterator: Int = 0
        do {
            val valueOne : Double = region1.u1(pressures[1], lastGuess) - internalEnergies[1]
            val valueTwo: Double = region1.u1(pressures[1], nextGuess) - internalEnergies[1]
            if (valueOne == 0.0 && valueTwo == 0.0) {
                temperatures[1] = nextGuess
                break
            } else if (valueOne == valueTwo) {
                temperatures[1] = nextGuess
                break
            } else {
                newGuess = nextGuess - (lastGuess - nextGuess) * (valueTwo) / (valueOne - valueTwo)
                iterator += 1
                if (iterator > 1000) {
                    break
                }
                lastGuess = nextGuess
                nextGuess = newGuess
            }
        }
        while (true)
        // solve T2(pu)
        left = 273.15
        right = 1073.15
        do {
            median = (left + right) / 2.0
            if ((region2.u2(pressures[2], median) - internalEnergies[2]) < 0.0) right = median
            else if ((region2.u2(pressures[2], median) - internalEnergies[2]) > 0.0) left = median
        } while (generalFunctions.solveRatio(left, right) < 0.99999)
        lastGuess = median
        nextGuess = median + 0.001
        newGuess = 0.0
        iterator = 0
        do {
            val valueOne = region2.u2(pressures[2], lastGuess) - internalEnergies[2]
            val valueTwo = region2.u2(pressures[2], nextGuess) - internalEnergies[2]
            if (valueOne == 0.0 && valueTwo == 0.0) {
                temperatures[2] = nextGuess
                break
            } else if (valueOne == valueTwo) {
                temperatures[2] = nextGuess
                break
            } else {
                newGuess = nextGuess - (lastGuess - nextGuess) * (valueTwo) / (valueOne - valueTwo)
                iterator += 1
                if (iterator > 1000) {
                    break
                }
                lastGuess = nextGuess
                nextGuess = newGuess
            }
        }
        while (true)
        // solve T3(pu)
        var left3ab: Double = 1670.9
        // Region 3 searches for the enthalpy h twice: with the 3a volume equation over 1670.9 to
        // h3ab(p), and with the 3b one over h3ab(p) to 2563.6. The residual is zero when h = u +
        // 1000·p·v. With p in MPa, 1000·p is in kPa, and kPa·m³/kg is kJ/kg.
        var right3ab: Double = region3.h3ab(pressures[3])
        var median3ab: Double = 0.0
        var left3cd: Double = region3.h3ab(pressures[3])
        var right3cd: Double = 2563.6
        var median3cd: Double = 0.0
        // determine median3ab
        do {
            median3ab = (left3ab + right3ab) / 2.0
            // Example of the residual: u = 1800, p = 25 and v = 0.002 give 1800 + 25000·0.002 − h
            // = 1850 − h, which is zero at h = 1850 kJ/kg.
            if ((internalEnergies[3] + pressures[3] * 1000.0 * region3.v3aph(pressures[3], median3ab) - median3ab) < 0.0)
                right3ab = median3ab
            else if ((internalEnergies[3] + pressures[3] * 1000.0* region3.v3aph(pressures[3], median3ab) - median3ab) > 0.0)
                left3ab = median3ab
        } while (generalFunctions.solveRatio(left3ab, right3ab) < 0.99999)
        lastGuess = median3ab
        nextGuess = median3ab + 0.001
        newGuess = 0.0
        iterator = 0
        do {
            val valueOne  = internalEnergies[3] + pressures[3] * 1000.0 * region3.v3aph(pressures[3], lastGuess) - lastGuess
            val valueTwo = internalEnergies[3] + pressures[3] * 1000.0 * region3.v3aph(pressures[3], nextGuess) - nextGuess
            if (valueOne == 0.0 && valueTwo == 0.0) {
                median3ab = nextGuess
                break
            } else if (valueOne == valueTwo) {
                median3ab = nextGuess
                break
            } else {
                newGuess = nextGuess - (lastGuess - nextGuess) * (valueTwo) / (valueOne - valueTwo)
                iterator += 1
                if (iterator > 1000) {
                    median3ab = 0.0
                    break
                }
                lastGuess = nextGuess
                nextGuess = newGuess
            }
        }
        while (true)
        // determine median3cd
        do {
            median3cd = (left3cd + right3cd) / 2.0
            if ((internalEnergies[3] + pressures[3] * 1000.0 * region3.v3bph(pressures[3], median3cd) - median3cd) < 0.0)
                right3cd = median3cd
            else if ((internalEnergies[3] + pressures[3] * 1000.0* region3.v3bph(pressures[3], median3cd) - median3cd) > 0.0)
                left3cd = median3cd
        } while (generalFunctions.solveRatio(left3cd, right3cd) < 0.99999)
        lastGuess = median3cd
        newGuess = median3cd
        nextGuess = median3cd + 0.001
        iterator = 0
        do {
            val valueOne  = internalEnergies[3] + pressures[3] * 1000.0 * region3.v3bph(pressures[3], lastGuess) - lastGuess
            val valueTwo = internalEnergies[3] + pressures[3] * 1000.0 * region3.v3bph(pressures[3], nextGuess) - nextGuess
            if (valueOne == 0.0 && valueTwo == 0.0) {
                median3cd = nextGuess
                break
            } else if (valueOne == valueTwo) {
                median3cd = nextGuess
                break
            } else {
                newGuess = nextGuess - (lastGuess - nextGuess) * (valueTwo) / (valueOne - valueTwo)
                iterator += 1
                if (iterator > 1000) {
                    median3cd = 0.0
                    break
                }
                lastGuess = nextGuess
                nextGuess = newGuess
            }
        }
        while (true)
        // apply h3ab as boundary and determine the start temperature
        var lastTemp: Double = newGuess
        var nextTemp: Double = 0.0
        // The 3a pair is used when the 3a enthalpy is at or below h3ab(p). Otherwise the 3b pair
        // is used when the 3b enthalpy is above it. The chosen pair supplies both the starting
        // temperature and the fixed specific volume for the secant below.
        if (median3ab <= region3.h3ab(pressures[3])) { // region 3a
            lastTemp = region3.T3aph(pressures[3], median3ab)
            specificVolumes[3] = region3.v3aph(pressures[3], median3ab)
        } else if (median3cd > region3.h3ab(pressures[3])) { // region 3b
            lastTemp = region3.T3bph(pressures[3], median3cd)
            specificVolumes[3] = region3.v3bph(pressures[3], median3cd)
        }
        nextTemp = lastTemp + 0.001
        var tempTemp: Double = 0.0
        iterator = 0
        do {
            // The secant varies the temperature at that fixed density until u3 equals the entered
            // internal energy.
            val valueOne: Double = region3.u3(1.0/specificVolumes[3], lastTemp) - internalEnergies[3]
            val valueTwo: Double = region3.u3(1.0/specificVolumes[3], nextTemp) - internalEnergies[3]
            if (valueOne == 0.0 && valueTwo == 0.0) {
                temperatures[3] = nextTemp
                break
            } else if (valueOne == valueTwo) {
                temperatures[3] = nextTemp
                break
            } else {
                tempTemp = nextTemp - (lastTemp - nextTemp) * (valueTwo) / (valueOne - valueTwo)
                iterator += 1
                if (iterator > 1000) {
                    break
                }
                lastTemp = nextTemp
                nextTemp = tempTemp
            }
        }
        while (true)
        // solve T4(pu)
        quality = (internalEnergies[4] - region1.u1(pressures[4], region4.Ts4(pressures[4]))) /
                (region2.u2(pressures[4], region4.Ts4(pressures[4]))
                        - region1.u1(pressures[4], region4.Ts4(pressures[4])))
        // Lever rule on internal energy at Ts4(p). Example: uL = 400, uG = 2500 and u = 925 kJ/kg
        // give x = 525/2100 = 0.25.
        if (0.0 <= quality && quality <= 1.0) {
            temperatures[4] = region4.Ts4(pressures[4])
        }
        // solve T5(pu)
        left = 1073.15
        right = 2273.15
        do {
            median = (left + right) / 2.0
            if ((region5.u5(pressures[5], median) - internalEnergies[5]) < 0.0) right = median
            else if ((region5.u5(pressures[5], median) - internalEnergies[5]) > 0.0) left = median
        } while (generalFunctions.solveRatio(left, right) < 0.99999)
        lastGuess = median
        nextGuess = median + 0.001
        newGuess = 0.0
        iterator = 0
        do {
            val valueOne = region5.u5(pressures[5], lastGuess) - internalEnergies[5]
            val valueTwo = region5.u5(pressures[5], nextGuess) - internalEnergies[5]
            if (valueOne == 0.0 && valueTwo == 0.0) {
                temperatures[5] = nextGuess
                break
            } else if (valueOne == valueTwo) {
                temperatures[5] =  nextGuess
                break
            } else {
                newGuess = nextGuess - (lastGuess - nextGuess) * (valueTwo) / (valueOne - valueTwo)
                iterator += 1
                if (iterator > 1000) {
                    break
                }
                lastGuess = nextGuess
                nextGuess = newGuess
            }
        }
        while (true)
        // final check and determine wrong values
        if (generalFunctions.solveRatio(region1.u1(pressures[1], temperatures[1]), internalEnergies[1]) < 0.99)
            // Back-check with the same 0.99 limit for every region. The else-if can also clear
            // temperatures[4] through region 1's or region 2's match.
            temperatures[1] = Double.NaN
        else if ((generalFunctions.solveRatio(region1.u1(pressures[4], temperatures[1]), internalEnergies[4]) > 0.99))
            if (quality < 0.0 || quality.toInt() > 1)
                temperatures[4] = Double.NaN
        if (generalFunctions.solveRatio(region2.u2(pressures[2], temperatures[2]), internalEnergies[2]) < 0.99)
            temperatures[2] = Double.NaN
        else if ((generalFunctions.solveRatio(region2.u2(pressures[4], temperatures[2]), internalEnergies[4]) > 0.99))
            if (quality < 0.0 || quality.toInt() > 1)
                temperatures[4] = Double.NaN
        if (generalFunctions.solveRatio(region3.u3(1.0/specificVolumes[3], temperatures[3]), internalEnergies[3]) < 0.99)
            temperatures[3] = Double.NaN
        if (generalFunctions.solveRatio(region5.u5(pressures[5], temperatures[5]), internalEnergies[5]) < 0.99)
            temperatures[5] = Double.NaN
        // calculate rest
        if (isRegion(1, temperatures[1], pressures[1])) {
            specificVolumes[1] = region1.v1(pressures[1], temperatures[1])
            densities[1] = 1.0 / specificVolumes[1]
            enthalpies[1] = region1.h1(pressures[1], temperatures[1])
            entropies[1] = region1.s1(pressures[1], temperatures[1])
        }
        if (isRegion(2, temperatures[2], pressures[2])) {
            specificVolumes[2] = region2.v2(pressures[2], temperatures[2])
            densities[2] = 1.0 / specificVolumes[2]
            enthalpies[2] = region2.h2(pressures[2], temperatures[2])
            entropies[2] = region2.s2(pressures[2], temperatures[2])
        }
        if (isRegion(3, temperatures[3], pressures[3])) {
            densities[3] = 1.0 / specificVolumes[3]
            enthalpies[3] = region3.h3(densities[3], temperatures[3])
            entropies[3] = region3.s3(densities[3], temperatures[3])
        }
        if (isRegion(4, temperatures[4], pressures[4])) {
            quality = (internalEnergies[4] - region1.u1(pressures[4], region4.Ts4(pressures[4]))) /
                    (region2.u2(pressures[4], region4.Ts4(pressures[4]))
                            - region1.u1(pressures[4], region4.Ts4(pressures[4])))
            setPressureTemperatureQuality(pressures[4], region4.Ts4(pressures[4]), quality)
            return
        }
        if (isRegion(5, temperatures[5], pressures[5])) {
            specificVolumes[5] = region5.v5(pressures[5], temperatures[5])
            densities[5] =  1.0 / specificVolumes[5]
            enthalpies[5] = region5.h5(pressures[5], temperatures[5])
            entropies[5] = region5.s5(pressures[5], temperatures[5])
        }
    }

    /**
     * Runs after solve() on the worker thread. For each slot that passes isRegion it sets the
     * region's flag and derives the remaining thermodynamic properties, then the transport and
     * optical ones behind their range checks. The blocks run in order 1 to 5 and share the single
     * quality field.
     */
    internal fun sendResult() {
        // quality is also read by the region 4 block below, which compares it with 0.0 and 1.0.
        // This block and those for regions 2, 3 and 5 overwrite it with NaN whenever they run.
        if (isRegion(1, temperatures[1], pressures[1])) {
            // region 1
            isRegion1 = true
            isobaricHeatCapacities[1] = region1.cp1(pressures[1], temperatures[1])
            isochoricHeatCapacities[1] = region1.cv1(pressures[1], temperatures[1])
            soundSpeeds[1] = region1.w1(pressures[1], temperatures[1])
            gibbsEnergies[1] = region1.g1(pressures[1], temperatures[1])
            // Regions 1, 2 and 5 take Gibbs energy from their equations and Helmholtz energy from
            // f = u − T·s.
            helmholtzEnergies[1] =
                internalEnergies[1] - entropies[1] * temperatures[1]
            compressibilityFactors[1] =
                pressures[1] * 1e3 / (densities[1] * specificGasConstant * temperatures[1])
            // This is the isentropic ∂p/∂v from the sound speed, −(w/(1000·v))². Example: w = 1500
            // m/s and v = 0.001 m³/kg give a ratio of 1500 and a value of −2.25e6.
            pressureVolumeEntropies[1] = -(soundSpeeds[1] / (specificVolumes[1] * 1e3)).pow(2.0)
            // Since (∂p/∂v) at constant s equals cp/cv times its isothermal counterpart,
            // cp/(cv·(∂p/∂v)s) gives the isothermal ∂v/∂p. The next line turns it into κT =
            // −(1/v)·∂v/∂p.
            volumePressureTemperatureDerivatives[1] =
                isobaricHeatCapacities[1] / (isochoricHeatCapacities[1] * pressureVolumeEntropies[1])
            isothermalCompressibilities[1] = -1.0 / specificVolumes[1] * volumePressureTemperatureDerivatives[1]
            // Rearranged from cp − cv = T·v·α²/κT. sqrt returns only the non-negative root, so
            // this value is never negative. If cp < cv the radicand is negative and the result is
            // NaN, which then flows into pressureTempVolumes, volumeTempPressures and
            // jouleThomsonCoefficients below.
            volumeExpansions[1] = sqrt((isobaricHeatCapacities[1] - isochoricHeatCapacities[1]) * isothermalCompressibilities[1]
                    / (specificVolumes[1] * 1e3 * temperatures[1]))
            // Thermal pressure coefficient (∂p/∂T) at constant v, from cp − cv = T·v·α·(∂p/∂T)v,
            // with the same 1e3 scaling as the lines above.
            pressureTempVolumes[1] = (isobaricHeatCapacities[1] - isochoricHeatCapacities[1]
                    ) / (specificVolumes[1] * 1e3 * temperatures[1] * volumeExpansions[1])
            volumeTempPressures[1] = specificVolumes[1] * volumeExpansions[1]
            pressureVolumeTemperatureDerivatives[1] = -1.0 / (specificVolumes[1] * isothermalCompressibilities[1])
            // Joule-Thomson coefficient μ = v·(T·α − 1)/cp. The next line multiplies it by −cp.
            jouleThomsonCoefficients[1] = specificVolumes[1] * 1e3 / isobaricHeatCapacities[1] *
                (temperatures[1] * volumeExpansions[1] - 1)
            jouleThomsonTempCoefficients[1] = -isobaricHeatCapacities[1] * jouleThomsonCoefficients[1]
            // These three divide by the slot's pressure, so they are not finite at p = 0.
            compressibilities[1] = -specificVolumes[1] / pressures[1] * pressureVolumeEntropies[1]
            pressureExpansions[1] = 1.0 / pressures[1] * pressureTempVolumes[1]
            isobaricExpansivities[1] = -1.0 / pressures[1] * pressureVolumeTemperatureDerivatives[1]

            // other properties for Region 1
            if (otherProperties.viscosityRange(pressures[1], temperatures[1])) {
                // The viscosity is stored in μPa·s; the kinematic value is taken back to Pa·s, so
                // it is in m²/s. Outside viscosityRange both are NaN, not extrapolated.
                dynamicViscosities[1] = otherProperties.η(densities[1], temperatures[1]) * 1e6
                kinematicViscosities[1] = dynamicViscosities[1] * 1e-6 / densities[1]
            } else {
                dynamicViscosities[1] = Double.NaN
                kinematicViscosities[1] = Double.NaN
            }
            // Thermal diffusivity needs the conductivity, so outside thermalConductivityRange both
            // are NaN together.
            if (otherProperties.thermalConductivityRange(pressures[1], temperatures[1])) {
                thermalConductivities[1] = otherProperties.λ(densities[1], temperatures[1])
                thermalDiffusivities[1] =
                    thermalConductivities[1] / (densities[1] * isobaricHeatCapacities[1] * 1e3)
            } else {
                thermalConductivities[1] = Double.NaN
                thermalDiffusivities[1] = Double.NaN
            }
            // The Prandtl number needs both viscosity and conductivity, so both ranges must hold;
            // otherwise it is NaN.
            prandtlNumbers[1] = if (otherProperties.viscosityRange(pressures[1], temperatures[1])
                && otherProperties.thermalConductivityRange(pressures[1], temperatures[1]))
                dynamicViscosities[1] * 1e-3 * isobaricHeatCapacities[1] / thermalConductivities[1] else Double.NaN
            // The surface tension range depends only on temperature, so a single-phase slot can
            // still show a value.
            surfaceTensions[1] = if (otherProperties.surfaceTensionRange(temperatures[1]))
                otherProperties.σ(temperatures[1]) else Double.NaN
            // Emissivity is shown only inside dielectricConstantRange, and ε is called with the
            // slot's density.
            emissivities[1] = if (otherProperties.dielectricConstantRange(pressures[1], temperatures[1]))
                otherProperties.ε(densities[1], temperatures[1]) else Double.NaN
            // wavelength is passed unchanged to every region's refractive index and is never
            // assigned in this method.
            refractiveIndices[1] = if (otherProperties.refractiveIndexRange(
                    densities[1], temperatures[1], wavelength))
                otherProperties.n(densities[1], temperatures[1], wavelength)
                else Double.NaN

            // quality
            quality = Double.NaN
        }

        if (isRegion(2, temperatures[2], pressures[2])) {
            // region 2
            isRegion2 = true
            isobaricHeatCapacities[2] = region2.cp2(pressures[2], temperatures[2])
            isochoricHeatCapacities[2] = region2.cv2(pressures[2], temperatures[2])
            soundSpeeds[2] = region2.w2(pressures[2], temperatures[2])
            gibbsEnergies[2] = region2.g2(pressures[2], temperatures[2])
            helmholtzEnergies[2] =
                internalEnergies[2] - entropies[2] * temperatures[2]
            compressibilityFactors[2] =
                pressures[2] * 1e3 / (densities[2] * specificGasConstant * temperatures[2])
            pressureVolumeEntropies[2] = -(soundSpeeds[2] / (specificVolumes[2] * 1e3)).pow(2.0)
            volumePressureTemperatureDerivatives[2] =
                isobaricHeatCapacities[2] / (isochoricHeatCapacities[2] * pressureVolumeEntropies[2])
            isothermalCompressibilities[2] = -1.0 / specificVolumes[2] * volumePressureTemperatureDerivatives[2]
            volumeExpansions[2] = sqrt((isobaricHeatCapacities[2] - isochoricHeatCapacities[2]) * isothermalCompressibilities[2]
                    / (specificVolumes[2] * 1e3 * temperatures[2]))
            pressureTempVolumes[2] = (isobaricHeatCapacities[2] - isochoricHeatCapacities[2]
            ) / (specificVolumes[2] * 1e3 * temperatures[2] * volumeExpansions[2])
            volumeTempPressures[2] = specificVolumes[2] * volumeExpansions[2]
            pressureVolumeTemperatureDerivatives[2] = -1.0 / (specificVolumes[2] * isothermalCompressibilities[2])
            jouleThomsonCoefficients[2] = specificVolumes[2] * 1e3 / isobaricHeatCapacities[2] *
                (temperatures[2] * volumeExpansions[2] - 1)
            jouleThomsonTempCoefficients[2] = -isobaricHeatCapacities[2] * jouleThomsonCoefficients[2]
            compressibilities[2] = -specificVolumes[2] / pressures[2] * pressureVolumeEntropies[2]
            pressureExpansions[2] = 1.0 / pressures[2] * pressureTempVolumes[2]
            isobaricExpansivities[2] = -1.0 / pressures[2] * pressureVolumeTemperatureDerivatives[2]

            // other properties for Region 2
            if (otherProperties.viscosityRange(pressures[2], temperatures[2])) {
                dynamicViscosities[2] = otherProperties.η(densities[2], temperatures[2]) * 1e6
                kinematicViscosities[2] = dynamicViscosities[2] * 1e-6 / densities[2]
            } else {
                dynamicViscosities[2] = Double.NaN
                kinematicViscosities[2] = Double.NaN
            }
            if (otherProperties.thermalConductivityRange(pressures[2], temperatures[2])) {
                thermalConductivities[2] = otherProperties.λ(densities[2], temperatures[2])
                thermalDiffusivities[2] =
                    thermalConductivities[2] / (densities[2] * isobaricHeatCapacities[2] * 1e3)
            } else {
                thermalConductivities[2] = Double.NaN
                thermalDiffusivities[2] = Double.NaN
            }
            prandtlNumbers[2] = if (otherProperties.viscosityRange(pressures[2], temperatures[2])
                && otherProperties.thermalConductivityRange(pressures[2], temperatures[2]))
                dynamicViscosities[2] * 1e-3 * isobaricHeatCapacities[2] / thermalConductivities[2] else Double.NaN
            surfaceTensions[2] = if (otherProperties.surfaceTensionRange(temperatures[2])
            ) otherProperties.σ(temperatures[2]) else Double.NaN
            emissivities[2] = if (otherProperties.dielectricConstantRange(pressures[2], temperatures[2])
            ) otherProperties.ε(densities[2], temperatures[2]) else Double.NaN
            refractiveIndices[2] = if (otherProperties.refractiveIndexRange(
                    densities[2], temperatures[2], wavelength)
            ) otherProperties.n(densities[2], temperatures[2], wavelength)
            else Double.NaN

            // quality
            quality = Double.NaN
        }

        if (isRegion(3, temperatures[3], pressures[3])) {
            // region 3
            isRegion3 = true
            // Region 3 calls take density first, so densities[3] from the solver must be set
            // before this block runs.
            isobaricHeatCapacities[3] = region3.cp3(densities[3], temperatures[3])
            isochoricHeatCapacities[3] = region3.cv3(densities[3], temperatures[3])
            soundSpeeds[3] = region3.w3(densities[3], temperatures[3])
            // Region 3 is the reverse of regions 1, 2 and 5: Helmholtz energy comes straight from
            // f3, and Gibbs energy comes from g = h − T·s.
            helmholtzEnergies[3] = region3.f3(densities[3], temperatures[3])
            gibbsEnergies[3] =
                enthalpies[3] - entropies[3] * temperatures[3]
            compressibilityFactors[3] =
                pressures[3] * 1e3 / (densities[3] * specificGasConstant * temperatures[3])
            pressureVolumeEntropies[3] = -(soundSpeeds[3] / (specificVolumes[3] * 1e3)).pow(2.0)
            volumePressureTemperatureDerivatives[3] =
                isobaricHeatCapacities[3] / (isochoricHeatCapacities[3] * pressureVolumeEntropies[3])
            isothermalCompressibilities[3] = -1.0 / specificVolumes[3] * volumePressureTemperatureDerivatives[3]
            volumeExpansions[3] = sqrt((isobaricHeatCapacities[3] - isochoricHeatCapacities[3]) * isothermalCompressibilities[3]
                    / (specificVolumes[3] * 1e3 * temperatures[3]))
            pressureTempVolumes[3] = (isobaricHeatCapacities[3] - isochoricHeatCapacities[3]
            ) / (specificVolumes[3] * 1e3 * temperatures[3] * volumeExpansions[3])
            volumeTempPressures[3] = specificVolumes[3] * volumeExpansions[3]
            pressureVolumeTemperatureDerivatives[3] = -1.0 / (specificVolumes[3] * isothermalCompressibilities[3])
            jouleThomsonCoefficients[3] = specificVolumes[3] * 1e3 / isobaricHeatCapacities[3] *
                (temperatures[3] * volumeExpansions[3] - 1)
            jouleThomsonTempCoefficients[3] = -isobaricHeatCapacities[3] * jouleThomsonCoefficients[3]
            compressibilities[3] = -specificVolumes[3] / pressures[3] * pressureVolumeEntropies[3]
            pressureExpansions[3] = 1.0 / pressures[3] * pressureTempVolumes[3]
            isobaricExpansivities[3] = -1.0 / pressures[3] * pressureVolumeTemperatureDerivatives[3]

            // other properties for Region 3
            if (otherProperties.viscosityRange(pressures[3], temperatures[3])) {
                dynamicViscosities[3] = otherProperties.η(densities[3], temperatures[3]) * 1e6
                kinematicViscosities[3] = dynamicViscosities[3] * 1e-6 / densities[3]
            } else {
                dynamicViscosities[3] = Double.NaN
                kinematicViscosities[3] = Double.NaN
            }
            if (otherProperties.thermalConductivityRange(pressures[3], temperatures[3])) {
                thermalConductivities[3] = otherProperties.λ(densities[3], temperatures[3])
                thermalDiffusivities[3] =
                    thermalConductivities[3] / (densities[3] * isobaricHeatCapacities[3] * 1e3)
            } else {
                thermalConductivities[3] = Double.NaN
                thermalDiffusivities[3] = Double.NaN
            }
            prandtlNumbers[3] = if (otherProperties.viscosityRange(pressures[3], temperatures[3])
                && otherProperties.thermalConductivityRange(pressures[3], temperatures[3]))
                dynamicViscosities[3] * 1e-3 * isobaricHeatCapacities[3] / thermalConductivities[3] else Double.NaN
            surfaceTensions[3] = if (otherProperties.surfaceTensionRange(temperatures[3])
            ) otherProperties.σ(temperatures[3]) else Double.NaN
            emissivities[3] = if (otherProperties.dielectricConstantRange(pressures[3], temperatures[3])
            ) otherProperties.ε(densities[3], temperatures[3]) else Double.NaN
            refractiveIndices[3] = if (otherProperties.refractiveIndexRange(
                    densities[3], temperatures[3], wavelength)
            ) otherProperties.n(densities[3], temperatures[3], wavelength)
            else Double.NaN

            // quality
            quality = Double.NaN
        }

        if (isRegion(4, temperatures[4], pressures[4])) {
            // region 4
            isRegion4 = true
            // Only exact 0.0 or 1.0 copies the saturated liquid or gas set from
            // setPressureTemperatureQuality. Example: a P,x input with x = 1.0 shows the gas
            // values, while x = 0.5 takes the all-NaN branch.
            if (quality == 0.0) {
                // liquid properties
                isobaricHeatCapacities[4] = isobaricHeatCapacityLiquid
                isochoricHeatCapacities[4] = isochoricHeatCapacityLiquid
                soundSpeeds[4] = soundSpeedLiquid
                jouleThomsonCoefficients[4] = jouleThomsonLiquid
                jouleThomsonTempCoefficients[4] = jouleThomsonTempLiquid
                compressibilities[4] = compressibilitySteamLiquid
                volumeExpansions[4] = isobaricExpansivityLiquid
                isothermalCompressibilities[4] = isothermalCompressibilityLiquid
                // The names differ between the two sets, but each slot-4 entry takes the value
                // built by the same formula. pressureExpansions gets relativePressureCoeff, and
                // both are the thermal pressure coefficient divided by p.
                pressureExpansions[4] = relativePressureCoeffLiquid
                isobaricExpansivities[4] = thermalPressureVolumeCoeffLiquid
                volumeTempPressures[4] = volumeThermalPressureCoeffLiquid
                volumePressureTemperatureDerivatives[4] = volumePressureThermalCoeffLiquid
                pressureTempVolumes[4] = thermalPressureCoeffLiquid
                pressureVolumeTemperatureDerivatives[4] = pressureVolumeThermalCoeffLiquid

                // other properties for Region 4
                if (otherProperties.viscosityRange(pressures[4], temperatures[4])) {
                    // The viscosity is scaled to μPa·s like the other slots. viscosityKLiquid is
                    // already η/ρ in m²/s.
                    dynamicViscosities[4] = viscosityLiquid * 1e6
                    kinematicViscosities[4] = viscosityKLiquid
                } else {
                    dynamicViscosities[4] = Double.NaN
                    kinematicViscosities[4] = Double.NaN
                }
                if (otherProperties.thermalConductivityRange(pressures[4], temperatures[4])) {
                    thermalConductivities[4] = thermalConductivityLiquid
                    thermalDiffusivities[4] = thermalDiffusivityLiquid
                } else {
                    thermalConductivities[4] = Double.NaN
                    thermalDiffusivities[4] = Double.NaN
                }
                prandtlNumbers[4] = if (otherProperties.viscosityRange(pressures[4], temperatures[4])
                    && otherProperties.thermalConductivityRange(pressures[4], temperatures[4])
                ) prandtlNumberLiquid else Double.NaN
                surfaceTensions[4] = if (otherProperties.surfaceTensionRange(temperatures[4])) surfaceTensionLiquidGas else Double.NaN
                emissivities[4] = if (otherProperties.dielectricConstantRange(pressures[4], temperatures[4])) emissivityLiquid else Double.NaN
                // This uses densities[4], the inverse of the mixed volume, which at x = 0 is the
                // liquid density.
                refractiveIndices[4] = if (otherProperties.refractiveIndexRange(densities[4], temperatures[4], wavelength))
                    otherProperties.n(densities[4], temperatures[4], wavelength) else Double.NaN
            } else if (quality == 1.0) {
                // gas properties
                isobaricHeatCapacities[4] = isobaricHeatCapacityGas
                // Same mapping as the liquid set, taken from the gas values.
                isochoricHeatCapacities[4] = isochoricHeatCapacityGas
                soundSpeeds[4] = soundSpeedGas
                jouleThomsonCoefficients[4] = jouleThomsonGas
                jouleThomsonTempCoefficients[4] = jouleThomsonTempGas
                compressibilities[4] = compressibilitySteamGas
                volumeExpansions[4] = isobaricExpansivityGas
                isothermalCompressibilities[4] = isothermalCompressibilityGas
                pressureExpansions[4] = relativePressureCoeffGas
                isobaricExpansivities[4] = thermalPressureVolumeCoeffGas
                volumeTempPressures[4] = volumeThermalPressureCoeffGas
                volumePressureTemperatureDerivatives[4] = volumePressureThermalCoeffGas
                pressureTempVolumes[4] = thermalPressureCoeffGas
                pressureVolumeTemperatureDerivatives[4] = pressureVolumeThermalCoeffGas

                // other properties for Region 4
                if (otherProperties.viscosityRange(pressures[4], temperatures[4])) {
                    dynamicViscosities[4] = viscosityGas * 1e6
                    kinematicViscosities[4] = viscosityKGas
                } else {
                    dynamicViscosities[4] = Double.NaN
                    kinematicViscosities[4] = Double.NaN
                }
                if (otherProperties.thermalConductivityRange(pressures[4], temperatures[4])) {
                    thermalConductivities[4] = thermalConductivityGas
                    thermalDiffusivities[4] = thermalDiffusivityGas
                } else {
                    thermalConductivities[4] = Double.NaN
                    thermalDiffusivities[4] = Double.NaN
                }
                prandtlNumbers[4] = if (otherProperties.viscosityRange(pressures[4], temperatures[4])
                    && otherProperties.thermalConductivityRange(pressures[4], temperatures[4])
                ) prandtlNumberGas else Double.NaN
                surfaceTensions[4] = if (otherProperties.surfaceTensionRange(temperatures[4])) surfaceTensionLiquidGas else Double.NaN
                emissivities[4] = if (otherProperties.dielectricConstantRange(pressures[4], temperatures[4])) emissivityGas else Double.NaN
                refractiveIndices[4] = if (otherProperties.refractiveIndexRange(densities[4], temperatures[4], wavelength))
                    otherProperties.n(densities[4], temperatures[4], wavelength) else Double.NaN
            } else {
                // specified quality of two-phase region
                isobaricHeatCapacities[4] = Double.NaN
                // Any other quality, NaN included, makes all of these NaN. The values
                // setPressureTemperatureQuality mixed (volume, density, enthalpy, entropy,
                // internal, Gibbs and Helmholtz energy, Z) are left as they are.
                isochoricHeatCapacities[4] = Double.NaN
                soundSpeeds[4] = Double.NaN
                jouleThomsonCoefficients[4] = Double.NaN
                jouleThomsonTempCoefficients[4] = Double.NaN
                compressibilities[4] = Double.NaN
                volumeExpansions[4] = Double.NaN
                isothermalCompressibilities[4] = Double.NaN
                pressureExpansions[4] = Double.NaN
                isobaricExpansivities[4] = Double.NaN
                volumeTempPressures[4] = Double.NaN
                volumePressureTemperatureDerivatives[4] = Double.NaN
                pressureTempVolumes[4] = Double.NaN
                pressureVolumeTemperatureDerivatives[4] = Double.NaN
                dynamicViscosities[4] = Double.NaN
                kinematicViscosities[4] = Double.NaN
                thermalConductivities[4] = Double.NaN
                thermalDiffusivities[4] = Double.NaN
                prandtlNumbers[4] = Double.NaN
                surfaceTensions[4] = Double.NaN
                emissivities[4] = Double.NaN
                refractiveIndices[4] = Double.NaN
            }
        }

        // Same derivation as regions 1 and 2 with region 5's equations; the ranges again decide
        // the transport values.
        if (isRegion(5, temperatures[5], pressures[5])) {
            // region 5
            isRegion5 = true
            isobaricHeatCapacities[5] = region5.cp5(pressures[5], temperatures[5])
            isochoricHeatCapacities[5] = region5.cv5(pressures[5], temperatures[5])
            soundSpeeds[5] = region5.w5(pressures[5], temperatures[5])
            gibbsEnergies[5] = region5.g5(pressures[5], temperatures[5])
            helmholtzEnergies[5] =
                internalEnergies[5] - entropies[5] * temperatures[5]
            compressibilityFactors[5] =
                pressures[5] * 1e3 / (densities[5] * specificGasConstant * temperatures[5])
            pressureVolumeEntropies[5] = -(soundSpeeds[5] / (specificVolumes[5] * 1e3)).pow(2.0)
            volumePressureTemperatureDerivatives[5] =
                isobaricHeatCapacities[5] / (isochoricHeatCapacities[5] * pressureVolumeEntropies[5])
            isothermalCompressibilities[5] = -1.0 / specificVolumes[5] * volumePressureTemperatureDerivatives[5]
            volumeExpansions[5] = sqrt((isobaricHeatCapacities[5] - isochoricHeatCapacities[5]) * isothermalCompressibilities[5]
                    / (specificVolumes[5] * 1e3 * temperatures[5]))
            pressureTempVolumes[5] = (isobaricHeatCapacities[5] - isochoricHeatCapacities[5]
            ) / (specificVolumes[5] * 1e3 * temperatures[5] * volumeExpansions[5])
            volumeTempPressures[5] = specificVolumes[5] * volumeExpansions[5]
            pressureVolumeTemperatureDerivatives[5] = -1.0 / (specificVolumes[5] * isothermalCompressibilities[5])
            jouleThomsonCoefficients[5] = specificVolumes[5] * 1e3 / isobaricHeatCapacities[5] *
                (temperatures[5] * volumeExpansions[5] - 1)
            jouleThomsonTempCoefficients[5] = -isobaricHeatCapacities[5] * jouleThomsonCoefficients[5]
            compressibilities[5] = -specificVolumes[5] / pressures[5] * pressureVolumeEntropies[5]
            pressureExpansions[5] = 1.0 / pressures[5] * pressureTempVolumes[5]
            isobaricExpansivities[5] = -1.0 / pressures[5] * pressureVolumeTemperatureDerivatives[5]

            // other properties for Region 5
            if (otherProperties.viscosityRange(pressures[5], temperatures[5])) {
                dynamicViscosities[5] = otherProperties.η(densities[5], temperatures[5]) * 1e6
                kinematicViscosities[5] = dynamicViscosities[5] * 1e-6 / densities[5]
            } else {
                dynamicViscosities[5] = Double.NaN
                kinematicViscosities[5] = Double.NaN
            }
            if (otherProperties.thermalConductivityRange(pressures[5], temperatures[5])) {
                thermalConductivities[5] = otherProperties.λ(densities[5], temperatures[5])
                thermalDiffusivities[5] =
                    thermalConductivities[5] / (densities[5] * isobaricHeatCapacities[5] * 1e3)
            } else {
                thermalConductivities[5] = Double.NaN
                thermalDiffusivities[5] = Double.NaN
            }
            prandtlNumbers[5] = if (otherProperties.viscosityRange(pressures[5], temperatures[5])
                && otherProperties.thermalConductivityRange(pressures[5], temperatures[5]))
                dynamicViscosities[5] * 1e-3 * isobaricHeatCapacities[5] / thermalConductivities[5] else Double.NaN
            surfaceTensions[5] = if (otherProperties.surfaceTensionRange(temperatures[5])
            ) otherProperties.σ(temperatures[5]) else Double.NaN
            emissivities[5] = if (otherProperties.dielectricConstantRange(pressures[5], temperatures[5])
            ) otherProperties.ε(densities[5], temperatures[5]) else Double.NaN
            refractiveIndices[5] = if (otherProperties.refractiveIndexRange(
                    densities[5], temperatures[5], wavelength)
            ) otherProperties.n(densities[5], temperatures[5], wavelength)
            else Double.NaN

            // quality
            quality = Double.NaN
        }
    }

    /**
     * Reads the flags set by sendResult and shows a radio button for each found region. The clicks
     * run from 5 down to 1 and each hides the other layouts, so the lowest found region stays on
     * screen. Example: with regions 2 and 5 found, RB5_Click runs and then RB2_Click, so layout 2
     * and its title remain and numberOfRegions is 2.
     */
    private fun setRegions() {

        var numberOfRegions = 0
        var currentRegion = 0

        // currentRegion ends at the lowest found region, which is the one the single-region toast
        // names.
        if (isRegion5) {
            numberOfRegions++
            currentRegion = 5
            radioButton5!!.visibility = View.VISIBLE
            RB5_Click()
        }

        if (isRegion4) {
            numberOfRegions++
            currentRegion = 4
            radioButton4!!.visibility = View.VISIBLE
            RB4_Click()
        }

        if (isRegion3) {
            numberOfRegions++
            currentRegion = 3
            radioButton3!!.visibility = View.VISIBLE
            RB3_Click()
        }

        if (isRegion2) {
            numberOfRegions++
            currentRegion = 2
            radioButton2!!.visibility = View.VISIBLE
            RB2_Click()
        }

        if (isRegion1) {
            numberOfRegions++
            currentRegion = 1
            radioButton1!!.visibility = View.VISIBLE
            RB1_Click()
        }

        when {
            // With one region, a toast names it. With exactly two, no branch runs: both buttons
            // were made visible above, but the group's visibility is not changed here.
            numberOfRegions == 1 -> {

                val msg = "${resources.getString(R.string.region)} $currentRegion"

                generalFunctions.setCustomToast(
                    msg, applicationContext, Toast.LENGTH_LONG, 0,
                    resources.getDimension(R.dimen.toast_margin),
                    resources.getDimension(R.dimen.text_toast_size),
                    R.drawable.custom_toast
                )

            }
            // With nothing found, currentRegion is still 0, so the toast shows region_00 followed
            // by 0, and the title falls to setRegionTitle's default.
            numberOfRegions == 0 -> {
                val msg = "${resources.getString(R.string.region_00)} $currentRegion"

                generalFunctions.setCustomToast(
                    msg, applicationContext, Toast.LENGTH_LONG, 0,
                    resources.getDimension(R.dimen.toast_margin),
                    resources.getDimension(R.dimen.text_toast_size),
                    R.drawable.custom_toast
                )

                setRegionTitle(0)
            }
            // With three or more regions, the radio group becomes visible so the user can switch
            // between them.
            numberOfRegions > 2 -> {
                radioGroup!!.visibility = View.VISIBLE
                val msg = resources.getString(R.string.more_regions)

                generalFunctions.setCustomToast(
                    msg, applicationContext, Toast.LENGTH_LONG, 0,
                    resources.getDimension(R.dimen.toast_margin),
                    resources.getDimension(R.dimen.text_toast_size),
                    R.drawable.custom_toast
                )
            }
        }

        //Get Region not found
        if (numberOfRegions == 0) {
            // With nothing found, the not-found view and the contact button appear and the inputs
            // are logged to analytics.
            getRegionNotFound()
            sendInputData()
        }
    }

    //Function to set Region 1
    private fun RB1_Click() {
        // Each RBn_Click shows layout n, hides the other four and sets the matching title.
        // setRegions calls them for every found region, and the radio buttons call them on tap.
        setRegionTitle(1)
        layoutRegion1!!.visibility = View.VISIBLE
        layoutRegion2!!.visibility = View.GONE
        layoutRegion3!!.visibility = View.GONE
        layoutRegion4!!.visibility = View.GONE
        layoutRegion5!!.visibility = View.GONE
    }

    //Function to set Region 2
    private fun RB2_Click() {
        setRegionTitle(2)
        layoutRegion1!!.visibility = View.GONE
        layoutRegion2!!.visibility = View.VISIBLE
        layoutRegion3!!.visibility = View.GONE
        layoutRegion4!!.visibility = View.GONE
        layoutRegion5!!.visibility = View.GONE

    }

    //Function to set Region 3
    private fun RB3_Click() {
        setRegionTitle(3)
        layoutRegion1!!.visibility = View.GONE
        layoutRegion2!!.visibility = View.GONE
        layoutRegion3!!.visibility = View.VISIBLE
        layoutRegion4!!.visibility = View.GONE
        layoutRegion5!!.visibility = View.GONE
    }

    //Function to set Region 4
    private fun RB4_Click() {
        // The title shown here depends on the value quality holds when this runs, which is after
        // sendResult has finished.
        setRegionTitle(4)
        layoutRegion1!!.visibility = View.GONE
        layoutRegion2!!.visibility = View.GONE
        layoutRegion3!!.visibility = View.GONE
        layoutRegion4!!.visibility = View.VISIBLE
        layoutRegion5!!.visibility = View.GONE
    }

    //Function to set Region 5
    private fun RB5_Click() {
        setRegionTitle(5)
        layoutRegion1!!.visibility = View.GONE
        layoutRegion2!!.visibility = View.GONE
        layoutRegion3!!.visibility = View.GONE
        layoutRegion4!!.visibility = View.GONE
        layoutRegion5!!.visibility = View.VISIBLE
    }

    //Function to get the index value
    //0 = Temperature
    //1 = Pressure
    //2 = Pressure
    //3 = Specific Volume
    //4 = Density
    //5 = Enthalpy
    //6 = Entropy
    //7 = Internal Energy
    //8 = Isobaric Heat Capacity
    //9 = Isochoric Heat Capacity
    //10 = Speed of Sound
    //11 = Quality
    //12 = Compressibility factor
    //13 = Gibbs energy
    //14 = Helmholtz energy
    //15 = Joule-Thomson Coefficient
    //16 = Joule Thomson Temperature Coefficient
    //17 = Compressibility
    //18 = Volume Expansion
    //19 = Isothermal Compressibility
    //20 = Pressure Expansion
    //21 = Isobaric Expansivity
    //22 = dV/dT at constant P
    //23 = (dP/dV)/(dP/dT)
    //24 = dP/dT at constant V
    //25  = (dV/dP)/(dV/dT)
    //26 = Dynamic Viscosity
    //27 = Kinematic Viscosity
    //28 = Thermal Conductivity
    //29 = Thermal Diffusivity
    //30 = Emissivity
    //31 = Surface Tension
    //32 = Prandtl Number
    //33 = Refractive Index
    internal fun getIndexValue(index: Int, r: Int): Double {
        // r is the region slot from 1 to 5. Every index except 11 reads that slot, while 11
        // returns the single shared quality whatever r is. Indexes 1 and 2 both read pressures,
        // and an index outside 0 to 33 gives NaN.
        return when (index) {
            0 -> temperatures[r]
            1 -> pressures[r]
            2 -> pressures[r]
            3 -> specificVolumes[r]
            4 -> densities[r]
            5 -> enthalpies[r]
            6 -> entropies[r]
            7 -> internalEnergies[r]
            8 -> isobaricHeatCapacities[r]
            9 -> isochoricHeatCapacities[r]
            10 -> soundSpeeds[r]
            //Quality
            11 -> quality
            //Compressibility factor
            12 -> compressibilityFactors[r]
            //Gibbs energy
            13 -> gibbsEnergies[r]
            //Helmholtz energy
            14 -> helmholtzEnergies[r]
            //Joule-Thomson Coefficient
            15 -> jouleThomsonCoefficients[r]
            //Joule Thomson Temperature Coefficient
            16 -> jouleThomsonTempCoefficients[r]
            //Compressibility
            17 -> compressibilities[r]
            //Volume Expansion
            18 -> volumeExpansions[r]
            //Isothermal Compressibility
            19 -> isothermalCompressibilities[r]
            //Pressure Expansion
            20 -> pressureExpansions[r]
            //Isobaric Expansivity
            21 -> isobaricExpansivities[r]
            //dV/dT at constant P
            22 -> volumeTempPressures[r]
            23 -> volumePressureTemperatureDerivatives[r]
            //dP/dT at constant V
            24 -> pressureTempVolumes[r]
            25 -> pressureVolumeTemperatureDerivatives[r]
            //Dynamic Viscosity
            26 -> dynamicViscosities[r]
            //Kinematic Viscosity
            27 -> kinematicViscosities[r]
            //Thermal Conductivity
            28 -> thermalConductivities[r]
            //Thermal Diffusivity
            29 -> thermalDiffusivities[r]
            //Emissivity
            30 -> emissivities[r]
            //Surface Tension
            31 -> surfaceTensions[r]
            //Prandtl Number
            32 -> prandtlNumbers[r]
            //Refractive Index
            33 -> refractiveIndices[r]

            else -> return Double.NaN
        }
    }

    //Function to get the output units
    internal fun getOutputUnit(index: Int): String {

        // The row's own choice u<index> wins. For temperature, pressure, specific volume,
        // enthalpy, entropy and internal energy, the unit family saved in settings comes next,
        // then getDefaultUnit. Example: for index 5 with no u5 but an enthalpy_unit saved, that
        // unit is used; with neither, kJ/kg.
        val outputUnit: String = if (index == 0) {
            //Temperature
            prefsSelection!!.getString(
                "u$index",
                prefsSelection!!.getString("temperature_unit", getDefaultUnit(index)).toString()
            )
                .toString()
        } else if (index == 1) {
            //Pressure

            prefsSelection!!.getString(
                "u$index",
                prefsSelection!!.getString("pressure_unit", getDefaultUnit(index)).toString()
            )
                .toString()
        } else if (index == 2) {
            //Pressure
            prefsSelection!!.getString(
                "u$index",
                prefsSelection!!.getString("pressure_unit", getDefaultUnit(index)).toString()
            )
                .toString()
        } else if (index == 3) {
            //Specific Volume
            prefsSelection!!.getString(
                "u$index",
                prefsSelection!!.getString("volume_unit", getDefaultUnit(index)).toString()
            )
                .toString()
        } else if (index == 5) {
            //Enthalpy
            prefsSelection!!.getString(
                "u$index",
                prefsSelection!!.getString("enthalpy_unit", getDefaultUnit(index)).toString()
            )
                .toString()
        } else if (index == 6) {
            //Entropy
            prefsSelection!!.getString(
                "u$index",
                prefsSelection!!.getString("entropy_unit", getDefaultUnit(index)).toString()
            )
                .toString()
        } else if (index == 7) {
            //Internal Energy
            prefsSelection!!.getString(
                "u$index",
                prefsSelection!!.getString("internal_energy_unit", getDefaultUnit(index)).toString()
            ).toString()
        } else {
            // All other indexes, density included, go straight from u<index> to getDefaultUnit.
            // Example: index 4 with nothing saved gives kg/m³.
            prefsSelection!!.getString("u$index", getDefaultUnit(index)).toString()
        }
        return outputUnit
    }


    //Get Region not found
    private fun getRegionNotFound() {

        // Shows the not-found view and the contact button; the buttons' click handlers are already
        // wired in onPreExecute.
        notFoundLayout!!.visibility = View.VISIBLE
        button1!!.visibility = View.VISIBLE
    }

    //Check if user paid for this option
    private fun checkLicense() {
        // Connects a billing client whose purchase updates arrive at onPurchasesUpdated. When
        // connected, it reads the owned in-app purchases: an empty or missing list clears the
        // premium flag, and any other list goes to handlePurchases. A failed or dropped connection
        // changes nothing, so the flag read from is_pro stays.
        billingClient = this.let {
            BillingClient.newBuilder(it)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        }

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // queryPurchases returns its result directly rather than through a callback,
                    // so the list can be checked on the next line.
                    val queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                    val queryPurchases: List<Purchase>? = queryPurchase.purchasesList
                    if (queryPurchases != null && queryPurchases.isNotEmpty()) {
                        handlePurchases(queryPurchases)
                    } else {
                        savePurchaseValueToPref(false)
                        setPremium()
                    }
                }
            }
            override fun onBillingServiceDisconnected() {}
        })
    }

    /**
     * Premium hides the purchase button and the banner, and otherwise both are shown. It only
     * changes visibility; the ads themselves are loaded in onPostExecute.
     */
    private fun setPremium(){
        if(isPremium){
            button2!!.visibility = View.GONE
            adView.visibility = View.GONE
        }else{
            button2!!.visibility = View.VISIBLE
            adView.visibility = View.VISIBLE
        }

    }

    /**
     * Opens a chooser for an ACTION_SEND plain-text intent, with recipient, subject and body as
     * extras. If starting it throws, the exception's message is shown in a custom toast instead.
     */
    private fun sendEmail(sendTo: String, subjectOfEmail: String, bodyOfEmail: String) {

        val intent = Intent(Intent.ACTION_SEND)
        //email
        intent.data = Uri.parse("mailto:")
        intent.type = "text/plain"

        //To
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(sendTo))
        //Subject
        intent.putExtra(Intent.EXTRA_SUBJECT, subjectOfEmail)
        //Body
        intent.putExtra(Intent.EXTRA_TEXT, bodyOfEmail)

        try {
            startActivity(
                Intent.createChooser(
                    intent,
                    "Choose Email Client..."
                )
            )
        } catch (e: Exception) {

            generalFunctions.setCustomToast(
                e.message!!, this, Toast.LENGTH_LONG, 0,
                resources.getDimension(R.dimen.toast_margin),
                resources.getDimension(R.dimen.text_toast_size),
                R.drawable.custom_toast
            )
        }
    }

    /**
     * Builds a two-line report from settings: the stored input kinds, their values and units, and
     * the gp flags. It opens an email with it, using the region_00 text as subject. The not-found
     * screen's button calls it.
     */
    fun contact() {



        val v1 = prefsSelection!!.getInt("v1", 0).toString()
        val v2 = prefsSelection!!.getInt("v2", 0).toString()

        val vu1iv = prefsSelection!!.getString("vu1iv", "").toString()
        val vu2iv = prefsSelection!!.getString("vu2iv", "").toString()

        val vu1gp = prefsSelection!!.getBoolean("vu1gp", false)
        val vu2gp = prefsSelection!!.getBoolean("vu2gp", false)

        val u1 = prefsSelection!!.getString("vu1u", "").toString()
        val u2 = prefsSelection!!.getString("vu2u", "").toString()

        val msg =
            "V1: $v1 | $vu1iv $u1 | GP1: $vu1gp\nV2: $v2 | $vu2iv $u2 | GP2: $vu2gp"


        //To
        val emailTo = "support@mail.example"
        //Subject
        val emailSubject = getString(R.string.region_00)
        //Body
        sendEmail(emailTo, emailSubject, msg)
    }

    //Send Input data values to use with Firebase analytics
    private fun sendInputData() {

        // Reads the same stored inputs as contact(), but replaces each unit by getUnitIndex's
        // result so the text stays short.
        val v1 = prefsSelection!!.getInt("v1", 0).toString()
        val v2 = prefsSelection!!.getInt("v2", 0).toString()

        val vu1iv = prefsSelection!!.getString("vu1iv", "").toString()
        val vu2iv = prefsSelection!!.getString("vu2iv", "").toString()

        val vu1gp = prefsSelection!!.getBoolean("vu1gp", false)
        val vu2gp = prefsSelection!!.getBoolean("vu2gp", false)

        val u1 = prefsSelection!!.getString("vu1u", "").toString()
        val u2 = prefsSelection!!.getString("vu2u", "").toString()

        val i1 = unitsHelper.getUnitIndex(u1)
        val i2 = unitsHelper.getUnitIndex(u2)

        // Example: v1 = 1, vu1iv = "0.5", i1 = 3, vu1gp = false, v2 = 2, vu2iv = "1,5", i2 = 0 and
        // vu2gp = true give V1_0.5_3_false_V2_1,5_0_true. After the replacements this becomes
        // V1_0P5_3_false_V2_1C5_0_true.
        val msg =
            "V${v1}_${vu1iv}_${i1}_${vu1gp}_V${v2}_${vu2iv}_${i2}_${vu2gp}"
                .replace(".", "P")
                .replace(",", "C")
                .replace(" ", "_")

        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val params = Bundle()

        params.putString("No_Region", msg)

        // The built string is used both as the event name and as the value of the No_Region
        // parameter, so each distinct input gives its own event.
        mFirebaseAnalytics.logEvent(msg, params)
    }


    /**
     * The field is set before the write, so the in-memory flag changes even if the commit throws
     * and the exception is ignored.
     */
    private fun savePurchaseValueToPref(value: Boolean) {
        isPremium = value
        try {
            editor!!.putBoolean("is_pro", value)
            editor!!.commit()
        } catch (ex: Exception) {
        }
    }

    /**
     * With the client connected, the purchase flow starts at once. Otherwise a new client with the
     * same listener is connected, the flow starts on success, and on failure the debug message is
     * shown.
     */
    private fun purchase() {
        if (billingClient.isReady) {
            initiatePurchase()
        }
        //else reStart connection
        else {
            // The new client replaces the old one in billingClient, so later acknowledgements,
            // queries and onDestroy use this connection.
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases()
                .setListener(this).build()
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        initiatePurchase()
                    } else {
                        try {

                            generalFunctions.setCustomToast(
                                "Error " + billingResult.debugMessage,
                                this@Properties,
                                Toast.LENGTH_LONG,
                                0,
                                resources.getDimension(R.dimen.toast_margin),
                                resources.getDimension(R.dimen.text_toast_size),
                                R.drawable.custom_toast
                            )

                        } catch (ex: Exception) {
                        }
                    }
                }

                override fun onBillingServiceDisconnected() {
                }

            })
        }
    }

    /**
     * Passed to acknowledgePurchase in handlePurchases. A new purchase grants premium only through
     * this callback, after the acknowledgement answers.
     */
    var ackPurchase: AcknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener { billingResult ->
        acknowledgeResult(billingResult)
    }

    /**
     * Receives the result of every flow launched by initiatePurchase. Success with a list goes to
     * handlePurchases, a cancel shows a toast, and any other code shows the debug message. Toast
     * length 1 is Toast.LENGTH_LONG.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        //Called when purchase cycle completes
        //Item already owned: handle the purchases made before
        when {
            billingResult.responseCode == BillingResponseCode.OK && purchases != null -> {
                handlePurchases(purchases)
            }
            // The item is already owned, so the owned purchases are read again and run through
            // handlePurchases, which can grant premium without a new payment.
            billingResult.responseCode == BillingResponseCode.ITEM_ALREADY_OWNED -> {
                val queryAlreadyPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                val alreadyPurchases = queryAlreadyPurchasesResult.purchasesList
                if (alreadyPurchases != null) {
                    handlePurchases(alreadyPurchases)
                }
            }
            billingResult.responseCode == BillingResponseCode.USER_CANCELED -> {
                generalFunctions.setCustomToast("Purchase Cancelled", this@Properties, 1, 0,
                        resources.getDimension(R.dimen.toast_margin),
                        resources.getDimension(R.dimen.text_toast_size),
                        R.drawable.custom_toast)
            }
            else -> generalFunctions.setCustomToast("Error " + billingResult.debugMessage, this@Properties, 1, 0,
                    resources.getDimension(R.dimen.toast_margin),
                    resources.getDimension(R.dimen.text_toast_size),
                    R.drawable.custom_toast)
        }
    }

    /**
     * Looks only at purchases whose first SKU is ITEM_ID, and ignores all others. A PURCHASED one
     * must pass the signature check; otherwise premium is cleared and the rest of the list is
     * skipped. PENDING or unspecified states clear premium with a toast.
     */
    fun handlePurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {
            if (Properties.ITEM_ID == purchase.skus[0] && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                // The purchase's original JSON is what gets passed as the signed data for the
                // signature check.
                val orderId = purchase.originalJson
                val signature = purchase.signature
                if (!verifyValidSignature(orderId, signature)) {
                    savePurchaseValueToPref(false)
                    setPremium()
                    generalFunctions.setCustomToast("Error : Invalid Purchase", this@Properties, 1, 0,
                            resources.getDimension(R.dimen.toast_margin),
                            resources.getDimension(R.dimen.text_toast_size),
                            R.drawable.custom_toast)

                    return
                }
                // An unacknowledged purchase is acknowledged first, and premium follows in
                // acknowledgeResult. An acknowledged one grants premium here, but only when is_pro
                // is not already true.
                if (!purchase.isAcknowledged) {
                    val params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                    billingClient.acknowledgePurchase(params, ackPurchase)
                } else {
                    // Grant entitlement to the user on item purchase
                    if (!prefsSelection!!.getBoolean("is_pro", false)) {
                        savePurchaseValueToPref(true)
                        setPremium()
                    }
                }
            } else if (Properties.ITEM_ID == purchase.skus[0] && purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                // A pending purchase does not unlock anything until it completes and arrives again
                // as PURCHASED.
                savePurchaseValueToPref(false)
                setPremium()
                generalFunctions.setCustomToast("Purchase is Pending. Please complete Transaction", this@Properties, 1, 0,
                        resources.getDimension(R.dimen.toast_margin),
                        resources.getDimension(R.dimen.text_toast_size),
                        R.drawable.custom_toast)
            } else if (Properties.ITEM_ID == purchase.skus[0] && purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                savePurchaseValueToPref(false)
                setPremium()
                generalFunctions.setCustomToast("Purchase Status Unknown", this@Properties, 1, 0,
                        resources.getDimension(R.dimen.toast_margin),
                        resources.getDimension(R.dimen.text_toast_size),
                        R.drawable.custom_toast)
            }
        }
    }

    //Grants premium once the purchase has been acknowledged
    private fun acknowledgeResult(billingResult: BillingResult) {
        // Only an OK response saves premium, updates the views and confirms with a toast. Any
        // other response changes nothing, and the purchase stays unacknowledged.
        if (billingResult.responseCode == BillingResponseCode.OK) {
            savePurchaseValueToPref(true)
            setPremium()
            generalFunctions.setCustomToast("Item Purchased", this@Properties, 1, 0,
                    resources.getDimension(R.dimen.toast_margin),
                    resources.getDimension(R.dimen.text_toast_size),
                    R.drawable.custom_toast)
        }
    }

    //Verify the purchase signature against the app's public key
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        // Only an IOException is turned into false here; any other exception from verifyPurchase
        // propagates to the caller.
        return try {
            Security.verifyPurchase(Properties.Companion.BASE_64_ENCODED_PUBLIC_KEY, signedData, signature)
        } catch (e: IOException) {
            //Error State
            false
        }

    }

    /**
     * billingClient is lateinit and assigned only in checkLicense or purchase. If the screen
     * closes before either runs, the read throws, and the catch absorbs it.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            billingClient.endConnection()
        } catch (ignored: java.lang.Exception) { }
    }

    /**
     * Unit in which each property is computed. The initial m²/s survives only for 27 and 29, the
     * empty branches. Every unlisted index, such as 12, 17, 30, 32 or 33, gets an empty string.
     */
    private fun getDefaultUnit(index: Int): String {
        var unit = "m²/s"
        when (index) {
            0 -> unit = "K"
            1, 2 -> unit = "MPa"
            3 -> unit = "m³/kg"
            4 -> unit = "kg/m³"
            5 -> unit = "kJ/kg"
            6 -> unit = "kJ/kg•K"
            7 -> unit = "kJ/kg"
            8 -> unit = "kJ/kg•K"
            9 -> unit = "kJ/kg•K"
            10 -> unit = "m/s"
            11 -> unit = "%"
            13 -> unit = "kJ/kg"
            14 -> unit = "kJ/kg"
            15 -> unit = "K/MPa"
            16 -> unit = "kJ/kg•MPa"
            18 -> unit = "1/K"
            19 -> unit = "1/MPa"
            20 -> unit = "1/K"
            21 -> unit = "kJ/kg•MPa"
            22 -> unit = "m³/kg•K"
            23 -> unit = "m³/kg•MPa"
            24 -> unit = "m³/kg•K"
            25 -> unit = "m³/kg•MPa"
            26 -> unit = "μPa•s"
            27 -> { } // keeps m²/s
            28 -> unit = "W/m•K"
            29 -> { } // keeps m²/s
            31 -> unit = "N/m"
            else -> unit = ""
        }
        return unit
    }

    /**
     * Maps a property index to the measure number passed to PropertyAndValue; unlisted indexes
     * keep 0. Properties sharing a default unit share a number: 5, 7, 13 and 14 (kJ/kg) all map to
     * 10, and 6, 8 and 9 (kJ/kg•K) to 11.
     */
    internal fun getIndexMeasure(index: Int): Int {
        var measureIndex = 0
        when (index) {
            0 -> measureIndex = 22
            1, 2 -> measureIndex = 19
            3 -> measureIndex = 20
            4 -> measureIndex = 4
            5 -> measureIndex = 10
            6 -> measureIndex = 11
            7 -> measureIndex = 10
            8 -> measureIndex = 11
            9 -> measureIndex = 11
            10 -> measureIndex = 26
            11 -> measureIndex = 17
            12 -> measureIndex = 6
            13 -> measureIndex = 10
            14 -> measureIndex = 10
            15 -> measureIndex = 3
            16 -> measureIndex = 3
            17 -> measureIndex = 6
            18 -> measureIndex = 24
            19 -> measureIndex = 1
            20 -> measureIndex = 24
            21 -> measureIndex = 3
            22 -> measureIndex = 3
            23 -> measureIndex = 3
            24 -> measureIndex = 3
            25 -> measureIndex = 3
            26 -> measureIndex = 7
            27 -> measureIndex = 13
            28 -> measureIndex = 23
            29 -> measureIndex = 5
            30 -> measureIndex = 6
            31 -> measureIndex = 21
            32 -> measureIndex = 6
            33 -> measureIndex = 6
        }
        return measureIndex
    }

    /**
     * Same table as getDefaultUnit apart from a few entries. Quality gives "Number" instead of
     * "%", and 15, 16 and 21 to 25 give an empty string here. Example: getInputUnit(15) is ""
     * while getDefaultUnit(15) is K/MPa.
     */
    internal fun getInputUnit(index: Int): String {
        var unit = "m²/s"
        when (index) {
            0 -> unit = "K"
            1, 2 -> unit = "MPa"
            3 -> unit = "m³/kg"
            4 -> unit = "kg/m³"
            5 -> unit = "kJ/kg"
            6 -> unit = "kJ/kg•K"
            7 -> unit = "kJ/kg"
            8 -> unit = "kJ/kg•K"
            9 -> unit = "kJ/kg•K"
            10 -> unit = "m/s"
            11 -> unit = "Number"
            12 -> unit = ""
            13 -> unit = "kJ/kg"
            14 -> unit = "kJ/kg"
            18 -> unit = "1/K"
            19 -> unit = "1/MPa"
            20 -> unit = "1/K"
            26 -> unit = "μPa•s"
            27 -> { } // keeps m²/s
            28 -> unit = "W/m•K"
            29 -> { } // keeps m²/s
            31 -> unit = "N/m"
            else -> unit = ""
        }
        return unit
    }

    /**
     * Asks the connected client for the details of ITEM_ID, then launches the purchase flow with
     * the first result. The outcome arrives later in onPurchasesUpdated.
     */
    private fun initiatePurchase() {
        val skuList: MutableList<String> = ArrayList()
        skuList.add(Properties.Companion.ITEM_ID)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

        //Initiate Flow
        billingClient.querySkuDetailsAsync(params.build()) { billingResult: BillingResult, skuDetailsList: List<SkuDetails>? ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                // An empty or missing detail list means the store returned no item for ITEM_ID,
                // and only a toast follows.
                if (skuDetailsList != null && skuDetailsList.size > 0) {
                    val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList[0]).build()
                    billingClient.launchBillingFlow(this@Properties, flowParams)
                } else {
                    generalFunctions.setCustomToast("Purchase Item not Found", this@Properties, 1, 0,
                            resources.getDimension(R.dimen.toast_margin),
                            resources.getDimension(R.dimen.text_toast_size),
                            R.drawable.custom_toast)
                }
            } else {
                generalFunctions.setCustomToast(" Error " + billingResult.debugMessage, this@Properties, 1, 0,
                        resources.getDimension(R.dimen.toast_margin),
                        resources.getDimension(R.dimen.text_toast_size),
                        R.drawable.custom_toast)
            }
        }
    }

    /**
     * ITEM_ID is the only SKU this screen queries and accepts. The key is passed to
     * Security.verifyPurchase for every purchase.
     */
    companion object {
        private const val ITEM_ID = "st_premium"
        private const val BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY"
    }


    // -------------------------- START --------------------------
    private inner class SolveTask : AsyncTask<String, Float, Int>()
    {
        /**
         * Runs on the UI thread before the background work. It binds every view, opens the
         * preference files, and reads the inputs, display options and wavelength that solve() and
         * the rows need, then wires the buttons. Anything the worker thread reads must be set
         * here.
         */
        override fun onPreExecute()
        {
            actualMeasureTitle = findViewById(R.id.title_actual_measure)
            layoutRegion1 = findViewById(R.id.LL1)
            layoutRegion2 = findViewById(R.id.LL2)
            layoutRegion3 = findViewById(R.id.LL3)
            layoutRegion4 = findViewById(R.id.LL4)
            layoutRegion5 = findViewById(R.id.LL5)
            notFoundLayout = findViewById(R.id.not_found)
            button1 = findViewById(R.id.B1)
            button2 = findViewById(R.id.B2)
            radioGroup = findViewById(R.id.RG1)
            radioButton1 = findViewById(R.id.RB1)
            radioButton2 = findViewById(R.id.RB2)
            radioButton3 = findViewById(R.id.RB3)
            radioButton4 = findViewById(R.id.RB4)
            radioButton5 = findViewById(R.id.RB5)
            adView = findViewById(R.id.adView)

            // Each file is private to the app. editor is created from the settings file, so all
            // writes in this class go there.
            optionsPrefs = getSharedPreferences("options", MODE_PRIVATE)
            prefsSelection = getSharedPreferences("settings", MODE_PRIVATE)
            prefsProperties = getSharedPreferences("properties", MODE_PRIVATE)
            prefsUnits = getSharedPreferences("units", MODE_PRIVATE)
            editor = prefsSelection!!.edit()
            resultMode = optionsPrefs!!.getInt("result_mode", 0)
            decimals = optionsPrefs!!.getInt("decimals", 4)
            separator = optionsPrefs!!.getInt("separator_mode", 0)
            wavelength = (optionsPrefs!!.getString(
                "wavelength",
                "0.5"
            )).toString().toDouble()

            // Both default to 0, which means temperature first and pressure second, so a fresh
            // install takes the P,T branch of solve().
            storedV1 = prefsSelection!!.getInt("v1", 0)
            storedV2 = prefsSelection!!.getInt("v2", 0)
            // A missing value parses the default "NaN" to Double.NaN. With P,T input, that NaN
            // reaches every slot and all isRegion checks fail.
            inputValue1 = (prefsSelection!!.getString(
                "vu1ov",
                "NaN"
            ))!!.toDouble()
            inputValue2 = (prefsSelection!!.getString(
                        "vu2ov",
                "NaN"))!!.toDouble()
            // Premium is taken from the saved flag so rows can be built before billing answers.
            isPremium = prefsSelection!!.getBoolean("is_pro", false)

            button1!!.setOnClickListener { contact() }

            button2!!.setOnClickListener { purchase() }
            radioButton1!!.setOnClickListener { view ->
                generalFunctions.bounceButtonC(radioButton1!!)
                RB1_Click()
            }

            radioButton2!!.setOnClickListener { view ->
                generalFunctions.bounceButtonC(radioButton2!!)
                RB2_Click()
            }

            radioButton3!!.setOnClickListener { view ->
                generalFunctions.bounceButtonC(radioButton3!!)
                RB3_Click()
            }

            radioButton4!!.setOnClickListener { view ->
                generalFunctions.bounceButtonC(radioButton4!!)
                RB4_Click()
            }

            radioButton5!!.setOnClickListener { view ->
                generalFunctions.bounceButtonC(radioButton5!!)
                RB5_Click()
            }
        }

        /**
         * Runs on a worker thread. An exception from solve() is caught and sendResult() still runs
         * on whatever the arrays hold at that moment. The return value is null, and onPostExecute
         * does not use it.
         */
        override fun doInBackground(vararg params: String): Int? {
            try {
                solve()
            } catch (e: Exception) {
                val err:String = prefsSelection!!.getString("2V", "").toString()
                println(err)
            }

            sendResult()
            return null
        }

        override fun onProgressUpdate(vararg values: Float?) {
        }

        /**
         * Back on the UI thread: shows the found regions, builds the rows in stored order for
         * every flagged region and restores the previously selected row. It then starts the
         * license check and updates the ad counter.
         */
        override fun onPostExecute(result: Int?) {
            setRegions()

            // Names of the properties
            val property = resources.getStringArray(R.array.properties)

            // Walk the stored display order: the property whose "o" entry matches the
            // next position is added; otherwise the last found property is used again
            var order = 0
            var propertyIndex = 0
            var iteration = 0
            // Example: with o0 = 1, o1 = 0 and every other oi left at its default i, pass 1 finds
            // property 1 for position 0. Pass 2 finds property 0 for position 1, and pass 3 finds
            // property 2. The rows read 1, 0, 2, 3 and so on.
            do {
                iteration++
                var i = 0
                do {
                    if (prefsProperties!!.getInt("o$i", i) == order) {
                        order++
                        propertyIndex = i
                        break
                    }
                    // Only the first index whose stored position equals order is taken. If two
                    // indexes share a position, the later one is never placed.
                    i++
                } while (i < 34)
                // P<i> false hides a property in every region, and the default true shows it. A
                // hidden property still uses up one of the 34 passes.
                if (prefsProperties!!.getBoolean("P$propertyIndex", true)) {
                    if(isRegion1)
                        createPropertyAndValue(layoutRegion1!!, 1, propertyIndex, property[propertyIndex])
                    if(isRegion2)
                        createPropertyAndValue(layoutRegion2!!, 2, propertyIndex, property[propertyIndex])
                    if(isRegion3)
                        createPropertyAndValue(layoutRegion3!!, 3, propertyIndex, property[propertyIndex])
                    if(isRegion4)
                        createPropertyAndValue(layoutRegion4!!, 4, propertyIndex, property[propertyIndex])
                    if(isRegion5)
                        createPropertyAndValue(layoutRegion5!!, 5, propertyIndex, property[propertyIndex])
                }
            } while (iteration < 34)

            // The saved selection defaults to property 0. If that property is hidden, no row
            // matches and nothing is selected.
            val propertyEntering = prefsSelection!!.getInt("property_selected", 0)
            // Get the user's selected property
            if (isRegion1)
            {
                // Select user selected
                val size = layoutRegion1!!.childCount
                if (size > 0)
                {
                    // Only the first row whose property index matches is selected, and the search
                    // stops there.
                    var i1 = 0
                    do {
                        if ((layoutRegion1!!.getChildAt(i1) as PropertyAndValue)
                                .indexProperty!! == propertyEntering)
                        {
                            (layoutRegion1!!.getChildAt(i1) as PropertyAndValue)
                                .getSelected(true)
                            break
                        }
                        i1++
                    } while (i1 < size)
                }
            }
            if (isRegion2)
            {
                // Select user selected
                val size = layoutRegion2!!.childCount
                if (size > 0)
                {
                    var i1 = 0
                    do {
                        if ((layoutRegion2!!.getChildAt(i1) as PropertyAndValue)
                                .indexProperty!! == propertyEntering)
                        {
                            (layoutRegion2!!.getChildAt(i1) as PropertyAndValue)
                                .getSelected(true)
                            break
                        }
                        i1++
                    } while (i1 < size)
                }
            }
            if (isRegion3)
            {
                // Select user selected
                val size = layoutRegion3!!.childCount
                if (size > 0)
                {
                    var i1 = 0
                    do {
                        if ((layoutRegion3!!.getChildAt(i1) as PropertyAndValue)
                                .indexProperty!! == propertyEntering)
                        {
                            (layoutRegion3!!.getChildAt(i1) as PropertyAndValue)
                                .getSelected(true)
                            break
                        }
                        i1++
                    } while (i1 < size)
                }
            }
            if (isRegion4)
            {
                // Select user selected
                val size = layoutRegion4!!.childCount
                if (size > 0)
                {
                    var i1 = 0
                    do {
                        if ((layoutRegion4!!.getChildAt(i1) as PropertyAndValue)
                                .indexProperty!! == propertyEntering)
                        {
                            (layoutRegion4!!.getChildAt(i1) as PropertyAndValue)
                                .getSelected(true)
                            break
                        }
                        i1++
                    } while (i1 < size)
                }
            }
            if (isRegion5)
            {
                // Select user selected
                val size = layoutRegion5!!.childCount
                if (size > 0)
                {
                    var i1 = 0
                    do {
                        if ((layoutRegion5!!.getChildAt(i1) as PropertyAndValue)
                                .indexProperty!! == propertyEntering)
                        {
                            (layoutRegion5!!.getChildAt(i1) as PropertyAndValue)
                                .getSelected(true)
                            break
                        }
                        i1++
                    } while (i1 < size)
                }
            }

            // checkLicense connects asynchronously, so setPremium right after it applies the
            // is_pro value read in onPreExecute. The billing callbacks may change it afterwards.
            checkLicense()
            setPremium()

            // Example: a stored 4 becomes 5, shows the interstitial and saves 0, while a stored 2
            // saves 3. Both branches call set_Ad for the banner.
            var interstitial_count = prefsSelection!!.getInt("interstitialCount", 0) + 1

            // Every fifth run shows an interstitial and resets the counter
            if (interstitial_count == 5) {
                generalFunctions.set_IAd(
                    this@Properties,
                    applicationContext,
                    isPremium
                )
                generalFunctions.set_Ad(
                    adView,
                    applicationContext,
                    isPremium
                )
                interstitial_count = 0
            } else {
                generalFunctions.set_Ad(
                    adView,
                    applicationContext,
                    isPremium
                )
            }
            editor!!.putInt(
                "interstitialCount",
                interstitial_count
            )
            editor!!.commit()

        }
    }
}
