package org.brametia.africa.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.LocaleList
import java.util.Locale

/**
 * In-app language override. Persists a language code in [PREFS] and applies it
 * via [wrap] at [android.app.Activity.attachBaseContext], or via [apply] from a
 * picker (which recreates the activity).
 */
object AppLocale {
  private const val PREFS = "africa.locale"
  private const val KEY = "language"

  val SUPPORTED = listOf(
    Language("en", "English", "en"),
    Language("pcm", "Pidgin", "b+pcm"),
    Language("sw", "Kiswahili", "sw"),
    Language("tw", "Twi", "tw"),
    Language("ha", "Hausa", "ha"),
    Language("yo", "Yorùbá", "yo"),
    Language("fr", "Français", "fr"),
    Language("pt", "Português", "pt"),
  )

  val CODES = SUPPORTED.map { it.code }

  private fun prefs(context: Context): SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

  fun stored(context: Context): String? = prefs(context).getString(KEY, null)

  fun store(context: Context, code: String?) {
    prefs(context).edit().run {
      // A null or unsupported code clears the override, so the device language applies again.
      if (code != null && code in CODES) putString(KEY, code) else remove(KEY)
      apply()
    }
  }

  /** Returns a context configured for the stored language, or [base] when none is stored. */
  fun wrap(base: Context): Context {
    val code = stored(base) ?: return base
    val config = configurationFor(base, code)
    return base.createConfigurationContext(config)
  }

  private fun configurationFor(base: Context, code: String): Configuration {
    val locale = Locale.forLanguageTag(code)
    val config = Configuration(base.resources.configuration)
    config.setLocales(LocaleList(locale))
    config.setLocale(locale)
    return config
  }

  /** Applies [code] and recreates [activity] so it re-renders in the new language. */
  fun apply(activity: Activity?, code: String?): Boolean {
    // Returns false without recreating when the code is unchanged, which avoids a recreate loop.
    if (activity == null || stored(activity) == code) return false
    store(activity, code)
    activity.recreate()
    return true
  }

  /**
   * Applies a language reported by the server, but only when the user
   * has never chosen one on this device. Returns true if the activity was
   * recreated to switch language.
   */
  fun rememberFromServer(activity: Activity?, code: String?): Boolean {
    if (code == null || code !in CODES || activity == null) return false
    // Any stored code blocks this, including one stored by an earlier server call, so only the
    // first server value takes effect.
    if (stored(activity) != null) return false
    return apply(activity, code)
  }

  /** The language code currently in effect (stored override, else device language if supported, else the first supported one). */
  fun current(context: Context): String {
    stored(context)?.let { return it }
    val locales = context.resources.configuration.locales
    // Only the language subtag is compared, so a device set to "en-GB" resolves to "en".
    val device = if (!locales.isEmpty) locales[0].language else Locale.getDefault().language
    return if (device in CODES) device else CODES.first()
  }
}

/**
 * Walks ContextWrapper layers to the hosting Activity; null when there is none, as with an
 * application context.
 */
tailrec fun Context.findActivity(): Activity? = when (this) {
  is Activity -> this
  is ContextWrapper -> baseContext.findActivity()
  else -> null
}
