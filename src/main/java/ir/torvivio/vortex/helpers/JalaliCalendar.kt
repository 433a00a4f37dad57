/*
 * Conversion runs afresh on every toString, so updateDate only swaps the text and the next call
 * prints the new date.
 */
package ir.torvivio.vortex.helpers

import java.util.Calendar

/**
 * Holds one date, given as epoch milliseconds in text, and prints it in the Jalali (Persian)
 * calendar as year/month/day hour:minute in the device's time zone. Text that is not a number is
 * printed as it was given.
 */
class JalaliCalendar(private var date: String) {

    fun updateDate(date: String) {
        this.date = date
    }

    override fun toString(): String {
        val millis = date.trim().toLongOrNull() ?: return date
        val calendar = Calendar.getInstance().apply { timeInMillis = millis }
        // Calendar.MONTH counts from 0, hence the +1 on the month passed in.
        val (year, month, day) = toJalali(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        return "%04d/%02d/%02d %02d:%02d".format(
            year, month, day, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)
        )
    }

    private fun toJalali(gregorianYear: Int, gregorianMonth: Int, gregorianDay: Int): Triple<Int, Int, Int> {
        val daysBeforeMonth = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
        val leapYear = if (gregorianMonth > 2) gregorianYear + 1 else gregorianYear
        // Example: 2024-03-20 gives 1094997 days. Ninety blocks of 12053 make year 1375 with 10227
        // left, which is exactly seven blocks of 1461, so the year is 1403 with days 0, printed as
        // 1403/01/01.
        var days = 355666 + 365 * gregorianYear + (leapYear + 3) / 4 - (leapYear + 99) / 100 +
                (leapYear + 399) / 400 + gregorianDay + daysBeforeMonth[gregorianMonth - 1]
        var year = -1595 + 33 * (days / 12053)
        days %= 12053
        year += 4 * (days / 1461)
        days %= 1461
        // A remainder above 365 moves into the next year: for 2025-03-21 the remainder is 366,
        // which gives 1404 and day 0.
        if (days > 365) {
            year += (days - 1) / 365
            days = (days - 1) % 365
        }
        // The first 186 days form six 31-day months and the rest 30-day months; day 286 gives
        // month 7 + 100 / 30 = 10 and day 11.
        val month = if (days < 186) 1 + days / 31 else 7 + (days - 186) / 30
        val day = 1 + if (days < 186) days % 31 else (days - 186) % 30
        return Triple(year, month, day)
    }
}
