/*
 * Draws a bottom navigation bar from the Pages entries, highlights the entry whose route matches
 * the current navigation destination, and reports taps through a callback. Navbar reads the
 * NavHostController's back stack as Compose state, so the highlight follows every navigation. It
 * chooses which pages appear and hands each one to NavBarItem, which only draws an icon glyph
 * above a title. Navbar never navigates by itself: the caller's onChange gets the tapped page's
 * route and decides what happens.
 */
package com.torvivio.vortex

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.NavHostController
import com.torvivio.vortex.ui.theme.awesome
import com.torvivio.vortex.ui.theme.sans
import ir.torvivio.vortex.android.pages.Pages

@Composable
fun NavBarItem(page: Pages, selected: Boolean = false, modifier: Modifier = Modifier) {
    // A selected item is drawn in the secondary color and in bold, and its sizes go from 20/12 sp
    // to 22/13 sp, so the active entry looks slightly larger.
    Column(
        modifier = modifier.padding(horizontal = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon is plain text set in the awesome font family, so page.icon must hold a glyph
        // string from that font rather than a drawable.
        Text(
            text = page.icon,
            color = if (selected) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.primary,
            fontSize = if (selected) 22.sp else 20.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            fontFamily = awesome
        )
        Text(
            text = page.title,
            color = if (selected) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.primary,
            fontSize = if (selected) 13.sp else 12.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            fontFamily = sans
        )
    }
}

@Composable
fun Navbar(
    navController: NavHostController,
    showAll: Boolean = false,
    isAdmin: Boolean = false,
    onChange: (route: String) -> Unit
) {
    // This is observed state, so Navbar recomposes on each back-stack change. A null entry, before
    // the first destination, leaves no item selected.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.tertiaryContainer)
            .padding(10.dp),
        horizontalArrangement = Arrangement.Absolute.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ){
        // Select Screens
        if (isAdmin){
            // Admins see every forNav page, including those marked forAdmin. Pages marked
            // forActive appear only when showAll is true; for example, a forNav and forActive page
            // is hidden when showAll is false.
            Pages.entries.filter { it.forNav }.forEach { screen ->
                if (showAll || !screen.forActive)
                    NavBarItem(
                        page = screen,
                        selected = navBackStackEntry?.destination?.route == screen.route,
                        modifier = Modifier.clickable(
                            interactionSource = MutableInteractionSource(),
                            indication = null
                        ) { onChange(screen.route) }
                    )
            }
        }else {
            // Non-admins get the same forActive and showAll rule, but forAdmin pages are removed
            // first, so they never appear here whatever showAll is.
            Pages.entries.filter { it.forNav && !it.forAdmin }.forEach { screen ->
                if (!screen.forActive || showAll)
                    NavBarItem(
                        page = screen,
                        selected = navBackStackEntry?.destination?.route == screen.route,
                        modifier = Modifier.clickable(
                            interactionSource = MutableInteractionSource(),
                            indication = null
                        ) { onChange(screen.route) }
                    )
            }
        }
    }
}
