/*
 * Shows everything about one installed package: a header with icon, version, size and dates;
 * Export, Share and Data buttons; the package file's three hashes; a signing summary that opens
 * the signatures screen; a collapsible manifest; and permissions grouped by category. A single
 * LaunchedEffect on the IO dispatcher finds the app among the installed apps, then calls
 * loadApkDetails with the mutable states for permissions, manifest, signing and hashes. A spinner
 * shows until the effect ends. After that the screen shows either a not-found message or the
 * LazyColumn, with CopyableValueRow and PermissionRow drawing the repeated rows.
 */
package com.example.androidutilities.ui.apk

import android.content.ClipData
import android.content.ClipboardManager
import android.text.format.Formatter
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.example.androidutilities.data.ApkSigningInfo
import com.example.androidutilities.data.AppItem
import com.example.androidutilities.data.DefaultApkRepository
import com.example.androidutilities.data.DefaultFileRepository
import com.example.androidutilities.data.FileHashes
import com.example.androidutilities.data.PermissionItem
import com.example.androidutilities.ui.common.NexoraCard
import com.example.androidutilities.ui.common.NexoraRowDivider
import com.example.androidutilities.ui.common.NexoraScaffold
import com.example.androidutilities.ui.common.NexoraSectionHeader
import com.example.androidutilities.ui.common.NexoraTokens
import com.example.androidutilities.ui.common.NexoraTopBar
import com.example.androidutilities.ui.common.PressableScale
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * packageName keys the load effect, so a different name reloads everything. onNavigateToSignatures
 * receives the package name. onNavigateToDataDir receives a folder path from the Data button and
 * is also passed to exportApkAndNotify.
 */
@Composable
fun ApkDetailScreen(packageName: String, onBack: () -> Unit, onNavigateToSignatures: (String) -> Unit, onNavigateToDataDir: (String) -> Unit) {
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    // Both repositories are remembered, so recompositions reuse one instance of each for as long
    // as the screen stays composed.
    val apkRepository = remember { DefaultApkRepository() }
    val fileRepository = remember { DefaultFileRepository() }
    // The snackbar state is shared by the scaffold's host and the export flow, which receives it
    // as a parameter.
    val snackbarHostState = remember { SnackbarHostState() }

    // These stay as MutableState objects rather than delegated vars, because they are handed to
    // loadApkDetails and exportApkAndNotify to be read and written there.
    val permissions = remember { mutableStateOf<List<PermissionItem>>(emptyList()) }
    val manifestXml = remember { mutableStateOf("") }
    val signingInfo = remember { mutableStateOf<ApkSigningInfo?>(null) }
    val appItem = remember { mutableStateOf<AppItem?>(null) }
    val fileHashes = remember { mutableStateOf<FileHashes?>(null) }
    val isExporting = remember { mutableStateOf(false) }
    val exportSuccess = remember { mutableStateOf(false) }
    // Starts true, so the first frame shows the spinner rather than a premature not-found message.
    var isLoading by remember { mutableStateOf(true) }
    // This uses plain remember, so the manifest collapses again whenever the screen is composed
    // afresh, such as after a configuration change.
    var showManifest by remember { mutableStateOf(false) }

    // The app item comes first, since loadApkDetails computes the hashes only when it is set.
    LaunchedEffect(packageName) {
        // getInstalledApps builds the full app list, so the lookup and the detail load stay off
        // the main thread; a missing package leaves appItem null.
        withContext(Dispatchers.IO) {
            appItem.value = apkRepository.getInstalledApps(context).find { it.packageName == packageName }
            loadApkDetails(apkRepository, context, packageName, permissions, manifestXml, signingInfo, appItem, fileRepository, fileHashes)
        }
        // Cleared only after withContext returns, so both calls have finished before any content
        // is shown.
        isLoading = false
    }

    NexoraScaffold(
        topBar = { NexoraTopBar(onBack = onBack) },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        val app = appItem.value
        // Each early return from the content lambda shows exactly one state: the spinner while
        // loading, then the not-found text, otherwise the list.
        if (isLoading) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
            }
            return@NexoraScaffold
        }
        // app is a local read of appItem.value, so it smart-casts to non-null for the rest of the
        // lambda and inside the item lambdas.
        if (app == null) {
            Text(
                text = "App not found: $packageName",
                modifier = Modifier.padding(padding).padding(horizontal = NexoraTokens.screenHPad),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.error
            )
            return@NexoraScaffold
        }
        // Remembered so the SimpleDateFormat is built once; it prints year-month-day and 24-hour
        // time in the device's default locale.
        val dateFormat = remember { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()) }
        // Permissions keep the repository's order (category, then name) within each group.
        val permissionGroups = permissions.value.groupBy { it.category }

        // Every item carries a key, so LazyColumn keeps each row's state tied to its content as
        // the items change.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The header shows the icon beside a column with the name, the package, a version line
            // and the two dates.
            item(key = "header") {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = NexoraTokens.screenHPad),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AppIcon(apkRepository = apkRepository, packageName = packageName, size = 64.dp)
                    Spacer(Modifier.width(16.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(app.name, style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.onBackground)
                        Text(app.packageName, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        // The trailing if appends " · System" only for system apps;
                        // formatShortFileSize renders apkSize as a short, locale-aware size.
                        Text(
                            text = "Version ${app.versionName} (${app.versionCode}) · ${Formatter.formatShortFileSize(context, app.apkSize)}" +
                                if (app.isSystemApp) " · System" else "",
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.primary
                        )
                        // installDate and updateDate are used as epoch milliseconds, which is what
                        // Date(long) expects.
                        Text("Installed ${dateFormat.format(Date(app.installDate))}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Text("Updated ${dateFormat.format(Date(app.updateDate))}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }

            // Three equal-weight buttons share the row width, and narrow horizontal padding keeps
            // each icon and label fitting.
            item(key = "actions") {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = NexoraTokens.screenHPad),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Export runs in the screen's coroutine scope, so leaving the screen cancels
                    // it. isExporting disables the button and swaps the icon for a spinner, and
                    // exportSuccess turns the download icon into a tick.
                    FilledTonalButton(
                        onClick = {
                            scope.launch {
                                exportApkAndNotify(haptic, snackbarHostState, onNavigateToDataDir, context, isExporting, apkRepository, app, exportSuccess)
                            }
                        },
                        enabled = !isExporting.value,
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(horizontal = 8.dp)
                    ) {
                        // While exporting, a small spinner takes the icon's place; the label
                        // stays.
                        if (isExporting.value) {
                            CircularProgressIndicator(modifier = Modifier.size(NexoraTokens.iconSizeSmall), strokeWidth = 2.dp)
                        } else {
                            Icon(if (exportSuccess.value) Icons.Default.Check else Icons.Default.Download, contentDescription = null, modifier = Modifier.size(NexoraTokens.iconSizeSmall))
                        }
                        Spacer(Modifier.width(6.dp))
                        Text("Export")
                    }
                    FilledTonalButton(
                        // shareApk shows its failure toast itself, so it runs on the main thread
                        onClick = { shareApk(context, apkRepository, app) },
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(horizontal = 8.dp)
                    ) {
                        Icon(Icons.Default.Share, contentDescription = null, modifier = Modifier.size(NexoraTokens.iconSizeSmall))
                        Spacer(Modifier.width(6.dp))
                        Text("Share")
                    }
                    // The data folder path is read from PackageManager when the button is tapped
                    // and handed to the navigation callback.
                    FilledTonalButton(
                        onClick = { onNavigateToDataDir(context.packageManager.getApplicationInfo(packageName, 0).dataDir) },
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(horizontal = 8.dp)
                    ) {
                        Icon(Icons.Default.Folder, contentDescription = null, modifier = Modifier.size(NexoraTokens.iconSizeSmall))
                        Spacer(Modifier.width(6.dp))
                        Text("Data")
                    }
                }
            }

            // Hashes, signing and manifest each sit in a column holding a section header and a
            // card, spaced 10 dp apart.
            item(key = "hashes") {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    NexoraSectionHeader(title = "APK Hashes")
                    NexoraCard(modifier = Modifier.fillMaxWidth().padding(horizontal = NexoraTokens.screenHPad)) {
                        // Null shows a fixed message in place of the three copyable rows.
                        val hashes = fileHashes.value
                        if (hashes == null) {
                            Text(
                                text = "Hashes unavailable.",
                                modifier = Modifier.padding(NexoraTokens.cardPad),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        } else {
                            // resetHashesCopySuccess is passed by reference as the suspend
                            // callback that clears a row's tick. Each row keeps its own copied
                            // state, so only the tapped row changes.
                            CopyableValueRow(label = "MD5", value = hashes.md5, resetCopied = ::resetHashesCopySuccess)
                            NexoraRowDivider()
                            CopyableValueRow(label = "SHA-1", value = hashes.sha1, resetCopied = ::resetHashesCopySuccess)
                            NexoraRowDivider()
                            CopyableValueRow(label = "SHA-256", value = hashes.sha256, resetCopied = ::resetHashesCopySuccess)
                        }
                    }
                }
            }

            item(key = "signing") {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    NexoraSectionHeader(title = "Signing Certificate")
                    NexoraCard(modifier = Modifier.fillMaxWidth().padding(horizontal = NexoraTokens.screenHPad)) {
                        // The whole row is one tap target for the signatures screen, even when no
                        // signing info was loaded.
                        PressableScale(onClick = { onNavigateToSignatures(packageName) }, modifier = Modifier.fillMaxWidth()) {
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(horizontal = NexoraTokens.screenHPad, vertical = NexoraTokens.rowPadV),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(Icons.Default.VerifiedUser, contentDescription = null, modifier = Modifier.size(NexoraTokens.iconSize), tint = MaterialTheme.colorScheme.primary)
                                Spacer(Modifier.width(16.dp))
                                Column(modifier = Modifier.weight(1f)) {
                                    // A null info gives placeholder texts instead of the subject,
                                    // scheme and expiry.
                                    val info = signingInfo.value
                                    Text(
                                        text = info?.subject ?: "No signing information",
                                        style = MaterialTheme.typography.titleSmall,
                                        color = MaterialTheme.colorScheme.onBackground,
                                        maxLines = 2
                                    )
                                    // The second line shows the signing scheme version, then the
                                    // validUntil text exactly as ApkSigningInfo holds it.
                                    Text(
                                        text = info?.let { "${it.signingSchemeVersion} · valid until ${it.validUntil}" } ?: "Tap for details",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                                // The label and a chevron faded to 40% alpha mark the row as
                                // navigable.
                                Text("View Signatures", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                                Icon(Icons.Default.ChevronRight, contentDescription = null, modifier = Modifier.size(NexoraTokens.iconSizeSmall), tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f))
                            }
                        }
                    }
                }
            }

            item(key = "manifest") {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    NexoraSectionHeader(title = "Manifest")
                    NexoraCard(modifier = Modifier.fillMaxWidth().padding(horizontal = NexoraTokens.screenHPad)) {
                        // Tapping flips showManifest, and the heading text and the expand or
                        // collapse icon follow it.
                        PressableScale(onClick = { showManifest = !showManifest }, modifier = Modifier.fillMaxWidth()) {
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(horizontal = NexoraTokens.screenHPad, vertical = NexoraTokens.rowPadV),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = if (showManifest) "Hide AndroidManifest.xml" else "View AndroidManifest.xml",
                                    modifier = Modifier.weight(1f),
                                    style = MaterialTheme.typography.titleSmall,
                                    color = MaterialTheme.colorScheme.onBackground
                                )
                                Icon(if (showManifest) Icons.Default.ExpandLess else Icons.Default.ExpandMore, contentDescription = null)
                            }
                        }
                        // The XML is composed only while expanded, so a long manifest is not laid
                        // out when collapsed.
                        if (showManifest) {
                            NexoraRowDivider()
                            // Long lines scroll sideways rather than wrap, so the XML keeps its indentation.
                            Text(
                                text = manifestXml.value,
                                modifier = Modifier.horizontalScroll(rememberScrollState()).padding(NexoraTokens.cardPad),
                                style = MaterialTheme.typography.bodySmall,
                                fontFamily = FontFamily.Monospace,
                                color = MaterialTheme.colorScheme.onBackground
                            )
                        }
                    }
                }
            }

            item(key = "permissionsHeader") {
                // The count is the total across all categories: 5 permissions spread over 2 groups
                // shows "Permissions (5)".
                NexoraSectionHeader(title = "Permissions (${permissions.value.size})")
            }
            // Shown only when the permission list is empty.
            if (permissionGroups.isEmpty()) {
                item(key = "noPermissions") {
                    Text(
                        text = "No permissions requested.",
                        modifier = Modifier.padding(horizontal = NexoraTokens.screenHPad + 4.dp),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            // Each category adds a header item keyed "category:" plus its name, then one item per
            // permission in that group.
            permissionGroups.forEach { (category, group) ->
                item(key = "category:$category") {
                    // Each category header shows its own group's count, so a category with three
                    // permissions reads "name (3)".
                    Text(
                        text = "$category (${group.size})",
                        modifier = Modifier.padding(horizontal = NexoraTokens.screenHPad + 4.dp),
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
                // Row keys come from permissionName through PermissionItemKeyFunction over this
                // group. Content types come through PermissionItemContentTypeFunction with
                // PermissionItemNullFunction, and each index picks group[index].
                items(
                    count = group.size,
                    key = PermissionItemKeyFunction({ it.permissionName }, group),
                    contentType = PermissionItemContentTypeFunction(PermissionItemNullFunction, group)
                ) { index ->
                    PermissionRow(group[index])
                }
            }
        }
    }
}

/** A labelled value with a copy button; after a copy the button shows a tick until resetCopied clears it. */
@Composable
internal fun CopyableValueRow(label: String, value: String, resetCopied: suspend (MutableState<Boolean>) -> Unit) {
    val context = LocalContext.current
    // The copied state belongs to each row and lives only while that row is composed.
    val copySuccess = remember { mutableStateOf(false) }
    // The effect is keyed on the flag. Setting it true starts resetCopied with the state; once
    // that sets it false, the effect restarts and does nothing. A second tap before the reset
    // starts nothing new, because the key is already true.
    LaunchedEffect(copySuccess.value) {
        if (copySuccess.value) resetCopied(copySuccess)
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = NexoraTokens.screenHPad, end = 8.dp, top = 10.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Values use a monospaced font, so long hashes line up in fixed-width columns.
            Text(value, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace, color = MaterialTheme.colorScheme.onBackground)
        }
        // The row label doubles as the clip label, and the tick is set right after the clip is
        // handed to the clipboard service.
        IconButton(onClick = {
            context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText(label, value))
            copySuccess.value = true
        }) {
            // The icon shows a tick while copySuccess is true and the copy symbol otherwise; the
            // content description names the row.
            Icon(
                if (copySuccess.value) Icons.Default.Check else Icons.Default.ContentCopy,
                contentDescription = "Copy $label",
                modifier = Modifier.size(NexoraTokens.iconSizeSmall),
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }
}

/**
 * One card per permission, with the name on the left and a granted or not-granted icon on the
 * right, coloured primary or error.
 */
@Composable
private fun PermissionRow(permission: PermissionItem) {
    NexoraCard(modifier = Modifier.fillMaxWidth().padding(horizontal = NexoraTokens.screenHPad)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the name all the width the icon leaves, so long names wrap instead
            // of pushing the icon out.
            Text(
                text = permission.permissionName,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onBackground
            )
            Spacer(Modifier.width(8.dp))
            // The content description states the grant status in words, matching the icon shown.
            Icon(
                if (permission.isGranted) Icons.Default.CheckCircle else Icons.Default.Cancel,
                contentDescription = if (permission.isGranted) "Granted" else "Not granted",
                modifier = Modifier.size(NexoraTokens.iconSizeSmall),
                tint = if (permission.isGranted) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error
            )
        }
    }
}
