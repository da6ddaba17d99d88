package com.sysalor.aiservice.util

import android.content.Context
import com.sysalor.aiservice.AIServiceLib

/** Reports analString to the module's analytics entity; does nothing when there is none. */
fun analysis(context: Context, analString: String) {
    AIServiceLib.analEntity?.analysis(context, analString)
}
