/*
 * Implements the subscription contract by combining the local Room database, the Google Pay API
 * singleton and UI helpers. Reads go to the database: observeVipInfo as a live query, and
 * isAccountHold and clearVipInfo as direct calls. Saving, syncing and reporting are forwarded
 * unchanged to GooglePayApi.instance. Both user-facing helpers build the same Play Store
 * subscription page address from the record's productId and the app's package name; one opens it
 * from a dialog button and the other from a notification.
 */
package app.service.googlepay

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.core.app.NotificationCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.room.RoomSQLiteQuery
import app.googlepay.db.dao.VipInfoDaoImpl
import app.googlepay.db.dao.VipInfoSingleQueryFinalizing
import app.util.CommonUtils
import com.sysalor.common.R
import com.sysalor.common.util.GotoUtil
import com.sysalor.googlepay.api.GooglePayApi
import com.sysalor.googlepay.db.entity.GooglePayVipInfoBean
import com.sysalor.googlepay.db.repository.GooglePayDbRepository
import com.google.auto.service.AutoService
import com.prirara.retouch.App
import com.prirara.retouch.ui.dialog.TipsDialog
import timber.log.Timber

@AutoService(GooglePayVipService::class)
class GooglePayVipServiceImpl : GooglePayVipService {

    override fun observeVipInfo(): LiveData<GooglePayVipInfoBean?> {
        // The cast reaches the concrete DAO's database, whose invalidation tracker drives the live
        // query below.
        val dao = GooglePayDbRepository.getDatabase().dao as VipInfoDaoImpl
        // Live query for the first stored record with notification_type 5
        val query = RoomSQLiteQuery.acquire(
            "select * from googlepayvipinfobean where notification_type=5 limit 1",
            0
        )
        // The LiveData re-runs the query through VipInfoSingleQueryFinalizing whenever the
        // googlepayvipinfobean table is invalidated. The false flag runs it outside a transaction.
        return dao.database.invalidationTracker.createLiveData(
            arrayOf("googlepayvipinfobean"),
            false,
            VipInfoSingleQueryFinalizing(dao, query)
        )
    }

    override suspend fun saveVipInfos(list: List<GooglePayVipInfoBean>) {
        return GooglePayApi.instance.saveVipInfos(list)
    }

    override suspend fun syncPurchases() {
        return GooglePayApi.instance.syncPurchases()
    }

    override suspend fun isAccountHold(): Boolean {
        return GooglePayDbRepository.getDatabase()
            .isAccountHold()
    }

    override fun showAccountHoldTips(
        context: Context,
        fragmentManager: FragmentManager,
        googlePayVipInfoBean: GooglePayVipInfoBean
    ) {
        val tag = "accountHoldTipsDialog"
        // If a dialog with this tag is already visible the method returns, so repeated calls do
        // not stack dialogs. A hidden or absent one lets a new dialog be shown under the same tag.
        fragmentManager.findFragmentByTag(tag)?.apply {
            if (isVisible) {
                Timber.tag("谷歌订阅").d("展示提示弹窗已存在，不再继续展示")
                return
            }
        }
        TipsDialog.newInstanceWithButtons(
            App.instance.getString(R.string.p104),
            App.instance.getString(R.string.a112),
            "",
            App.instance.getString(R.string.update_lib_cancel)
        ).apply {
            // The confirm action dismisses first, then opens the subscription page for this
            // product. For example, productId monthly gives sku=monthly followed by package= and
            // the caller's package name.
            sureListener = View.OnClickListener {
                dismiss()
                val url = CommonUtils
                    .newBuilderString("https://play.google.com/store/account/subscriptions?sku=")
                    .append(googlePayVipInfoBean.productId)
                    .append("&package=")
                    .append(context.packageName)
                    .toString()
                GotoUtil.openWebPage(context, url)
            }
            show(fragmentManager, tag)
        }
    }

    override suspend fun reportPurchase(googlePayVipInfoBean: GooglePayVipInfoBean) {
        // Fields are passed by position: purchaseTime is converted to its decimal string, and the
        // fifth argument is always an empty string.
        return GooglePayApi.instance.reportPurchase(
            googlePayVipInfoBean.orderId,
            googlePayVipInfoBean.productId,
            googlePayVipInfoBean.purchaseTime.toString(),
            googlePayVipInfoBean.purchaseToken,
            "",
            googlePayVipInfoBean.productType,
        )
    }

    override fun openSubscriptionManagement(
        context: Context,
        googlePayVipInfoBean: GooglePayVipInfoBean
    ) {
        val url = CommonUtils
            .newBuilderString("https://play.google.com/store/account/subscriptions?sku=")
            .append(googlePayVipInfoBean.productId)
            .append("&package=")
            .append(context.packageName)
            .toString()
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
        }
        // From Android 12 a PendingIntent must declare mutability, so that branch uses
        // FLAG_IMMUTABLE. Older versions use FLAG_ONE_SHOT, letting the intent fire only once.
        val pendingIntent: PendingIntent =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                PendingIntent.getActivity(
                    context, 0,
                    intent,
                    PendingIntent.FLAG_ONE_SHOT
                )
            }
        val title = context.getString(com.brarazo.gles.R.string.app_name)
        val content = context.getString(R.string.p104)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        // The same string serves as the channel id here and as the channel name below.
        val channelId = context.getString(com.touchretouch.remove.photoretouch.retouch.R.string.default_notification_channel_id)
        val defaultSoundUri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(com.touchretouch.remove.photoretouch.retouch.R.mipmap.ic_launcher_round)
            .setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // From Android 8 a notification on an unregistered channel is not shown, so the channel is
        // created first. Creating an existing channel again does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                channelId,
                importance
            )
            notificationManager.createNotificationChannel(channel)
        }
        // A fixed id means a new call replaces a notification that is still showing rather than
        // adding a second one.
        notificationManager.notify(
            882,
            notificationBuilder.build()
        )
    }

    override suspend fun clearVipInfo() {
        GooglePayDbRepository.getDatabase()
            .clearVipInfo()
    }
}
