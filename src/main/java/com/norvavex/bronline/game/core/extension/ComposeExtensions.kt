package com.norvavex.bronline.game.core.extension

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Shows content only when the receiver is true. */
@Composable
infix fun Boolean.IfTrue(content: @Composable () -> Unit) {
    if (this) content()
}

/** A click with no ripple or other indication. */
fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier =
    clickable(interactionSource = null, indication = null, onClick = onClick)
