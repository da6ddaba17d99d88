package app.util.singleton

class LazySingleton private constructor() {

    companion object {
        private var instance: LazySingleton? = null

        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: LazySingleton().also { instance = it }
            }
    }
}
