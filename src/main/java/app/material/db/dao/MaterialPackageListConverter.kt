/*
 * Room type converter that reads a JSON string column back into a list of MaterialDbBean with
 * Gson, using a TypeToken subclass to keep the element type at runtime.
 */
package app.material.db.dao

import androidx.room.TypeConverter
import com.sysalor.material.bean.db.MaterialDbBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class MaterialPackageListConverter {
  @TypeConverter
  fun parseMaterialList(value: String): List<MaterialDbBean> {
    val type: Type = MaterialPackageListType().type
    return Gson().fromJson(value, type)
  }

  class MaterialPackageListType :
    TypeToken<List<MaterialDbBean>>()
}
