package com.galravex.login.view

import com.galravex.lib.base.view.BaseActivity

/**
 * The password login screen that a failed auto login opens.
 */
class PasswordLoginActivity : BaseActivity()
