/*
 * Contract with two Context operations: one returns a Context, the other returns nothing.
 */
package material.context

import android.content.Context

interface AppContextHandler {
    fun attachBaseContext(context: Context): Context
    fun changeAppContext(context: Context)
}
