/*
 * Renders an about screen in right-to-left layout with the product name, the current device's
 * version and a tappable website link. HyperlinkText styles each link phrase inside one annotated
 * string and tags it with a "URL" annotation. ClickableText then maps a tap back to that
 * annotation and passes its target to the platform URI handler.
 */
package ir.torvivio.vortex.android.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torvivio.vortex.ui.theme.sans

import ir.torvivio.vortex.android.ui.theme.Accent
import ir.torvivio.vortex.core.presentation.CoreViewModel

@Composable
fun InfoPage(coreViewModel: CoreViewModel) {
    // Forcing right-to-left direction lays out the Persian-script text, and any Start-aligned
    // content, from the right edge.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Column(
            modifier = Modifier
                .padding(10.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "™Vortex",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(10.dp),
                fontFamily = sans,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            // The !! means a current device must be set before this page composes, because a null
            // value throws NullPointerException here.
            Text(
                text = "نسخه ${coreViewModel.currentDevice.value!!.version}",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(10.dp),
                fontFamily = sans,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // fullText and the single map key are the same phrase, so the whole text becomes one
            // link.
            HyperlinkText(
                fullText = "وب سایت",
                hyperLinks = mutableMapOf("وب سایت" to "https://www.vendor.example"),
                style = TextStyle(
                    color = Color.Gray,
                    textAlign = TextAlign.Center
                ),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(10.dp),
                color = Accent,
                fontSize = 20.sp
            )
        }
    }
}

@Composable
fun HyperlinkText(
    modifier: Modifier = Modifier,
    fullText: String,
    hyperLinks: Map<String, String>,
    style: TextStyle = TextStyle.Default,
    color: Color = Color.Blue,
    weight: FontWeight = FontWeight.Normal,
    decoration: TextDecoration = TextDecoration.None,
    fontSize: TextUnit = TextUnit.Unspecified,
) {
    val annotatedString = buildAnnotatedString {
        append(fullText)
        // Only the first occurrence of each key is styled and linked, and each key is expected to
        // appear in fullText, since indexOf returns -1 otherwise. On the info page the key equals
        // the full 7-character text, so start is 0 and end is 7.
        hyperLinks.forEach { (key, value) ->
            val start = fullText.indexOf(key)
            val end = start + key.length
            addStyle(
                style = SpanStyle(
                    color = color,
                    fontSize = fontSize,
                    fontWeight = weight,
                    fontFamily = sans,
                    textDecoration = decoration
                ),
                start = start,
                end = end
            )
            addStringAnnotation(
                tag = "URL",
                annotation = value,
                start = start,
                end = end
            )
        }
        // This span covers the whole text, so text outside the links also takes fontSize instead
        // of the size in style, unless fontSize is Unspecified.
        addStyle(
            style = SpanStyle(
                fontSize = fontSize
            ),
            start = 0,
            end = fullText.length
        )
    }
    // The handler is read here because CompositionLocal values can only be read during
    // composition, not inside the onClick callback.
    val uriHandler = LocalUriHandler.current
    // onClick receives the tapped character offset. A zero-width query at that offset returns any
    // URL annotation covering it, and a tap outside every link finds none and does nothing.
    ClickableText(
        modifier = modifier,
        text = annotatedString,
        style = style,
        onClick = { position ->
            annotatedString.getStringAnnotations("URL", position, position).firstOrNull()
                ?.also { span -> uriHandler.openUri(span.item) }
        }
    )
}
