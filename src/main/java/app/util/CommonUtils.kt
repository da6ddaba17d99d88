/*
 * Holds stateless static helpers that join strings, numbers and objects into text, do small Int
 * and Float arithmetic, write log lines, and set a few Android or MaterialOptions properties. Each
 * method works only on its arguments, and the builder variants write into the StringBuilder the
 * caller passes in. The @JvmStatic and @JvmName annotations let Java callers reach them as static
 * methods under fixed names. Nullable text arguments are rendered as "null" rather than rejected,
 * while a !! turns a null into a NullPointerException.
 */
package app.util

import android.animation.ValueAnimator
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Parcel
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.view.Window

import androidx.fragment.app.Fragment

import com.sysalor.common.util.AssetsUtil
import com.sysalor.material.MaterialOptions

import java.io.File

import kotlin.jvm.internal.Ref
import kotlin.math.abs

import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import org.xmlpull.v1.XmlPullParser


object CommonUtils {

    /**
     * Kotlin templates render a null prefix or file as "null", so concatFile(null, File("a"))
     * gives "nulla", and the File contributes its path string.
     */
    @JvmStatic fun concatFile(prefix: String?, file: File?): String = "$prefix$file"
    @JvmStatic fun concatFileSuffix(prefix: String?, file: File?, suffix: String?): String = "$prefix$file$suffix"
    @JvmStatic fun concatObject(prefix: String?, obj: Any?): String = "$prefix$obj"
    @JvmStatic fun concatStrings(prefix: String?, suffix: String?): String = "$prefix$suffix"
    /**
     * Joins prefix and fileName with no separator and passes that path to
     * AssetsUtil.getAssetsFile, whose result is returned as is.
     */
    @JvmStatic fun getAssetFilePath(pathPrefix: String?, fileName: String?, context: Context, expression: String): String =
        AssetsUtil.getAssetsFile(context, "$pathPrefix$fileName")
    @JvmStatic fun concatThreeStrings(s1: String?, s2: String?, s3: String?): String = "$s1$s2$s3"
    /**
     * The append helpers write into the caller's builder, so it keeps the added text, and they
     * return the builder's whole content, not just the part they appended.
     */
    @JvmStatic fun appendIntChar(sb: StringBuilder, first: Int, c: Char): String { sb.append(first); return sb.append(c).toString() }
    @JvmStatic fun appendIntString(sb: StringBuilder, first: Int, s: String?): String { sb.append(first); return sb.append(s).toString() }
    /**
     * Float.hashCode equals the float's raw int bits, so this gives the same result as
     * floatBitsMultiply; for example f=0f, hash=5, mult=31 gives 155, and large values wrap on Int
     * overflow.
     */
    @JvmStatic fun hashFloatMultiply(f: Float, hash: Int, mult: Int): Int = (hash + f.hashCode()) * mult
    @JvmStatic fun appendLongString(sb: StringBuilder, value: Long, s: String?): String { sb.append(value); return sb.append(s).toString() }

    @JvmStatic fun appendTwoStrings(sb: StringBuilder, s1: String?, s2: String?): String { sb.append(s1); return sb.append(s2).toString() }

    @JvmStatic fun appendThreeStrings(sb: StringBuilder, s1: String?, s2: String?, s3: String?): String { sb.append(s1); sb.append(s2); return sb.append(s3).toString() }

    @JvmStatic fun appendFourStrings(sb: StringBuilder, s1: String?, s2: String?, s3: String?, s4: String?): String { sb.append(s1); sb.append(s2); sb.append(s3); return sb.append(s4).toString() }

    @JvmStatic fun appendBooleanString(sb: StringBuilder, b: Boolean, s: String?): String { sb.append(b); return sb.append(s).toString() }

    @JvmStatic fun appendPositionDescription(parser: XmlPullParser, sb: StringBuilder, suffix: String?): String {
        sb.append(parser.positionDescription)
        return sb.append(suffix).toString()
    }

    @JvmStatic fun newBuilderChar(first: Char): StringBuilder = StringBuilder().append(first)

    /**
     * capacity only sets the buffer's initial size, so longer text still fits, but a negative
     * capacity throws NegativeArraySizeException.
     */
    @JvmStatic fun newBuilderCapacity(capacity: Int, s: String?): StringBuilder = StringBuilder(capacity).append(s)

    @JvmStatic fun newBuilderCapacityMixedFive(capacity: Int, s: String?, i: Int, s2: String?, j: Int): StringBuilder =
        StringBuilder(capacity).append(s).append(i).append(s2).append(j)

    @JvmStatic fun newBuilderFourStrings(capacity: Int, s1: String?, s2: String?, s3: String?, s4: String?): StringBuilder =
        StringBuilder(capacity).append(s1).append(s2).append(s3).append(s4)

    @JvmStatic fun sumFourInts(capacity: Int, strLength: Int, param: Int, breakdown: Int): Int =
        capacity + strLength + param + breakdown

    @JvmStatic fun newBuilderString(s: String?): StringBuilder = StringBuilder().append(s)

    @JvmStatic fun newBuilderStringIntString(s: String?, i: Int, s2: String?): StringBuilder =
        StringBuilder().append(s).append(i).append(s2)

    @JvmStatic fun newBuilderMixedFive(s: String?, i: Int, s2: String?, j: Int, s3: String?): StringBuilder =
        StringBuilder().append(s).append(i).append(s2).append(j).append(s3)

    @JvmStatic fun newBuilderTwoStrings(s1: String?, s2: String?): StringBuilder =
        StringBuilder().append(s1).append(s2)

    @JvmStatic fun newBuilderThreeStrings(s1: String?, s2: String?, s3: String?): StringBuilder =
        StringBuilder().append(s1).append(s2).append(s3)

    /**
     * result is checked (a failed Result throws) and discarded; the returned IntRef always starts at 0.
     */
    @JvmStatic fun createIntRef(result: Any?): Ref.IntRef {
        (result as? Result<*>)?.getOrThrow()
        return Ref.IntRef()
    }

    /**
     * inMax is used as a multiplier of the offset from inMin: value 5, inMin 2, inMax 3, outMin 1
     * gives (5-2)*3+1 = 10.
     */
    @JvmStatic fun mapRange(value: Float, inMin: Float, inMax: Float, outMin: Float): Float =
        (value - inMin) * inMax + outMin

    /**
     * Works like createIntRef: a failed Result rethrows its exception, any other argument is
     * ignored, and the new ObjectRef's element starts as null.
     */
    @JvmStatic
    @JvmName("createObjectRef") fun createObjectRef(result: Any?): Ref.ObjectRef<Any?> {
        (result as? Result<*>)?.getOrThrow()
        return Ref.ObjectRef()
    }


    /**
     * Adds a new PointF to the caller's list, so the list grows by one on each call.
     */
    @JvmStatic
    @JvmName("addPoint")
    fun addPoint(x: Float, y: Float, list: ArrayList<PointF>) {
        list.add(PointF(x, y))
    }

    @JvmStatic fun sumLengthAndInts(s: String, a: Int, b: Int): Int = s.length + a + b
    /**
     * Wraps the color int in a new ColorDrawable and replaces the window's current background with
     * it.
     */
    @JvmStatic fun setWindowBackgroundColor(color: Int, window: Window) {
        window.setBackgroundDrawable(ColorDrawable(color))
    }

    /**
     * capacity only presizes the builder; the logged message is s followed by i, so "count=" and 3
     * give "count=3".
     */
    @JvmStatic
    @JvmName("logWarningTagged")
    fun logWarningTagged(capacity: Int, s: String?, i: Int, tag: String) {
        Log.w(tag, StringBuilder(capacity).append(s).append(i).toString())
    }


    /**
     * The sum wraps on overflow before rotating, and rotateLeft uses only the low five bits of
     * shift, so a=1, b=c=0, shift=33 returns 2.
     */
    @JvmStatic
    @JvmName("rotateLeftSum")
    fun rotateLeftSum(a: Int, b: Int, c: Int, shift: Int): Int =
        Integer.rotateLeft(a + b + c, shift)

    /**
     * Returns a new MaterialOptions with the type, toolbar title and prefix set; other fields keep
     * the values MaterialOptions() gives them.
     */
    @JvmStatic fun createMaterialOptions(marker: Any?, materialType: String, toolBarTitle: String, analPrefix: String): MaterialOptions = MaterialOptions().apply {
        this.materialTypeApi = materialType
        this.toolBarTitle = toolBarTitle
        this.analPrefix = analPrefix
    }

    /**
     * Each call installs a new FastOutSlowInInterpolator, replacing whatever interpolator the
     * animator had.
     */
    @JvmStatic fun setCustomInterpolator(animator: ValueAnimator) {
        animator.interpolator = FastOutSlowInInterpolator()
    }

    /**
     * Does the same as setCustomInterpolator, but a null animator throws NullPointerException
     * through !!.
     */
    @JvmStatic fun setCustomInterpolatorChecked(animator: ValueAnimator?) {
        animator!!.interpolator = FastOutSlowInInterpolator()
    }

    @JvmStatic fun buildStringIntInt(capacity: Int, prefix: String?, i: Int): String {
        return StringBuilder(capacity).append(prefix).append(i).toString()
    }

    /**
     * Overwrites four fields on the caller's options in place and returns nothing, so the change
     * is seen through the reference that was passed in.
     */
    @JvmStatic fun configureMaterialOptions(options: MaterialOptions, clickListItemDownload: Boolean, categoryIds: ArrayList<Int>, showVipCard: Boolean, showAd: Boolean) {
        options.clickListItemDownload = clickListItemDownload
        options.categoryIds = categoryIds
        options.showVipCard = showVipCard
        options.showAd = showAd
    }

    /**
     * Joins s, i1, s2 and i2 in that order, so "w", 4, "h", 3 gives "w4h3".
     */
    @JvmStatic fun buildStringMixedFive(capacity: Int, s: String?, i1: Int, s2: String?, i2: Int): String {
        return StringBuilder(capacity).append(s).append(i1).append(s2).append(i2).toString()
    }

    @JvmStatic fun buildStringLong(capacity: Int, prefix: String?, id: Long, suffix: String?): String {
        return StringBuilder(capacity).append(prefix).append(id).append(suffix).toString()
    }

    @JvmStatic fun buildStringTwo(capacity: Int, s1: String?, s2: String?): String {
        return StringBuilder(capacity).append(s1).append(s2).toString()
    }

    /**
     * Subtracts the first argument from the second: a=2, b=5 gives 3, and a null a throws
     * NullPointerException.
     */
    @JvmStatic
    @JvmName("subtractFloat")
    fun subtractFloat(a: Float?, b: Float): Float = b - a!!

    /**
     * Logs at debug level under tag; a null prefix is logged as "null" before the number.
     */
    @JvmStatic
    @JvmName("logDebugConcat")
    fun logDebugConcat(prefix: String?, value: Int, tag: String) {
        Log.d(tag, prefix + value)
    }

    /**
     * Joins only s1, s2 and s3; capacity just presizes the builder.
     */
    @JvmStatic
    @JvmName("buildFourStrings")
    fun buildFourStrings(capacity: Int, s1: String?, s2: String?, s3: String?): String {
        return StringBuilder(capacity).append(s1).append(s2).append(s3).toString()
    }

    @JvmStatic
    @JvmName("appendMixedFive")
    fun appendMixedFive(sb: StringBuilder, i1: Int, s1: String?, i2: Int, s2: String?) {
        sb.append(i1)
        sb.append(s1)
        sb.append(i2)
        sb.append(s2)
    }

    @JvmStatic
    @JvmName("buildFiveStrings")
    fun buildFiveStrings(capacity: Int, s1: String?, s2: String?, s3: String?, s4: String?): String =
        StringBuilder(capacity).append(s1).append(s2).append(s3).append(s4).toString()

    @JvmStatic
    @JvmName("appendStringCharString")
    fun appendStringCharString(sb: StringBuilder, s1: String?, c: Char, s2: String?) {
        sb.append(s1).append(c).append(s2)
    }

    /**
     * Resolves resId through the Application's resources; an unknown id throws
     * Resources.NotFoundException.
     */
    @JvmStatic
    @JvmName("getStringResource")
    fun getStringResource(app: Application, resId: Int, s1: String, s2: String): String = app.getString(resId)

    /**
     * Integer math multiplies first, then divides with truncation, then adds the offset: pos=7,
     * wg=3, a=2, off=1 gives 21/2+1 = 11, and a=0 throws ArithmeticException.
     */
    @JvmStatic
    @JvmName("scaleAndOffset")
    fun scaleAndOffset(pos: Int, wg: Int, a: Int, off: Int): Int = pos * wg / a + off

    @JvmStatic
    @JvmName("appendStringLongString")
    fun appendStringLongString(sb: StringBuilder, prefix: String?, time: Long, suffix: String?) {
        sb.append(prefix).append(time).append(suffix)
    }

    /**
     * Class.simpleName is empty for anonymous classes, so only the suffix is added in that case;
     * the return value is the builder's full content.
     */
    @JvmStatic
    @JvmName("appendSimpleName")
    fun appendSimpleName(clazz: Class<*>, sb: StringBuilder, suffix: String?): String =
        sb.append(clazz.simpleName).append(suffix).toString()

    @JvmStatic
    @JvmName("appendThreeStringsVoid")
    fun appendThreeStringsVoid(sb: StringBuilder, s1: String?, s2: String?, s3: String?) {
        sb.append(s1).append(s2).append(s3)
    }

    @JvmStatic
    @JvmName("concatStringInt")
    fun concatStringInt(prefix: String?, value: Int): String = "$prefix$value"

    @JvmStatic
    @JvmName("appendFourStringsVoid")
    fun appendFourStringsVoid(sb: StringBuilder, s1: String?, s2: String?, s3: String?, s4: String?) {
        sb.append(s1).append(s2).append(s3).append(s4)
    }

    @JvmStatic
    @JvmName("concatStringIntString")
    fun concatStringIntString(prefix: String?, value: Int, suffix: String?): String = "$prefix$value$suffix"

    // A null string counts as "null".
    @JvmStatic
    @JvmName("lengthPlusInt")
    fun lengthPlusInt(s: String?, add: Int): Int = s.toString().length + add

    @JvmStatic
    @JvmName("concatMixedFour")
    fun concatMixedFour(s1: String?, i1: Int, s2: String?, i2: Int): String = "$s1$i1$s2$i2"

    /**
     * Adds the String's hashCode to add, then multiplies, wrapping on overflow.
     */
    @JvmStatic
    @JvmName("hashPlusMultiply")
    fun hashPlusMultiply(s: String, add: Int, mult: Int): Int = (add + s.hashCode()) * mult

    @JvmStatic
    @JvmName("concatStringLong")
    fun concatStringLong(prefix: String?, value: Long): String = "$prefix$value"

    @JvmStatic
    @JvmName("concatStringLongString")
    fun concatStringLongString(prefix: String?, value: Long, suffix: String?): String = "$prefix$value$suffix"

    /**
     * Uses the float's raw IEEE 754 bits, so 0f and -0f give different results.
     */
    @JvmStatic
    @JvmName("floatBitsMultiply")
    fun floatBitsMultiply(f: Float, add: Int, mult: Int): Int = (java.lang.Float.floatToIntBits(f) + add) * mult

    @JvmStatic
    @JvmName("concatUri")
    fun concatUri(prefix: String?, uri: Uri?): String = "$prefix$uri"

    /**
     * The fragment contributes its toString text, or "null" when it is null.
     */
    @JvmStatic
    @JvmName("concatFragment")
    fun concatFragment(s1: String?, fragment: Fragment?, s2: String?): String = "$s1$fragment$s2"
}
