/*
 * Renders a scrollable list of user cards and turns taps on each card's buttons into callbacks
 * supplied by the caller. UserList walks the users held by UsersViewModel and wraps each one in a
 * Card that contains a UserListItem. UserListItem lays out three columns from right to left: an
 * icon with an admin button, the user's name and phone, and the edit and delete buttons. Sizes
 * scale with a clamped system font scale, and every callback receives the UserRaw of the card that
 * was tapped, so any change to the data is left to the caller.
 */
package ir.torvivio.vortex.android.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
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

import com.torvivio.vortex.components.AwesomeButton
import com.torvivio.vortex.ui.theme.awesome
import com.torvivio.vortex.ui.theme.sans

import ir.torvivio.vortex.core.presentation.CoreViewModel
import ir.torvivio.vortex.users.application.UserRaw
import ir.torvivio.vortex.users.presentation.UsersViewModel

/**
 * Reads the list from usersViewModel.users.value on each composition and passes onEdit, onDelete
 * and onChangeAdmin unchanged to every item.
 */
@Composable
fun UserList(coreViewModel: CoreViewModel, usersViewModel: UsersViewModel,onEdit:(userRaw:UserRaw)->Unit,onDelete:(userRaw:UserRaw)->Unit,onChangeAdmin:(userRaw:UserRaw)->Unit) {
    LazyColumn {
        // Each element gets its own card, so duplicate entries produce duplicate cards and an
        // empty list shows nothing.
        items(usersViewModel.users.value) { userRaw ->
            Card(
                modifier = Modifier.padding(5.dp),
                shape = RoundedCornerShape(10.dp)
            ) {UserListItem(userRaw,onEdit,onDelete,onChangeAdmin)
            }
        }
    }
}
@Composable
fun UserListItem(userRaw: UserRaw, onEdit:(userRaw: UserRaw)->Unit,onDelete: (userRaw: UserRaw) -> Unit,onChangeAdmin: (userRaw: UserRaw) -> Unit) {
                    val interactionSource = remember { MutableInteractionSource() }
                    val isPressed by interactionSource.collectIsPressedAsState()
                    // Clamp the system font scale to the range [1, 1.3]
                    val fontscale = when {
                        // A scale of 0.85 becomes 1 and a scale of 1.5 becomes 1.3, so the row
                        // height at 1.5 is 120*1.3 = 156dp.
                        LocalDensity.current.fontScale < 1f -> 1f
                        LocalDensity.current.fontScale > 1.3 -> 1.3f
                        else -> LocalDensity.current.fontScale
                    }
                    // Forcing right-to-left places the first Column at the right edge and the
                    // button column at the left, whatever the device locale is.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl){
                            // Row height grows with fontscale while padding shrinks by it: at 1.3
                            // the outer padding is 5/1.3 ≈ 3.8dp. Background and border come
                            // before padding in the modifier chain, so the padding sits inside the
                            // border.
                            Row(modifier =
                            Modifier.width(400.dp)
                                .height((120*fontscale).dp)
                                .background(
                                    MaterialTheme.colorScheme.background,
                                ).border(
                                    1.dp,
                                    Color.LightGray,
                                    RoundedCornerShape(10.dp)
                                ).shadow(
                                    5.dp,
                                    RoundedCornerShape(2),
                                    clip = false,
                                    ambientColor = MaterialTheme.colorScheme.background,
                                    spotColor = MaterialTheme.colorScheme.background,
                                ).padding(5.dp/fontscale),horizontalArrangement = Arrangement.SpaceEvenly,verticalAlignment = Alignment.Top
                            ){
                                Column(modifier = Modifier.padding(5.dp/fontscale).height((150*fontscale).dp).width(
                                    (60*fontscale).dp),verticalArrangement =Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                                    // The explicit fontSize and fontFamily arguments take
                                    // precedence over the same fields in style, so this glyph
                                    // renders at 30sp in the awesome family and only the bold
                                    // weight comes from style.
                                    Text("\uf2c0", modifier = Modifier.align(Alignment.CenterHorizontally).padding(bottom = 10.dp),Color.Gray,
                                        fontSize = 30.sp, fontFamily = awesome, style = TextStyle(fontWeight = FontWeight.Bold, fontFamily = sans, fontSize = 14.sp)
                                    )
                                    // The lambda captures this card's userRaw, so onChangeAdmin
                                    // learns which user's button was pressed.
                                    AwesomeButton("مدیر","\uf508",{onChangeAdmin(userRaw)},MaterialTheme.colorScheme.primary)
                                }
                                Column(modifier = Modifier.padding(5.dp/fontscale).height((160*fontscale).dp).width((130*fontscale).dp),verticalArrangement = Arrangement.SpaceEvenly, horizontalAlignment = Alignment.CenterHorizontally) {
                                    // Falls back to a label built from userIndex only when name is
                                    // exactly empty; for example, index 3 gives the label, then 3,
                                    // padded with spaces. A name made only of spaces is shown as
                                    // it is.
                                    Text(if(userRaw.name!="") userRaw.name else " کاربر "+userRaw.userIndex+" ", modifier = Modifier.padding(5.dp/fontscale), style = TextStyle(fontWeight = FontWeight.Bold, fontFamily = sans, fontSize = 14.sp))
                                    Text(userRaw.phone,modifier = Modifier.padding(5.dp/fontscale),style = TextStyle(fontWeight = FontWeight.Bold, fontFamily = sans, fontSize = 14.sp))
                                }
                                Column(modifier = Modifier.padding(5.dp/fontscale).height((160*fontscale).dp).width((120*fontscale).dp),verticalArrangement = Arrangement.SpaceEvenly, horizontalAlignment = Alignment.CenterHorizontally) {

                                    // Both buttons hand the same userRaw to different callbacks,
                                    // and any editing or deleting happens outside this composable.
                                    AwesomeButton("ویرایش","\uf044",{onEdit(userRaw)},MaterialTheme.colorScheme.scrim)
                                    AwesomeButton("حذف","\uf235",{onDelete(userRaw)},MaterialTheme.colorScheme.secondary)

                                }
                            }
                    }



}
