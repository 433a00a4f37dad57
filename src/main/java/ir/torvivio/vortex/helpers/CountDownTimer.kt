/*
 * Wraps Android's CountDownTimer to report the remaining time as days, hours, minutes and seconds
 * on each tick, and calls onFinished at the end; start builds a fresh platform timer and cancel
 * stops the current one.
 */
package ir.torvivio.vortex.helpers

class CountDownTimer(
    private val initialMillis: Long,
    private val intervalMillis: Long,
    private val onTick: (days: Long, hours: Long, minutes: Long, seconds: Long) -> Unit,
    private val onFinished: () -> Unit
) {
    private var androidCountDownTimer: android.os.CountDownTimer? = null

    fun start() {
        // A restart replaces the running countdown rather than adding a second one.
        androidCountDownTimer?.cancel()
        androidCountDownTimer = object : android.os.CountDownTimer(
            initialMillis,
            intervalMillis
        ) {
            override fun onTick(millisUntilFinished: Long) {
                // Each unit is the remainder below the next larger unit divided by its own size;
                // 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second.
                val days = millisUntilFinished / (1000 * 60 * 60 * 24)
                val hours =
                    millisUntilFinished % (1000 * 60 * 60 * 24) / (1000 * 60 * 60)
                val minutes =
                    millisUntilFinished % (1000 * 60 * 60) / (1000 * 60)
                val seconds =
                    millisUntilFinished % (1000 * 60) / 1000


                onTick(
                    days,
                    hours,
                    minutes,
                    seconds
                )
            }

            override fun onFinish() {
                this@CountDownTimer.onFinished()
            }
        }.start()
    }

    /**
     * Does nothing if start has not been called yet, since the timer field is still null.
     */
    fun cancel() {
        androidCountDownTimer?.cancel()
    }
}
