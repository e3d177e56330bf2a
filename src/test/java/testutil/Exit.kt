package testutil

import java.security.Permission

/**
 * Runs the block with System.exit stopped (the app ends its process on purpose), handing it a probe of
 * the status asked for so far; returns that status, or null when the app didn't ask to exit.
 */
fun stoppingExit(block: (asked: () -> Int?) -> Unit): Int? {
    var status: Int? = null
    System.setSecurityManager(object : SecurityManager() {
        override fun checkPermission(perm: Permission) {}
        override fun checkExit(code: Int) {
            status = code
            throw SecurityException("exit $code")
        }
    })
    try {
        block { status }
    } catch (e: SecurityException) {
    } finally {
        System.setSecurityManager(null)
    }
    return status
}
