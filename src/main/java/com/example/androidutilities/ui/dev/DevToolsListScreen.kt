/*
 * Shows a screen listing developer tools, where tapping a row hands that tool's id string to
 * onNavigateToTool and the top bar's back action calls onBack. The fixed tools list drives the
 * whole body: a header comes first, then one card with a pressable row per entry, with dividers
 * only between rows. A remembered visible flag starts false and is set true by a one-time effect,
 * so AnimatedVisibility plays NexoraMotion.defaultEnter once when the screen enters composition.
 * Navigation itself stays with the caller, which must recognise the id values defined here.
 */
package com.example.androidutilities.ui.dev

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.ColorLens
import androidx.compose.material.icons.filled.FindInPage
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.androidutilities.ui.common.NexoraCard
import com.example.androidutilities.ui.common.NexoraMotion
import com.example.androidutilities.ui.common.NexoraRowDivider
import com.example.androidutilities.ui.common.NexoraScaffold
import com.example.androidutilities.ui.common.NexoraTokens
import com.example.androidutilities.ui.common.NexoraTopBar
import com.example.androidutilities.ui.common.PressableScale

@Composable
fun DevToolsListScreen(onBack: () -> Unit, onNavigateToTool: (String) -> Unit) {
    // The list is built inside the composable body, so it is rebuilt on every recomposition. Its
    // order is the on-screen order. Each id ("formatter", "base64", "url", "regex", "uuid",
    // "color") is the exact string sent to onNavigateToTool, so changing one means changing the
    // caller's routing too.
    val tools = listOf(
        DevToolItem(id = "formatter", title = "Code Formatter", description = "Format JSON, HTML, CSS, JS.", icon = Icons.Default.Code, color = androidx.compose.ui.graphics.Color(0xFF818CF8)),
        DevToolItem(id = "base64", title = "Base64 Encoder", description = "Encode / decode Base64 strings.", icon = Icons.Default.Lock, color = androidx.compose.ui.graphics.Color(0xFF34D399)),
        DevToolItem(id = "url", title = "URL Encoder", description = "Encode raw text for URLs.", icon = Icons.Default.Link, color = androidx.compose.ui.graphics.Color(0xFFFBBF24)),
        DevToolItem(id = "regex", title = "Regex Tester", description = "Test regular expressions.", icon = Icons.Default.FindInPage, color = androidx.compose.ui.graphics.Color(0xFFF472B6)),
        DevToolItem(id = "uuid", title = "UUID Generator", description = "Generate v4 UUID keys.", icon = Icons.Default.Fingerprint, color = androidx.compose.ui.graphics.Color(0xFFA78BFA)),
        DevToolItem(id = "color", title = "Colour Converter", description = "HEX, RGB, HSL converter.", icon = Icons.Default.ColorLens, color = androidx.compose.ui.graphics.Color(0xFFF87171))
    )

    // Starts hidden and flips on first composition so the content animates in.
    var visible by remember { mutableStateOf(false) }
    // The effect is keyed on Unit, so it does not run again on recomposition. It runs again only
    // if the screen leaves and re-enters composition, because the remembered flag is then
    // recreated as false and the animation replays.
    LaunchedEffect(Unit) { visible = true }

    NexoraScaffold(
        topBar = {
            NexoraTopBar(onBack = onBack)
        },
        content = { padding ->
            AnimatedVisibility(visible = visible, enter = NexoraMotion.defaultEnter) {
                // The scaffold's padding goes on this outer column so the header and card start
                // below the top bar instead of under it.
                Column(
                    modifier = Modifier.fillMaxSize().padding(padding)
                ) {
                    Column(
                        modifier = Modifier.padding(horizontal = NexoraTokens.screenHPad, vertical = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(
                            text = "Developer Tools",
                            style = MaterialTheme.typography.displayMedium,
                            color = MaterialTheme.colorScheme.onBackground
                        )
                        Text(
                            text = "Utilities for formatting, encoding, and testing.",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }

                    Spacer(Modifier.height(NexoraTokens.sectionGap))

                    // The card takes the full width minus the same horizontal screen padding as
                    // the header, so the two line up on both sides.
                    NexoraCard(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = NexoraTokens.screenHPad)
                    ) {
                        // forEachIndexed supplies the index that the divider check below needs. A
                        // plain forEach would not allow the last row to be told apart.
                        tools.forEachIndexed { index, tool ->
                            PressableScale(
                                onClick = { onNavigateToTool(tool.id) },
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                // SpaceBetween places the icon-and-text group at the start and the
                                // chevron at the end of the row.
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(horizontal = NexoraTokens.screenHPad, vertical = NexoraTokens.rowPadV),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    // weight(1f) gives this inner row all width the chevron does
                                    // not use. Long titles or descriptions are limited to that
                                    // space, so the chevron is never pushed off the row.
                                    Row(
                                        modifier = Modifier.weight(1f),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.Start
                                    ) {
                                        // The tool's title serves as the accessibility label. The
                                        // icon is tinted with the theme primary colour for every
                                        // row.
                                        Icon(
                                            tool.icon,
                                            contentDescription = tool.title,
                                            modifier = Modifier.size(NexoraTokens.iconSize),
                                            tint = MaterialTheme.colorScheme.primary
                                        )
                                        Spacer(Modifier.width(16.dp))
                                        // Both texts are capped at maxLines = 1, so every row has
                                        // the same height whatever the text length.
                                        Column {
                                            Text(
                                                text = tool.title,
                                                style = MaterialTheme.typography.titleMedium,
                                                color = MaterialTheme.colorScheme.onBackground,
                                                maxLines = 1
                                            )
                                            Text(
                                                text = tool.description,
                                                style = MaterialTheme.typography.bodySmall,
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                maxLines = 1
                                            )
                                        }
                                    }
                                    // The chevron has a null contentDescription because it only
                                    // repeats the row's click affordance. Its alpha of 0.4 keeps
                                    // it fainter than the text.
                                    Icon(
                                        imageVector = Icons.Default.ChevronRight,
                                        contentDescription = null,
                                        modifier = Modifier.size(NexoraTokens.iconSizeSmall),
                                        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f)
                                    )
                                }
                            }

                            // A divider is drawn after every row except the last. With six tools,
                            // indices 0 to 4 pass the check and index 5 does not, giving five
                            // dividers and no line along the card's bottom edge.
                            if (index < tools.size - 1) {
                                NexoraRowDivider()
                            }
                        }
                    }
                    // Leaves 32.dp of empty space below the card at the bottom of the screen.
                    Spacer(Modifier.height(32.dp))
                }
            }
        }
    )
}
