/*
 * Lets the user build a set of rename rules for a fixed list of file paths, previews the resulting
 * names live and, after confirmation, passes the paths and rules to a FileRepository. Each text
 * field and the numbering checkbox writes into remembered state, and that state is folded into one
 * RenameOptions value. That value feeds both the preview list and the final batchRename call. The
 * preview is computed locally from the same options, file by file in list order, and shows names
 * only, not folders. Renaming starts only from the confirm dialog, never from the main button.
 */
package com.example.androidutilities.ui.file

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.androidutilities.data.DefaultFileRepository
import com.example.androidutilities.data.FileRepository
import com.example.androidutilities.data.RenameOptions
import com.example.androidutilities.theme.getAppBackgroundGradient
import java.io.File

/**
 * Shows the screen for the given paths. onBack is called from the top bar and after a successful
 * rename, and fileRepository can be replaced to supply a different rename implementation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BatchRenameScreen(
    filePaths: List<String>,
    onBack: () -> Unit,
    fileRepository: FileRepository = DefaultFileRepository()
) {
    // All inputs start empty or off, so with no edits every preview name equals the original name.
    var prefix by remember { mutableStateOf("") }
    var suffix by remember { mutableStateOf("") }
    var replaceTarget by remember { mutableStateOf("") }
    var replaceValue by remember { mutableStateOf("") }
    var removeChars by remember { mutableStateOf("") }
    var useSequential by remember { mutableStateOf(false) }
    // Start index and padding are kept as raw text so the user can type freely; they are parsed
    // only when the options are built.
    var startIndex by remember { mutableStateOf("1") }
    var paddingSize by remember { mutableStateOf("2") }
    // Set by the main button and cleared by every dialog action; the rename call lives only inside
    // the dialog.
    var showConfirmDialog by remember { mutableStateOf(false) }
    val context = LocalContext.current

    // Keyed on every input, so a new RenameOptions is built whenever any field changes, which in
    // turn recomputes the preview below.
    val options = remember(prefix, suffix, replaceTarget, replaceValue, removeChars, useSequential, startIndex, paddingSize) {
        // A start index of -1 marks numbering as off, and padding is then 0. With numbering on,
        // text that is not an integer falls back to start 1 and padding 2, so "abc" and "" behave
        // like the defaults. A typed negative start such as "-3" is kept as is, and the preview
        // then adds no numbers.
        RenameOptions(
            prefix = prefix,
            suffix = suffix,
            replaceTarget = replaceTarget,
            replaceValue = replaceValue,
            removeChars = removeChars,
            startIndex = if (useSequential) startIndex.toIntOrNull() ?: 1 else -1,
            padding = if (useSequential) paddingSize.toIntOrNull() ?: 2 else 0
        )
    }

    // Compute live preview without Regex
    val previewList = remember(filePaths, options) {
        // The counter lives inside the remembered block, so it restarts from the start index on
        // every recompute and advances once per file in the order of filePaths.
        var currentCount = options.startIndex
        filePaths.map { path ->
            val file = File(path)
            // Only the text after the last dot counts as the extension: "a.tar.gz" gives "gz" and
            // base "a.tar", "README" gives "" and base "README", and ".bashrc" gives "bashrc" with
            // an empty base.
            val ext = file.name.substringAfterLast(".", "")
            val baseOriginal = file.name.substringBeforeLast(".", file.name)

            // Apply string transformations natively
            var transformedBase = baseOriginal
            // Removal runs before find-and-replace, and both are literal substring matches on the
            // base name only, so the extension is never changed. For "IMG_001" with remove "IMG_"
            // and find "0" replaced by "", the result is "1".
            if (options.removeChars.isNotEmpty()) {
                transformedBase = transformedBase.replace(options.removeChars, "")
            }
            if (options.replaceTarget.isNotEmpty()) {
                transformedBase = transformedBase.replace(options.replaceTarget, options.replaceValue)
            }

            // Prefix and suffix are added after the edits, so Remove and Find never change the
            // text the user typed into them.
            transformedBase = options.prefix + transformedBase + options.suffix

            // True only when numbering is on and the start index is zero or more; the number is
            // placed after the suffix.
            if (options.startIndex >= 0) {
                // A zero or negative padding width is not a valid format, so the number is left unpadded
                val numText = if (options.padding > 0) {
                    // With padding 3 and count 7 this yields "007"; a count wider than the
                    // padding, such as 123 with padding 2, is printed in full.
                    String.format("%0${options.padding}d", currentCount)
                } else {
                    currentCount.toString()
                }
                // For "photo.jpg" with prefix "A_", start 1 and padding 2, the first file becomes
                // "A_photo_01" here and the second file gets "_02".
                transformedBase = "${transformedBase}_${numText}"
                currentCount++
            }

            // The original extension is put back unchanged, and a file without one gets no
            // trailing dot.
            val finalNewName = if (ext.isNotEmpty()) "$transformedBase.$ext" else transformedBase
            // Each entry pairs the old file name with the new one; folders are left out of the
            // display.
            file.name to finalNewName
        }
    }

    // The top bar and scaffold are transparent so the gradient painted on the content column shows
    // through.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = MaterialTheme.colorScheme.onBackground)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent
                )
            )
        },
        containerColor = Color.Transparent
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(getAppBackgroundGradient())
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Configuration Panel
            Column(
                modifier = Modifier
                    .weight(1.3f)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "Options:",
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = FontWeight.Bold
                )

                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    OutlinedTextField(
                        value = prefix,
                        onValueChange = { prefix = it },
                        modifier = Modifier.weight(1f),
                        label = { Text("Prefix") },
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = suffix,
                        onValueChange = { suffix = it },
                        modifier = Modifier.weight(1f),
                        label = { Text("Suffix") },
                        singleLine = true
                    )
                }

                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    OutlinedTextField(
                        value = replaceTarget,
                        onValueChange = { replaceTarget = it },
                        modifier = Modifier.weight(1f),
                        label = { Text("Find") },
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = replaceValue,
                        onValueChange = { replaceValue = it },
                        modifier = Modifier.weight(1f),
                        label = { Text("Replace with") },
                        singleLine = true
                    )
                }

                // The whole typed text is removed wherever it occurs, not each of its characters
                // separately, because replace matches it as one literal string.
                OutlinedTextField(
                    value = removeChars,
                    onValueChange = { removeChars = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Remove text") },
                    singleLine = true
                )

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Checkbox(
                        checked = useSequential,
                        onCheckedChange = { useSequential = it }
                    )
                    Text(
                        "Add Sequential Numbers",
                        color = MaterialTheme.colorScheme.onBackground
                    )
                }

                // The numbering fields are hidden when the box is unchecked, but their text stays
                // in state and returns when the box is checked again.
                if (useSequential) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        OutlinedTextField(
                            value = startIndex,
                            onValueChange = { startIndex = it },
                            modifier = Modifier.weight(1f),
                            label = { Text("Start index") },
                            singleLine = true
                        )
                        // A padding of 0 or a negative number leaves the numbers unpadded in the
                        // preview.
                        OutlinedTextField(
                            value = paddingSize,
                            onValueChange = { paddingSize = it },
                            modifier = Modifier.weight(1f),
                            label = { Text("Padding") },
                            singleLine = true
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Live Preview Panel
            Text(
                "Preview (Before → After):",
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))
            // The options panel has weight 1.3 and this list has weight 1, so the free height is
            // split about 57 to 43 between them.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // One row per path, in the order of filePaths, with the current name shown above
                // the previewed one.
                items(previewList) { pair ->
                    Column(Modifier.fillMaxWidth()) {
                        Text(pair.first, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Text("→ ${pair.second}", color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.SemiBold)
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // This only opens the confirm dialog; nothing on storage changes here.
            Button(
                onClick = {
                    showConfirmDialog = true
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
            ) {
                Text("Rename ${filePaths.size} Files")
            }
        }

        if (showConfirmDialog) {
            // Tapping outside the dialog or pressing Cancel only closes it and keeps all inputs.
            AlertDialog(
                onDismissRequest = { showConfirmDialog = false },
                confirmButton = {
                    Button(onClick = {
                        showConfirmDialog = false
                        if (fileRepository.batchRename(filePaths, options)) {
                            // On a true result the toast is shown and the screen is left through
                            // onBack; the dialog flag was already cleared before the call.
                            Toast.makeText(context, "Renamed successfully", Toast.LENGTH_SHORT).show()
                            onBack()
                        } else {
                            // On false the screen stays open with the same options, so the user
                            // can change them and try again.
                            Toast.makeText(context, "Batch renaming failed partially or fully", Toast.LENGTH_LONG).show()
                        }
                    }) {
                        Text("Rename")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showConfirmDialog = false }) {
                        Text("Cancel")
                    }
                },
                title = { Text("Confirm Rename") },
                text = {
                    Text("Are you sure you want to rename these ${filePaths.size} files? This operation will rename files on storage.")
                }
            )
        }
    }
}
