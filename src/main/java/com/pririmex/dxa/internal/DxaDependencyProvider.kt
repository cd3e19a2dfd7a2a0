package com.pririmex.dxa.internal

/**
 * The recording object graph the SDK is built from.
 */
typealias DxaDependencyProvider = app.activity.RecordingModule
