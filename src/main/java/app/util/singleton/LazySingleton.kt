package app.util.singleton

class LazySingleton private constructor() {

    companion object {
        private var instance: LazySingleton? = null

        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: LazySingleton().also { instance = it }
            }

        /** The instance depends on the language; the next getInstance() makes a new one. */
        fun onLanguageChanged() {
            instance = null
        }
    }
}
