/*
 * Lets the user reorder and tick the 34 entries of the property list, and stores the result in the
 * "properties" preferences file; only premium users may change anything there. onCreateView
 * inflates the layout and wires the buttons, and onResume then reads the preference files, shows
 * or hides the instructions and rebuilds the rows from the stored order. The row position of array
 * index i is kept under "o"+i and its checked state under "P"+i, while the index of the
 * highlighted row is kept in "settings" under property_settings_selected. Up/down taps move the
 * highlighted row and then rewrite every "o" key from the on-screen order, and a long press on a
 * row opens a check/uncheck-all menu.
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
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.android.gms.ads.AdView

/**
 * Every view field below stays null until loadControls runs in onCreateView, so any member that
 * uses them must run after that.
 */
class PropertiesSettings : Fragment() {

    private var menuButton: Button? = null
    private var resetButton: Button? = null
    private var moveUpButton: ImageButton? = null
    private var moveDownButton: ImageButton? = null
    private var cancelButton: Button? = null
    private var resetDialog: Dialog? = null
    private var propertyList: LinearLayout? = null
    private var confirmResetButton: Button? = null
    private var instructionText1: TextView? = null
    private var instructionText2: TextView? = null
    /**
     * Assigned in loadControls; onResume hands it to set_Ad, which depends on that having happened
     * first.
     */
    private lateinit var adView: AdView

    /**
     * The three editors are recreated each time loadPreferences runs, and every write below
     * commits at once instead of batching.
     */
    private var optionsEditor: SharedPreferences.Editor? = null
    private var propertiesEditor: SharedPreferences.Editor? = null
    private var settingsEditor: SharedPreferences.Editor? = null

    /**
     * Stays false until loadPreferences reads is_pro, and it gates every change to order or
     * checked state.
     */
    private var isPremium = false

    private var root: View? = null

    private var optionsPrefs: SharedPreferences? = null  // Options preferences
    private var propertiesPrefs: SharedPreferences? = null  // Property preferences
    private var settingsPrefs: SharedPreferences? = null // Settings preferences
    private val generalFunctions = GeneralFunctions()

    /**
     * Stays true when the options file has no show_instructions key.
     */
    private var showInstructions = true
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // root must be set before loadControls, because every lookup there goes through root!!.
        root=inflater.inflate(R.layout.properties_settings, container, false)
        loadControls()

        menuButton!!.setOnClickListener{openMenu()}

        resetButton!!.setOnClickListener{restoreSettings()}

        moveUpButton!!.setOnClickListener{
            generalFunctions.bounceButtonC(moveUpButton!!)

            if (isPremium){
                // moveProperty must run before setPropertyOrder, because the latter reads the new
                // on-screen order and saves it. Intent 0 moves the highlighted row to child index
                // + 1.
                moveProperty(getSelectedProperty(),0)  // Move to the next position
                setPropertyOrder()
            }else{
                // Non-premium taps only show the feature_disable toast, and the list and
                // preferences stay as they are.
                generalFunctions.setCustomToast(getString(R.string.feature_disable), requireActivity().applicationContext, Toast.LENGTH_LONG, 0, resources.getDimension(
                        R.dimen.toast_margin), resources.getDimension(R.dimen.text_toast_size), R.drawable.custom_toast)
            }

        }

        moveDownButton!!.setOnClickListener{
            generalFunctions.bounceButtonC(moveDownButton!!)

            if (isPremium) {
                // Any intent other than 0 takes moveProperty's else branch, which moves the row to
                // child index − 1.
                moveProperty(getSelectedProperty(), 1) // Move to the previous position
                setPropertyOrder()
            }else{
                generalFunctions.setCustomToast(getString(R.string.feature_disable), requireActivity().applicationContext, Toast.LENGTH_LONG, 0, resources.getDimension(
                        R.dimen.toast_margin), resources.getDimension(R.dimen.text_toast_size), R.drawable.custom_toast)
            }
        }

        return root
    }

    override fun onResume() {
        super.onResume()

        // loadPreferences must come first, since the next two calls read showInstructions,
        // isPremium and the preference objects it sets. Running it on every resume means values
        // written while the fragment was paused are read again.
        loadPreferences()
        setOptionalControls()    // On/Off
        loadPropertySettingsItems()   // Load Property Settings items
        generalFunctions.set_Ad(adView, requireContext(), isPremium)
    }

    private fun loadControls (){

        menuButton=root!!.findViewById(R.id.B1)
        resetButton= root!!.findViewById(R.id.B2)
        propertyList=root!!.findViewById(R.id.L1)
        moveUpButton= root!!.findViewById(R.id.BT1)
        moveDownButton= root!!.findViewById(R.id.BT2)
        instructionText1=root!!.findViewById(R.id.TV1)
        instructionText2=root!!.findViewById(R.id.TV2)
        adView=root!!.findViewById(R.id.adView)
    }

    private fun loadPreferences(){

        settingsPrefs=requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        propertiesPrefs=requireActivity().getSharedPreferences("properties", Context.MODE_PRIVATE)

        optionsPrefs=requireActivity().getSharedPreferences("options", Context.MODE_PRIVATE)
        optionsEditor=optionsPrefs!!.edit()

        settingsEditor=settingsPrefs!!.edit()
        propertiesEditor=propertiesPrefs!!.edit()

        // Counts as not premium when the key is missing.
        isPremium=settingsPrefs!!.getBoolean("is_pro",false)

        showInstructions=optionsPrefs!!.getBoolean("show_instructions",true)

    }

    private fun restoreSettings (){

        generalFunctions.bounceButtonB(resetButton!!)

        // Non-premium users get only the toast and no dialog is built.
        if(!isPremium){
            generalFunctions.setCustomToast(getString(R.string.feature_disable), requireActivity().applicationContext, Toast.LENGTH_LONG, 0, resources.getDimension(
                    R.dimen.toast_margin), resources.getDimension(R.dimen.text_toast_size), R.drawable.custom_toast)
        }else {

            // Reset all properties

            resetDialog = Dialog(requireContext())
            resetDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE) //hides title bar
            resetDialog!!.setCancelable(true)

            resetDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            resetDialog!!.setContentView(R.layout.reset)

            confirmResetButton= resetDialog!!.findViewById(R.id.reset)
            cancelButton= resetDialog!!.findViewById(R.id.cancel)

            confirmResetButton!!.setOnClickListener {
                // clear() removes every key in the properties file, both the "o" positions and the
                // "P" checks. On reload, each property falls back to its array position and to
                // checked.
                propertiesEditor!!.clear()  // Reset property settings
                // The commit has to finish before the reload below, so that getInt and getBoolean
                // see the emptied file.
                propertiesEditor!!.commit()
                loadPreferences()
                // property_settings_selected in "settings" is not cleared, so the same row
                // position stays highlighted after the reset.
                loadPropertySettingsItems()
                resetDialog!!.dismiss()
            }

            // Cancelling writes nothing.
            cancelButton!!.setOnClickListener {resetDialog!!.dismiss()}

            resetDialog!!.show()
        }
    }

    /**
     * Builds a dialog with one tappable TextView per check_properties string, and each item's
     * action depends on its position in that list.
     */
    private fun check_uncheck_all(){

        // Long press in a PropertySettingsItem to show a menu with 2 options check/uncheck all Property Settings items

        val dialog=Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE) //hides title bar

        dialog.setCancelable(true)
        dialog.setContentView(R.layout.menu_units)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val list= dialog.findViewById<LinearLayout>(R.id.list)

        for (myString in resources.getStringArray(R.array.check_properties)){
            val menuItem=TextView(context)
            val tv=TypedValue()
            menuItem.text=myString
            menuItem.gravity= Gravity.CENTER_VERTICAL
            menuItem.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.text_normal_size))

            if (requireContext().theme.resolveAttribute(R.attr.darkFont,tv,true))
            {
                menuItem.setTextColor(tv.data)
            }

            menuItem.background= VectorDrawableCompat.create(requireContext().resources,R.drawable.gray_textview, ContextThemeWrapper(context, Theme.getActiveTheme(requireContext())).theme)

            // applyDimension with COMPLEX_UNIT_PX multiplies by 1, so this is just control_height
            // in pixels cut to an int; for example, 48.7 becomes 48.
            val heightPix=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.control_height),resources.displayMetrics).toInt()
            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            val marginPix =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.margin_A), resources.displayMetrics).toInt()
            menuItem.minimumHeight=heightPix
            menuItem.setPadding(marginPix,0,marginPix,0)
            menuItem.layoutParams= params


            menuItem.setOnClickListener {
                // The action comes from the item's child position, so the order of
                // check_properties matters: the first entry checks all, the second unchecks all,
                // and any further entry only closes the dialog.
                val childNum=list.indexOfChild(menuItem)
                when (childNum){
                    0-> check_all(true)  // Check all properties
                    1-> check_all(false)  // Uncheck all properties
                }
                dialog.dismiss()
            }

            list.addView(menuItem)

        }

        dialog.show()

    }

    private fun check_all (state: Boolean){

        if(!isPremium) {
            generalFunctions.setCustomToast(getString(R.string.feature_disable), requireActivity().applicationContext, Toast.LENGTH_LONG, 0, resources.getDimension(
                    R.dimen.toast_margin), resources.getDimension(R.dimen.text_toast_size), R.drawable.custom_toast)
        }else {
            // Only the first 34 children are property rows, because loadPropertySettingsItems adds
            // a blank spacer as child 34 that cannot be cast to PropertySettingsItem.
            repeat(34) {
                val item =propertyList!!.getChildAt(it) as PropertySettingsItem
                item.getChecked(state)  // Check/Uncheck property
                // The key uses the row's array index, not its position on screen, which matches
                // the "P" keys that loadPropertySettingsItems reads.
                propertiesEditor!!.putBoolean("P" + item.propertyIndex,state)
                propertiesEditor!!.commit()
            }
        }
    }

    private fun setOptionalControls(){

        // Show/Hide instruction texts

        if (showInstructions){
            instructionText1!!.visibility= View.VISIBLE
            instructionText2!!.visibility= View.VISIBLE
        }else{
            instructionText1!!.visibility= View.GONE
            instructionText2!!.visibility= View.GONE
        }

    }

    /**
     * Rebuilds all 34 rows in saved order, appends a bottom spacer and re-highlights the stored
     * selection.
     */
    private fun loadPropertySettingsItems () {

        val propertyArray=resources.getStringArray(R.array.properties)

        // Clear property list
        propertyList!!.removeAllViews()

        var order = 0  // Position to fill next
        var propertyIndex = 0  // Index of the property in the array of properties

       // Each pass fills position order with the property whose stored position equals it.
       repeat(34) {
           // A missing "o" key defaults to i, so with no saved order row n shows property n. If
           // property 2 was moved to position 3, then o2=3 and o3=2, and at order 2 the scan stops
           // at i=3.
           for (i in 0..33){
               // By default the properties are in the same order as in the array of properties.
               if (propertiesPrefs!!.getInt("o$i",i)==order) {
                   // order only advances on a match; if no stored position equals it,
                   // propertyIndex keeps its previous value for this pass.
                   order++
                   propertyIndex = i
                   break
               }
           }


           val item= PropertySettingsItem(requireContext(), null, Theme.getActiveTheme(requireContext())) // Add Property Settings item to the layout
           item.context.setTheme(Theme.getActiveTheme(requireContext()))

           val propertyName: String = propertyArray[propertyIndex] // Property name
           // A property with no saved "P" key shows as checked.
           val checked: Boolean = propertiesPrefs!!.getBoolean("P$propertyIndex", true) // Property checked/unchecked

           item.onCheckedListener(object :PropertySettingsItem.MyListener {
               override fun onChecked(isChecked: Boolean?) {
                   if (!isPremium){
                       // For non-premium users the checkbox is toggled back and nothing is
                       // written.
                       item.CB1!!.toggle()
                       generalFunctions.setCustomToast(getString(R.string.feature_disable),requireActivity().applicationContext, Toast.LENGTH_LONG, 0, resources.getDimension(
                               R.dimen.toast_margin), resources.getDimension(R.dimen.text_toast_size), R.drawable.custom_toast)
                   }else {
                       propertiesEditor!!.putBoolean("P" + item.propertyIndex, isChecked!!)
                       propertiesEditor!!.commit()
                   }
               }
           })

           // A plain tap only changes the highlight and is open to all users.
           item.setOnClickListener {

               selectControl(item)
           }
           // Returning true consumes the long press, so no click (and no selection change) follows
           // it.
           item.setOnLongClickListener {
               check_uncheck_all() // Check/Uncheck all properties
               true
           }

           // The array index passed here becomes item.propertyIndex, which the check listeners and
           // check_all use to build "P" keys.
           item.setPSI(propertyName, propertyIndex, checked, false)

           propertyList!!.addView(item)
       }

        // Add blank View to show the last item
        val view0= View(requireContext())
        val params=LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        // Pixel unit again, so this is the margin_C dimension truncated to an int, used as the
        // spacer's bottom margin.
        val marginPix =TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.margin_C), resources.displayMetrics).toInt() // Bottom margin
        params.setMargins(generalFunctions.DpToPX(0,requireContext()),generalFunctions.DpToPX(0,requireContext()),generalFunctions.DpToPX(0,requireContext()), marginPix)
        view0.layoutParams=params

        // The spacer becomes child 34, after the 34 rows, which is why the loops over rows stop at
        // 34.
        propertyList!!.addView(view0)

        // Select control when the activity is resumed
        val selectedItem:PropertySettingsItem= propertyList!!.getChildAt(settingsPrefs!!.getInt("property_settings_selected",0)) as PropertySettingsItem
    // The stored index defaults to 0 (the first row). selectControl and moveProperty write it, and
    // the reset leaves it alone.
    selectedItem.getSelected(true)

    }

    /**
     * Clears the highlight on all 34 rows, then highlights the tapped one and saves its child
     * position.
     */
    private fun selectControl(item:PropertySettingsItem){

        // Select item

        repeat(34) {(propertyList!!.getChildAt(it) as PropertySettingsItem).getSelected(false)}
        item.getSelected(true)
        // This saves a position, not a property, so after a reorder it points to whatever row now
        // sits there.
        settingsEditor!!.putInt("property_settings_selected",propertyList!!.indexOfChild(item))  // Selected property
        settingsEditor!!.commit()
    }

    /**
     * Intent 0 moves the row one child later and any other intent moves it one child earlier, and
     * the saved selection follows it.
     */
    private fun moveProperty (index:Int, intent: Int){

        val item=propertyList!!.getChildAt(index) as PropertySettingsItem
        var targetIndex=0
        when(intent){
            0->{ // Move to the next position
                // Index 33 is the last property row, so the spacer at 34 always stays last.
                if (index==33){return}
                targetIndex=index+1
            }
            else->{ // Move to the previous position
                if (index==0){return}
                targetIndex=index-1
            }
        }

        // After removing index 5, the old child 6 shifts to 5; inserting at 6 then places the item
        // after it, which swaps the two. Moving earlier from 5 inserts at 4, in front of the old
        // child 4.
        propertyList!!.removeViewAt(index)
        propertyList!!.addView(item,targetIndex)  // Add property in the target index
        settingsEditor!!.putInt("property_settings_selected",targetIndex)  // The selection moves with the row
        settingsEditor!!.commit()

    }

    /**
     * Returns the child index of the first highlighted row, or 0 when the list has no children.
     */
    private fun getSelectedProperty():Int{

        var index=0

        if (propertyList!!.childCount>0) {
            repeat(propertyList!!.childCount) {
                if ((propertyList!!.getChildAt(it)as PropertySettingsItem).isSelected == true) {
                    index = it
                    // Because repeat is inline, this return leaves getSelectedProperty itself, not
                    // just the current pass.
                    return it
                }
            }
        }
        return index
    }

    /**
     * Maps each row's name back to its array index and saves that index's position. For example,
     * if the row at position 3 is named propertyArray[2], the loop writes o2=3. Names must be
     * unique in the array, since the first match wins.
     */
    private fun setPropertyOrder(){

        // The order of the properties is changed
        // Properties are saved with the prefix o + index

        val propertyArray=resources.getStringArray(R.array.properties)

        repeat(34) { position ->
            val item = propertyList!!.getChildAt(position) as PropertySettingsItem
            val myProperty=item.propertyName!! // Property at this position

            for (index in 0..33){

                // Find the index for the property identified with myProperty
                if (myProperty==propertyArray[index]){

                    // Add the new order for the property
                    propertiesEditor!!.putInt("o"+index,position)  // Position of the property with this index in the array of properties.
                    // Each key is committed one by one, so all 34 positions are rewritten on every
                    // move.
                    propertiesEditor!!.commit()
                    break  // Exit from the loop
                }
            }
        }

    }

    private fun openMenu (){

        // Opens the menu

        generalFunctions.bounceButtonB(menuButton!!)
        // Any exception here, such as the host activity having no drawer_layout, is ignored, and
        // the tap only bounces the button.
        try{
            requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.LEFT)
        }catch (e:Exception){}
    }
}
