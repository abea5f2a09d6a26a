/*
 * Decides when to show a dialog promoting another app, using counters kept in the
 * "units_conversor" shared preferences. Each call to tryUnitsConversor counts one launch and
 * records the first launch time. Once enough launches have passed, it opens the dialog through
 * tryUC, unless the user has opted out. The dialog's buttons set the opt-out flag, reset the
 * counters or open the store listing. The object's fields hold the preferences, the editor and the
 * dialog views shared by these calls.
 */
package chemical.applications.steam.tables

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.SharedPreferences.Editor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Window
import android.widget.Button
import android.widget.ImageView

object UnitsConversor {
    val GF = GeneralFunctions()

    /**
     * Zero days means the time check passes as soon as the launch count qualifies.
     */
    private const val DAYS_UNTIL_PROMPT = 0
    private const val LAUNCHES_UNTIL_PROMPT = 10
    private const val APP_PNAME = "chemical.applications.units.conversor"
    var prefs: SharedPreferences? = null
    var prefEditor: Editor? = null
    var DI: Dialog? = null
    var B1: Button? = null
    var B2: Button? = null
    var B3: Button? = null
    var IV1: ImageView? = null

    /**
     * Returns true only when the dialog is shown. The preferences and editor are fetched again on
     * each call.
     */
    fun tryUnitsConversor(mContext: Context, force: Boolean): Boolean {
        prefs = mContext.getSharedPreferences("units_conversor", Context.MODE_PRIVATE)
        prefEditor = prefs!!.edit()

        if (force) {
            tryUC(mContext, prefEditor)
            return true
        } else if (prefs!!.getBoolean("dontshowagain", false)) {
            return false
        }

        // Increment launch counter
        var launchCount = prefs!!.getLong("launch_count", 0) + 1
        // Example: a stored count of 9 becomes 10 on this call.
        prefEditor!!.putLong("launch_count", launchCount)

        // Get date of first launch
        var dateFirstLaunch = prefs!!.getLong("date_firstlaunch", 0)
        // A stored 0 means no first launch has been recorded yet.
        if (dateFirstLaunch == 0L) {
            dateFirstLaunch = System.currentTimeMillis()
            prefEditor!!.putLong("date_firstlaunch", dateFirstLaunch)
        }

        // Wait at least n days before opening
        if (launchCount >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= dateFirstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L) {
            // On this path the counter write stays pending in the editor until a button commits or
            // applies it.
            tryUC(mContext, prefEditor)
            return true
        }

        // commit writes the new count and first launch time synchronously before returning.
        prefEditor!!.commit()
        return false
    }

    /**
     * Builds a new dialog on each call and keeps it and its views in the object's fields. The
     * button listeners write through prefEditor.
     */
    fun tryUC(mContext: Context, editor: Editor?) {
        DI = Dialog(mContext)
        DI!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        DI!!.setCancelable(true)
        val window = DI!!.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        DI!!.setContentView(R.layout.units_conversor)

        B1 = DI!!.findViewById(R.id.B1)
        B2 = DI!!.findViewById(R.id.B2)
        B3 = DI!!.findViewById(R.id.B3)
        IV1 = DI!!.findViewById(R.id.IV1)

        // B1 sets the opt-out flag and closes the dialog.
        B1!!.setOnClickListener {
            if (editor != null) {
                prefEditor!!.putBoolean("dontshowagain", true)
                prefEditor!!.commit()
            }
            DI!!.dismiss()
        }

        // B2 clears both counters, so counting starts over from zero; apply saves the change in
        // the background.
        B2!!.setOnClickListener {
            prefEditor!!.putLong("launch_count", 0)
            prefEditor!!.putLong("date_firstlaunch", 0)
            prefEditor!!.putBoolean("dontshowagain", false)
            prefEditor!!.apply()
            DI!!.dismiss()
        }

        // B3 sets the opt-out flag and then tries to open the store listing.
        B3!!.setOnClickListener {
            if (editor != null) {
                prefEditor!!.putBoolean("dontshowagain", true)
                prefEditor!!.commit()
            }
            // The market scheme opens the store listing for APP_PNAME. With no store app, nothing
            // opens.
            try {
                mContext.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$APP_PNAME")
                    )
                )
            } catch (e: ActivityNotFoundException) {
            }
            DI!!.dismiss()
        }

        setImageView(mContext)
        // Once dismissed, the dialog and its views are let go, so they keep no activity alive.
        DI!!.setOnDismissListener { DI = null; B1 = null; B2 = null; B3 = null; IV1 = null }
        DI!!.show()
    }

    private fun setImageView(mContext: Context?) {
        GF.spinView(IV1!!)
    }
}
