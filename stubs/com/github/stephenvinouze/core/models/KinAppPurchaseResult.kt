// Stand-in for the KinApp billing library: the purchase results MainActivity handles.
package com.github.stephenvinouze.core.models

enum class KinAppPurchaseResult {
    SUCCESS, ALREADY_OWNED, INVALID_PURCHASE, INVALID_SIGNATURE, CANCEL
}
