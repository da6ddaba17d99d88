/*
 * Forwards a successful task's non-null String result to eventReportGpInstallReferrer on the
 * EnjoyStaInternal instance. Failed tasks and null results report nothing. One shared instance is
 * exposed.
 */
package app.ui.listener

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal

/**
 * Reports the pseudo id to the statistics SDK once the task completes.
 */
class PseudoIdCompleteListener<TResult> : OnCompleteListener<String?> {
    override fun onComplete(task: Task<String?>) {
        // task.result is read only after success has been checked.
        if (task.isSuccessful) {
            val pseudoId = task.result
            if (pseudoId != null) {
                EnjoyStaInternal.getInstance().eventReportGpInstallReferrer(pseudoId)
            }
        }
    }

    companion object {
        @JvmField
        val instance: PseudoIdCompleteListener<Any> = PseudoIdCompleteListener<Any>()
    }
}
