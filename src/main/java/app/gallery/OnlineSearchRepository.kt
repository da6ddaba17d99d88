package app.gallery

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * Online image search: the scheduler its network requests run on.
 */
object OnlineSearchRepository {
    val scheduler: Scheduler = Schedulers.io()
}
