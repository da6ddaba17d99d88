/*
 * Lazily created singleton holding a late-set context, which must be assigned before it is first
 * read.
 */
package app.state

import android.content.Context

class Instances private constructor() {

    lateinit var context: Context

    companion object {
        val instance: Instances = SingletonHolder.instance

        object SingletonHolder {
            val instance = Instances()
        }
    }
}
