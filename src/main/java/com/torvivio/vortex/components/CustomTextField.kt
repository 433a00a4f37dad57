/*
 * Renders one text field with a title label, an optional mandatory star, a placeholder, an icon
 * and optional regex validation. The field keeps its own TextFieldValue state. Each accepted edit
 * updates that state, passes the plain string to onValueChange, then recomputes validity and
 * reports it through onValidChange. Focus changes report validity again. The input text and the
 * trailing icon turn red while a non-empty regex finds no match.
 */
package com.torvivio.vortex.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torvivio.vortex.ui.theme.awesome
import com.torvivio.vortex.ui.theme.sans

import ir.torvivio.vortex.android.ui.theme.Background

import java.util.regex.Pattern

/**
 * Bold sans style shared by the input text, the label and the placeholder.
 */
val styleText = TextStyle(
    fontFamily = sans, fontWeight = FontWeight.Bold
)

private fun isValidRegex(regex: String, text: TextFieldValue): Boolean {
    // The pattern is compiled again on every call and ignores case, so "^[a-z]+$" accepts "ABC".
    val pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE)
    // find succeeds on any matching substring: with regex "\\d", the text "ab3" counts as valid,
    // so anchors are needed to require a whole-text match.
    return pattern.matcher(text.text).find()
}

/**
 * An empty regex turns validation off and a negative maxLength turns the length limit off.
 * readOnly disables the field, greys out the icon and hides the placeholder.
 */
@Composable
fun CustomTextField(
    text: String,
    title: String,
    regex: String = "",
    mandatory: Boolean = false,
    placeholder: String = "",
    readOnly: Boolean = false,
    modifier: Modifier,
    icon: String = "\uf129",
    numberKeyboard: Boolean = false,
    maxLength: Int = -1,
    onValueChange: (String) -> Unit = {},
    onValidChange: (Boolean) -> Unit = {}
) {
    // Remembered without keys, so only the first value of the text parameter seeds the field and
    // later values passed in are ignored.
    var text by remember { mutableStateOf(TextFieldValue(text)) }
    // Starts false and is only reported after the first accepted edit or focus change.
    var isValid by remember { mutableStateOf(false) }

    // font scale clamped to at least 1; the result is not used further
    val fontScale = if (LocalDensity.current.fontScale < 1f) 1f else LocalDensity.current.fontScale

    // Recomputed on every recomposition from the current state, so the colour follows each
    // keystroke.
    val failsRegex = regex != "" && !isValidRegex(regex, text)
    val customTextColor = if (failsRegex) Color.Red else Color.Black
    // region custom colors
    val textFieldColors =
        TextFieldDefaults.colors(
            focusedTextColor = customTextColor,
            unfocusedTextColor = customTextColor,
            focusedContainerColor = Background,
            unfocusedContainerColor = Color.White
        )
    // endregion

    TextField(
        value = text,
        onValueChange = { newValue ->
            // A negative maxLength sets no limit.
            if (maxLength < 0 || newValue.text.length <= maxLength) {
                // Edits that would go past the limit are dropped whole: with maxLength 5 and
                // "abcd", pasting "xyz" gives 7 characters, so the field stays "abcd" and no
                // callback fires.
                text = newValue
                onValueChange(newValue.text)
                // Reads the state that was just assigned, so validity reflects newValue.
                isValid =
                    if (regex != "") isValidRegex(regex, text) else true
                onValidChange(isValid)
            }
        },
        modifier = modifier.onFocusChanged {
            // Reports validity again on focus changes, so callers learn it even if nothing was
            // typed.
            isValid =
                if (regex != "") isValidRegex(regex, text) else true
            onValidChange(isValid)
        },
        enabled = !readOnly,
        readOnly = readOnly,
        textStyle = styleText,
        label = {
            Text(
                text = title + if (mandatory) " *" else "",
                modifier = Modifier.padding(2.dp),
                color = Color.Gray,
                style = styleText
            )
        },
        placeholder = {
            if (!readOnly) {
                // With no placeholder argument, a default text built from the title is shown.
                Text(
                    text = if (placeholder != "") placeholder else "$title را وارد کنید",
                    color = Color.Gray,
                    style = styleText
                )
            }
        },
        colors = textFieldColors,
        isError = false,
        trailingIcon = {
            val customColor =
                if (readOnly) Color.Gray else if (regex != "" && !isValidRegex(regex, text)) Color.Red else Color.Black
            Text(
                text = icon,
                color = customColor,
                fontSize = 24.sp,
                fontFamily = awesome
            )
        },
        keyboardOptions = KeyboardOptions(
            keyboardType = if (numberKeyboard) KeyboardType.Number else KeyboardType.Text
        ),
        singleLine = false,
        maxLines = 1,
        minLines = 1
    )
}
