/*
 * Holds the dialog state that screens share. onShowClick and onShowVersionDialogClick copy their
 * arguments into Compose-observable properties, then set a StateFlow flag to true. The matching
 * dismiss methods set the flag back to false. The properties keep their last values after
 * dismissal, so they are meaningful only while a flag is true.
 */
package ir.torvivio.vortex

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ir.torvivio.vortex.devices.application.Device
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

open class BaseViewModel : ViewModel() {
    /**
     * Must be assigned before showToast's posted runnable runs, or the lateinit read throws.
     */
    lateinit var context: Context

    val scope: CoroutineScope = viewModelScope

    var phone: String by mutableStateOf("")
        private set

    var message: String by mutableStateOf("")
        private set

    var command: String by mutableStateOf("")
        private set

    var status: Boolean by mutableStateOf(false)
        private set

    var justStatus: Boolean by mutableStateOf(false)
        private set

    var mode: Int by mutableIntStateOf(0)
        private set

    private val _isDialogShown: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isDialogShown: StateFlow<Boolean> = _isDialogShown

    private val _isRequireNewVersion: MutableStateFlow<Boolean> =
        MutableStateFlow(false)
    val isRequireNewVersion: StateFlow<Boolean> = _isRequireNewVersion

    fun onShowClick(
        mode: Int,
        command: String,
        message: String,
        phone: String,
        status: Boolean = false,
        justStatus: Boolean = false
    ) {
        // All fields are written before the flag is emitted, so a collector reacting to true reads
        // the new values.
        this.mode = mode
        this.phone = phone
        this.command = command
        this.message = message
        this.status = status
        this.justStatus = justStatus
        // StateFlow compares by equality, so emitting true while already shown does not notify
        // collectors again.
        _isDialogShown.tryEmit(true)
    }

    /**
     * Leaves mode, phone, status and justStatus as the last onShowClick call set them.
     */
    fun onShowVersionDialogClick(command: String, message: String) {
        this.message = message
        this.command = command
        _isRequireNewVersion.tryEmit(true)
    }

    fun onDismissClick() {
        _isDialogShown.tryEmit(false)
    }

    fun onDismissVersionDialogClick() {
        _isRequireNewVersion.tryEmit(false)
    }

    /**
     * Empty hook that subclasses override.
     */
    open fun updateWithMessage(
        message: String,
        device: Device,
        data: List<String>,
        date: String,
        extraData: String = ""
    ) {}

    fun showToast(message: String) {
        // Toasts must be shown on the main thread
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(this.context, message, Toast.LENGTH_LONG).show()
        }
    }
}
