/*
 * Runs an automatic login screen that checks permission, spins a loader and posts a token refresh
 * for the uid stored in the login preferences. On success it saves the session, notifies
 * SDKLoginManager, reports the login and closes. With no network it opens PasswordLoginActivity.
 * On failure it also wipes the stored preferences and the X-Token header.
 */
package com.galravex.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.login.LoginConstants
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import sdk.core.login.report.LoginEventReporter
import sdk.core.login.request.TokenRefreshRequest
import sdk.core.login.session.UserSessionStore

class AutoLoginActivity : BaseActivity() {
    private val TAG: String = "AutoLoginActivity"

    private lateinit var mLoadAnim: Animation
    private lateinit var mIvLoading: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_auto_login"))

        mIvLoading = findViewById<View>(ProxyUtils.getControl(this, "iv_auto_login_progressbar")) as ImageView
        mLoadAnim = AnimationUtils.loadAnimation(this, ProxyUtils.getAnim(this, "xqhy_loading"))
        // The linear interpolator keeps the loading animation at a constant rate.
        mLoadAnim.setInterpolator(LinearInterpolator())
        // Any USE_LOGIN value other than 1 closes the screen first. The return keeps the animation
        // and request from being queued.
        if (1 != LoginConstants.USE_LOGIN) {
            GMToastUtils.show("权限不足")
            finish()
            return
        }
        // The posted runnable runs on the UI thread once the view is attached, so the animation
        // and request start after onCreate returns.
        mIvLoading.post(Runnable {
            mIvLoading.startAnimation(mLoadAnim)
            refreshToken()
        })
    }

    // Consumes every key except back, which is left unhandled
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode != KeyEvent.KEYCODE_BACK
    }

    private fun refreshToken(){
        // Without a connection no request is made, and the stored login data is kept, unlike on
        // the failure path.
        if(!GMNetworkUtils.isNetworkConnected(this@AutoLoginActivity)){
            startActivity(Intent(this@AutoLoginActivity, PasswordLoginActivity::class.java))
            finish()
        }else{
            val request = TokenRefreshRequest()
            val map: MutableMap<String, Any> = mutableMapOf()
            val sp = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
            // The empty default keeps the non-null assertion from throwing when no uid was saved,
            // so the request is still sent.
            val uid = sp.getString("xqhy_uid","")!!
            map["uid"] = uid
            map["gameIdForLogin"] = HttpConstant.SDK_GAME_ID
            map["channelIdForLogin"] = HttpConstant.SDK_CHANNEL_ID
            map["sdkParamsSign"] = HttpConstant.SDK_PARAMS_SIGN


            Log.d(SDKConstant.SDK_TAG,"本地"+uid)



            request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {

                override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
                    // A null response does nothing, so the animation keeps running and the
                    // activity stays open.
                    data?.let {
                        SDKLoginManager.apply {
                            // If the returned token equals clipboardToken, that token is cleared
                            // and box is set, so a match is consumed only once.
                            if (SDKLoginManager.clipboardToken != null && SDKLoginManager.clipboardToken.equals(
                                    data.data.token
                            )) {
                                SDKLoginManager.clipboardToken = null
                                SDKLoginManager.box = true
                            }
                        }
                        GMToastUtils.show("登录成功")
                        mIvLoading.clearAnimation()
                        UserSessionStore.saveUserInfo(
                            data.data.uid,
                            data.data.token,
                            data.data.userName,
                            data.data.mobile,
                            data.data.ageStatus,
                            data.data.chat_service
                        )

                        SDKLoginManager.callbackLoginSuccess(data.data)
                        val loginEventReporter = LoginEventReporter()
                        loginEventReporter.reportLogin(data.data.userName)

                        finish()
                    }
                }

                // Any failure discards the saved login. commit clears the whole xqhy_sp_login file
                // synchronously, including the uid read above, so a later auto login sends an
                // empty uid.
                override fun onRequestDefeat(data: ResponseBean<*>?) {
                    mIvLoading.clearAnimation()
                    val sp = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                    val editor = sp.edit()
                    editor.clear()
                    editor.commit()

                    HttpRequestHelper.removeHeader("X-Token")
                    startActivity(Intent(this@AutoLoginActivity, PasswordLoginActivity::class.java))
                    finish()
                }
            })
            // The map is sent as the POST parameters, and the result arrives through the callback
            // set above.
            request.sendPostRequest(map)
        }
    }
}
