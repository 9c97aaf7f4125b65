/*
 * One mutable flag, exposed to Java as a static field.
 */
package com.galravex.login

object LoginConstants {
    /**
     * The login module's permission: 1 when the SDK's operator has granted it.
     */
    @JvmField
    var USE_LOGIN = 0
}
