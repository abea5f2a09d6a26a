package chemical.applications.steam.tables

import android.app.Activity
import android.content.SharedPreferences
import android.os.AsyncTask
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.gms.ads.AdView

class Properties : Activity(),PurchasesUpdatedListener
{
    // UI
    private var layoutRegion1: LinearLayout? = null
    private var layoutRegion2: LinearLayout? = null
    private var layoutRegion3: LinearLayout? = null
    private var layoutRegion4: LinearLayout? = null
    private var layoutRegion5: LinearLayout? = null
    private var layout2: LinearLayout? = null
    private var radioGroup: RadioGroup? = null
    private var radioButton1: RadioButton? = null
    private var radioButton2: RadioButton? = null
    private var radioButton3: RadioButton? = null
    private var radioButton4: RadioButton? = null
    private var radioButton5: RadioButton? = null
    private var button1: Button? = null
    private var button2: Button? = null
    private var actualMeasureTitle: TextView? = null

    private var storedV1 = 0
    private var storedV2 = 0
    lateinit var adView: AdView

    // Preferences
    private var editor: SharedPreferences.Editor? = null

    private var isPremium = false
    private var isRegion1 = false
    private var isRegion2 = false
    private var isRegion3 = false
    private var isRegion4 = false
    private var isRegion5 = false
    private var resultMode = 0
    private var separator = 0
    private var optionsPrefs: SharedPreferences? = null
    private var prefsProperties: SharedPreferences? = null
    private var prefsSelection: SharedPreferences? = null
    private var prefsUnits: SharedPreferences? = null
    private var wavelength: Double = 0.0

    private val generalFunctions: GeneralFunctions =
        GeneralFunctions()

    // Values input and obtained
    private var inputValue1: Double = Double.NaN // Input VALUE 1
    private var inputValue2: Double = Double.NaN // Input VALUE 2

    private var decimals: Int = 4

    private var entropies: DoubleArray = DoubleArray(6)


    // -------------------------- START --------------------------
    private inner class myTask : AsyncTask<String, Float, Int>()
    {
        // This runs on the UI thread before doInBackground(). The views and preferences are bound
        // here so the background step and onPostExecute() can use them.
        override fun onPreExecute()
        {
            actualMeasureTitle = findViewById<View>(R.id.title_actual_measure) as TextView
            layoutRegion1 = findViewById<View>(R.id.LL1) as LinearLayout
            layoutRegion2 = findViewById<View>(R.id.LL2) as LinearLayout
            layoutRegion3 = findViewById<View>(R.id.LL3) as LinearLayout
            layoutRegion4 = findViewById<View>(R.id.LL4) as LinearLayout
            layoutRegion5 = findViewById<View>(R.id.LL5) as LinearLayout
            layout2 = findViewById<View>(R.id.not_found) as LinearLayout
            button1 = findViewById<View>(R.id.B1) as Button
            button2 = findViewById<View>(R.id.B2) as Button
            radioGroup = findViewById<View>(R.id.RG1) as RadioGroup
            radioButton1 = findViewById<View>(R.id.RB1) as RadioButton
            radioButton2 = findViewById<View>(R.id.RB2) as RadioButton
            radioButton3 = findViewById<View>(R.id.RB3) as RadioButton
            radioButton4 = findViewById<View>(R.id.RB4) as RadioButton
            radioButton5 = findViewById<View>(R.id.RB5) as RadioButton
            adView = findViewById<View>(R.id.adView) as AdView

            optionsPrefs = getSharedPreferences("options", MODE_PRIVATE)
            prefsSelection = getSharedPreferences("settings", MODE_PRIVATE)
            prefsProperties = getSharedPreferences("properties", MODE_PRIVATE)
            prefsUnits = getSharedPreferences("units", MODE_PRIVATE)
            // The editor belongs to "settings", the same file that interstitialCount is read from.
            editor = prefsSelection!!.edit()
            resultMode = optionsPrefs!!.getInt("result_mode", 0)
            decimals = optionsPrefs!!.getInt("decimals", 4)
            separator = optionsPrefs!!.getInt("separator_mode", 0)
            wavelength = (optionsPrefs!!.getString(
                "wavelength",
                "0.5"
            )).toString().toDouble()

            storedV1 = prefsSelection!!.getInt("v1", 0)
            storedV2 = prefsSelection!!.getInt("v2", 0)
            // A missing entry falls back to "NaN", which parses to Double.NaN. This keeps the
            // input unset, as in the field's initial value.
            inputValue1 = (prefsSelection!!.getString(
                "vu1ov",
                "NaN"
            ))!!.toDouble()
            inputValue2 = (prefsSelection!!.getString(
                        "vu2ov",
                "NaN"))!!.toDouble()
            // isPremium starts from "is_pro" in "settings" and defaults to false. The ad calls
            // below use its value as it stands after checkLicense() and setPremium().
            isPremium = prefsSelection!!.getBoolean("is_pro", false)

            // Listeners are attached before the background work starts, so the buttons already
            // respond while solve() is running.
            button1!!.setOnClickListener { contact() }

            button2!!.setOnClickListener { purchase() }
            // The bounce animation is started before the region handler for each radio button.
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

        // This runs on a worker thread. A failure in solve() is caught, so sendResult() still runs
        // and onPostExecute() still follows.
        override fun doInBackground(vararg params: String): Int? {
            try {
                solve()
            } catch (e: Exception) {
                // The default "" means an absent "2V" entry prints an empty line.
                val err:String = prefsSelection!!.getString("2V", "").toString()
                println(err)
            }

            sendResult()
            return null
        }

        override fun onProgressUpdate(vararg values: Float?) {
        }

        // This runs on the UI thread after doInBackground(). Because doInBackground() always
        // returns null, result is always null here.
        override fun onPostExecute(result: Int?) {
            setRegions()

            // Names of the properties
            val property = resources.getStringArray(R.array.properties)

            // Walk the stored display order: the property whose "o" entry matches the
            // next position is added; otherwise the last found property is used again
            var o2 = 0
            var p2 = 0
            var iteration = 0
            do {
                iteration++
                var i = 0
                do {
                    // The stored order defaults to "o$i" = i, so with nothing saved the properties
                    // come out in index order 0 to 33. Example: if o5 is 0 and o2 is 1, property 5
                    // is placed first and property 2 second.
                    if (prefsProperties!!.getInt("o$i", i) == o2) {
                        o2++
                        p2 = i
                        break
                    }
                    // Only the first index whose stored position equals o2 is taken. If two
                    // indexes share a position, the later one is never placed.
                    i++
                } while (i < 34)
                // A property is hidden only when "P<index>" has been saved as false. The outer
                // loop always runs exactly 34 times, so the names array must hold at least 34
                // entries.
                if (prefsProperties!!.getBoolean("P$p2", true)) {
                    if(isRegion1)
                        createPropertyAndValue(layoutRegion1!!, 1, p2, property[p2])
                    if(isRegion2)
                        createPropertyAndValue(layoutRegion2!!, 2, p2, property[p2])
                    if(isRegion3)
                        createPropertyAndValue(layoutRegion3!!, 3, p2, property[p2])
                    if(isRegion4)
                        createPropertyAndValue(layoutRegion4!!, 4, p2, property[p2])
                    if(isRegion5)
                        createPropertyAndValue(layoutRegion5!!, 5, p2, property[p2])
                }
            } while (iteration < 34)

            // With no saved choice, the property with index 0 is the one selected.
            val propertyEntering = prefsSelection!!.getInt("property_selected", 0)
            // Get the user's selected property
            if (isRegion1)
            {
                // Select user selected
                val size = layoutRegion1!!.childCount
                // The do-while runs its body at least once. Without this check an empty layout
                // would pass a null child to the cast and throw.
                if (size > 0)
                {
                    var i1 = 0
                    do {
                        // Every child of a region layout must be a PropertyAndValue with a
                        // non-null indexProperty, or this cast throws. Only the first matching
                        // child is selected.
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

            checkLicense()
            setPremium()

            // The stored count runs from 0 to 4. Example: a stored 4 becomes 5, the interstitial
            // is shown and 0 is saved, then the next run reads 1.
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
            // commit() writes synchronously, so the new count is stored before this method
            // returns. Its boolean result is ignored.
            editor!!.commit()

        }
    }
}
