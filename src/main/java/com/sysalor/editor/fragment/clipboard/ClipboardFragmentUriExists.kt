/*
 * Checks through uriIsExists whether the URI exists; a null URI yields null.
 */
package com.sysalor.editor.fragment.clipboard

import android.net.Uri
import com.sysalor.common.util.uriIsExists

private suspend fun ClipboardFragment.uriExists(it: Uri?) = it?.uriIsExists(requireContext())
