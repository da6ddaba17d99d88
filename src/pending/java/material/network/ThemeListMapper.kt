package material.network

import com.sysalor.material.bean.Theme
import io.reactivex.functions.Function

object ThemeListMapper : Function<Theme, List<*>> {
    /**
     * Unwraps the response to its item list, dropping the outer envelope.
     */
    override fun apply(theme: Theme): List<*> {
        return theme.dataX.list
    }
}
