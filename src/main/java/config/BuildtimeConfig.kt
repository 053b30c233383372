package config

/** The config that the build puts into the app's assets: the plugins' credentials (mParticle's key and secret). */
object BuildtimeConfig {
    const val FILE_NAME = "buildtime_config.json"
}
