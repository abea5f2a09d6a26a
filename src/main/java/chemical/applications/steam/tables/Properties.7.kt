package chemical.applications.steam.tables

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.firebase.analytics.FirebaseAnalytics

class Properties : Activity(), PurchasesUpdatedListener {

    private var radioButton1: RadioButton? = null
    private var radioButton2: RadioButton? = null
    private var radioButton3: RadioButton? = null
    private var radioButton4: RadioButton? = null
    private var radioButton5: RadioButton? = null
    private var radioGroup: RadioGroup? = null
    private var layout2: LinearLayout? = null
    private var layoutRegion1: LinearLayout? = null
    private var layoutRegion2: LinearLayout? = null
    private var layoutRegion3: LinearLayout? = null
    private var layoutRegion4: LinearLayout? = null
    private var layoutRegion5: LinearLayout? = null
    private var button2: Button? = null
    private lateinit var billingClient: BillingClient
    private var button1: Button? = null
    private var editor: SharedPreferences.Editor? = null

    private var isPremium = false

    private var isRegion1 = false
    private var isRegion2 = false
    private var isRegion3 = false
    private var isRegion4 = false
    private var isRegion5 = false
    private var prefsSelection: SharedPreferences? = null
    private var quality = 0.0
    private val generalFunctions = GeneralFunctions()
    private val unitsHelper = Units()


    /**
     * Each array has six slots, read by getIndexValue as array[r]. The r passed in must stay in
     * 0..5, or the read throws ArrayIndexOutOfBoundsException.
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
    private var compressibilities = DoubleArray(6)
    private var volumeExpansions = DoubleArray(6)
    private var isothermalCompressibilities = DoubleArray(6)
    private var pressureExpansions = DoubleArray(6)
    private var isobaricExpansivities = DoubleArray(6)
    private var volumeTempPressures = DoubleArray(6)
    private var volumePressureTemperatureDerivatives = DoubleArray(6)
    private var pressureTempVolumes = DoubleArray(6)
    private var pressureVolumeTemperatureDerivatives = DoubleArray(6)
    private var dynamicViscosities = DoubleArray(6)
    private var kinematicViscosities = DoubleArray(6)
    private var thermalConductivities = DoubleArray(6)
    private var thermalDiffusivities = DoubleArray(6)
    private var emissivities = DoubleArray(6)
    private var surfaceTensions = DoubleArray(6)
    private var prandtlNumbers = DoubleArray(6)
    private var refractiveIndices = DoubleArray(6)

    private fun setRegions() {

        var numberOfRegions = 0
        var currentRegion = 0

        // Regions are checked from 5 down to 1, and each RBn_Click hides every other region
        // layout. When several regions match, the lowest-numbered one is left visible, and
        // currentRegion ends up holding that number.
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
            // The radio group is made visible only in the "more than two" branch. Exactly two
            // matches fall through this when with no toast.
            numberOfRegions == 1 -> {

                val msg = "${resources.getString(R.string.region)} $currentRegion"

                generalFunctions.setCustomToast(
                    msg, applicationContext, Toast.LENGTH_LONG, 0,
                    resources.getDimension(R.dimen.toast_margin),
                    resources.getDimension(R.dimen.text_toast_size),
                    R.drawable.custom_toast
                )

            }
            numberOfRegions == 0 -> {
                // This branch runs only when no region matched, so currentRegion is still 0 and
                // the message ends in " 0".
                val msg = "${resources.getString(R.string.region_00)} $currentRegion"

                generalFunctions.setCustomToast(
                    msg, applicationContext, Toast.LENGTH_LONG, 0,
                    resources.getDimension(R.dimen.toast_margin),
                    resources.getDimension(R.dimen.text_toast_size),
                    R.drawable.custom_toast
                )

                setRegionTitle(0)
            }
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
            getRegionNotFound()
            sendInputData()
        }
    }

    //Function to set Region 1
    private fun RB1_Click() {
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
    private fun getIndexValue(index: Int, r: Int): Double {
        // Indexes 1 and 2 both read pressures[r]. Index 11 returns the single quality field
        // whatever r is, and any index outside 0..33 returns NaN instead of throwing.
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
    private fun getOutputUnit(index: Int): String {

        // A per-index "u<index>" preference wins first. If it is absent, the shared unit for that
        // quantity applies, then getDefaultUnit. Indexes 1 and 2 share "pressure_unit".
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
            // Density (4) and every index above 7 have no shared unit key, so they fall straight
            // back to getDefaultUnit.
            prefsSelection!!.getString("u$index", getDefaultUnit(index)).toString()
        }
        return outputUnit
    }


    //Get Region not found
    private fun getRegionNotFound() {

        layout2!!.visibility = View.VISIBLE
        button1!!.visibility = View.VISIBLE
    }

    //Check if user paid for this option
    private fun checkLicense() {
        // The listener is this activity, so purchase updates arrive in this class's
        // onPurchasesUpdated.
        billingClient = this.let {
            BillingClient.newBuilder(it)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        }

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // On a non-OK setup result, or a disconnect, nothing changes. isPremium keeps its
                // current value and the buttons and ads are not updated.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                    val queryPurchases: List<Purchase>? = queryPurchase.purchasesList
                    // Only a non-empty purchase list goes to handlePurchases. A null or empty list
                    // stores false and refreshes the premium UI.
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
     * Reads the in-memory flag only, so savePurchaseValueToPref or handlePurchases must set
     * isPremium before this runs.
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

    private fun sendEmail(sendTo: String, subjectOfEmail: String, bodyOfEmail: String) {

        val intent = Intent(Intent.ACTION_SEND)
        //email
        intent.data = Uri.parse("mailto:")
        // Intent.setType clears the data set just above, so the "mailto:" URI is dropped. The
        // chooser offers any app that accepts text/plain sends.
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

            // Any failure to launch the chooser is shown as a toast instead of crashing the
            // activity.
            generalFunctions.setCustomToast(
                e.message!!, this, Toast.LENGTH_LONG, 0,
                resources.getDimension(R.dimen.toast_margin),
                resources.getDimension(R.dimen.text_toast_size),
                R.drawable.custom_toast
            )
        }
    }

    fun contact() {



        // Reads the same stored input keys as sendInputData. Missing ints read as 0, missing
        // strings as empty, missing flags as false.
        val v1 = prefsSelection!!.getInt("v1", 0).toString()
        val v2 = prefsSelection!!.getInt("v2", 0).toString()

        val vu1iv = prefsSelection!!.getString("vu1iv", "").toString()
        val vu2iv = prefsSelection!!.getString("vu2iv", "").toString()

        val vu1gp = prefsSelection!!.getBoolean("vu1gp", false)
        val vu2gp = prefsSelection!!.getBoolean("vu2gp", false)

        val u1 = prefsSelection!!.getString("vu1u", "").toString()
        val u2 = prefsSelection!!.getString("vu2u", "").toString()

        // Example: v1=3, vu1iv="1.5", u1="bar", vu1gp=true gives the line "V1: 3 | 1.5 bar | GP1:
        // true".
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

        val v1 = prefsSelection!!.getInt("v1", 0).toString()
        val v2 = prefsSelection!!.getInt("v2", 0).toString()

        val vu1iv = prefsSelection!!.getString("vu1iv", "").toString()
        val vu2iv = prefsSelection!!.getString("vu2iv", "").toString()

        val vu1gp = prefsSelection!!.getBoolean("vu1gp", false)
        val vu2gp = prefsSelection!!.getBoolean("vu2gp", false)

        val u1 = prefsSelection!!.getString("vu1u", "").toString()
        val u2 = prefsSelection!!.getString("vu2u", "").toString()

        // Unit strings are replaced by their unit index so unit symbols never reach the event
        // name.
        val i1 = unitsHelper.getUnitIndex(u1)
        val i2 = unitsHelper.getUnitIndex(u2)

        // The text is used as a Firebase event name, which allows only letters, digits and
        // underscores and must start with a letter; the leading "V" covers the start. Example:
        // v1=3, vu1iv="1.5", i1=2, vu1gp=false gives "V3_1P5_2_false_V...". Decimal points become
        // P and commas become C, so "1,5" becomes "1C5".
        val msg =
            "V${v1}_${vu1iv}_${i1}_${vu1gp}_V${v2}_${vu2iv}_${i2}_${vu2gp}"
                .replace(".", "P")
                .replace(",", "C")
                .replace(" ", "_")

        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val params = Bundle()

        // The same text is also attached as the "No_Region" parameter.
        params.putString("No_Region", msg)

        // Each distinct input combination produces its own event name.
        mFirebaseAnalytics.logEvent(msg, params)
    }


    /**
     * isPremium is set before the write, so the in-memory flag changes even if the save fails.
     */
    private fun savePurchaseValueToPref(value: Boolean) {
        isPremium = value
        try {
            editor!!.putBoolean("is_pro", value)
            // commit() writes synchronously and blocks until the value is stored. Any exception,
            // including a null editor, is swallowed.
            editor!!.commit()
        } catch (ex: Exception) {
        }
    }

    private fun purchase() {
        // A ready client buys at once. Otherwise a new client replaces the old one and the
        // purchase starts only after setup reports OK.
        if (billingClient.isReady) {
            initiatePurchase()
        }
        //else reStart connection
        else {
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases()
                .setListener(this).build()
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        initiatePurchase()
                    } else {
                        // The toast is wrapped so a failure while showing it cannot escape the
                        // billing callback.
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

                // A disconnect here does not retry. The next purchase() call rebuilds the client,
                // because isReady is false.
                override fun onBillingServiceDisconnected() {
                }

            })
        }
    }


}
