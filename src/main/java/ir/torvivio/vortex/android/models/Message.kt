package ir.torvivio.vortex.android.models

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable

class Message : BaseObservable() {
    var date: String? = null

    // 1: sent by the app, 2: received from the device
    var type: Short = 2

    @get:Bindable
    var sender: String? = null
        set(value) {
            field = value
            // The field is set before notifying so bound views read the new value. A listener
            // exception is only printed, and the assignment still stands.
            try {
                notifyChange()
                // generated binding id of "sender"
                notifyPropertyChanged(1)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

    @get:Bindable
    var message: String? = null
        set(value) {
            field = value
            try {
                notifyChange()
                // generated binding id of "message"
                notifyPropertyChanged(2)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
}
