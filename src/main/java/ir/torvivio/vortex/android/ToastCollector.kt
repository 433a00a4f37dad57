/*
 * Shows each non-empty emitted string as a short Android toast in the given context, and empty
 * strings show nothing.
 */
package ir.torvivio.vortex.android

import android.content.Context
import android.widget.Toast

import kotlinx.coroutines.flow.FlowCollector

class ToastCollector(private val contextForToast: Context) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        if (value != "")
            Toast.makeText(contextForToast, value, Toast.LENGTH_SHORT).show()
    }
}
