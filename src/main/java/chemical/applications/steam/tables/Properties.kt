package chemical.applications.steam.tables

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.gms.ads.AdView
import java.util.Locale
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

class Properties : Activity(), PurchasesUpdatedListener {

    private val region1 = R1()
    private val region2 = R2()
    private val region3 = R3()
    private val region4 = R4()
    private val region5 = R5()
    private val otherProperties = Others()
    private val generalFunctions = GeneralFunctions()
    private val unitsHelper = Units()

    private var isRegion1 = false
    private var isRegion2 = false
    private var isRegion3 = false
    private var isRegion4 = false
    private var isRegion5 = false

    private lateinit var billingClient: BillingClient
    private lateinit var optionsPrefs: SharedPreferences
    private lateinit var prefsPressure: SharedPreferences
    private lateinit var prefsSelection: SharedPreferences
    private lateinit var prefsUnits: SharedPreferences
    private var editor: SharedPreferences.Editor? = null

    lateinit var adView: AdView
    private var isPremium = false
    private var resultMode = 0
    private var separator: Int = 0
    private var decimals: Int = 4
    private val specificGasConstant = 0.461526

    private val boundary3abEntropy = 4.41202148223476
    private val boundary2bcEntropy = 5.85

    private var inputValue1 = Double.NaN
    private var inputValue2 = Double.NaN

    private var storedV1 = 0
    private var storedV2 = 0

    private var isobaricExpansivityGas = 0.0
    private var isobaricExpansivityLiquid = 0.0
    private var isothermalCompressibilityGas = 0.0
    private var isothermalCompressibilityLiquid = 0.0
    private var compressibilitySteamGas = 0.0
    private var compressibilitySteamLiquid = 0.0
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
    private var soundSpeedLambda = 0.0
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
    private var viscosityKGas = 0.0
    private var viscosityKLiquid = 0.0
    private var densityGas = 0.0
    private var densityLiquid = 0.0
    private var specificVolumeGas = 0.0
    private var specificVolumeLiquid = 0.0
    private var promGas = 0.0
    private var promLiquid = 0.0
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

    private lateinit var radioButton1: RadioButton
    private lateinit var radioButton2: RadioButton
    private lateinit var radioButton3: RadioButton
    private lateinit var radioButton4: RadioButton
    private lateinit var radioButton5: RadioButton
    private lateinit var button1: Button
    private lateinit var button2: Button
    private lateinit var radioGroup: RadioGroup

    private var layout2: LinearLayout? = null
    private var layoutRegion1: LinearLayout? = null
    private var layoutRegion2: LinearLayout? = null
    private var layoutRegion3: LinearLayout? = null
    private var layoutRegion4: LinearLayout? = null
    private var layoutRegion5: LinearLayout? = null

    private var actualMeasureTitle: TextView? = null

    private var temperatureValues = DoubleArray(6)
    private var pressureValues = DoubleArray(6)

    private var specificVolumeValues = DoubleArray(6)
    private var densityValues = DoubleArray(6)
    private var enthalpyValues = DoubleArray(6)
    private var entropyValues = DoubleArray(6)
    private var internalEnergyValues = DoubleArray(6)
    private var heatCapacityPValues = DoubleArray(6)
    private var heatCapacityVValues = DoubleArray(6)
    private var soundSpeedValues = DoubleArray(6)
    private var zFactorValues = DoubleArray(6)
    private var gibbsValues = DoubleArray(6)
    private var helmholtzValues = DoubleArray(6)
    private var jouleThomsonValues = DoubleArray(6)
    private var jouleThomsonTempValues = DoubleArray(6)

    private var isentropicCompressibilityValues = DoubleArray(6)
    private var isobaricExpansivityValues = DoubleArray(6)
    private var isothermalCompressibilityValues = DoubleArray(6)
    private var relativePressureCoeffValues = DoubleArray(6)
    private var thermalPressureVolumeCoeffValues = DoubleArray(6)

    private var volumeThermalPressureCoeffValues = DoubleArray(6)
    private var volumePressureThermalCoeffValues = DoubleArray(6)
    private var thermalPressureCoeffValues = DoubleArray(6)
    private var pressureVolumeThermalCoeffValues = DoubleArray(6)
    private var pressureVolumeIsentropicCoeffValues = DoubleArray(6)

    private var viscosityValues = DoubleArray(6)
    private var viscosityKValues = DoubleArray(6)
    private var thermalConductivityValues = DoubleArray(6)
    private var thermalDiffusivityValues = DoubleArray(6)
    private var emissivityValues = DoubleArray(6)
    private var surfaceTensionValues = DoubleArray(6)
    private var promValues = DoubleArray(6)
    private var refractiveIndexValues = DoubleArray(6)

    private var ackPurchase =
        AcknowledgePurchaseResponseListener { billingResult ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                // Premium is granted only on an OK acknowledgement. Any other response code leaves
                // isPremium as it was, so a failed acknowledgement never revokes it.
                isPremium = true
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The Android framework requires window features to be requested before any content is
        // added, so this must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // The theme is applied before the layout is inflated so the inflated views pick it up.
        Theme.onActivityCreateSetTheme(this)
        setContentView(R.layout.properties)
        myTask().execute("")
    }

    override fun onBackPressed() {
        // The rating dialog gets the back press first, then the units converter prompt. The
        // activity only closes when both return false.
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

    private fun createPropertyAndValue(layout: LinearLayout, region: Int, property: Int, propertyName: String) {

        val pav = PropertyAndValue(this, null, Theme.getActiveTheme(this))
        pav.context.setTheme(Theme.getActiveTheme(this))

        // Some properties are only shown to premium users
        val isBlocked = (!isPremium && (property == 2 || property > 11))
        // Without premium, property 2 and every property above 11 is passed as blocked. The flag
        // is read once when the row is built, so rows created before an acknowledgement arrives
        // stay blocked.
        pav.updatedPropertyAndValue(property, propertyName, getIndexValue(property, region), getIndexMeasure(property), getInputUnit(property), getOutputUnit(property), resultMode, decimals, separator, isBlocked)
        // The selection index is the row's current position in its layout, not the property id.
        // Reordering or removing rows changes which index is stored.
        pav.setOnClickListener { selectControl(layout.indexOfChild(pav)) }
        pav.setCustomObjectListener(object : PropertyAndValue.MyListener {

            override fun onUnitUpdatedPAV(unit: String) {
                // Each unit choice is stored under "u" plus the property index. commit writes
                // synchronously, on the calling thread.
                editor!!.putString("u" + pav.indexProperty, unit)
                editor!!.commit()
            }

            override fun onClickValue() {
                selectControl(layout.indexOfChild(pav))
            }
        })
        layout.addView(pav)
    }

    /**
     * Every child of an active region layout must be a PropertyAndValue or the cast throws. The
     * same index is applied to each region whose flag is set, and editor must already be non-null.
     */
    private fun selectControl(index: Int) {

        if (isRegion1) {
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

        editor!!.putInt("property_selected", index)
        editor!!.commit()
    }

    private fun solve() {

        // storedV1 == 0 means inputValue1 is a temperature. Otherwise it is a pressure. storedV2
        // picks the second variable: 0 the other of P/T, 1 quality, 2 v, 3 h, 4 s, 5 u. Any other
        // storedV2 computes nothing.
        if (storedV1 == 0) {

            when (storedV2) {

                // For P, T input
                0 -> {
                    // pt takes pressure first, so the two inputs are swapped here.
                    pt(inputValue2, inputValue1)
                }

                // T, x input
                1 -> {
                    // With temperature and quality given, pressure is the saturation pressure at
                    // that temperature.
                    setPressureTemperatureQuality(
                        region4.ps4(inputValue1),
                        inputValue1,
                        inputValue2
                    )
                }

                2 -> {
                    tv() // T, v inputValue
                }

                3 -> {
                    th() // T, h inputValue
                }

                4 -> {
                    ts() // T, s inputValue
                }

                5 -> {
                    tu() // T, u inputValue
                }
            }
        } else {

            when (storedV2) {

                0 -> pt(inputValue1, inputValue2)

                // With pressure and quality given, temperature is the saturation temperature at
                // that pressure.
                1 -> setPressureTemperatureQuality(
                    inputValue1,
                    region4.Ts4(inputValue1),
                    inputValue2
                ) // inputValue x

                2 -> pv() // inputValue v

                3 -> ph() // inputValue h

                4 -> ps() // inputValue s

                5 -> pu() // inputValue u

            }
        }
    }

    /**
     * Temperatures are in K and pressures in MPa, as the 273.15–2273.15 and 100 bounds show. The
     * branches are tried in order and the first match wins, so a point within 0.001 of the
     * saturation line reports 4 before the single-phase tests run. 0 means no region matched.
     */
    fun getRegion(t: Double, p: Double): Int {

        return if (abs(t - region4.Ts4(p)) < 0.001 && 0.000611213 <= p && p <= 22.064 || 273.15 <= t && t <= 647.096 && abs(
                p - region4.ps4(t)
            ) < 0.001
        )
            // Points near saturation that miss the region 4 ranges can still land in 1 or 2
            // through their own 0.001 tolerance clauses.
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
            5
        else 0
    }

    /**
     * Unlike getRegion, this applies no tolerance band and tests only the one region asked for. An
     * r outside 1..5 returns false.
     */
    fun isRegion(r: Int, t: Double, p: Double): Boolean {

        when (r) {

            1 -> if (273.15 <= t && t <= 623.15 && region4.ps4(t) <= p && p <= 100.0) return true
            2 -> if (273.15 <= t && t <= 623.15 && 0 < p && p <= region4.ps4(t) || 623.15 <= t && t <= 863.15 && 0 < p && p <= region2.B23p(
                            t
                    ) || 863.15 <= t && t <= 1073.15 && 0 < p && p <= 100.0
            ) return true
            3 -> if (623.15 <= t && t <= region2.B23T(p) && region2.B23p(t) <= p && p <= 100.0) return true
            // This accepts any point in the rectangle, not only points on the saturation line.
            4 -> if (0.000611213 <= p && p <= 22.064 && 273.15 <= t && t <= 647.096) return true
            5 -> if (1073.15 <= t && t <= 2273.15 && 0 < p && p <= 50.0) return true
        }
        return false
    }

    fun setRegionTitle(r: Int) {

        when (r) {

            1 -> actualMeasureTitle!!.text = getString(R.string.region_01)
            2 -> actualMeasureTitle!!.text = getString(R.string.region_02)
            3 -> actualMeasureTitle!!.text = getString(R.string.region_03)
            4 -> {

                // Exact equality is used. Only 0.0 and 100.0 select the two end titles, and every
                // other value, including NaN, selects region_04c.
                if (quality == 0.0)
                    actualMeasureTitle!!.text = getString(R.string.region_04a)
                else if (quality == 100.0)
                    actualMeasureTitle!!.text = getString(R.string.region_04b)
                else
                    actualMeasureTitle!!.text = getString(R.string.region_04c)
            }
            5 -> actualMeasureTitle!!.text = getString(R.string.region_05)
            else -> actualMeasureTitle!!.text = getString(R.string.region_00).uppercase(Locale.getDefault())
        }
    }

    /**
     * Results go into slot 4 of the shared arrays. Liquid values come from region 1 and vapour
     * values from region 2, both at the same p and t.
     */
    private fun setPressureTemperatureQuality(p: Double, t: Double, x: Double) {

        pressureValues[4] = p
        temperatureValues[4] = t
        quality = x

        specificVolumeLiquid = region1.v1(pressureValues[4], temperatureValues[4])
        specificVolumeGas = region2.v2(pressureValues[4], temperatureValues[4])
        // Mixture values are linear in quality between the two phases. For example, v_l = 0.001,
        // v_g = 1.0 and x = 0.5 give 0.5005.
        specificVolumeValues[4] =
            specificVolumeLiquid + quality * (specificVolumeGas - specificVolumeLiquid)
        densityLiquid = 1 / specificVolumeLiquid
        densityGas = 1 / specificVolumeGas
        densityValues[4] = 1 / specificVolumeValues[4]
        enthalpyLiquid = region1.h1(pressureValues[4], temperatureValues[4])
        enthalpyGas = region2.h2(pressureValues[4], temperatureValues[4])
        enthalpyValues[4] = enthalpyLiquid + quality * (enthalpyGas - enthalpyLiquid)
        entropyLiquid = region1.s1(pressureValues[4], temperatureValues[4])
        entropyGas = region2.s2(pressureValues[4], temperatureValues[4])
        entropyValues[4] = entropyLiquid + quality * (entropyGas - entropyLiquid)
        internalEnergyLiquid = region1.u1(pressureValues[4], temperatureValues[4])
        internalEnergyGas = region2.u2(pressureValues[4], temperatureValues[4])
        internalEnergyValues[4] =
            internalEnergyLiquid + quality * (internalEnergyGas - internalEnergyLiquid)
        isobaricHeatCapacityLiquid = region1.cp1(pressureValues[4], temperatureValues[4])
        isobaricHeatCapacityGas = region2.cp2(pressureValues[4], temperatureValues[4])
        isochoricHeatCapacityLiquid = region1.cv1(pressureValues[4], temperatureValues[4])
        isochoricHeatCapacityGas = region2.cv2(pressureValues[4], temperatureValues[4])
        soundSpeedLiquid = region1.w1(pressureValues[4], temperatureValues[4])
        soundSpeedGas = region2.w2(pressureValues[4], temperatureValues[4])
        // The 1000 factor turns MPa into kPa to match specificGasConstant. For example, p = 1 MPa,
        // ρ = 5 kg/m³ and T = 453 K give Z ≈ 1000 / 1045.4 ≈ 0.957.
        zFactorValues[4] =
            1000 * pressureValues[4] / (densityValues[4] * specificGasConstant * temperatureValues[4])
        gibbsEnergyLiquid = region1.g1(pressureValues[4], temperatureValues[4])
        gibbsEnergyGas = region2.g2(pressureValues[4], temperatureValues[4])
        gibbsValues[4] = gibbsEnergyLiquid + quality * (gibbsEnergyGas - gibbsEnergyLiquid)
        // This depends on internal energy and entropy being computed above, so those lines must
        // stay first.
        helmholtzFreeEnergyLiquid = internalEnergyLiquid - entropyLiquid * temperatureValues[4]
        helmholtzFreeEnergyGas = internalEnergyGas - entropyGas * temperatureValues[4]
        helmholtzValues[4] =
            helmholtzFreeEnergyLiquid + quality * (helmholtzFreeEnergyGas - helmholtzFreeEnergyLiquid)
        // This is a negated square, so it is never positive. Its sign carries into the next two
        // coefficients.
        pressureVolumeIsentropicCoeffLiquid =
            -(soundSpeedLiquid / (1000 * specificVolumeLiquid)).pow(2)
        pressureVolumeIsentropicCoeffGas = -(soundSpeedGas / (1000 * specificVolumeGas)).pow(2)
        // This needs the isentropic coefficient above. The isothermal compressibility below needs
        // this value, so the order here is fixed.
        volumePressureThermalCoeffLiquid =
            isobaricHeatCapacityLiquid / (pressureVolumeIsentropicCoeffLiquid * isochoricHeatCapacityLiquid)
        volumePressureThermalCoeffGas =
            isobaricHeatCapacityGas / (pressureVolumeIsentropicCoeffGas * isochoricHeatCapacityGas)
        isothermalCompressibilityLiquid =
            -1 / specificVolumeLiquid * volumePressureThermalCoeffLiquid
        isothermalCompressibilityGas = -1 / specificVolumeGas * volumePressureThermalCoeffGas
        // If the product under the root is negative, sqrt returns NaN. That NaN then spreads into
        // the thermal pressure and Joule–Thomson values below.
        isobaricExpansivityLiquid = sqrt((isobaricHeatCapacityLiquid - isochoricHeatCapacityLiquid)
                * isothermalCompressibilityLiquid / (1000 * specificVolumeLiquid * temperatureValues[4]))
        isobaricExpansivityGas = sqrt((isobaricHeatCapacityGas - isochoricHeatCapacityGas)
                * isothermalCompressibilityGas / (1000 * specificVolumeGas * temperatureValues[4]))
        // This divides by the expansivity computed just above. An expansivity of zero gives an
        // infinite result.
        thermalPressureCoeffLiquid =
            (isobaricHeatCapacityLiquid - isochoricHeatCapacityLiquid) / (1000 * specificVolumeLiquid * temperatureValues[4] * isobaricExpansivityLiquid)
        thermalPressureCoeffGas =
            (isobaricHeatCapacityGas - isochoricHeatCapacityGas) / (1000 * specificVolumeGas * temperatureValues[4] * isobaricExpansivityGas)
        volumeThermalPressureCoeffLiquid = specificVolumeLiquid * isobaricExpansivityLiquid
        volumeThermalPressureCoeffGas = specificVolumeGas * isobaricExpansivityGas
        pressureVolumeThermalCoeffLiquid =
            -1 / (isothermalCompressibilityLiquid * specificVolumeLiquid)
        pressureVolumeThermalCoeffGas = -1 / (isothermalCompressibilityGas * specificVolumeGas)
        jouleThomsonLiquid =
            1000 * specificVolumeLiquid / isobaricHeatCapacityLiquid * (temperatureValues[4] * isobaricExpansivityLiquid - 1)
        jouleThomsonGas =
            1000 * specificVolumeGas / isobaricHeatCapacityGas * (temperatureValues[4] * isobaricExpansivityGas - 1)
        jouleThomsonTempLiquid = -isobaricHeatCapacityLiquid * jouleThomsonLiquid
        jouleThomsonTempGas = -isobaricHeatCapacityGas * jouleThomsonGas
        // Every coefficient from here to the viscosity step divides by pressure, so p = 0 yields
        // infinities.
        compressibilitySteamLiquid =
            -(specificVolumeLiquid / pressureValues[4]) * pressureVolumeIsentropicCoeffLiquid
        compressibilitySteamGas =
            -(specificVolumeGas / pressureValues[4]) * pressureVolumeIsentropicCoeffGas
        relativePressureCoeffLiquid = 1 / pressureValues[4] * thermalPressureCoeffLiquid
        relativePressureCoeffGas = 1 / pressureValues[4] * thermalPressureCoeffGas
        thermalPressureVolumeCoeffLiquid =
            -(1 / pressureValues[4]) * pressureVolumeThermalCoeffLiquid
        thermalPressureVolumeCoeffGas = -(1 / pressureValues[4]) * pressureVolumeThermalCoeffGas
        // Transport properties are evaluated from each phase's own density, which must already be
        // set above.
        viscosityLiquid = otherProperties.η(densityLiquid, temperatureValues[4])
        viscosityGas = otherProperties.η(densityGas, temperatureValues[4])
        thermalConductivityLiquid =
            otherProperties.λ(densityLiquid, temperatureValues[4])
        thermalConductivityGas =
            otherProperties.λ(densityGas, temperatureValues[4])
        surfaceTensionLiquidGas = otherProperties.σ(temperatureValues[4])
        emissivityLiquid = otherProperties.ε(densityLiquid, temperatureValues[4])
        emissivityGas = otherProperties.ε(densityGas, temperatureValues[4])
        // This divides by thermal conductivity, so λ must be computed first and be non-zero.
        promLiquid = 1000 * viscosityLiquid * isobaricHeatCapacityLiquid / thermalConductivityLiquid
        promGas = 1000 * viscosityGas * isobaricHeatCapacityGas / thermalConductivityGas
        viscosityKLiquid = viscosityLiquid / densityLiquid
        viscosityKGas = viscosityGas / densityGas
        thermalDiffusivityLiquid =
            thermalConductivityLiquid / (densityLiquid * isobaricHeatCapacityLiquid)
        thermalDiffusivityGas = thermalConductivityGas / (densityGas * isobaricHeatCapacityGas)
        // Only the mixture slot is written here. No per-phase value is kept for this property.
        refractiveIndexValues[4] = otherProperties.n(densityValues[4], temperatureValues[4], soundSpeedLambda)
    }
}
