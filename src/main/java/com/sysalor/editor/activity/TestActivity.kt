/*
 * Minimal activity that only inflates the e_activity_test layout and adds no behaviour of its own.
 */
package com.sysalor.editor.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.sysalor.editor.R

class TestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_activity_test)
    }
}
