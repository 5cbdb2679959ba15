package org.brametia.africa.core

/** What a call to the server came to: a value, a refusal with the server's code, or no answer. */
sealed class Outcome<out T> {
    data class Ok<T>(val value: T) : Outcome<T>()

    data class Refused(val code: String) : Outcome<Nothing>()

    data class Unreachable(val detail: String) : Outcome<Nothing>()
}
