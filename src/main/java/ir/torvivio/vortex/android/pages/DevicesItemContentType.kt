/*
 * Adapts a per-device content-type function to the index-based form lazy lists take, by looking
 * the device up in items.
 */
package ir.torvivio.vortex.android.pages

import ir.torvivio.vortex.devices.application.Device

class DevicesItemContentType(
    private val contentType: (Device) -> Any?,
    private val items: List<Device>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
