/*
 * Serializes any list to a JSON string with a new Gson instance per call.
 */
package material.local.convert

import androidx.arch.core.util.Function
import com.google.gson.Gson

object ListToJson : Function<List<*>, String> {
    override fun apply(t: List<*>): String {
        return Gson().toJson(t)

    }
}
