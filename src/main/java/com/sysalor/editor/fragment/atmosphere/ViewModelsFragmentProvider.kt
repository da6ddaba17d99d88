/*
 * Producer that always returns the fragment it was built with.
 */
package com.sysalor.editor.fragment.atmosphere

import androidx.fragment.app.Fragment

class ViewModelsFragmentProvider(val fragment: Fragment) : Function0<Fragment> {
	override fun invoke(): Fragment = fragment
}
