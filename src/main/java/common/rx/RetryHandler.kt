package common.rx

import io.reactivex.Flowable
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

private const val MAX_RETRIES = 3

/**
 * For retryWhen: each failure is retried after a delay growing by one second per attempt
 * (1 s, 2 s, 3 s); the failure after the last retry is passed on to the subscriber.
 */
fun retryHandler(errors: Flowable<Throwable>): Publisher<Long> {
    val attempts = AtomicInteger()
    return errors.flatMap { error ->
        val attempt = attempts.incrementAndGet()
        if (attempt > MAX_RETRIES) {
            Flowable.error<Long>(error)
        } else {
            Flowable.timer(attempt.toLong(), TimeUnit.SECONDS)
        }
    }
}
