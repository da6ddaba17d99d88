package app.viewmodel

import n.q.d0

/**
 * Declares no members of its own.
 */
class BaseViewModel : d0()
