package app.session

/**
 * Outcome of fetching the replay configuration: ConfigSuccess or ConfigFailure.
 */
internal sealed class ConfigOutcome
