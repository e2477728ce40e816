package ua.net.tordavik.indus.view.activity.main.access

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes the AccessViewModel with the context it needs.
 */
class CustomAccess(private val context: Context) : ViewModelProvider.Factory {
    /**
     * Whatever class is asked for, an AccessViewModel comes back, so request only that type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AccessViewModel(context) as T
}
