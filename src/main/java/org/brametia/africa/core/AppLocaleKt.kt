@file:JvmName("AppLocaleKt")

package org.brametia.africa.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * Walks ContextWrapper layers to the hosting Activity; null when there is none, as with an
 * application context.
 */
tailrec fun Context.findActivity(): Activity? = when (this) {
  is Activity -> this
  is ContextWrapper -> baseContext.findActivity()
  else -> null
}
