package com.example.androidutilities.ui.editor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import com.example.androidutilities.data.DefaultPreferenceRepository
import com.example.androidutilities.ui.common.NexoraScaffold
import com.example.androidutilities.ui.common.NexoraTokens
import com.example.androidutilities.ui.common.NexoraTopBar
import com.example.androidutilities.ui.common.Toast
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Opens a text file, lets the user edit it and saves it back; a save is recorded in recents. */
@Composable
fun TextEditorScreen(filePath: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val file = remember(filePath) { File(filePath) }
    var text by remember(filePath) { mutableStateOf("") }
    var isLoading by remember(filePath) { mutableStateOf(true) }

    LaunchedEffect(filePath) {
        text = try {
            withContext(Dispatchers.IO) { file.readText() }
        } catch (e: Exception) {
            Toast.makeText(context, "Could not open ${file.name}", Toast.LENGTH_SHORT).show()
            ""
        }
        isLoading = false
    }

    NexoraScaffold(
        topBar = {
            NexoraTopBar(
                onBack = onBack,
                title = {
                    Text(file.name, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onBackground,
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                },
                actions = {
                    IconButton(enabled = !isLoading, onClick = {
                        scope.launch {
                            val saved = withContext(Dispatchers.IO) {
                                try {
                                    file.writeText(text)
                                    DefaultPreferenceRepository(context).addRecent(filePath, "Edited")
                                    true
                                } catch (e: Exception) {
                                    false
                                }
                            }
                            Toast.makeText(context, if (saved) "File saved successfully" else "Failed to write ${file.name}", Toast.LENGTH_SHORT).show()
                        }
                    }) {
                        Icon(Icons.Default.Save, contentDescription = "Save", tint = MaterialTheme.colorScheme.primary)
                    }
                }
            )
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding).padding(NexoraTokens.screenHPad)) {
            if (isLoading) {
                CircularProgressIndicator(Modifier.align(Alignment.Center))
            } else {
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    modifier = Modifier.fillMaxSize(),
                    textStyle = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace)
                )
            }
        }
    }
}
