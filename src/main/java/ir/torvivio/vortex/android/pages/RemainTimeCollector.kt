/*
 * Writes each emitted Int into whichever MutableState the ref holds at the time of emission, so
 * repointing the ref redirects later values.
 */
package ir.torvivio.vortex.android.pages

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class RemainTimeCollector(
    private val remainTime: Ref.ObjectRef<MutableState<Int>>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        remainTime.element.value = value
    }
}
