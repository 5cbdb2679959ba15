package org.brametia.africa.chain

/** The user or the system dismissed the unlock prompt. */
class AuthenticationCancelled : Exception("the unlock prompt was cancelled")
