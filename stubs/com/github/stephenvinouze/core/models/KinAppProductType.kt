// Stand-in for the KinApp billing library: the product types MainActivity asks for.
package com.github.stephenvinouze.core.models

enum class KinAppProductType {
    INAPP
}
