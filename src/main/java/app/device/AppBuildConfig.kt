package app.device

/**
 * Marks that the SDK's build information is present.
 */
class AppBuildConfig
