package com.welvibex.wiser.ui.signup

/**
 * Log tag for this screen, kept to the class name so log output can be filtered by it.
 */
private const val TAG = "SignUpActivity"
