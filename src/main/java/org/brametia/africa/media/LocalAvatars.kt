package org.brametia.africa.media

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * The avatar loader for the composition, provided once near the root. The default has no
 * downloader, so an un-provided preview or test draws every avatar from its initials.
 */
val LocalAvatars: ProvidableCompositionLocal<AvatarLoader> = staticCompositionLocalOf {
    AvatarLoader(CoroutineScope(Dispatchers.Default), downloader = null)
}
