package app.data

/**
 * One remote config value, a row of the RemoteBean table (remote_key, remote_value).
 */
class RemoteBean(
    @JvmField val remoteKey: String,
    @JvmField val remoteValue: String
)
