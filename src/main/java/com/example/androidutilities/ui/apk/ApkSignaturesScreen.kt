package com.example.androidutilities.ui.apk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.androidutilities.data.ApkSigningInfo
import com.example.androidutilities.data.DefaultApkRepository
import com.example.androidutilities.ui.common.NexoraCard
import com.example.androidutilities.ui.common.NexoraRowDivider
import com.example.androidutilities.ui.common.NexoraScaffold
import com.example.androidutilities.ui.common.NexoraScreenHeader
import com.example.androidutilities.ui.common.NexoraSectionHeader
import com.example.androidutilities.ui.common.NexoraTokens
import com.example.androidutilities.ui.common.NexoraTopBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun ApkSignaturesScreen(packageName: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val apkRepository = remember { DefaultApkRepository() }
    var signingInfo by remember { mutableStateOf<ApkSigningInfo?>(null) }
    var isLoading by remember { mutableStateOf(true) }

    LaunchedEffect(packageName) {
        signingInfo = withContext(Dispatchers.IO) { apkRepository.getSigningInfo(context, packageName) }
        isLoading = false
    }

    NexoraScaffold(
        topBar = { NexoraTopBar(onBack = onBack) }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(NexoraTokens.sectionGap)
        ) {
            NexoraScreenHeader(title = "Signatures", subtitle = packageName)

            val info = signingInfo
            if (isLoading) {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                }
            } else if (info == null) {
                Text(
                    text = "No signing information available for this app.",
                    modifier = Modifier.padding(horizontal = NexoraTokens.screenHPad),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.error
                )
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    NexoraSectionHeader(title = "Signing Certificate")
                    NexoraCard(modifier = Modifier.fillMaxWidth().padding(horizontal = NexoraTokens.screenHPad)) {
                        val fields = listOf(
                            "Subject" to info.subject,
                            "Issuer" to info.issuer,
                            "Valid From" to info.validFrom,
                            "Valid Until" to info.validUntil,
                            "SHA-1 Fingerprint" to info.sha1Fingerprint,
                            "SHA-256 Fingerprint" to info.sha256Fingerprint,
                            "Signing Scheme" to info.signingSchemeVersion
                        )
                        fields.forEachIndexed { index, (label, value) ->
                            CopyableValueRow(label = label, value = value, resetCopied = ::resetCertificateCopySuccess)
                            if (index < fields.size - 1) NexoraRowDivider()
                        }
                    }
                }
            }
            Spacer(Modifier.height(32.dp))
        }
    }
}
