/*
 * Renders a list of reports as fixed-height cards. ReportPage reads the view model's current
 * report list and emits one ReportListItem per entry. ReportListItem builds the card frame, bounds
 * the system font scale and forces right-to-left layout, then passes that scale and one shared
 * bold text style to ReportListItemDetails, which lays out the direction label, the date and the
 * message. The same bounded scale sizes the card height, inner padding and spacing, so the box
 * grows along with its text.
 */
package ir.torvivio.vortex.android.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torvivio.vortex.ui.theme.sans

import ir.torvivio.vortex.reports.application.ReportRaw
import ir.torvivio.vortex.reports.presentation.ReportViewModel

@Composable
fun ReportPage(reportViewModel: ReportViewModel) {
    LazyColumn {
        // Each element of the current list becomes one card, in list order; an empty list shows
        // nothing.
        items(reportViewModel.reports.value) { report ->
            ReportListItem(report)
        }
    }
}

@Composable
fun ReportListItem(reportRaw: ReportRaw) {
    val simpleStyle = TextStyle(
        fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = sans
    )

    // Clamp the system font scale to the range [1, 1.3]
    val customDensity = LocalDensity.current
    // Bounding the scale keeps text from overflowing the fixed card height. For example, a system
    // scale of 0.85 becomes 1 and 1.5 becomes 1.3, so the card is at most 95 × 1.3 = 123.5 dp
    // tall.
    val fontScale = when {
        customDensity.fontScale < 1f -> 1f
        customDensity.fontScale > 1.3 -> 1.3f
        else -> customDensity.fontScale
    }

    val source = remember { MutableInteractionSource() }
    val cornerRadius = 10.dp
    // The Card's own shape and container color are drawn above the modifier backgrounds, with the
    // light gray border traced at the same 10 dp corner radius.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height((95 * fontScale).dp)
            .border(1.dp, Color.LightGray, RoundedCornerShape(cornerRadius))
            .let {
                if (source.collectIsPressedAsState().value) {
                    it.background(MaterialTheme.colorScheme.primary)
                } else {
                    it.background(MaterialTheme.colorScheme.secondary)
                }
            }
            .shadow(
                elevation = 5.dp,
                shape = RoundedCornerShape(2)
                , ambientColor = MaterialTheme.colorScheme.secondary
                , clip = false, spotColor = Color.Black
            )
            .background(Color.Transparent),
        shape = RoundedCornerShape(cornerRadius),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.background),
    ) {
        // Under right-to-left direction the Row below starts at the right edge, so the direction
        // label sits on the right and the date on the left.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            ReportListItemDetails(fontScale, simpleStyle, reportRaw)
        }

    }
}

/**
 * Date, direction and text of one report. Type 1 was sent by the app, type 2 came from the device.
 */
@Composable
fun ReportListItemDetails(fontScale: Float, style: TextStyle, reportRaw: ReportRaw) {
    // Padding and gaps scale with the text; at the 1.3 maximum they are 10.4 dp and 5.2 dp.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding((8 * fontScale).dp),
        verticalArrangement = Arrangement.spacedBy((4 * fontScale).dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Only type 1 gets the first label and the scrim color; any other value, not just 2,
            // falls to the second label and the primary color.
            Text(
                text = if (reportRaw.type.toInt() == 1) "ارسال شده" else "دریافت شده",
                color = if (reportRaw.type.toInt() == 1) MaterialTheme.colorScheme.scrim else MaterialTheme.colorScheme.primary,
                style = style
            )
            Text(text = reportRaw.date, color = Color.Gray, style = style)
        }
        // Two lines at most keeps a long message inside the fixed card height.
        Text(
            text = reportRaw.message,
            color = MaterialTheme.colorScheme.onSurface,
            style = style,
            maxLines = 2
        )
    }
}
