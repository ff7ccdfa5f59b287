/*
 * Draws a skip control from resources alone: a string, a drawable and a colour id, each resolved
 * during composition.
 */
package com.norvavex.bronline.game.ui.widget.button

import androidx.annotation.ColorRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import com.norvavex.bronline.R

/** The word for skip followed by the arrows, in the given colour; the arrows at the given alpha. */
@Composable
fun SkipButton(modifier: Modifier, @ColorRes color: Int, arrowsAlpha: Float, onClick: () -> Unit) {
    // Resolved once and used both as the text colour and as the image's tint filter, so text and
    // arrows always match.
    val tint = colorResource(color)
    // clickable comes after the caller's modifier and wraps the whole row, so text and arrows
    // alike take the tap, with the default indication.
    Row(modifier.clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        BasicText(stringResource(R.string.skip), style = TextStyle(color = tint))
        // With no content description the arrows are skipped by accessibility services; alpha
        // fades only the arrows, never the text.
        Image(
            painterResource(R.drawable.ic_skip_arrows),
            contentDescription = null,
            alpha = arrowsAlpha,
            colorFilter = ColorFilter.tint(tint),
        )
    }
}
