/*
 * Builds the home dashboard. MainScreen reads three home options from shared preferences on each
 * composition and lays out the four tool cards, with one as a wide hero card when the asymmetric
 * option is on. It then shows the storage and device health cards that the options allow. A card
 * tap hands its route to the caller's onNavigateTo. Storage figures come from StatFs once per
 * entry into composition, while the health card keeps a battery broadcast receiver registered
 * while composed and reads memory use with each battery update.
 */
package com.example.androidutilities.ui.main

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Environment
import android.os.StatFs
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Android
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.NavKey
import com.example.androidutilities.ApkList
import com.example.androidutilities.AppSettings
import com.example.androidutilities.DevToolsList
import com.example.androidutilities.FileList
import com.example.androidutilities.WifiShare
import com.example.androidutilities.theme.NexoraSuccess
import com.example.androidutilities.theme.NexoraWarning
import com.example.androidutilities.ui.common.NexoraCard
import com.example.androidutilities.ui.common.NexoraScaffold
import com.example.androidutilities.ui.common.NexoraSectionHeader
import com.example.androidutilities.ui.common.NexoraTokens
import com.example.androidutilities.ui.common.NexoraTopBar
import com.example.androidutilities.ui.common.PressableScale

/**
 * Dashboard: one card per tool, each pushing its route, with the storage and device health cards
 * that the home options in Settings ("file_manager_prefs") switch on and off.
 */
@Composable
fun MainScreen(onNavigateTo: (NavKey) -> Unit) {
    val context = LocalContext.current
    // Read on every composition, so the options are current when the user comes back from Settings.
    val prefs = context.getSharedPreferences("file_manager_prefs", Context.MODE_PRIVATE)
    // Each option defaults to true, so a fresh install shows the hero layout and both insight
    // cards.
    val showDeviceHealth = prefs.getBoolean("show_device_health", true)
    val useAsymmetricLayout = prefs.getBoolean("use_asymmetric_layout", true)
    val showSpaceInsights = prefs.getBoolean("show_space_insights", true)

    // Each entry holds a title, a description, an icon, the icon tint, the colour behind the icon
    // and the route pushed on tap. The list order decides which tool becomes the hero.
    val items = listOf(
        DashboardItem("File Manager", "Browse, organise and zip files.", Icons.Default.Folder, Color(0xFF818CF8), Color(0x33818CF8), FileList()),
        DashboardItem("APK Tools", "Inspect, export and share apps.", Icons.Default.Android, Color(0xFF34D399), Color(0x3334D399), ApkList),
        DashboardItem("Developer Tools", "Formatters, encoders and more.", Icons.Default.Code, Color(0xFFFBBF24), Color(0x33FBBF24), DevToolsList),
        DashboardItem("Wi-Fi Share", "Share storage with a browser.", Icons.Default.Wifi, Color(0xFFF472B6), Color(0x33F472B6), WifiShare),
    )

    NexoraScaffold(
        topBar = {
            NexoraTopBar(
                title = MainTopBarContent.titleLambda,
                actions = {
                    IconButton(onClick = { onNavigateTo(AppSettings) }) { MainTopBarContent.settingsIconLambda() }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())
                .padding(horizontal = NexoraTokens.screenHPad),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The if-expression both draws the hero card and yields the rest. With the option on,
            // File Manager fills the width and the other three form the rows [APK Tools, Developer
            // Tools] and [Wi-Fi Share]. With it off, the four cards form two full rows of two.
            val gridItems = if (useAsymmetricLayout) {
                DashboardCard(items.first(), hero = true, onNavigateTo = onNavigateTo, modifier = Modifier.fillMaxWidth())
                items.drop(1)
            } else {
                items
            }
            gridItems.chunked(2).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    row.forEach { DashboardCard(it, hero = false, onNavigateTo = onNavigateTo, modifier = Modifier.weight(1f)) }
                    // A lone card in the last row is paired with an empty weighted spacer, so it
                    // keeps half the width instead of stretching across the row.
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
            if (showSpaceInsights) {
                Spacer(Modifier.height(8.dp))
                // remember keeps the first reading while this card stays composed, so the figures
                // do not refresh on recomposition. Turning the option off and on again reads them
                // anew.
                StorageCard(remember { readStorageData() })
            }
            if (showDeviceHealth) {
                Spacer(Modifier.height(8.dp))
                DeviceHealthCard(context)
            }
            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * Draws one tool card, and the whole card pushes item.route when tapped. hero only enlarges the
 * icon backdrop (52 against 44 dp) and the title style.
 */
@Composable
private fun DashboardCard(item: DashboardItem, hero: Boolean, onNavigateTo: (NavKey) -> Unit, modifier: Modifier) {
    PressableScale(onClick = { onNavigateTo(item.route) }, modifier = modifier) {
        NexoraCard(modifier = Modifier.fillMaxWidth()) {
            Column(Modifier.padding(NexoraTokens.cardPad), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Box(
                    Modifier.size(if (hero) 52.dp else 44.dp)
                        .background(item.containerColor, RoundedCornerShape(NexoraTokens.radiusSmall)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(item.icon, contentDescription = null, tint = item.color, modifier = Modifier.size(NexoraTokens.iconSize))
                }
                Text(
                    item.title,
                    style = if (hero) MaterialTheme.typography.titleLarge else MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onBackground
                )
                Text(item.description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/**
 * Reads the external volume's total size and the bytes available to the app, then converts them to
 * whole GiB by integer division, which drops fractions. For example, 64 GiB total with 16 GiB
 * available gives 48 used and a fraction of 0.75.
 */
private fun readStorageData(): StorageData {
    val stat = StatFs(Environment.getExternalStorageDirectory().path)
    val gb = 1024L * 1024L * 1024L
    val total = stat.totalBytes
    val free = stat.availableBytes
    val used = total - free
    // A zero total yields a fraction of 0 instead of a 0/0 NaN for the progress bar.
    return StorageData(
        fraction = if (total > 0) used.toFloat() / total else 0f,
        usedGb = used / gb,
        totalGb = total / gb,
        freeGb = free / gb,
    )
}

/**
 * Shows used and total GiB, a bar filled to the used fraction and the free GiB, under a section
 * header.
 */
@Composable
private fun StorageCard(storage: StorageData) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        NexoraSectionHeader(title = "Storage")
        NexoraCard(modifier = Modifier.fillMaxWidth()) {
            Column(Modifier.padding(NexoraTokens.cardPad), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    "${storage.usedGb} GB used of ${storage.totalGb} GB",
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onBackground
                )
                LinearProgressIndicator(progress = { storage.fraction }, modifier = Modifier.fillMaxWidth())
                Text("${storage.freeGb} GB free", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/** Battery level follows the sticky battery broadcast; memory in use is read with it. */
@Composable
private fun DeviceHealthCard(context: Context) {
    // -1 means no reading yet and is shown as "--". Memory shows 0% until the first broadcast
    // arrives.
    var batteryLevel by remember { mutableIntStateOf(-1) }
    var memoryUsedPercent by remember { mutableStateOf(0) }
    // Keyed on context, the receiver is registered on entry and unregistered on dispose. It never
    // outlives the card, and it is registered again if the context changes.
    DisposableEffect(context) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                // Missing extras leave the previous level in place. Level 42 on scale 100 gives
                // 42, and level 3 on scale 5 gives 60.
                if (level >= 0 && scale > 0) batteryLevel = level * 100 / scale
                val memory = ActivityManager.MemoryInfo()
                (c.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memory)
                // Memory is sampled only when a battery broadcast arrives. For example, 8 GiB
                // total with 2 GiB available gives 75. The product is computed in Long before
                // toInt.
                if (memory.totalMem > 0) memoryUsedPercent = ((memory.totalMem - memory.availMem) * 100 / memory.totalMem).toInt()
            }
        }
        // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the last broadcast.
        // Passing it to onReceive fills both values at once instead of waiting for the next
        // battery change.
        context.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.let { receiver.onReceive(context, it) }
        onDispose { context.unregisterReceiver(receiver) }
    }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        NexoraSectionHeader(title = "Device Health")
        NexoraCard(modifier = Modifier.fillMaxWidth()) {
            Row(Modifier.fillMaxWidth().padding(NexoraTokens.cardPad), horizontalArrangement = Arrangement.SpaceBetween) {
                // A level from 0 to 20 shows in the warning colour, as does memory above 85%. The
                // -1 sentinel falls outside that range and keeps the success colour.
                HealthValue("Battery", if (batteryLevel >= 0) "$batteryLevel%" else "--", if (batteryLevel in 0..20) NexoraWarning else NexoraSuccess)
                HealthValue("Memory in use", "$memoryUsedPercent%", if (memoryUsedPercent > 85) NexoraWarning else NexoraSuccess)
            }
        }
    }
}

@Composable
private fun HealthValue(label: String, value: String, color: Color) {
    Column {
        Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = color)
        Text(label, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
