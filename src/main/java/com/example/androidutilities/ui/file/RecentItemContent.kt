/*
 * Shows one recent-file entry as a clickable card in a lazy list. invoke takes an index, builds a
 * File from the stored path and passes both to RecentItemBody. A tap opens that same File through
 * onNavigateToEditor. isDark is fixed when the object is built and picks one of two card
 * backgrounds.
 */
package com.example.androidutilities.ui.file

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.example.androidutilities.data.RecentItem
import java.io.File

internal class RecentItemContent(
    private val items: List<RecentItem>,
    private val onNavigateToEditor: (File) -> Unit,
    private val context: Context,
    private val isDark: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // One File is built per call and shared by the click handler and the body, so both refer
        // to the same path.
        val file = File(item.path)

        // Both backgrounds are see-through: 60% opacity when isDark is true, 80% otherwise.
        val containerColor = if (isDark) Color(0xFF1E293B).copy(alpha = 0.60f) else Color(0xFFFFFFFF).copy(alpha = 0.80f)

        Card(
            modifier = Modifier.clickable { onNavigateToEditor(file) },
            colors = CardDefaults.cardColors(containerColor = containerColor)
        ) { RecentItemBody(file = file, item = item) }
    }
}
