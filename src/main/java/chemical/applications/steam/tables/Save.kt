/*
 * Shows one stored record as a list row: a data label built from up to two value/unit pairs, a
 * date and a favourite checkbox. Callers write a record with saveData (two pairs) or saveDataB
 * (one pair) and show one with loadData or loadDataB. Each of these four calls opens the
 * SharedPreferences file named by the given tag and keeps its editor, which the favourite checkbox
 * reuses later. A tap on the row passes the held fields to the SaveListener, and a long press
 * opens a menu whose first entry asks the listener to delete. The checkbox stores a change only
 * when the settings mark the user as premium.
 */
package chemical.applications.steam.tables

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.content.Context

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

class Save @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    // objects
    lateinit var sa: TypedArray
    private var settingsPrefs: SharedPreferences? = null
    private var savePrefs: SharedPreferences? = null
    /**
     * Editor of the file opened by the most recent save or load call. onClickCB1 writes through
     * it, so one of those four calls must run before a premium user taps the favourite box, or the
     * !! throws.
     */
    private var editor: SharedPreferences.Editor? = null
    private val generalFunctions = GeneralFunctions()

    // listeners
    private var saveListener: SaveListener? = null

    // variables
    var recordDate = ""
    /**
     * Read back as 0 when the key is missing; loadData tests V1 == 1, and V1 == 0 together with V2
     * == 0, to decide where the -g suffix goes.
     */
    var V1 = 0
    var V2 = 0
    var IV1 = ""
    var IV2 = ""
    var IU1 = ""
    var IU2 = ""
    var IV1GP = false
    var IV2GP = false
    var isFavourite = false
    /**
     * Read once in loadPreferences, so a later change to the setting is not seen by this view.
     */
    private var isPremium = false

    // views
    private var dataText: TextView
    private var dateText: TextView
    private var rowLayout: LinearLayout
    private var favouriteBox: CheckBox

    init {
        // create layout from xml file
        LayoutInflater.from(context).inflate(R.layout.save, this, true)

        // read attributes sent from xml file
        attrs?.let {
            // Only Save_tag is read, and the typed array is recycled straight after, so sa must
            // not be read again. Without attrs this block is skipped and tag keeps its value.
            sa = context.obtainStyledAttributes(it, R.styleable.Save, 0, 0)
            tag = sa.getString(R.styleable.Save_tag).toString()
            sa.recycle()
        }

        // find views
        dataText = findViewById(R.id.data)
        dateText = findViewById(R.id.date)
        rowLayout = findViewById(R.id.LL2)
        // checkbox
        favouriteBox = findViewById(R.id.CB1)

        // load preferences
        loadPreferences()

        // set listeners
        rowLayout.setOnClickListener { sendData() }
        // Returning true consumes the long press, so no plain click follows when the menu opens.
        rowLayout.setOnLongClickListener {
            getMenu()
            true
        }
        // A click listener rather than a checked-change listener, so setting the box in code from
        // setCB1 never runs onClickCB1.
        favouriteBox.setOnClickListener { onClickCB1() }

    }

    fun removeSaveListener() {
        saveListener = null
    }

    fun setSaveListener(listener: SaveListener?) {
        saveListener = listener
    }

    // load preferences
    private fun loadPreferences() {
        // A missing is_pro key counts as not premium.
        settingsPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        // load premium indicator
        isPremium = settingsPrefs!!.getBoolean("is_pro", false)
    }

    @SuppressLint("SetTextI18n")
    fun saveData(
        tag: String,
        date: String,
        isFav: Boolean,
        v1: Int,
        v2: Int,
        iv1: String,
        iv2: String,
        iu1: String,
        iu2: String,
        iv1gp: Boolean,
        iv2gp: Boolean
    ) {
        // variables
        recordDate = date
        // Fields are set before writing, so a row tap right after this call sends the new values
        // even if no load call has run.
        V1 = v1
        V2 = v2
        IV1 = iv1
        IV2 = iv2
        IU1 = iu1
        IU2 = iu2
        isFavourite = isFav
        IV1GP = iv1gp
        IV2GP = iv2gp

        // The tag names a separate preferences file for each record, so every record can use the
        // same key names without clashing.
        savePrefs = context.getSharedPreferences(tag, Context.MODE_PRIVATE)
        editor = savePrefs!!.edit()

        // save preferences
        editor!!.putInt("v1", V1)
        editor!!.putInt("v2", V2)
        editor!!.putString("iv1", IV1)
        editor!!.putString("iv2", IV2)
        editor!!.putString("iu1", IU1)
        editor!!.putString("iu2", IU2)
        editor!!.putBoolean("is_fav", isFavourite)
        editor!!.putString("date", recordDate)

        editor!!.putBoolean("iv1gp", IV1GP)
        editor!!.putBoolean("iv2gp", IV2GP)

        editor!!.commit()

    }

    @SuppressLint("SetTextI18n")
    fun saveDataB(
        tag: String,
        date: String,
        isFav: Boolean,
        v1: Int,
        iv1: String,
        iu1: String,
        iv1gp: Boolean
    ) {
        // variables
        recordDate = date
        // Only the first pair is set; V2, IV2, IU2 and IV2GP keep whatever this view already held,
        // and sendData still passes them on.
        V1 = v1
        IV1 = iv1
        IU1 = iu1
        IV1GP = iv1gp
        isFavourite = isFav

        savePrefs = context.getSharedPreferences(tag, Context.MODE_PRIVATE)
        editor = savePrefs!!.edit()

        // save preferences
        editor!!.putInt("v1", V1)
        // No v2, iv2, iu2 or iv2gp keys are written, so loadData on such a record gives V2 = 0,
        // empty second strings and IV2GP false.
        editor!!.putString("iv1", IV1)
        editor!!.putString("iu1", IU1)
        editor!!.putBoolean("is_fav", isFavourite)
        editor!!.putString("date", recordDate)
        editor!!.putBoolean("iv1gp", IV1GP)

        editor!!.commit()

    }

    // -------- load data ----------
    @SuppressLint("SetTextI18n")
    fun loadData(tag: String) {
        savePrefs = context.getSharedPreferences(tag, Context.MODE_PRIVATE)
        // Taking the editor here lets a later favourite toggle write into this record's file.
        editor = savePrefs!!.edit()

        // Missing keys fall back to empty strings, false and 0, so an unknown tag loads as an
        // empty record instead of failing.
        recordDate = savePrefs!!.getString("date", "").toString()
        isFavourite = savePrefs!!.getBoolean("is_fav", false)
        V1 = savePrefs!!.getInt("v1", 0)
        V2 = savePrefs!!.getInt("v2", 0)
        IV1 = savePrefs!!.getString("iv1", "").toString()
        IV2 = savePrefs!!.getString("iv2", "").toString()
        IU1 = savePrefs!!.getString("iu1", "").toString()
        IU2 = savePrefs!!.getString("iu2", "").toString()
        IV1GP = savePrefs!!.getBoolean("iv1gp", false)
        IV2GP = savePrefs!!.getBoolean("iv2gp", false)

        // text
        if(V1 == 1 && IV1GP
        ) dataText.text = "$IV1 $IU1-g | $IV2 $IU2"
        else if(V1 == 0 && V2 == 0 && IV2GP
        ) dataText.text = "$IV1 $IU1 | $IV2 $IU2-g"
        else dataText.text = "$IV1 $IU1 | $IV2 $IU2"

        // The label above puts -g after the first unit only when V1 is 1 and IV1GP is true.
        // Otherwise it puts -g after the second unit only when V1 and V2 are both 0 and IV2GP is
        // true. For example, IV1 10, IU1 bar, IV2 200, IU2 °C, V1 1 and IV1GP true give "10 bar-g
        // | 200 °C".
        dateText.text = recordDate
        // set CB1
        setCB1()

    }

    // load single value data
    @SuppressLint("SetTextI18n")
    fun loadDataB(tag: String) {

        savePrefs = context.getSharedPreferences(tag, Context.MODE_PRIVATE)
        editor = savePrefs!!.edit()

        recordDate = savePrefs!!.getString("date", "").toString()
        isFavourite = savePrefs!!.getBoolean("is_fav", false)
        V1 = savePrefs!!.getInt("v1", 0)
        IV1 = savePrefs!!.getString("iv1", "").toString()
        IU1 = savePrefs!!.getString("iu1", "").toString()
        IV1GP = savePrefs!!.getBoolean("iv1gp", false)

        // text
        if(V1 == 1 && IV1GP
        ) dataText.text = "$IV1 $IU1-g"
        else dataText.text = "$IV1 $IU1"

        // With V1 1 and IV1GP true, IV1 5 and IU1 bar give the label "5 bar-g"; every other case
        // leaves the suffix off.
        dateText.text = recordDate
        // set CB1
        setCB1()
    }

    // ------- dialog -------
    private fun getMenu() {
        // create dialog
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.menu_units)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // get list
        val dialogList = dialog.findViewById<LinearLayout>(R.id.list)

        // dialog
        val menuDialog = resources.getStringArray(R.array.delete)
        // One TextView is built for each string in R.array.delete, in array order.
        for (item in menuDialog) {
            val itemLL = TextView(context)
            // text attributes
            val typedValue = TypedValue()
            itemLL.text = item
            itemLL.gravity = Gravity.CENTER_VERTICAL
            itemLL.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.text_normal_size)
            )
            // The text colour is set only if the theme defines darkFont; otherwise the TextView
            // default stays.
            if (context.theme.resolveAttribute(R.attr.darkFont, typedValue, true)) {
                val color = typedValue.data
                itemLL.setTextColor(color)
            }
            // get current theme
            val theme = Theme.getActiveTheme(context)
            // themed context
            val contW: Context = ContextThemeWrapper(context, theme)
            // The drawable is inflated with a wrapper around the theme that Theme.getActiveTheme
            // returns, so theme attributes inside gray_textview resolve against that theme.
            itemLL.background =
                VectorDrawableCompat.create(
                    context.resources, R.drawable.gray_textview,
                    contW.theme
                )
            // set parameters
            val minHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.control_height),
                resources.displayMetrics
            ).toInt()
            val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            // With COMPLEX_UNIT_PX, applyDimension returns its input unchanged, so this is just
            // getDimension truncated to whole pixels.
            val pad = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.margin_A),
                resources.displayMetrics
            ).toInt()
            itemLL.minHeight = minHeight
            itemLL.setPadding(pad, 0, pad, 0)
            itemLL.layoutParams = params

            // The item's position among the list's children decides the action. Index DIAL_DELETE
            // calls setDelete, and every item, that one included, dismisses the dialog.
            itemLL.setOnClickListener {
                if (dialogList.indexOfChild(itemLL) == DIAL_DELETE) setDelete()
                dialog.dismiss()
            }

            // add to layout
            dialogList.addView(itemLL)
        }

        // open menu window
        dialog.show()
    }

    // ------- on Click events -------
    private fun sendData() {
        // notify listener
        saveListener?.onSaveUpdated(
            V1,
            IV1,
            IU1,
            V2,
            IV2,
            IU2,
            IV1GP,
            IV2GP
        )
    }

    /**
     * Only notifies the listener; removing the stored record is left to it.
     */
    private fun setDelete() {
        // notify listener
        saveListener?.onDelete()
    }

    /**
     * By the time this runs, the tap has already flipped the box.
     */
    private fun onClickCB1() {
        // bounce animation
        generalFunctions.bounceButtonC(favouriteBox)
        // if it is not premium, return to previous state
        if (!isPremium) {
            // Flipping the box back undoes the tap, so a non-premium user never changes the stored
            // favourite.
            favouriteBox.toggle()
            val message = resources.getString(R.string.feature_disable)
            // create toast
            generalFunctions.setCustomToast(
                message,
                context,
                Toast.LENGTH_LONG,
                0,
                resources.getDimension(R.dimen.toast_margin),
                resources.getDimension(R.dimen.text_toast_size),
                R.drawable.custom_toast
            )
        } else {
            // The value is written to the file of the last save or load call and committed at
            // once.
            isFavourite = favouriteBox.isChecked

            // save data
            editor!!.putBoolean("is_fav", isFavourite)
            editor!!.commit()
            // notify
            saveListener?.onSetFavourite(isFavourite)
        }
    }

    /**
     * Setting isChecked in code does not fire the click listener, so loading a record never writes
     * it back.
     */
    private fun setCB1() {
        // bounce animation
        generalFunctions.bounceButtonC(favouriteBox)
        // set data
        favouriteBox.isChecked = isFavourite
    }

    // ------- listener -------
    interface SaveListener {
        /**
         * Called on a row tap with the fields this view holds, including the second-pair values
         * after loadDataB.
         */
        fun onSaveUpdated(
            value1: Int,
            iv1: String,
            iu1: String,
            value2: Int,
            iv2: String,
            iu2: String,
            iv1gp: Boolean,
            iv2gp: Boolean
        )

        // set favourite
        fun onSetFavourite(isFav: Boolean)
        // delete
        fun onDelete()
    }

    /**
     * Position of the delete entry among the menu items; it must match that entry's index in
     * R.array.delete.
     */
    companion object {
        const val DIAL_DELETE = 0
    }

}
