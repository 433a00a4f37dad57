// Stand-in for the Konnection library (dev.tmapps.konnection), which has no Android build that can be
// had here: only the members the app calls. It answers from this machine's network interfaces and
// sends no traffic.
package dev.tmapps.konnection

import java.net.NetworkInterface

class Konnection private constructor(private val isLoggingEnabled: Boolean) {

    fun isConnected(): Boolean {
        val connected = NetworkInterface.getNetworkInterfaces().toList().any { network ->
            network.isUp && !network.isLoopback && network.inetAddresses.hasMoreElements()
        }
        if (isLoggingEnabled) println("Konnection: connected=$connected")
        return connected
    }

    companion object {
        fun createInstance(isLoggingEnabled: Boolean = false): Konnection = Konnection(isLoggingEnabled)
    }
}
