package app.viewmodel.splash

import androidx.lifecycle.viewModelScope

import com.prirara.retouch.viewmodels.splash.SplashViewModel
import com.prirara.retouch.viewmodels.splash.`SplashViewModel$updateRemoteConfig$1$1`

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import q.a.b0.g_2

class RemoteConfigObserver<T>(val viewModel: SplashViewModel) : g_2<List<T>> {
    // Runs SplashViewModel's remote config update block on the IO dispatcher.
    @Suppress("UNCHECKED_CAST")
    override fun accept(t: List<T>) {
        // The list argument is never read; each emission launches a separate coroutine, cancelled
        // along with the view model's scope.
        viewModel.viewModelScope.launch(
            Dispatchers.IO,
            block = `SplashViewModel$updateRemoteConfig$1$1`(null) as suspend CoroutineScope.() -> Unit
        )
    }
}
