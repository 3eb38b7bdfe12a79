package com.example.androidutilities.ui.apk

import android.text.format.Formatter
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Android
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.example.androidutilities.data.ApkRepository
import com.example.androidutilities.data.AppItem
import com.example.androidutilities.data.DefaultApkRepository
import com.example.androidutilities.ui.common.NexoraCard
import com.example.androidutilities.ui.common.NexoraScaffold
import com.example.androidutilities.ui.common.NexoraScreenHeader
import com.example.androidutilities.ui.common.NexoraTokens
import com.example.androidutilities.ui.common.NexoraTopBar
import com.example.androidutilities.ui.common.PressableScale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun ApkListScreen(onBack: () -> Unit, onNavigateToDetail: (String) -> Unit) {
    val context = LocalContext.current
    val apkRepository = remember { DefaultApkRepository() }
    var apps by remember { mutableStateOf<List<AppItem>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var searchQuery by remember { mutableStateOf("") }

    // The package manager is queried once per entry into composition, off the main thread.
    LaunchedEffect(Unit) {
        apps = withContext(Dispatchers.IO) { apkRepository.getInstalledApps(context) }
        isLoading = false
    }

    // The search matches the app's name or its package, ignoring case.
    val filteredApps = remember(apps, searchQuery) {
        apps.filter {
            it.name.contains(searchQuery, ignoreCase = true) || it.packageName.contains(searchQuery, ignoreCase = true)
        }
    }

    NexoraScaffold(
        topBar = { NexoraTopBar(onBack = onBack) }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            NexoraScreenHeader(title = "APK Tools", subtitle = if (isLoading) "Loading installed apps…" else "${apps.size} apps installed")
            Spacer(Modifier.height(16.dp))
            OutlinedTextField(
                value = searchQuery,
                onValueChange = { searchQuery = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = NexoraTokens.screenHPad),
                placeholder = { Text("Search by name or package") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
                shape = RoundedCornerShape(NexoraTokens.radiusMedium)
            )
            Spacer(Modifier.height(16.dp))

            if (isLoading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                }
            } else if (filteredApps.isEmpty()) {
                Text(
                    text = "No apps found.",
                    modifier = Modifier.padding(horizontal = NexoraTokens.screenHPad + 4.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = NexoraTokens.screenHPad, end = NexoraTokens.screenHPad, bottom = 32.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    items(filteredApps, key = { it.packageName }) { app ->
                        AppRow(app = app, apkRepository = apkRepository, onClick = { onNavigateToDetail(app.packageName) })
                    }
                }
            }
        }
    }
}

@Composable
private fun AppRow(app: AppItem, apkRepository: ApkRepository, onClick: () -> Unit) {
    val context = LocalContext.current
    PressableScale(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        NexoraCard(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = NexoraTokens.rowPadV),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppIcon(apkRepository = apkRepository, packageName = app.packageName, size = 44.dp)
                Spacer(Modifier.width(14.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = app.name,
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onBackground,
                        maxLines = 1
                    )
                    Text(
                        text = app.packageName,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1
                    )
                    Text(
                        text = "v${app.versionName} · ${Formatter.formatShortFileSize(context, app.apkSize)}" +
                            if (app.isSystemApp) " · System" else "",
                        style = MaterialTheme.typography.labelSmall,
                        color = if (app.isSystemApp) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.primary
                    )
                }
                Icon(
                    imageVector = Icons.Default.ChevronRight,
                    contentDescription = null,
                    modifier = Modifier.size(NexoraTokens.iconSizeSmall),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f)
                )
            }
        }
    }
}

/** The app's launcher icon, drawn off the main thread; a generic icon stands in until then. */
@Composable
internal fun AppIcon(apkRepository: ApkRepository, packageName: String, size: Dp) {
    val context = LocalContext.current
    val icon by produceState<ImageBitmap?>(null, packageName) {
        value = withContext(Dispatchers.IO) {
            apkRepository.getAppIcon(context, packageName)?.toBitmap()?.asImageBitmap()
        }
    }
    val shape = RoundedCornerShape(NexoraTokens.radiusSmall)
    icon?.let {
        Image(bitmap = it, contentDescription = null, modifier = Modifier.size(size).clip(shape))
    } ?: Icon(
        Icons.Default.Android,
        contentDescription = null,
        modifier = Modifier.size(size).clip(shape),
        tint = MaterialTheme.colorScheme.primary
    )
}
