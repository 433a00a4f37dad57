/*
 * Shows a modal confirmation dialog: a card holding the app logo, a divider, the given message and
 * a row of buttons. The two flags choose which buttons appear, and each button simply invokes one
 * of the three callbacks passed in. The caller owns the dialog's visibility, so the callbacks are
 * where it should stop showing it.
 */
package com.torvivio.vortex.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.torvivio.vortex.ui.theme.sans
import ir.torvivio.vortex.android.R
import ir.torvivio.vortex.android.pages.RightToLeftLayout
import ir.torvivio.vortex.android.ui.theme.Accent

/**
 * All three callbacks are required even when their buttons are hidden; for example, onConfirm is
 * never reachable when justStatus is true.
 */
@Composable
fun VortexAlertDialog(
    message: String,
    status: Boolean = false,
    justStatus: Boolean = false,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    onStatus: () -> Unit
) {
    // Closing the dialog from outside (a back press or an outside tap, per the platform) calls the
    // same onDismiss as the dismiss buttons. Turning off the platform default width lets the
    // card's 0.95 fraction apply to the full window width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // The border and the card use the same 15 dp rounded shape, so the white outline follows
        // the card's corners.
        Card(
            modifier = Modifier
                .fillMaxWidth(0.95f)
                .border(1.dp, Color.White, RoundedCornerShape(15.dp)),
            shape = RoundedCornerShape(15.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.onPrimary
            ),
        ) {

            // The 25 dp spacing is placed between the logo, divider, message and button row, not
            // around them.
            Column(modifier = Modifier
                .fillMaxWidth()
                .padding(15.dp), verticalArrangement = Arrangement.spacedBy(25.dp)) {
                Image(
                    painter = painterResource(id = R.drawable.logo_color),
                    contentDescription = "Vortex",
                    modifier = Modifier.fillMaxWidth(0.3f).align(Alignment.CenterHorizontally)
                )
                Divider()
                RightToLeftLayout {
                    Text(
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        text = message,
                        fontSize = MaterialTheme.typography.labelLarge.fontSize,
                        fontWeight = FontWeight.Bold,
                        fontFamily = sans,
                    )
                }
                // SpaceAround gives each button equal space on both sides, so two or three buttons
                // spread evenly across the row.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceAround
                ) {
                    // The status button is independent of justStatus. With status = true and
                    // justStatus = true the row shows the status and close buttons; with both
                    // false it shows only the two answer buttons.
                    if (status) {
                        AwesomeButton(
                            title = "استعلام",
                            icon = "\uF29C",
                            onClicked = onStatus,
                            color = Accent,
                            width = 80.0
                        )
                    }
                    // Both answer buttons are drawn only when justStatus is false, with the
                    // dismiss button placed before the confirm button.
                    if (!justStatus) {
                        AwesomeButton(
                            title = "خیر",
                            icon = "\uF00D",
                            onClicked = onDismiss,
                            color = MaterialTheme.colorScheme.primary,
                            width = 80.0
                        )
                        AwesomeButton(
                            title = "بلی",
                            icon = "\uF00C",
                            onClicked = onConfirm,
                            color = MaterialTheme.colorScheme.scrim,
                            width = 80.0
                        )
                    } else {
                        // In status-only mode the single close button still reports through
                        // onDismiss, so callers cannot tell it apart from an outside dismissal.
                        AwesomeButton(
                            title = "بستن",
                            icon = "\uF00D",
                            onClicked = onDismiss,
                            color = MaterialTheme.colorScheme.primary,
                            width = 80.0
                        )
                    }
                }
            }
        }
    }
}
