/*
 * Declares an empty ViewModel with no state or members of its own.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel

class BaseViewModel : ViewModel()
