/*
 * Shows a chooser of physical quantities and, for the chosen one, a row of checkable unit names.
 * Each unit's checked state is saved in the "units" preferences under the unit string itself, and
 * the chosen spinner position is saved under "measure_id". onCreateView inflates the layout and
 * wires the listeners. onResume reads the preferences first, then fills the spinner and the unit
 * rows, and then sets up the ad. The premium flag gates every change: editing a check state,
 * checking or unchecking all rows, and resetting. getUnitIndex turns a unit string back into its
 * position within the unit arrays declared at the end.
 */
package chemical.applications.steam.tables

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.google.android.gms.ads.AdView

/**
 * Each unit row is a Checkbox added to LL1, so LL1's children are always the rows of the quantity
 * currently selected in SP1.
 */
@Suppress("DEPRECATION")
class Units : Fragment() {

    //GLOBAL VARIABLES
    var root: View? = null
    /**
     * Spinner whose positions 0 to 13 follow the same order as the when in setUnits. This order is
     * what makes a saved measure_id select the right unit array.
     */
    private var SP1: Spinner? = null
    private var B1: Button? = null
    private var B2: Button? = null
    private var LL1: LinearLayout? = null
    private var RE: Button? = null
    private var CA: Button? = null
    private var TV2: TextView? = null
    /**
     * Kept so the reset and cancel listeners, which run after restoreSettings returns, can dismiss
     * the same dialog.
     */
    private var DI: Dialog? = null

    //OBJECTS
    private lateinit var adView: AdView

    //OBJECT VARIABLES
    private val GF = GeneralFunctions()

    //PREFERENCES
    private var unitsPrefs: SharedPreferences? = null
    /**
     * Read only for the "is_pro" flag, which decides isPremium.
     */
    private var settingsPrefs: SharedPreferences? = null
    private var optionsPrefs: SharedPreferences? = null
    /**
     * Editor of unitsPrefs. It is recreated on every loadPreferences, and each write is followed
     * by commit(), which saves synchronously before the next step runs.
     */
    private var editor: SharedPreferences.Editor? = null
    /**
     * Spinner position of the shown quantity, with 0 meaning pressure. It is null until
     * loadPreferences runs, and the !! uses in setSP1 and setUnits depend on that order. A stored
     * value outside 0 to 13 leaves LL1 empty.
     */
    private var measureId: Int? = null

    //OPTIONS
    private var isPremium = false
    /**
     * Mirrors "show_instructions" from the "options" preferences and decides whether TV2 is shown.
     */
    private var showInstructions = true

    /**
     * Only inflates the view and attaches listeners. No preference is read here, because
     * unitsPrefs, editor and measureId are first assigned in onResume.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.units, container, false)

        //LOAD CONTROLS
        loadControls()

        //SP1 SELECTION LISTENER
        SP1!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Runs when the user picks a row, and can also run when the spinner's selection is set
            // in code.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {onSelectedItemSP1()}
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // B1 opens the navigation drawer and B2 starts the premium-only reset.
        B1!!.setOnClickListener { openMenu() }
        B2!!.setOnClickListener { restoreSettings() }

        return root
    }

    /**
     * Rereads the preferences each time the fragment returns, so changes made elsewhere, such as a
     * new premium state, show up without recreating the view.
     */
    override fun onResume() {
        super.onResume()

        // Must come first, because the three calls after it and set_Ad read measureId, unitsPrefs,
        // showInstructions and isPremium.
        loadPreferences()
        setOptionalControls()
        setSP1()
        setUnits()

        // Receives isPremium, so the ad setup follows the value just loaded.
        GF.set_Ad(adView, requireContext(), isPremium)
    }

    // =============== UI + PREFERENCES ===============

    private fun loadControls() {
        LL1 = root!!.findViewById(R.id.LL1)
        B1 = root!!.findViewById(R.id.B1)
        B2 = root!!.findViewById(R.id.B2)
        SP1 = root!!.findViewById(R.id.SP1)
        TV2 = root!!.findViewById(R.id.TV2)
        adView = root!!.findViewById(R.id.adView)
    }

    /**
     * Reads three separate private preference files. Missing keys fall back to measure 0, not
     * premium and instructions shown.
     */
    private fun loadPreferences() {
        unitsPrefs = requireActivity().getSharedPreferences("units", Context.MODE_PRIVATE)
        settingsPrefs = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        optionsPrefs = requireActivity().getSharedPreferences("options", Context.MODE_PRIVATE)

        // A fresh editor is taken from unitsPrefs. After a reset, this is how the editor gets
        // rebound to the cleared preferences.
        editor = unitsPrefs!!.edit()

        measureId = unitsPrefs!!.getInt("measure_id", 0)
        isPremium = settingsPrefs!!.getBoolean("is_pro", false)

        showInstructions = optionsPrefs!!.getBoolean("show_instructions", true)
    }

    /**
     * Rebuilds the list from scratch. The removeAllViews call means repeated calls, from onResume,
     * the spinner listener and the reset, never stack duplicate rows.
     */
    private fun setUnits() {
        LL1!!.removeAllViews()

        // Positions 2, 4 and 5 map to specificVolumeUnits, energyUnits and specificHeatUnits,
        // matching the order of labels in setSP1.
        when (measureId!!) {
            0 -> setUnit(pressureUnits)
            1 -> setUnit(temperatureUnits)
            2 -> setUnit(specificVolumeUnits)
            3 -> setUnit(densityUnits)
            4 -> setUnit(energyUnits)
            5 -> setUnit(specificHeatUnits)
            6 -> setUnit(velocityUnits)
            7 -> setUnit(thermalExpansionUnits)
            8 -> setUnit(compressibilityUnits)
            9 -> setUnit(dynamicViscosityUnits)
            10 -> setUnit(kinematicViscosityUnits)
            11 -> setUnit(thermalConductivityUnits)
            12 -> setUnit(diffusivityUnits)
            13 -> setUnit(surfaceTensionUnits)
        }
    }

    private fun setOptionalControls() {
        if (showInstructions) {
            TV2!!.visibility = View.VISIBLE
        } else {
            TV2!!.visibility = View.GONE
        }
    }

    private fun setSP1() {
        // Fourteen labels, one per branch of the when in setUnits. Adding a quantity means
        // extending both this array and that when at the same position.
        val s1 = arrayOfNulls<String>(14)

        s1[0] = getString(R.string.pressure)
        s1[1] = getString(R.string.temperature)
        s1[2] = getString(R.string.volume)
        s1[3] = getString(R.string.density)
        s1[4] = getString(R.string.enthalpy)
        s1[5] = getString(R.string.entropy)
        s1[6] = getString(R.string.velocity)
        s1[7] = getString(R.string.thermal_expansion)
        s1[8] = getString(R.string.compressibility)
        s1[9] = getString(R.string.dynamic_viscosity)
        s1[10] = getString(R.string.kinematic_viscosity)
        s1[11] = getString(R.string.thermal_conductivity)
        s1[12] = getString(R.string.diffusivity)
        s1[13] = getString(R.string.surface_tension)

        val array1 = ArrayAdapter(requireContext(), R.layout.ownspinner, s1)
        array1.setDropDownViewResource(R.layout.own_radio_list)

        SP1!!.adapter = array1
        // Restores the saved quantity. After a reset, measureId is 0 again, so the first entry is
        // shown.
        SP1!!.setSelection(measureId!!)
    }

    /**
     * Persists the new position before updating measureId and rebuilding. This relies on editor
     * having been set by loadPreferences in onResume.
     */
    private fun onSelectedItemSP1() {
        //SAVE CHANGES
        editor!!.putInt("measure_id", SP1!!.selectedItemPosition)
        editor!!.commit()
        measureId = SP1!!.selectedItemPosition

        //UPDATE PAGE
        setUnits()
    }

    // =============== UNITS CONTROLS ===============

    private fun setUnit(units: Array<String>) {
        // Adds one row per unit string, in the array's order. Each row's initial state comes from
        // the saved boolean for that string, or GF.defaultUnit when none is saved.
        for (s in units) {
            // The theme is passed both to the constructor and to the row's context, so the row
            // draws with the user's active theme.
            val checkbox = Checkbox(requireContext(), null, Theme.getActiveTheme(requireContext()))

            checkbox.context.setTheme(Theme.getActiveTheme(requireContext()))
            checkbox.setCB(s, unitsPrefs!!.getBoolean(s, GF.defaultUnit(s)))

            // A tap is routed to onClickCB and a long press opens the check-all dialog. Both
            // closures capture this particular row.
            checkbox.setCustomObjectListener(object : Checkbox.MyListener {
                override fun onCheckedUpdated(value: Boolean) {onClickCB(checkbox, checkbox.property)}

                override fun onLongClick() {checkAll()}
            })

            // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so this is just
            // the dimension resource truncated to an int. For example, 48.75 becomes 48.
            val paramsHeight = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.control_height),
                    resources.displayMetrics
            ).toInt()

            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    paramsHeight
            )

            checkbox.layoutParams = params
            LL1!!.addView(checkbox)
        }
    }

    /**
     * Non-premium users only get the toast. Premium users get a confirmation dialog whose reset
     * button clears every key in the "units" preferences.
     */
    private fun restoreSettings() {
        if (!isPremium) {
            GF.setCustomToast(
                    getString(R.string.feature_disable),
                    requireActivity().applicationContext,
                    Toast.LENGTH_LONG,
                    0,
                    resources.getDimension(R.dimen.toast_margin),
                    resources.getDimension(R.dimen.text_toast_size),
                    R.drawable.custom_toast
            )
            // Returns before any dialog is built, so DI, RE and CA stay untouched for non-premium
            // users.
            return
        }

        val dialog = Dialog(requireContext())
        DI = dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.reset)

        val window = dialog.window
        if (window != null) {
            // The transparent window background lets the drawable of the reset layout define the
            // dialog's visible shape.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        RE = dialog.findViewById(R.id.reset)
        CA = dialog.findViewById(R.id.cancel)

        RE!!.setOnClickListener {
            // clear() removes measure_id as well as every unit key. After this, the page goes back
            // to the first quantity and to the defaults from GF.defaultUnit.
            editor!!.clear()
            editor!!.commit()

            // Reloads before redrawing, so measureId becomes 0 and editor is recreated. setSP1 and
            // setUnits then show the cleared state.
            loadPreferences()
            setSP1()
            setUnits()

            DI!!.dismiss()
        }

        CA!!.setOnClickListener {DI!!.dismiss()}

        dialog.show()
    }

    /**
     * Called after the row's state has already changed. For non-premium users, cb is toggled once
     * more and the toast is shown, with nothing written. Premium users have the new state saved
     * under the unit string.
     */
    private fun onClickCB(checkbox: Checkbox, property: String) {
        if (!isPremium) {
            checkbox.cb!!.toggle()

            GF.setCustomToast(
                    getString(R.string.feature_disable),
                    requireActivity().applicationContext,
                    Toast.LENGTH_LONG,
                    0,
                    resources.getDimension(R.dimen.toast_margin),
                    resources.getDimension(R.dimen.text_toast_size),
                    R.drawable.custom_toast
            )
            return
        }
        // The key is the unit string alone, not combined with the quantity. A string that appears
        // in two arrays, such as "cm²/s" in both diffusivityUnits and kinematicViscosityUnits,
        // therefore shares one saved state.
        editor!!.putBoolean(property, checkbox.cb!!.isChecked)
        editor!!.commit()
    }

    /**
     * Sets every visible row to the same state and saves each one. It only affects the quantity
     * currently shown in LL1.
     */
    private fun checkUnit(check: Boolean) {
        if (!isPremium) {
            GF.setCustomToast(
                    getString(R.string.feature_disable),
                    requireActivity().applicationContext,
                    Toast.LENGTH_LONG,
                    0,
                    resources.getDimension(R.dimen.toast_margin),
                    resources.getDimension(R.dimen.text_toast_size),
                    R.drawable.custom_toast
            )
            return
        }

        val totalChild = LL1!!.childCount
        for (i in 0 until totalChild) {
            // The cast holds because setUnits clears LL1 and setUnit adds only Checkbox views to
            // it.
            val checkbox = LL1!!.getChildAt(i) as Checkbox
            val property: String = checkbox.property
            val cb = checkbox.cb
            cb!!.isChecked = check

            editor!!.putBoolean(property, check)
            // Commits once per row, so a list of 30 velocity units triggers 30 synchronous writes.
            editor!!.commit()
        }
    }

    /**
     * Builds a menu dialog from the check_properties string array. Tapping its first entry checks
     * all rows, tapping its second unchecks them, and any later entry only closes the dialog.
     */
    private fun checkAll() {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.menu_units)

        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        val list = dialog.findViewById<LinearLayout>(R.id.list)

        //get own Array
        val ownStrings: Array<String> = resources.getStringArray(R.array.check_properties)

        for (string in ownStrings) {
            val textView = TextView(context)
            val typedValue = TypedValue()

            textView.text = string
            textView.gravity = Gravity.CENTER_VERTICAL
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_normal_size))

            // The text color is set only when the active theme defines darkFont. Otherwise the
            // TextView keeps its default color.
            if (requireContext().theme.resolveAttribute(R.attr.darkFont, typedValue, true)) {
                textView.setTextColor(typedValue.data)
            }

            val ctw = ContextThemeWrapper(context, Theme.getActiveTheme(requireContext()))
            textView.background = VectorDrawableCompat.create(requireContext().resources, R.drawable.gray_textview, ctw.theme)

            // Used as a minimum height rather than a fixed height, so menu entries with long text
            // can grow while short ones still match the unit rows.
            val paramsHeight = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.control_height),
                    resources.displayMetrics
            ).toInt()

            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )

            val paddingA = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.margin_A),
                    resources.displayMetrics
            ).toInt()

            textView.minHeight = paramsHeight
            textView.setPadding(paddingA, 0, paddingA, 0)
            textView.layoutParams = params

            textView.setOnClickListener {
                // The position is looked up when the entry is tapped, so it is the entry's place
                // in the list container, not its index in ownStrings.
                when (list.indexOfChild(textView)) {
                    0 -> checkUnit(true)
                    1 -> checkUnit(false)
                }
                dialog.dismiss()
            }

            list.addView(textView)
        }

        dialog.show()
    }

    // =============== MENU ===============

    private fun openMenu() {
        // Animates B1 before the drawer opens.
        GF.bounceButtonB(B1!!)

        // If the activity has no drawer_layout, the non-null assignment throws. The empty catch
        // then leaves the tap with only the bounce.
        try {
            val drawer: DrawerLayout = requireActivity().findViewById(R.id.drawer_layout)
            drawer.openDrawer(Gravity.LEFT)
        } catch (_: Exception) {
        }
    }

    // =============== TABLE KEYS ===============

    fun getUnitIndex(u: String): Int {
        val array = compressibilityUnits
        var i = 0
        val length = array.size
        while (i < length) {
            val s = array[i]
            if (u == s) {
                return i
            } else {
                i++
            }
        }

        val array2 = densityUnits
        i = 0
        val length2 = array2.size
        while (i < length2) {
            val s = array2[i]
            if (u == s) {
                return i
            } else {
                i++
            }
        }

        val array3 = diffusivityUnits
        i = 0
        val length3 = array3.size
        while (i < length3) {
            val s = array3[i]
            if (u == s) {
                return i
            } else {
                i++
            }
        }

        val array4 = dynamicViscosityUnits
        i = 0
        val length4 = array4.size
        while (i < length4) {
            val s = array4[i]
            if (u == s) {
                return i
            } else {
                i++
            }
        }

        val array5 = energyUnits
        i = 0
        val length5 = array5.size
        while (i < length5) {
            val s = array5[i]
            if (u == s) {
                return i
            } else {
                i++
            }
        }

        val array6 = specificHeatUnits
        i = 0
        val length6 = array6.size
        while (i < length6) {
            val s = array6[i]
            if (u == s) {
                return i
            } else {
                i++
            }
        }

        val array7 = kinematicViscosityUnits
        i = 0
        val length7 = array7.size
        while (i < length7) {
            val s = array7[i]
            if (u == s) {
                return i
            } else {
                i++
            }
        }

        val array8 = pressureUnits
        i = 0
        val length8 = array8.size
        while (i < length8) {
            val s = array8[i]
            if (u == s) {
                return i
            } else {
                i++
            }
        }

        val array9 = surfaceTensionUnits
        i = 0
        val length9 = array9.size
        while (i < length9) {
            val s = array9[i]
            if (u == s) {
                return i
            } else {
                i++
            }
        }

        val array10 = specificVolumeUnits
        i = 0
        val length10 = array10.size
        while (i < length10) {
            val s = array10[i]
            if (u == s) {
                return i
            } else {
                i++
            }
        }

        val array11 = temperatureUnits
        i = 0
        val length11 = array11.size
        while (i < length11) {
            val s = array11[i]
            if (u == s) {
                return i
            } else {
                i++
            }
        }

        val array12 = thermalConductivityUnits
        i = 0
        val length12 = array12.size
        while (i < length12) {
            val s = array12[i]
            if (u == s) {
                return i
            } else {
                i++
            }
        }

        val array13 = thermalExpansionUnits
        i = 0
        val length13 = array13.size
        while (i < length13) {
            val s = array13[i]
            if (u == s) {
                return i
            } else {
                i++
            }
        }

        val array14 = velocityUnits
        i = 0
        val length14 = array14.size
        while (i < length14) {
            val s = array14[i]
            if (u == s) {
                return i
            } else {
                i++
            }
        }

        // Reached only when no array contains u. The match is exact and case-sensitive, so "PSI"
        // also ends here.
        return -1
    }

    /**
     * Each string here is at once a row label, a preference key and, by its position, the result
     * of getUnitIndex. Reordering any array changes the indices that getUnitIndex hands out.
     */
    private var compressibilityUnits: Array<String> = arrayOf(
            "1/atm",
            "1/bar",
            "1/cmH₂O",
            "1/cmHg",
            "1/hPa",
            "1/inH₂O",
            "1/inHg",
            "1/kg/cm²",
            "1/kg/m²",
            "1/kPa",
            "1/ksi",
            "1/mH₂O",
            "1/millibar",
            "1/mmHg",
            "1/MPa",
            "1/Pa",
            "1/psf",
            "1/psi",
            "1/torr"
    )

    private var densityUnits: Array<String> = arrayOf(
            "g/cm³",
            "g/m³",
            "kg/m³",
            "lb/ft³",
            "lb/in³",
            "mg/m³",
            "oz/gal"
    )

    private var diffusivityUnits: Array<String> = arrayOf(
            "cm²/s",
            "cm²/min",
            "cm²/h",
            "dm²/s",
            "dm²/min",
            "dm²/h",
            "ft²/s",
            "ft²/min",
            "ft²/h",
            "in²/s",
            "in²/min",
            "in²/h",
            "m²/s",
            "m²/min",
            "m²/h",
            "mm²/s",
            "mm²/min",
            "mm²/h"
    )

    private var dynamicViscosityUnits: Array<String> = arrayOf(
            "cP",
            "dyn•s/cm²",
            "g/cm•s",
            "kg/m•s",
            "lb/ft•h",
            "lb/ft•s",
            "lb•s/ft²",
            "lb•s/in²",
            "N•s/m²",
            "P",
            "Pa•s",
            "pdl•s/ft²",
            "slug/ft•s",
            "μPa•s"
    )

    private var energyUnits: Array<String> = arrayOf(
            "BTU/lb",
            "BTU/oz",
            "cal/g",
            "cal/kg",
            "cal/mg",
            "ft•lb/lb",
            "ft•lb/oz",
            "J/g",
            "J/kg",
            "J/mg",
            "kcal/g",
            "kcal/kg",
            "kcal/mg",
            "kJ/g",
            "kJ/kg",
            "kJ/mg",
            "kWh/g",
            "kWh/kg",
            "kWh/mg",
            "MJ/g",
            "MJ/kg",
            "MJ/mg"
    )

    private var specificHeatUnits: Array<String> = arrayOf(
            "BTU/lb•°F",
            "BTU/lb•°R",
            "cal/g•°C",
            "CHU/lb•°C",
            "J/kg•K",
            "J/kg•°C",
            "kcal/kg•°C",
            "kJ/kg•K",
            "kJ/kg•°C"
    )

    /**
     * Shares "cm²/s", "ft²/s", "in²/s", "m²/s" and "mm²/s" with diffusivityUnits. getUnitIndex
     * always resolves those strings to their diffusivity positions.
     */
    private var kinematicViscosityUnits: Array<String> = arrayOf(
            "cm²/s",
            "cS",
            "ft²/s",
            "in²/s",
            "m²/s",
            "mm²/s",
            "S"
    )

    /**
     * Same 19 names in the same order as compressibilityUnits without the "1/" prefix, so "psi"
     * here and "1/psi" there both sit at position 17.
     */
    private var pressureUnits: Array<String> = arrayOf(
            "atm",
            "bar",
            "cmH₂O",
            "cmHg",
            "hPa",
            "inH₂O",
            "inHg",
            "kg/cm²",
            "kg/m²",
            "kPa",
            "ksi",
            "mH₂O",
            "millibar",
            "mmHg",
            "MPa",
            "Pa",
            "psf",
            "psi",
            "torr"
    )

    private var surfaceTensionUnits: Array<String> = arrayOf(
            "dyn/cm",
            "g•cm/s²•cm",
            "lbƒ/ft",
            "N/m"
    )

    private var specificVolumeUnits: Array<String> = arrayOf(
            "barrel/lb",
            "barrel/oz",
            "cm³/g",
            "cm³/kg",
            "cm³/mg",
            "dm³/g",
            "dm³/kg",
            "dm³/mg",
            "ft³/lb",
            "ft³/oz",
            "gal/lb",
            "gal/oz",
            "in³/lb",
            "in³/oz",
            "ℓ/g",
            "ℓ/kg",
            "ℓ/mg",
            "m³/g",
            "m³/kg",
            "m³/mg",
            "mℓ/g",
            "mℓ/kg",
            "mℓ/mg"
    )

    private var temperatureUnits: Array<String> = arrayOf(
            "°C",
            "°De",
            "°F",
            "K",
            "°N",
            "°R",
            "°Ré",
            "°Rø"
    )

    private var thermalConductivityUnits: Array<String> = arrayOf(
            "BTU•in/h•ft²•°F",
            "BTU/h•ft•°F",
            "BTU(tc)•in/h•ft²•°F",
            "BTU(tc)/h•ft•°F",
            "cal/s•cm•°C",
            "cal(tc)/s•cm•°C",
            "kW/m•K",
            "W/cm•°C",
            "W/m•K"
    )

    private var thermalExpansionUnits: Array<String> = arrayOf(
            "1/°C",
            "1/°F",
            "1/K",
            "1/°R",
            "1/°Ré"
    )

    /**
     * Thirty entries, grouped as per second, per minute and per hour for each length unit. For
     * example, "km/h" is at position 14.
     */
    private var velocityUnits: Array<String> = arrayOf(
            "cm/s",
            "cm/min",
            "cm/h",
            "dm/s",
            "dm/min",
            "dm/h",
            "ft/s",
            "ft/min",
            "ft/h",
            "in/s",
            "in/min",
            "in/h",
            "km/s",
            "km/min",
            "km/h",
            "m/s",
            "m/min",
            "m/h",
            "mi/s",
            "mi/min",
            "mi/h",
            "mm/s",
            "mm/min",
            "mm/h",
            "rd/s",
            "rd/min",
            "rd/h",
            "yd/s",
            "yd/min",
            "yd/h"
    )
}
