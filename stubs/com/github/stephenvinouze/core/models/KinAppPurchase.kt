// Stand-in for the KinApp billing library: a purchase type that MainActivity only names.
package com.github.stephenvinouze.core.models

class KinAppPurchase
