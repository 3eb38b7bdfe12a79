package com.example.androidutilities.common

import android.content.ContextWrapper
import com.example.androidutilities.ui.common.CustomToastManager
import com.example.androidutilities.ui.common.CustomToastState
import com.example.androidutilities.ui.common.CustomToastType
import com.example.androidutilities.ui.common.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test

class CustomToastTest {
    private fun typeShownFor(message: String): CustomToastType? {
        val state = CustomToastState()
        CustomToastManager.toastState = state
        CustomToastManager.coroutineScope = CoroutineScope(Dispatchers.Unconfined)
        Toast.makeText(ContextWrapper(null), message, Toast.LENGTH_SHORT).show()
        return state.toastData?.type
    }

    @Test
    fun messageWordsPickTheTypeFailureFirst() {
        assertEquals(CustomToastType.SUCCESS, typeShownFor("Folder created"))
        // Failure words are checked first, and matching is by substring ("restart" holds "start")
        assertEquals(CustomToastType.ERROR, typeShownFor("Saved with an error"))
        assertEquals(CustomToastType.ERROR, typeShownFor("Could not start server."))
        assertEquals(CustomToastType.SUCCESS, typeShownFor("Please restart"))
        assertEquals(CustomToastType.ERROR, typeShownFor("Zip operation failed"))
        assertEquals(CustomToastType.ERROR, typeShownFor("Could not open notes.txt"))
        assertEquals(CustomToastType.ERROR, typeShownFor("Unknown ERROR"))
        assertEquals(CustomToastType.INFO, typeShownFor("Server stopped"))
    }
}
