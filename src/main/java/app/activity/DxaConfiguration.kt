package app.activity

/**
 * The DXA configuration a session is started with; every start uses the defaults.
 */
class DxaConfiguration
