package org.brametia.africa.data.repo

// The refusal reason that marks a key mismatch.
const val REFUSAL_KEY_MISMATCH = "key_mismatch"
