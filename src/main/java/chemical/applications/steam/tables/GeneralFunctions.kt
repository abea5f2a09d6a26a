/*
 * Gathers stateless helpers that an Android screen calls one at a time: locale-aware number text,
 * a custom toast built from a TextView with a vector background, banner and interstitial ad
 * loading gated by a premium flag, scale and rotation animations, unit and property membership
 * checks, and temperature conversion among eight scales. The class holds no fields, so each call
 * depends only on its arguments, the default locale and the display metrics. formatValue is the
 * one method that leans on another: it asks the private getFirstNonZeroIndex how deep the first
 * significant digit sits before choosing scientific notation.
 */
package chemical.applications.steam.tables

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.animation.BounceInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

import kotlin.math.roundToInt

class GeneralFunctions {
    /**
     * Replaces every '.' in d with the default locale's decimal separator, so "1.5" becomes "1,5"
     * under a comma locale; other characters, including any grouping marks already present, are
     * left untouched.
     */
    fun setLocalDecimalSeparator(d: String): String {
        val df = NumberFormat.getNumberInstance(Locale.getDefault()) as DecimalFormat
        df.decimalFormatSymbols=DecimalFormatSymbols.getInstance(Locale.getDefault())
        return d.replace(".",df.decimalFormatSymbols.decimalSeparator.toString())
    }

    /**
     * Builds the toast's view by hand: a white-text TextView with padding on all four sides and a
     * vector background resolved against the active theme. The gravity is Gravity.CENTER OR'd with
     * position, so passing Gravity.TOP gives top-edge, horizontally centred placement, because
     * TOP's bits include CENTER_VERTICAL's.
     */
    fun setCustomToast(text: String, context: Context, duration: Int, position: Int, margin: Float, textSize: Float, draw: Int){
        val myToast = Toast(context)
        val scale = context.resources.displayMetrics
        // With COMPLEX_UNIT_PX, applyDimension returns margin unchanged, so callers pass pixels
        // (for example from DpToPX), and toInt truncates, so 12.7 becomes 12 px.
        val paddingpixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, margin, scale)
        val paddingD = paddingpixel.toInt()
        val clayout = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val textView = TextView(context)
        textView.text = text
        textView.setPadding(paddingD, paddingD, paddingD, paddingD)
        textView.layoutParams = clayout
        textView.setTextColor(Color.WHITE)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize)
        val contextThemeWrapper: Context = ContextThemeWrapper(context, Theme.getActiveTheme(context))
        // The drawable is inflated with the theme of a wrapper built from Theme.getActiveTheme, so
        // theme attributes referenced inside the vector resolve against that theme rather than the
        // caller's.
        textView.background = VectorDrawableCompat.create(context.resources,draw,contextThemeWrapper.theme)
        textView.context.setTheme(Theme.getActiveTheme(context))
        myToast.duration=duration
        myToast.setGravity(Gravity.CENTER or position,0,0)
        myToast.view=textView
        myToast.show()
    }
    /**
     * Scales by screen density and rounds to the nearest pixel, e.g. 10 dp at density 2.625 is
     * 26.25, giving 26.
     */
    fun DpToPX(dp: Int, context: Context): Int{
        return (dp*context.resources.displayMetrics.density).roundToInt()
    }

    /**
     * Premium users get the banner removed from layout with no request made; otherwise the SDK is
     * initialised with an empty completion listener and the load is issued without waiting for
     * initialisation to finish.
     */
    fun set_Ad(adView : AdView, context : Context, isPremium: Boolean){
        if(isPremium) {adView.visibility= View.GONE}
        else {
            adView.visibility=View.VISIBLE
            MobileAds.initialize(context){}
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
        }
    }

    /**
     * The interstitial is shown on acti the moment loading completes, so it appears whenever the
     * network answers. mInterAd is local, so nothing is kept after the callback, and a failed load
     * simply shows nothing.
     */
    fun set_IAd(acti : Activity, context : Context, isPremium: Boolean){
        if(isPremium) return
        var mInterAd: InterstitialAd? = null
        MobileAds.initialize(context){}
        InterstitialAd.load(context, "ca-app-pub-0000000000000000/0000000000", AdRequest.Builder().build(), object :
            InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterAd = interstitialAd
                mInterAd!!.show(acti)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                mInterAd = null
            }

        })
    }

    /**
     * Mode 0 chooses between scientific and grouped fixed notation, mode 1 returns
     * Double.toString, mode 2 gives grouped text with exactly two decimals, and any other mode
     * yields null.
     */
    fun formatValue(value: Double, result_mode: Int, decimals:Int): String? {
        val df = NumberFormat.getNumberInstance(Locale.getDefault()) as DecimalFormat
        df.decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault())
        df.decimalFormatSymbols.exponentSeparator = "E"
        val decimal = df.decimalFormatSymbols.decimalSeparator
        val thousands = df.decimalFormatSymbols.groupingSeparator
        val formattedValue: String?
        formattedValue = when(result_mode){
            // Scientific notation applies when |value| is at least 1e6, or when a nonzero value in
            // [-1, 1] has its first significant digit at index ≥ decimals. Example: 0.0004 gives
            // index 5, so with decimals 3 the result is "4.000E-04". With decimals 0, every
            // nonzero value in that range goes scientific.
            0 -> if(((value>=-1  && value != 0.0 && value<=1) && getFirstNonZeroIndex(value)>= decimals) || value>=1e6 || value<=-1e6) {
                String.format("%1."+ decimals +"E",value)
            } else {
                val pattern = if (decimals!=0) {
                    // Builds the pattern from the locale's own separator characters. For decimals
                    // 3 in an English locale this gives "###,##0.000": grouping by three, at least
                    // one integer digit, and exactly three decimals.
                    StringBuilder("###").append(thousands).append("##0").append(decimal).apply { for (i in 1..decimals) {append("0")} }.toString()
                } else {"###".plus(thousands).plus("##0")}
                df.applyLocalizedPattern(pattern)
                // Ties round to the even digit, so 0.125, which is exact in binary, becomes 0.12
                // at two decimals.
                df.roundingMode = RoundingMode.HALF_EVEN
                df.format(value).toString()
            }
            // Kotlin's Double.toString always uses '.', whatever the locale, and switches to E
            // notation below 1e-3 or at 1e7 and above.
            1 -> value.toString()
            2 -> {
                // The pattern uses the locale's separators, so it has to be applied as a localized pattern
                val dFormat = DecimalFormat("", DecimalFormatSymbols.getInstance(Locale.getDefault()))
                // The fixed two-decimal pattern turns 1234.5 into "1,234.50" in an English locale.
                dFormat.applyLocalizedPattern("###".plus(thousands).plus("##0").plus(decimal).plus("00"))
                dFormat.roundingMode = RoundingMode.HALF_EVEN
                dFormat.format(value).toString() }
            else -> null
        }
        return formattedValue
    }

    /**
     * Starts X and Y scale animations together, from 1.1 down to 1 over 400 ms with a bounce
     * interpolator, so the view pops outward and settles back at its normal size.
     */
    fun bounceButtonB(view: View){
        val bounceAnimationY = ObjectAnimator.ofFloat(view, "scaleY", 1.1f, 1f)
        bounceAnimationY.duration = 400
        bounceAnimationY.interpolator = BounceInterpolator()
        bounceAnimationY.repeatCount = 0
        bounceAnimationY.start()
        val bounceAnimationX = ObjectAnimator.ofFloat(view, "scaleX", 1.1f, 1f)
        bounceAnimationX.duration = 400
        bounceAnimationX.interpolator = BounceInterpolator()
        bounceAnimationX.repeatCount = 0
        bounceAnimationX.start()
    }
    /**
     * Same shape as bounceButtonB, but it starts shrunk to 0.8 and bounces up to full size.
     */
    fun bounceButtonC(view: View){
        val bounceAnimationY = ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1f)
        bounceAnimationY.duration = 400
        bounceAnimationY.interpolator = BounceInterpolator()
        bounceAnimationY.repeatCount = 0
        bounceAnimationY.start()
        val bounceAnimationX = ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1f)
        bounceAnimationX.duration = 400
        bounceAnimationX.interpolator = BounceInterpolator()
        bounceAnimationX.repeatCount = 0
        bounceAnimationX.start()
    }

    /**
     * A quick 150 ms grow from 0.9 to 1 on both axes, using the animator's default interpolator
     * instead of a bounce.
     */
    fun pressButtonA(view: View){
        val pressAnimationY = ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1f)
        pressAnimationY.duration = 150
        pressAnimationY.repeatCount = 0
        pressAnimationY.start()
        val pressAnimationX = ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1f)
        pressAnimationX.duration = 150
        pressAnimationX.repeatCount = 0
        pressAnimationX.start()
    }
    /**
     * One full turn every 10 seconds, repeating without end; no animator is returned, so this
     * method gives the caller no handle to stop it.
     */
    fun spinView(view: View){
        val spinAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f)
        spinAnimator.duration = 10000
        spinAnimator.repeatCount=ObjectAnimator.INFINITE
        spinAnimator.start()
    }

    /**
     * Linear scan for an exact, case-sensitive match against the fixed unit list, so "kPa" returns
     * true and "kpa" returns false; the break stops at the first hit.
     */
    fun defaultUnit(unit:String): Boolean{

        val strings = listOf("atm","bar","cmHg","kg/cm\u00B2","kPa","MPa","psi","\u00B0C","\u00B0F","K","m\u00B3/kg","gal/lb","ft\u00B3/lb","\u2113/kg","kg/m\u00B3","lb/ft\u00B3","BTU/lb","cal/kg","kJ/kg","BTU/lb\u2022\u00B0F","kcal/kg\u2022\u00B0C","kJ/kg\u2022K","ft/s","m/s","1/\u00B0C","1/\u00B0F","1/K","1/atm","1/bar","1/cmHg","1/kg/cm\u00B2","1/kPa","1/MPa","1/psi","cP","kg/m\u2022s","lb/ft\u2022s","cm\u00B2/s","cS","in\u00B2/s","S","BTU/h\u2022ft\u2022\u00B0F","W/cm\u2022\u00B0C","W/m\u2022K","cm\u00B2/min","ft\u00B2/min","m\u00B2/min","in\u00B2/min","dyn/cm","N/m","\u00B5m","nm")
        var value=false
        for (i in strings){
            if(unit==i){
                value = true
                break
            }
        }
        return value
    }

    /**
     * True for property 0, 1 and 3 through 11; 2 and every other number return false.
     */
    fun defaultPropertyR(property: Int):Boolean{
        val strings=listOf(0,1,3,4,5,6,7,8,9,10,11)
        var value=false
        for (i in strings){
            if(property==i){
                value = true
                break
            }
        }
        return value
    }

    // Index of the first character of |v|'s plain decimal text that is neither '0' nor '.', or 0
    // if there is none
    private fun getFirstNonZeroIndex(v:Double): Int{
        // BigDecimal.valueOf goes through Double.toString, and toPlainString then expands any
        // exponent, so 1.5E-5 becomes "0.000015" and the result is 6. The count includes the
        // leading "0.", and zero yields "0.0", which has no match and returns 0.
        val str=java.math.BigDecimal.valueOf(Math.abs(v)).toPlainString()
        for (i in str.indices){
            val tmp = str[i].toString()
            if(tmp!="0" && tmp!=".") {return i}
        }
        return 0
    }

    /**
     * Nested when: the outer one picks the input scale, the inner one the output scale, and each
     * pair uses its own closed formula. An unknown unit on either side gives NaN without reading
     * input, while a null input with known units throws at the !!. Example: 100 °C to °F is
     * 9/5.0*100+32 = 212.
     */
    fun getTemperature(input:Double?, iu:String?,ou:String?):Double{
        // Fractions are written as 9/5.0 so that the integer numerator is divided by a Double,
        // giving 1.8 instead of the integer quotient 1. Delisle runs downward, so 0 °C gives
        // 3/2.0*(100-0) = 150 °De.
        return when(iu){
            "°C" -> when(ou){
                "K" -> input!!+273.15
                "°F" -> 9/5.0*input!!+32
                "°R" -> 9/5.0*(input!!+273.15)
                "°N" -> 33/100.0*input!!
                "°De" -> 3/2.0*(100.0-input!!)
                "°R\u00f8" -> 21/40.0*input!!+7.5
                "°R\u00e9" -> 4/5.0*input!!
                "°C" -> input!!
                else -> Double.NaN
            }
            "°F" -> when(ou){
                "K" -> 5/9.0*(input!!+459.67)
                "°C" -> 5/9.0*(input!!-32.0)
                "°R" -> input!!+459.67
                "°N" -> 11/60.0*(input!!-32)
                "°De" -> 5/6.0*(212.0-input!!)
                "°R\u00f8" -> 7/24.0*(input!!-32)+7.5
                "°R\u00e9" -> 4/9.0*(input!!-32)
                "°F" -> input!!
                else -> Double.NaN
            }
            "K" -> when(ou){
                "°C" -> input!!-273.15
                "°F" -> 9/5.0*input!!-459.67
                "°R" -> 9/5.0*input!!
                "°N" -> 33/100.0*(input!!-273.15)
                "°De" -> 3/2.0*(373.15-input!!)
                "°R\u00f8" -> 21/40.0*(input!!-273.15)+7.5
                "°R\u00e9" -> 4/5.0*(input!!-273.15)
                "K" -> input!!
                else -> Double.NaN
            }
            "°N" -> when(ou){
                "°C" -> 100/33.0*input!!
                "°F" -> 60/11.0*input!!+32.0
                "°R" -> 60/11.0*input!!+491.67
                "K" -> 100/33.0*input!!+273.15
                "°De" -> 50/11.0*(33-input!!)
                "°R\u00f8" -> 35/22.0*input!!+7.5
                "°R\u00e9" -> 80/33.0*input!!
                "°N" -> input!!
                else -> Double.NaN
            }
            "°De" -> when(ou){
                "°C" -> 100.0-2/3.0*input!!
                "K" -> 373.15-2/3.0*input!!
                "°F" -> 212.0-6/5.0*input!!
                "°R" -> 671.67-6/5.0*input!!
                "°N" -> 33.0-11/50.0*input!!
                "°R\u00f8" -> 60.0-7/20.0*input!!
                "°R\u00e9" -> 80.0-8/15.0*input!!
                "°De" -> input!!
                else -> Double.NaN
            }
            "°R\u00f8" -> when(ou){
                "°C" -> 40/21.0*(input!!-7.5)
                "K" -> 40/21.0*(input!!-7.5)+273.15
                "°F" -> 24/7.0*(input!!-7.5)+32.0
                "°R" -> 24/7.0*(input!!-7.5)+491.67
                "°N" -> 22/35.0*(input!!-7.5)
                "°De" -> 20/7.0*(60-input!!)
                "°R\u00e9" -> 32/21.0*(input!!-7.5)
                "°R\u00f8" -> input!!
                else -> Double.NaN
            }
            "°R\u00e9" -> when(ou){
                "°C" -> 5/4.0*input!!
                "K" -> 5/4.0*input!!+273.15
                "°F" -> 9/4.0*input!!+32.0
                "°R" -> 9/4.0*input!!+491.67
                "°N" -> 33/80.0*input!!
                "°De" -> 15/8.0*(80-input!!)
                "°R\u00f8" -> 21/32.0*input!!+7.5
                "°R\u00e9" -> input!!
                else -> Double.NaN
            }
            "°R" -> when(ou){
                "°C" -> 5/9.0*(input!!-491.67)
                "K" -> 5/9.0*input!!
                "°F" -> input!!-459.67
                "°N" -> 11/60.0*(input!!-491.67)
                "°De" -> 5/6.0*(671.67-input!!)
                "°R\u00f8" -> 7/24.0*(input!!-491.67)+7.5
                "°R\u00e9" -> 4/9.0*(input!!-491.67)
                "°R" -> input!!
                else -> Double.NaN
            }
            else -> Double.NaN
        }
    }
    /**
     * Always divides by the larger argument, so for two positive values the result lies in (0, 1]
     * whatever the order, e.g. 4 and 10 give 0.4; two zeros give NaN.
     */
    fun solveRatio(value1:Double,value2:Double):Double{
        return if(value1>value2){
            value2/value1
        } else {value1/value2}
    }
}
