package org.brametia.africa.chain

/** The key was made but could not be written back and read again. */
class KeyPersistenceFailed(message: String) : IllegalStateException(message)
