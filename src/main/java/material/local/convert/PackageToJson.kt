/*
 * Serializes one package bean to JSON; Gson turns a null bean into the text null.
 */
package material.local.convert

import androidx.arch.core.util.Function
import com.sysalor.material.bean.db.MaterialPackageBean
import com.google.gson.Gson

class PackageToJson : Function<MaterialPackageBean?, String> {
    override fun apply(t: MaterialPackageBean?): String {
        return Gson().toJson(t)
    }
}
