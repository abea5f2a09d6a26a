package chemical.applications.steam.tables

import android.app.Activity
import android.content.SharedPreferences

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import java.io.IOException
import java.util.ArrayList

class Properties : Activity(), PurchasesUpdatedListener {
    /**
     * Dereferenced with !! in handlePurchases, so it must be assigned before any purchase result
     * arrives, or that path throws.
     */
    private var spS: SharedPreferences? = null
    private val GF = GeneralFunctions()
    private lateinit var billingClient: BillingClient
    /**
     * Routes every acknowledgement result to acknowledgeResult, which is where a newly bought item
     * is first granted.
     */
    var ackPurchase: AcknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener { billingResult ->
        acknowledgeResult(billingResult)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        //Called when purchase cycle completes
        //Item already owned: handle the purchases made before
        when {
            // An OK result with a null list matches none of the later branches and falls to the
            // error toast.
            billingResult.responseCode == BillingResponseCode.OK && purchases != null -> {
                handlePurchases(purchases)
            }
            billingResult.responseCode == BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // Re-reads the owned in-app purchases so an item bought earlier still goes through
                // the same grant path.
                val queryAlreadyPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                val alreadyPurchases = queryAlreadyPurchasesResult.purchasesList
                if (alreadyPurchases != null) {
                    handlePurchases(alreadyPurchases)
                }
            }
            billingResult.responseCode == BillingResponseCode.USER_CANCELED -> {
                GF.setCustomToast("Purchase Cancelled", this@Properties, 1, 0,
                        resources.getDimension(R.dimen.toast_margin),
                        resources.getDimension(R.dimen.text_toast_size),
                        R.drawable.custom_toast)
            }
            else -> GF.setCustomToast("Error " + billingResult.debugMessage, this@Properties, 1, 0,
                    resources.getDimension(R.dimen.toast_margin),
                    resources.getDimension(R.dimen.text_toast_size),
                    R.drawable.custom_toast)
        }
    }

    fun handlePurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {
            // Only the first SKU of each purchase is compared, and purchases of other items are
            // skipped without changing the stored flag.
            if (Properties.ITEM_ID == purchase.skus[0] && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                val orderId = purchase.originalJson
                val signature = purchase.signature
                // signedData is the purchase's full original JSON, which is what the signature
                // covers.
                if (!verifyValidSignature(orderId, signature)) {
                    savePurchaseValueToPref(false)
                    setPremium()
                    GF.setCustomToast("Error : Invalid Purchase", this@Properties, 1, 0,
                            resources.getDimension(R.dimen.toast_margin),
                            resources.getDimension(R.dimen.text_toast_size),
                            R.drawable.custom_toast)

                    // Leaves the whole method, so purchases after this one in the list are not
                    // examined.
                    return
                }
                // An unacknowledged purchase is not granted here; premium is saved only once
                // acknowledgeResult sees an OK response.
                if (!purchase.isAcknowledged) {
                    val params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                    billingClient.acknowledgePurchase(params, ackPurchase)
                } else {
                    // Grant entitlement to the user on item purchase
                    if (!spS!!.getBoolean("is_pro", false)) {
                        // Already acknowledged: premium is granted directly, and the write is
                        // skipped when "is_pro" is already true.
                        savePurchaseValueToPref(true)
                        setPremium()
                    }
                }
            } else if (Properties.ITEM_ID == purchase.skus[0] && purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                // A pending purchase clears premium until it moves to PURCHASED.
                savePurchaseValueToPref(false)
                setPremium()
                GF.setCustomToast("Purchase is Pending. Please complete Transaction", this@Properties, 1, 0,
                        resources.getDimension(R.dimen.toast_margin),
                        resources.getDimension(R.dimen.text_toast_size),
                        R.drawable.custom_toast)
            } else if (Properties.ITEM_ID == purchase.skus[0] && purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                savePurchaseValueToPref(false)
                setPremium()
                GF.setCustomToast("Purchase Status Unknown", this@Properties, 1, 0,
                        resources.getDimension(R.dimen.toast_margin),
                        resources.getDimension(R.dimen.text_toast_size),
                        R.drawable.custom_toast)
            }
        }
    }

    //Grants premium once the purchase has been acknowledged
    private fun acknowledgeResult(billingResult: BillingResult) {
        // On any other response nothing is saved or shown, so the stored flag keeps its previous
        // value.
        if (billingResult.responseCode == BillingResponseCode.OK) {
            savePurchaseValueToPref(true)
            setPremium()
            GF.setCustomToast("Item Purchased", this@Properties, 1, 0,
                    resources.getDimension(R.dimen.toast_margin),
                    resources.getDimension(R.dimen.text_toast_size),
                    R.drawable.custom_toast)
        }
    }

    //Verify the purchase signature against the app's public key
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        // Only IOException maps to false; any other exception from verifyPurchase propagates to
        // the caller.
        return try {
            Security.verifyPurchase(Properties.Companion.BASE_64_ENCODED_PUBLIC_KEY, signedData, signature)
        } catch (e: IOException) {
            //Error State
            false
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // billingClient is lateinit, so if it was never assigned, the access throws and the catch
        // swallows it.
        try {
            billingClient.endConnection()
        } catch (ignored: java.lang.Exception) { }
    }

    /**
     * The else branch overrides the "m²/s" default, so that unit is only returned for 27 and 29.
     * Indexes 12, 17, 30, 32, 33 and anything unlisted give "".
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
     * Any index not listed, including negatives and values above 33, yields 0. Several indexes
     * share a value, e.g. 1 and 2 both give 19.
     */
    private fun getIndexMeasure(index: Int): Int {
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
     * Differs from getDefaultUnit: 11 gives "Number", and 15, 16 and 21–25 give "" instead of a
     * unit.
     */
    private fun getInputUnit(index: Int): String {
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

    private fun initiatePurchase() {
        // The query asks for this single product only.
        val skuList: MutableList<String> = ArrayList()
        skuList.add(Properties.Companion.ITEM_ID)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

        //Initiate Flow
        billingClient.querySkuDetailsAsync(params.build()) { billingResult: BillingResult, skuDetailsList: List<SkuDetails>? ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                // Because only ITEM_ID was requested, the first entry is taken as its details; an
                // empty list shows "Purchase Item not Found".
                if (skuDetailsList != null && skuDetailsList.size > 0) {
                    val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList[0]).build()
                    billingClient.launchBillingFlow(this@Properties, flowParams)
                } else {
                    GF.setCustomToast("Purchase Item not Found", this@Properties, 1, 0,
                            resources.getDimension(R.dimen.toast_margin),
                            resources.getDimension(R.dimen.text_toast_size),
                            R.drawable.custom_toast)
                }
            } else {
                GF.setCustomToast(" Error " + billingResult.debugMessage, this@Properties, 1, 0,
                        resources.getDimension(R.dimen.toast_margin),
                        resources.getDimension(R.dimen.text_toast_size),
                        R.drawable.custom_toast)
            }
        }
    }

    companion object {
        private const val ITEM_ID = "st_premium"
        private const val BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY"
    }
}
