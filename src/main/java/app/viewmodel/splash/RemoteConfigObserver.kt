/*
 * Implements an RxJava consumer that ignores the emitted list's contents and, on each emission,
 * starts a coroutine in the SplashViewModel's viewModelScope, which is cancelled when that view
 * model is cleared.
 */
package app.viewmodel.splash

import androidx.lifecycle.viewModelScope

import com.prirara.retouch.viewmodels.splash.SplashViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import io.reactivex.functions.Consumer

class RemoteConfigObserver<T>(val viewModel: SplashViewModel) : Consumer<List<T>> {
    // Runs SplashViewModel's remote config update on the IO dispatcher.
    override fun accept(t: List<T>) {
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            viewModel.updateRemoteConfig()
        }
    }
}
