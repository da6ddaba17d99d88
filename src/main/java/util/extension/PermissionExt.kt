package util.extension

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Asks for [permission]; exactly one callback runs: [granted], [refuse] (refused, may be asked
 * again) or [refuseForever] (refused with "don't ask again").
 */
fun FragmentActivity.requestPermissionWithCallbacks(
    permission: String,
    granted: () -> Unit,
    refuse: () -> Unit,
    refuseForever: () -> Unit
): Disposable = Observable.just(RxPermissions.TRIGGER)
    .compose(RxPermissions(this).ensureEach<Any>(permission))
    .subscribe {
        when {
            it.granted -> granted()
            it.shouldShowRequestPermissionRationale -> refuse()
            else -> refuseForever()
        }
    }

/** Opens this app's page in the system settings, where its permissions can be changed. */
fun Activity.openPermissionSettings(requestCode: Int) {
    startActivityForResult(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)),
        requestCode
    )
}
