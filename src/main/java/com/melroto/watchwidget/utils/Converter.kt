/*
 * Stateless formatting helpers for the watch display, reached through the companion object:
 * two-digit time fields and two-letter day labels.
 */
package com.melroto.watchwidget.utils

import java.util.Calendar

class Converter {
    companion object {
        /**
         * Values below 10 get one leading zero, so 5 gives "05", while 10 and 59 are returned as
         * they are.
         */
        fun getTimeString (value : Int) : String {
            if (value < 10) {
                return "0$value"
            }
            return value.toString()
        }

        fun getDayOfWeekString (value : Int) : String {
            when(value) {
                Calendar.SUNDAY -> {
                    return "SU"
                }
                Calendar.MONDAY -> {
                    return "MO"
                }
                Calendar.TUESDAY -> {
                    return "TU"
                }
                Calendar.WEDNESDAY -> {
                    return "WE"
                }
                Calendar.THURSDAY -> {
                    return "TH"
                }
                Calendar.FRIDAY -> {
                    return "FR"
                }
                Calendar.SATURDAY -> {
                    return "SA"
                }
                999 -> {
                    return "ST"
                }
                998 -> {
                    return "AL"
                }
            }
            // Any code that no branch matches, 0 included, falls back to MO.
            return "MO"
        }
    }

}
