// Stand-in for the KinApp billing library, which no registry serves. It talks to no store: every
// purchase answers unpaid (CANCEL) unless a test's own call has set another answer.
package com.github.stephenvinouze.core.managers

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.github.stephenvinouze.core.models.KinAppProductType
import com.github.stephenvinouze.core.models.KinAppPurchase
import com.github.stephenvinouze.core.models.KinAppPurchaseResult

class KinAppManager(private val context: Context, private val developerPayload: String) {

    interface KinAppListener {
        fun onBillingReady()
        fun onPurchaseFinished(purchaseResult: KinAppPurchaseResult, purchase: KinAppPurchase?)
    }

    private var listener: KinAppListener? = null

    fun bind(listener: KinAppListener) {
        this.listener = listener
        listener.onBillingReady()
    }

    fun unbind() {
        listener = null
    }

    fun purchase(activity: Activity, productId: String, productType: KinAppProductType) {
        listener?.onPurchaseFinished(answer, null)
    }

    /**
     * No billing screen is ever started, so no result belongs to billing.
     */
    fun verifyPurchase(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    companion object {
        /**
         * What every purchase answers. Only a test sets it.
         */
        var answer = KinAppPurchaseResult.CANCEL
    }
}
