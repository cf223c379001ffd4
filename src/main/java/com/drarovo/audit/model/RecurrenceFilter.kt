/*
 * Holds an audit recurrence rule in mutable fields and converts it to and from
 * NewAuditRecurrenceAttributes. It also renders the rule as a readable sentence.
 * fromRecurrenceAttributes fills a filter from received attributes, and toRecurrenceAttributes
 * builds the attributes to send. In the text, only RECURRENCE_CUSTOM uses the repeat and stop
 * fields; the preset codes add a fixed phrase. isEmpty is derived from toReadableString, so both
 * depend on the bare "Repeats" prefix.
 */
package com.drarovo.audit.model

import android.content.res.Resources
import android.text.TextUtils
import com.drarovo.R
import com.drarovo.sdk.data.dto.NewAuditRecurrenceAttributes
import com.drarovo.sdk.util.Utils
import com.drarovo.utils.DateUtil
import java.io.Serializable
import java.util.Date

class RecurrenceFilter : Serializable {
    var recurrence = RECURRENCE_CUSTOM
    /** Number of periods between repeats, e.g. 2 in "every 2 weeks". */
    var repeatCount = 1
    /** Unit of the repeat interval: REPEAT_DAY, REPEAT_WEEK, REPEAT_MONTH or REPEAT_YEAR. */
    var repeatPeriod = REPEAT_MONTH
    /**
     * Two-letter codes from DAYS; codes not found there are skipped when rendering.
     */
    var repeatsOn: Set<String> = mutableSetOf()
    /**
     * stopsAfter applies with STOPS_ATER and stopsOn with STOPS_ON.
     */
    var stops = STOPS_NEVER
    var stopsAfter = 1
    var stopsOn: Date = Date()
    /**
     * Sent as auditAppearDays; a value of -1 or less is left out.
     */
    var willAppear = 7

    /**
     * True only for a filter built by createWithDefaults, when no attributes were received.
     */
    var isDefault = false

    /**
     * True when nothing was appended to the "Repeats" prefix, or when the text fell back to the
     * does-not-repeat string.
     */
    fun isEmpty(resources: Resources) = toReadableString(resources).trim() == "Repeats" || toReadableString(resources).trim() == resources.getString(R.string.does_not_repeat)

    fun toReadableString(resources: Resources): String {
        // Hard-coded prefix; preset phrases are appended without a space, and custom parts are
        // appended with one.
        var description = "Repeats"
        when (recurrence) {
            RECURRENCE_MONTH -> description += resources.getString(R.string.every_month)
            RECURRENCE_3MONTH -> description += resources.getString(R.string.every_3_month)
            RECURRENCE_6MONTH -> description += resources.getString(R.string.every_6_month)
            RECURRENCE_YEAR -> description += resources.getString(R.string.every_year)
        }

        if (recurrence == RECURRENCE_CUSTOM) {
            if (repeatCount > 0) {
                val repeatString = if (repeatCount >= 1) "$repeatCount" else ""
                when (repeatPeriod) {
                    // Example: repeatCount 2 with REPEAT_WEEK appends a space and R.string.every
                    // formatted with "2" and "weeks"; a count of 1 uses the singular unit.
                    REPEAT_DAY -> description += " " + resources.getString(R.string.every, repeatString, if (repeatCount > 1) "days" else "day")
                    REPEAT_WEEK -> description += " " + resources.getString(R.string.every, repeatString, if (repeatCount > 1) "weeks" else "week")
                    REPEAT_MONTH -> description += " " + resources.getString(R.string.every, repeatString, if (repeatCount > 1) "months" else "month")
                    REPEAT_YEAR -> description += " " + resources.getString(R.string.every, repeatString, if (repeatCount > 1) "years" else "year")
                }
            }
            if (!repeatsOn.isEmpty()) {
                var tmpDescription = "$description on "
                repeatsOn.forEach { repeat ->
                    val index = DAYS.indexOf(repeat)
                    if (index >= 0) tmpDescription += READABLE_DAYS[index] + ", "
                }
                // Drops the trailing ", " so MO and WE end as "... on Monday, Wednesday", in the
                // set's iteration order.
                description = tmpDescription.substring(0, tmpDescription.length - 2)
            }
            when (stops) {
                // With no repeat part and no days, the whole text becomes the does-not-repeat
                // string.
                STOPS_NEVER -> if (description.trim() == "Repeats") {
                    description = resources.getString(R.string.does_not_repeat)
                }
                STOPS_ATER -> if (stopsAfter > 0) {
                    // Example: stopsAfter 3 appends "; ", the numberOfItems plural for 3, and a
                    // closing ";".
                    description += "; ${resources.getQuantityString(R.plurals.numberOfItems, stopsAfter, stopsAfter)};"
                } else {
                    // A non-positive stopsAfter with nothing else set gives an empty string.
                    if (description.trim() == "Repeats") description = ""
                }
                STOPS_ON -> {
                    val date = DateUtil.transformDateIntoString(stopsOn)
                    description += " until $date"
                }
            }
        }
        return description
    }

    /**
     * Each attribute is set only when its field applies, so the default filter gives frequency
     * "1", auditAppearDays "7" and duration "month", with occurrences unset. REPEAT_DAY and
     * REPEAT_WEEK set no duration.
     */
    fun toRecurrenceAttributes(): NewAuditRecurrenceAttributes {
        val newAuditRecurrenceAttributes = NewAuditRecurrenceAttributes()
        if (recurrence == RECURRENCE_CUSTOM) {
            if (repeatCount > -1) {
                newAuditRecurrenceAttributes.frequency = repeatCount.toString()
            }
        }
        if (willAppear > -1) {
            newAuditRecurrenceAttributes.auditAppearDays = willAppear.toString()
        }
        if (repeatPeriod == REPEAT_MONTH) {
            newAuditRecurrenceAttributes.duration = "month"
        } else if (repeatPeriod == REPEAT_YEAR) {
            newAuditRecurrenceAttributes.duration = "year"
        }
        if (stops == STOPS_ATER) {
            if (stopsAfter > -1) {
                newAuditRecurrenceAttributes.occurrences = stopsAfter.toString()
            }
        }
        return newAuditRecurrenceAttributes
    }


    override fun toString(): String {
        return "RecurrenceFilter(recurrence=$recurrence, repeatCount=$repeatCount, repeatPeriod=$repeatPeriod, repeatsOn=$repeatsOn, stops=$stops, stopsAfter=$stopsAfter, stopsOn=$stopsOn)"
    }

    /**
     * The three code groups use separate numeric ranges, so a value from one group never equals a
     * value from another.
     */
    companion object PERIOD {
        const val RECURRENCE_MONTH = 1
        const val RECURRENCE_3MONTH = 2
        const val RECURRENCE_6MONTH = 3
        const val RECURRENCE_YEAR = 4

        const val RECURRENCE_CUSTOM = 5
        const val REPEAT_WEEK = 21
        const val REPEAT_DAY = 11
        const val REPEAT_MONTH = 31
        const val REPEAT_YEAR = 41

        const val STOPS_NEVER = 111
        const val STOPS_ATER = 211
        const val STOPS_ON = 311

        /**
         * The two arrays are parallel: a code's index in DAYS picks its name in READABLE_DAYS.
         */
        val DAYS = arrayOf("SU", "MO", "TU", "WE", "TH", "FR", "SA")
        val READABLE_DAYS = arrayOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")


        /**
         * Null returns createWithDefaults; otherwise each non-empty attribute overrides a field
         * default. Example: duration "2", frequency "3", occurrences "5" give REPEAT_YEAR,
         * repeatCount 3, STOPS_ATER and stopsAfter 5.
         */
        fun fromRecurrenceAttributes(properties: NewAuditRecurrenceAttributes?): RecurrenceFilter {
            val recurrence = RecurrenceFilter()
            properties?.apply {
                if (!TextUtils.isEmpty(properties.duration)) {
                    // The numeric durations "1" and "2" are accepted as month and year.
                    when (properties.duration) {
                        "day" -> recurrence.repeatPeriod = REPEAT_DAY
                        "week" -> recurrence.repeatPeriod = REPEAT_WEEK
                        "month" -> recurrence.repeatPeriod = REPEAT_MONTH
                        "year" -> recurrence.repeatPeriod = REPEAT_YEAR
                        "1" -> recurrence.repeatPeriod = REPEAT_MONTH
                        "2" -> recurrence.repeatPeriod = REPEAT_YEAR
                    }
                }
                if (!TextUtils.isEmpty(properties.frequency)) {
                    recurrence.recurrence = RECURRENCE_CUSTOM
                    recurrence.repeatCount = Utils.parseInteger(properties.frequency).toInt()
                }
                if (!TextUtils.isEmpty(properties.occurrences)) {
                    recurrence.stops = STOPS_ATER
                    recurrence.stopsAfter = Utils.parseInteger(properties.occurrences).toInt()
                }
                if (!TextUtils.isEmpty(properties.auditAppearDays)) {
                    recurrence.willAppear = Utils.parseInteger(properties.auditAppearDays).toInt()
                }
            } ?: kotlin.run {
                return createWithDefaults()
            }
            return recurrence
        }

        private fun createWithDefaults(): RecurrenceFilter = RecurrenceFilter().apply {
            recurrence = RECURRENCE_CUSTOM
            repeatCount = 1
            stops = STOPS_NEVER
            stopsAfter = 1
            willAppear = 7
            repeatPeriod = REPEAT_MONTH
            isDefault = true
        }
    }

}
