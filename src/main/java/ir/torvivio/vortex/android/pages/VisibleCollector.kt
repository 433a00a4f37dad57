/*
 * Writes each emitted Boolean into whichever MutableState the ref currently holds, updating
 * visibility state that composables observe.
 */
package ir.torvivio.vortex.android.pages

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class VisibleCollector(
    private val visible: Ref.ObjectRef<MutableState<Boolean>>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        visible.element.value = value
    }
}
