/*
 * Builds the app's navigation in one place: a back stack of NavKey objects, seeded with
 * initialKey, is rendered by NavDisplay, which maps the last key to a screen through the entry
 * provider. Screens never hold the stack; each gets lambdas that push a new key or pop, so every
 * stack change is written here. All of these lambdas capture the same backStack. The transition
 * spec picks the slide direction only from whether the destination key is Main.
 */
package com.example.androidutilities

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay

import com.example.androidutilities.ui.apk.ApkDetailScreen
import com.example.androidutilities.ui.apk.ApkListScreen
import com.example.androidutilities.ui.apk.ApkSignaturesScreen
import com.example.androidutilities.ui.common.AnimatedSplashScreen
import com.example.androidutilities.ui.common.CustomToastProvider
import com.example.androidutilities.ui.dev.DevToolScreen
import com.example.androidutilities.ui.dev.DevToolsListScreen
import com.example.androidutilities.ui.editor.TextEditorScreen
import com.example.androidutilities.ui.file.BatchRenameScreen
import com.example.androidutilities.ui.file.FileListScreen
import com.example.androidutilities.ui.file.FileSearchScreen
import com.example.androidutilities.ui.main.MainScreen
import com.example.androidutilities.ui.network.WifiShareScreen
import com.example.androidutilities.ui.settings.AppSettingsScreen

@Composable
fun MainNavigation(
    initialKey: NavKey = Main,
) {
    // Starts with initialKey as its only entry; the last element is the screen on show.
    val backStack = rememberNavBackStack(initialKey)

    CustomToastProvider {
        // removeLastOrNull returns null instead of throwing on an empty stack; this same pop
        // serves NavDisplay's system back and most screens' own back buttons.
        val onBack: () -> Unit = { backStack.removeLastOrNull() }

        NavDisplay(
            backStack = backStack,
            onBack = onBack,
            transitionSpec = {
                if (targetState.key is Main) {
                    // Going to Main slides both screens downward. The incoming screen uses a
                    // spring with damping 0.85 (below 1, so it can overshoot slightly before
                    // settling), while the outgoing slide and both fades use fixed 200 ms tweens.
                    slideIntoContainer(
                        towards = AnimatedContentTransitionScope.SlideDirection.Down,
                        animationSpec = spring(dampingRatio = 0.85f, stiffness = 300f)
                    ) + fadeIn(animationSpec = tween(200)) togetherWith
                            slideOutOfContainer(
                                towards = AnimatedContentTransitionScope.SlideDirection.Down,
                                animationSpec = tween(200)
                            ) + fadeOut(animationSpec = tween(200))
                } else {
                    // Every other destination, including a return between two non-Main screens,
                    // slides upward with the same timings.
                    slideIntoContainer(
                        towards = AnimatedContentTransitionScope.SlideDirection.Up,
                        animationSpec = spring(dampingRatio = 0.85f, stiffness = 300f)
                    ) + fadeIn(animationSpec = tween(200)) togetherWith
                            slideOutOfContainer(
                                towards = AnimatedContentTransitionScope.SlideDirection.Up,
                                animationSpec = tween(200)
                            ) + fadeOut(animationSpec = tween(200))
                }
            },
            entryProvider = entryProvider {
                // Main is added before Splash is removed so the stack is never empty in between;
                // removing Splash leaves [Main], so back from Main cannot reach the splash again.
                entry<Splash> {
                    AnimatedSplashScreen(
                        onFinished = {
                            backStack.add(Main)
                            backStack.remove(Splash)
                        }
                    )
                }

                entry<Main> {
                    // Whatever key MainScreen passes is pushed as-is on top of Main, so a single
                    // pop returns home.
                    MainScreen(
                        onNavigateTo = { route -> backStack.add(route) }
                    )
                }


                // Each folder opened pushes its own FileList, so a single pop steps up one folder,
                // while this screen's onBack leaves the browser entirely.
                entry<FileList> { key ->
                    FileListScreen(
                        initialPath = key.path,
                        onBack = {
                            while (backStack.lastOrNull() is FileList && backStack.size > 1) {
                                // Pops every FileList at the top, e.g. [Main, FileList(a),
                                // FileList(a/b), FileList(a/b/c)] becomes [Main]; the size > 1
                                // check keeps one entry when FileList was the initial key.
                                backStack.removeLastOrNull()
                            }
                        },
                        onNavigateToFolder = { path -> backStack.add(FileList(path)) },
                        onNavigateToSearch = { rootPath -> backStack.add(FileSearch(rootPath)) },
                        onNavigateToBatchRename = { paths ->
                            backStack.add(BatchRename(paths))
                        },
                        onNavigateToEditor = { filePath ->
                            backStack.add(TextEditor(filePath))
                        },
                    )
                }

                // The editor is pushed above the search, so backing out of it returns to the same
                // search screen.
                entry<FileSearch> { key ->
                    FileSearchScreen(
                        rootPath = key.rootPath,
                        onBack = onBack,
                        onNavigateToEditor = { filePath ->
                            backStack.add(TextEditor(filePath))
                        },
                    )
                }

                // The whole list of selected paths travels inside the key itself.
                entry<BatchRename> { key ->
                    BatchRenameScreen(
                        filePaths = key.paths,
                        onBack = onBack,
                    )
                }

                // Opened from both the file browser and the search; a pop returns to whichever one
                // pushed it.
                entry<TextEditor> { key ->
                    TextEditorScreen(
                        filePath = key.filePath,
                        onBack = onBack,
                    )
                }

                // Details are pushed above the list, keyed by the package name.
                entry<ApkList> {
                    ApkListScreen(
                        onBack = onBack,
                        onNavigateToDetail = { packageName ->
                            backStack.add(ApkDetail(packageName))
                        },
                    )
                }

                // Opening the data directory pushes a FileList here, so that browser's onBack
                // clears every FileList above this entry and lands back on ApkDetail.
                entry<ApkDetail> { key ->
                    ApkDetailScreen(
                        packageName = key.packageName,
                        onBack = onBack,
                        onNavigateToSignatures = { packageName ->
                            backStack.add(ApkSignatures(packageName))
                        },
                        onNavigateToDataDir = { path ->
                            backStack.add(FileList(path))
                        },
                    )
                }

                // A leaf screen; it pushes nothing and only pops.
                entry<ApkSignatures> { key ->
                    ApkSignaturesScreen(
                        packageName = key.packageName,
                        onBack = onBack,
                    )
                }

                // Each tool choice pushes one DevTool key carrying its toolType.
                entry<DevToolsList> {
                    DevToolsListScreen(
                        onBack = onBack,
                        onNavigateToTool = { toolType ->
                            backStack.add(DevTool(toolType))
                        },
                    )
                }

                // One entry type serves every tool; the screen is chosen from key.toolType.
                entry<DevTool> { key ->
                    DevToolScreen(
                        toolType = key.toolType,
                        onBack = onBack,
                    )
                }

                // Takes no key data and only offers a way back.
                entry<WifiShare> {
                    WifiShareScreen(
                        onBack = onBack,
                    )
                }

                // Also a leaf screen with back as its only exit.
                entry<AppSettings> {
                    AppSettingsScreen(
                        onBack = onBack,
                    )
                }
            },
        )
    }
}
