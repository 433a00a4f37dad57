/*
 * Renders one lazy-list entry: it takes the device at the given index and shows it as a
 * DeviceListItem inside a padded, rounded card, passing the select, edit and delete callbacks
 * through unchanged.
 */
package ir.torvivio.vortex.android.pages

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.torvivio.vortex.devices.application.Device

@Composable
fun LazyItemScope.DeviceItemContent(
    items: List<Device>,
    index: Int,
    onSelect: (Device) -> Unit,
    onEdit: (Device) -> Unit,
    onDelete: (Device) -> Unit
) {
    // The index must lie within items, or this lookup throws IndexOutOfBoundsException.
    val device = items[index]
    // The four padding calls add 5.dp on every side, the same as one padding(5.dp).
    Card(
        modifier = Modifier
            .padding(start = 5.dp)
            .padding(end = 5.dp)
            .padding(bottom = 5.dp)
            .padding(top = 5.dp),
        shape = RoundedCornerShape(10.dp),
    ) {
        DeviceListItem(device, { onSelect(it) }, { onEdit(it) }, { onDelete(it) })
    }
}
