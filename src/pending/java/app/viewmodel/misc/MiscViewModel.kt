package app.viewmodel.misc

import n.q.d0

/**
 * Declares no members of its own.
 */
class MiscViewModel : d0()
