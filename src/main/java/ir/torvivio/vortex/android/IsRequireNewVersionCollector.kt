/*
 * Copies each emitted Boolean into the isRequireNewVersion Compose state, so composables reading
 * it see the latest value.
 */
package ir.torvivio.vortex.android

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

class IsRequireNewVersionCollector(private val isRequireNewVersion: MutableState<Boolean> ) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        isRequireNewVersion.value = value
    }
}
