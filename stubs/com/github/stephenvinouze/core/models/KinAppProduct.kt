// Stand-in for the KinApp billing library: a product type that MainActivity only names.
package com.github.stephenvinouze.core.models

class KinAppProduct
