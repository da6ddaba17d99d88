/*
 * A flatMap step that writes the body's stream to filePath through FileUtil.writeFile inside
 * apply, then emits filePath once.
 */
package material.network

import com.sysalor.material.util.FileUtil
import io.reactivex.Observable
import io.reactivex.functions.Function
import okhttp3.ResponseBody

class SaveFileMapper(private val filePath: String) : Function<ResponseBody, Observable<String>> {
    override fun apply(responseBody: ResponseBody): Observable<String> {
        val inputStream = responseBody.byteStream()
        FileUtil.writeFile(filePath, inputStream)
        return Observable.just(filePath)
    }
}
