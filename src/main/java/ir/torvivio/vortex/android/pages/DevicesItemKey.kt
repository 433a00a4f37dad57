/*
 * Turns a per-device key function into an index-based one via items[index]; an out-of-range index
 * throws.
 */
package ir.torvivio.vortex.android.pages

import ir.torvivio.vortex.devices.application.Device

class DevicesItemKey(
    private val key: (Device) -> Any,
    private val items: List<Device>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
