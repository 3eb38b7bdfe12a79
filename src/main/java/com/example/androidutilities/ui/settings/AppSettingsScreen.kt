/*
 * Shows the app settings screen and writes each change straight back to where it is stored. On
 * first composition, current values are read into remembered Compose state: the theme from
 * ThemeManager, the delete-confirmation flag from DefaultPreferenceRepository, and five
 * home-screen flags from a SharedPreferences file. A segmented button row and a set of switches
 * display those values. Each control's callback first updates its local state, so the screen
 * redraws at once, and then persists the new value. SettingsToggleRow is a stateless row that
 * every switch shares, and the screen owns all of the state.
 */
package com.example.androidutilities.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.androidutilities.data.DefaultPreferenceRepository
import com.example.androidutilities.theme.ThemeManager
import com.example.androidutilities.theme.ThemeMode
import com.example.androidutilities.ui.common.NexoraCard
import com.example.androidutilities.ui.common.NexoraRowDivider
import com.example.androidutilities.ui.common.NexoraScaffold
import com.example.androidutilities.ui.common.NexoraSectionHeader
import com.example.androidutilities.ui.common.NexoraTokens
import com.example.androidutilities.ui.common.NexoraTopBar

/**
 * onBack is only passed to the top bar. The screen takes no other parameters and reads everything
 * else from the Context it gets through LocalContext.
 */
@Composable
fun AppSettingsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // remember keeps one repository instance across recompositions instead of building a new one
    // on every redraw.
    val prefsRepo = remember { DefaultPreferenceRepository(context) }
    // ThemeManager.themeMode.value is read once, when the screen first composes. If the theme
    // changes elsewhere while the screen is shown, this variable keeps the old value until the
    // screen leaves composition and is composed again.
    var selectedThemeMode by remember { mutableStateOf(ThemeManager.themeMode.value) }
    // Like the theme, this is a one-time snapshot from the repository. From then on, only the
    // toggle below updates it.
    var showDeleteConfirmation by remember { mutableStateOf(prefsRepo.getShowDeleteConfirmation()) }
    
    // Home screen display options live in the file manager preferences
    val filePrefs = remember { context.getSharedPreferences("file_manager_prefs", Context.MODE_PRIVATE) }
    // Each flag defaults to true when its key is missing, so on a fresh install every home section
    // shows as enabled. Each key string here must match the one its toggle writes below, or reads
    // and writes go to different entries.
    var showRecents by remember { mutableStateOf(filePrefs.getBoolean("show_recents", true)) }
    var showStarred by remember { mutableStateOf(filePrefs.getBoolean("show_starred", true)) }
    var showDeviceHealth by remember { mutableStateOf(filePrefs.getBoolean("show_device_health", true)) }
    var useAsymmetricLayout by remember { mutableStateOf(filePrefs.getBoolean("use_asymmetric_layout", true)) }
    var showSpaceInsights by remember { mutableStateOf(filePrefs.getBoolean("show_space_insights", true)) }
    
    // The padding the scaffold supplies is applied to the scrolling Column, so the content starts
    // below the top bar instead of underneath it.
    NexoraScaffold(
        topBar = {
            NexoraTopBar(
                onBack = onBack,
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(NexoraTokens.sectionGap)
        ) {
            // The title block uses its own horizontal screen padding because the outer Column adds
            // none. Each card below pads itself the same way.
            Column(
                modifier = Modifier.padding(horizontal = NexoraTokens.screenHPad),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = "Settings",
                    style = MaterialTheme.typography.displayMedium,
                    color = MaterialTheme.colorScheme.onBackground
                )
                Text(
                    text = "Configure preferences & display options.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            
            // Theme Settings
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                NexoraSectionHeader(title = "Appearance")
                NexoraCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = NexoraTokens.screenHPad)
                ) {
                    Column(modifier = Modifier.padding(NexoraTokens.cardPad)) {
                        Text(
                            text = "App Theme",
                            style = MaterialTheme.typography.titleMedium,
                            color = MaterialTheme.colorScheme.onBackground
                        )
                        Spacer(modifier = Modifier.height(14.dp))
                        
                        // The order of this list sets the order of the segments. Each segment's
                        // index also picks its shape: with 3 options, index 0 gets the leading
                        // rounded shape, index 2 the trailing one, and index 1 the middle one.
                        val themeOptions = listOf(
                            ThemeMode.LIGHT to "Light",
                            ThemeMode.DARK to "Dark",
                            ThemeMode.AUTO to "System"
                        )
                        
                        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                            // Destructuring gives each button its mode and label. A button is
                            // shown selected only when selectedThemeMode equals its mode, so at
                            // most one of the three is highlighted.
                            themeOptions.forEachIndexed { index, (mode, label) ->
                                SegmentedButton(
                                    selected = selectedThemeMode == mode,
                                    onClick = {
                                        selectedThemeMode = mode
                                        ThemeManager.setThemeMode(context, mode)
                                    },
                                    shape = SegmentedButtonDefaults.itemShape(index, themeOptions.size),
                                    label = { Text(label, style = MaterialTheme.typography.labelMedium) }
                                )
                            }
                        }
                    }
                }
            }

            // The Safety card holds the delete-confirmation switch, which saves through the
            // repository, and two home-screen switches, which write directly to the
            // file_manager_prefs store.
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                NexoraSectionHeader(title = "Safety")
                NexoraCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = NexoraTokens.screenHPad)
                ) {
                    Column {
                        // The local state is set before the repository is called, so the switch
                        // moves on this same click whatever the save does.
                        SettingsToggleRow(
                            title = "Confirm Before Deleting",
                            subtitle = "Show a confirmation dialog before any deletion",
                            checked = showDeleteConfirmation,
                            onCheckedChange = {
                                showDeleteConfirmation = it
                                prefsRepo.setShowDeleteConfirmation(it)
                            }
                        )
                        NexoraRowDivider()
                        // edit().putBoolean(...).apply() updates the in-memory SharedPreferences
                        // at once and writes to disk in the background. A later read in this
                        // process sees the new value even before the disk write finishes.
                        SettingsToggleRow(
                            title = "Show Recent Files",
                            subtitle = "Display recent activity on home screen",
                            checked = showRecents,
                            onCheckedChange = {
                                showRecents = it
                                filePrefs.edit().putBoolean("show_recents", it).apply()
                            }
                        )
                        NexoraRowDivider()
                        SettingsToggleRow(
                            title = "Show Starred Folders",
                            subtitle = "Display pinned folders on home screen",
                            checked = showStarred,
                            onCheckedChange = {
                                showStarred = it
                                filePrefs.edit().putBoolean("show_starred", it).apply()
                            }
                        )
                    }
                }
            }

            // All three workspace switches follow the same pattern: set the local state, then save
            // to filePrefs under that flag's own key.
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                NexoraSectionHeader(title = "Workspace Customisation")
                NexoraCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = NexoraTokens.screenHPad)
                ) {
                    Column {
                        SettingsToggleRow(
                            title = "Show Device Health Pulse",
                            subtitle = "Display live wellness and performance index",
                            checked = showDeviceHealth,
                            onCheckedChange = {
                                showDeviceHealth = it
                                filePrefs.edit().putBoolean("show_device_health", it).apply()
                            }
                        )
                        NexoraRowDivider()
                        // The switch stores a plain boolean under use_asymmetric_layout. Its
                        // default of true, from the read above, means the asymmetric layout counts
                        // as on until the user turns it off.
                        SettingsToggleRow(
                            title = "Asymmetric Layout Options",
                            subtitle = "Toggle asymmetric hero structures vs simple grid on home page",
                            checked = useAsymmetricLayout,
                            onCheckedChange = {
                                useAsymmetricLayout = it
                                filePrefs.edit().putBoolean("use_asymmetric_layout", it).apply()
                            }
                        )
                        NexoraRowDivider()
                        SettingsToggleRow(
                            title = "Show Free Space Insights",
                            subtitle = "Toggle visibility of storage utilization breakdown metrics",
                            checked = showSpaceInsights,
                            onCheckedChange = {
                                showSpaceInsights = it
                                filePrefs.edit().putBoolean("show_space_insights", it).apply()
                            }
                        )
                    }
                }
            }
            // This spacer adds empty space below the last card, so the final row can scroll clear
            // of the screen's bottom edge.
            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}

/**
 * The row is stateless: checked only displays the value. onCheckedChange must update the caller's
 * state; if it does not, the next recomposition draws the switch in its old position again.
 */
@Composable
private fun SettingsToggleRow(
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // SpaceBetween and vertical centering place the text block at the start and the switch at the
    // end, aligned on the row's vertical center even when the subtitle wraps to several lines.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = NexoraTokens.screenHPad,
                vertical = NexoraTokens.rowPadV
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text all the width the switch does not use, so long subtitles wrap
        // instead of pushing the switch off screen. The 16 dp end padding keeps a gap between the
        // text and the switch.
        Column(modifier = Modifier.weight(1f).padding(end = 16.dp)) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onBackground
            )
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // The explicit colors use the primary pair from the theme when checked and the
        // surfaceVariant pair when unchecked. The switch therefore follows whichever theme mode is
        // active.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = MaterialTheme.colorScheme.onPrimary,
                checkedTrackColor = MaterialTheme.colorScheme.primary,
                uncheckedThumbColor = MaterialTheme.colorScheme.onSurfaceVariant,
                uncheckedTrackColor = MaterialTheme.colorScheme.surfaceVariant
            )
        )
    }
}
