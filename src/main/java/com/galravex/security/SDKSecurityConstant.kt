/*
 * Preference keys. PrivacyDialogActivity writes "1" under the privacy key on agreement.
 */
package com.galravex.security

object SDKSecurityConstant {
    const val SP_PRIVACY_KEY = "sp_privacy_key"
    const val SP_PERMISSION_KEY = "sp_permission_key"
}
