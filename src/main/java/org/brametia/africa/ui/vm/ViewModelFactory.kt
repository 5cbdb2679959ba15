package org.brametia.africa.ui.vm

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import org.brametia.africa.AfricaApp
import org.brametia.africa.Graph

/**
 * Builds a [ViewModelProvider.Factory] that digs the [Graph] the [org.brametia.africa.AfricaApp] holds out of the creation
 * extras and hands it to [create].
 */
fun <VM : ViewModel> graphViewModelFactory(create: (Graph) -> VM): ViewModelProvider.Factory =
    object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            // Activities and fragments supply this key; hand-built extras without it fail here.
            val app: Application = extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]
                ?: error("no Application in CreationExtras")
            // Throws unless the Application is AfricaApp; casting to T assumes callers request
            // VM's class.
            return create((app as AfricaApp).graph) as T
        }
    }
