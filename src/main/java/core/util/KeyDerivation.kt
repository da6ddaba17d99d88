package core.util

import java.nio.charset.Charset
import java.security.MessageDigest

/**
 * Derives a key from [seed]: the seed's bytes in [charset] are hashed with MD5 [rounds] times (at
 * least once) and the digest is returned as 32 lowercase hex characters, so its bytes make an
 * AES-256 key.
 */
fun deriveKey(seed: String, rounds: Int, charset: String): String {
    val md5 = MessageDigest.getInstance("MD5")
    var digest = seed.toByteArray(Charset.forName(charset))
    repeat(maxOf(rounds, 1)) {
        digest = md5.digest(digest)
    }
    return digest.joinToString("") { "%02x".format(it.toInt() and 0xff) }
}
