package org.brametia.africa.core

import java.io.IOException

/**
 * Diagnostics seam. Every signal is best-effort and must never throw.
 */
interface Diagnostics {
  fun unreachable(cause: IOException)
  fun crashed(t: Throwable)
  fun paymentFailed(step: String, code: String, paymentId: String?)

  /** No-op default so the app works with no diagnostics wired. */
  object None : Diagnostics {
    override fun unreachable(cause: IOException) {}
    override fun crashed(t: Throwable) {}
    override fun paymentFailed(step: String, code: String, paymentId: String?) {}
  }

  companion object {
    @JvmStatic
    @Volatile
    var sink: Diagnostics = None
  }
}
