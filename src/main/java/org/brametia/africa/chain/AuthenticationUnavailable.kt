package org.brametia.africa.chain

/** The unlock prompt could not run or gave back nothing usable. */
class AuthenticationUnavailable(message: String) : Exception(message)
