package unnamed

/** The paired account: server url, access token, refresh token and device id. */
class Account(
    @JvmField val url: String,
    @JvmField val token: String,
    @JvmField val refreshToken: String,
    @JvmField val deviceId: String,
)
