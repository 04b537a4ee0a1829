/*
 * Builds view models for ViewModelProvider from the creator lambda, casting the result unchecked.
 */
package app.network.call

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CreatorFactory<T>(val creator: () -> T) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = creator() as T
}
