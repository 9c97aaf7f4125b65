/*
 * Gates two anti-fraud libraries behind a privacy prompt and a server switch, then reports device
 * data collected by HTProtect to the backend on a timer. initPrivacy or onHandlePrivacyAgree
 * starts SmAntiFraud; initSecurity fetches the HTProtect app id and key and sets yiDunInitSuccess
 * once init returns code 200, and every report path returns early while that flag is false. After
 * login, setRoleInfo sends a throttled one-off scene report, and enterGameReportData sends an
 * enter-game report and starts the timed cycle. The cycle runs every minute, moves to every 30
 * minutes after three successes, drops back on a failure, and after three failures with no success
 * between them shows a 5-second kick dialog that ends in logout. All of this state lives in the
 * singleton's fields, which are read and written both from the Timer thread and from request
 * callbacks.
 */
package com.galravex.security

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.util.Log
import com.ishumei.smantifraud.SmAntiFraud
import com.netease.htprotect.HTProtect
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMFastClickUtil
import com.galravex.lib.util.MD5Util
import com.galravex.lib.util.deviceutils.GMSPUtils
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.security.bean.AlBean
import com.galravex.security.view.BaseDialogHolder
import com.galravex.security.view.PermissionDialogActivity
import com.galravex.security.view.PrivacyDialogActivity
import com.galravex.statistics.StatisManager
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject
import app.device.DeviceCommand
import sdk.security.yidun.request.AntiCheatConfigRequest
import sdk.security.yidun.request.EnterGameReportRequest
import sdk.security.yidun.request.SceneDataReportRequest

internal object SDKSecurityManager {

    /**
     * Failure threshold for YiDun_Error_Count that triggers showKickDialog. A success resets the
     * count, but switching from the long cycle to the short one keeps it.
     */
    private const val MAX_ERROR_COUNT_REPORT = 3

    /**
     * Length of the kick countdown in milliseconds. DIALOG_CONTENT tells the player about the same
     * 5-second delay, so the two values must change together.
     */
    private const val DIALOG_SHOW_TIME = 5000L

    private const val DIALOG_CONTENT = "当前环境异常，5s后自动退出游戏"

    /**
     * Used both as the event name and as its extra_info value when a kick is reported to
     * StatisManager.
     */
    private const val YD_KICK_LOGOUT = "YD_KICK_LOGOUT"

    private const val EXTRA_INFO = "extra_info"
    /**
     * Filled from the AntiCheatConfigRequest response. If it or YiDun_APPID is null or empty,
     * HTProtect is never initialized.
     */
    private var YiDun_Key: String? = ""
    private var YiDun_APPID: String? = ""

    /**
     * Created on the first kick and reused afterwards, so its confirm callback is registered only
     * once.
     */
    private var baseDialogHolder: BaseDialogHolder? = null

    /**
     * Counts failed timed reports since the last success or reset. A failure is counted only while
     * reportTimer is non-null.
     */
    private var YiDun_Error_Count = 0

    /**
     * Counts timed-report successes, but only in the 1-minute cycle. It is cleared whenever a
     * cycle starts and on a kick.
     */
    private var YiDun_Success_Count = 0

    //易盾长间隔上报间隔
    private const val REPORT_PERIOD_LONG = 30 * 60 * 1000L

    /**
     * True only while the 30-minute schedule is active. It decides whether a failure falls back to
     * the short cycle and whether a success is counted.
     */
    private var currentReportLong = false


    /**
     * Runs start 1 s after the cycle begins and then every 60,000 ms, at about 1 s, 61 s and 121
     * s. If all succeed, the switch to the long cycle comes roughly two minutes in, plus response
     * time.
     */
    private const val SUCCESS_COUNT = 3

    //易盾单个场景上报间隔
    private const val REPORT_PERIOD = 1 * 60 * 1000L

    //数美SDK相关
    private const val SM_Organization = "YOUR_SM_ORGANIZATION"


    //数美的公钥
    private const val SM_PublicKey =
        "MIIDLzCCAhegAwIBAgIBMDANBgkqhkiG9w0BAQUFADAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wHhcNMjIwNzI1MDkzMDA5WhcNNDIwNzIwMDkzMDA5WjAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCRX9MCkS+k+aX4FtLunOQJVjfs9t53aiVsjvlPdhfX+ZJK3UdeBVHOK683X7mIAMERZlVw4A+/9kQE1KyPPJftLslDB5vKPrx6N/1HRzk/b0myv6lCrV0UL96g6yBNTYoN31qRDRqcVmN1Wy6GBTcF6rWdFRfAha+OC6sYd69VSSe5+l+hqjHzUwu9mN4xd+QMl9kKfE9DteMp7i1vYvHYPhzpD9z2jZ3ov5Z4lRq0Y5ZvjoLyK53jxpNY1mtbxJxNE33wfSgZIaLRUO3ABsc49z8G2nic/nRYAb1i0YdYysijRZLVL/e9yTVjl0ChC3uHDrAcgu3sbpGc+jSQLloHAgMBAAGjUDBOMB0GA1UdDgQWBBRZ1ks8aCr/STOcNiUoIShUMmr0HTAfBgNVHSMEGDAWgBRZ1ks8aCr/STOcNiUoIShUMmr0HTAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQCPUtn6ylQhKKK71s4wITbM2D1PdQOzKFrtJr1j4vH+1SQw9V2ecmsb+Q3KU2VAuMIhji0Ig+u1GLEv7cgFWZ6Dx5aSolZps4Y0dD3hshNeuT1oYslrw/5SlacwEv5QkEQNoRlMFDRYJJy3PnDfY8rbs4WQkkwNtQN7NRlDFuVgPbZAbuDjXNBkFHXUE750mwV+7c9hMsSxpnJH/my8du9Wdm/X0A+1Feb6L7pdxYYcWenG1ukioQGyOvQQwzM1fBXFFNKHpGxR4dOcz7VJjJuIkCjJHqnrt7NnX0wjZHN4LX7CjeVzjzSRYei0vv5KlCGjWKP28RQje+Ae+qdkKjn0"

    //APPID
    private const val SM_APPID = "default"

    /**
     * Configures SmAntiFraud with the organization, app id, public key and the data categories to
     * skip, then creates it. Called only after privacy consent, from initPrivacy or
     * onHandlePrivacyAgree.
     */
    private fun initSMSDK(context: Context) {
        //数美SDK
        val option = SmAntiFraud.SmOption()
        option.organization = SM_Organization
        option.appId = SM_APPID
        option.publicKey = SM_PublicKey
        // Besides imei, the categories handed to notCollect are apps, sensor and sensorsData.
        val set: MutableSet<String> = HashSet()
        //屏蔽数美SDK对手机imei的收集
        set.add("imei")
        set.add("apps")
        set.add("sensor")
        set.add("sensorsData")
        option.notCollect = set
        SmAntiFraud.create(context, option)
        Log.d(SDKConstant.SDK_TAG, "数美SDK初始化完成")
    }

    /**
     * Handles a kick for the current player: records the kick event, clears both counters, stops
     * the timer and asks the login service, if one exists, to log out. It is reached both from the
     * dialog's confirm callback and when the countdown finishes.
     */
    private fun onHandleKickForYD() {
        sendEvent(YD_KICK_LOGOUT, YD_KICK_LOGOUT)
        YiDun_Error_Count = 0
        YiDun_Success_Count = 0
        reportTimer?.cancel()
        reportTimer = null
        Log.d(SDKConstant.SDK_TAG, "reportYD reportTimer stop!!!")
        val loginService = SDKServiceUtil.getLoginService()
        loginService?.logout()
    }


    /**
     * Runs each timed report on the Timer's thread. It collects data through HTProtect.ioctl and
     * posts it as a SceneDataReportRequest. The response callbacks then update the counters and
     * switch between the 1-minute and 30-minute schedules.
     */
    private fun reportTask(roleId: String, roleName: String, serverId: Int) {
        try {
            // If the gate is false, the schedule is cancelled from inside its own task, and this
            // run ends here.
            if (!yiDunInitSuccess) {
                Log.d(SDKConstant.SDK_TAG, "易盾未成功初始化 reportYD cancel")
                reportTimer?.cancel()
                return
            }

            //这里不同加固框架需要使用对应的command来获取参数
            val mrData: String = try {
                // If ioctl throws, mrData is an empty string and the report is still sent.
                HTProtect.ioctl(DeviceCommand.Cmd_GetCollectData.value, "")
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }


            val request: AbsBaseRequest = SceneDataReportRequest()

            request.setCallBack(
                object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
                    // Failures count only while reportTimer is set; apply on a null timer does
                    // nothing, so a response that arrives after logout or a kick is ignored.
                    // Example: in the long cycle, a first failure makes the count 1 and restarts
                    // the 1-minute cycle; two more failures there bring it to 3 and show the kick
                    // dialog. While the count stays at 3 or above, each further failure shows the
                    // dialog again.
                    override fun onRequestDefeat(data: ResponseBean<*>?) {
                        reportTimer?.apply {
                            YiDun_Error_Count++
                            Log.d(SDKConstant.SDK_TAG, "reportYD error $YiDun_Error_Count")
                            if (YiDun_Error_Count >= MAX_ERROR_COUNT_REPORT) {
                                showKickDialog()
                            } else if (currentReportLong) {
                                ///上报的为长间隔上报那么改为短间隔上报
                                startShortReport(roleId, roleName, serverId)
                            }
                        }
                    }

                    // Any success clears the error count. In the 1-minute cycle, while a report
                    // timer exists, reaching SUCCESS_COUNT (3) successes switches to the 30-minute
                    // cycle. A failure in that cycle does not clear the success count, so the
                    // three need not be back to back.
                    override fun onRequestSuccess(data: ResponseBean<*>?) {
                        Log.d(SDKConstant.SDK_TAG, "reportYD success")
                        YiDun_Error_Count = 0
                        if (reportTimer != null && !currentReportLong) {
                            YiDun_Success_Count++
                            if (YiDun_Success_Count >= SUCCESS_COUNT) {
                                ///上报的为短间隔上报 且连续成功n次 且改为长间隔上报
                                startLongReport(roleId, roleName, serverId)
                            }
                        }
                    }
                })

            // A missing login service or an empty user id is sent as an empty uid. deviceToken is
            // always sent empty.
            val loginService = SDKServiceUtil.getLoginService()
            val uid = loginService?.getUserId()
            val params = mutableMapOf<String, Any>(
                "uid" to (if (uid.isNullOrEmpty()) "" else uid),
                "roleId" to roleId,
                "roleName" to roleName,
                "serverId" to serverId,
                "mrData" to mrData,
                "deviceToken" to ""
            )
            request.sendPostRequest(params)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(SDKConstant.SDK_TAG, "易盾 reportYD Exception")
        }
    }

    /**
     * A null or empty message sends the bare event. Otherwise the message goes into a one-entry
     * map under extra_info.
     */
    private fun sendEvent(eventName: String, eventMessage: String? = null) {
        if (eventMessage.isNullOrEmpty()) {
            StatisManager.setOnEvent(eventName)
        } else {
            val map = mutableMapOf<String, String>()
            map[EXTRA_INFO] = eventMessage
            StatisManager.setOnEvent(eventName, map)
        }
    }

    /**
     * The cast needs SDKContextHolder's context to be an Activity. Each call shows the dialog and
     * starts a new 5-second CountDownTimer whose 1-second ticks do nothing; its onFinish logs out
     * whether or not the player confirmed.
     */
    private fun showKickDialog() {
        if (baseDialogHolder == null) {
            baseDialogHolder = BaseDialogHolder(SDKContextHolder.getContext() as Activity)
            baseDialogHolder?.setDialogHolderCallback(object : BaseDialogHolder.DialogHolderCallback {
                override fun onConfirm() {
                    onHandleKickForYD()
                }
            })
        }
        baseDialogHolder?.show(DIALOG_CONTENT)
        object : CountDownTimer(DIALOG_SHOW_TIME, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                onHandleKickForYD()
            }
        }.start()
    }

    /**
     * Cancelling first keeps a single Timer alive. The first run comes after 1 s, then every
     * REPORT_PERIOD_LONG.
     */
    private fun startLongReport(roleId:String,roleName:String,serverId:Int){
        reportTimer?.cancel()
        reportTimer=null
        currentReportLong=true
        // A cancelled java.util.Timer cannot be scheduled again, so each start method creates a
        // new Timer.
        reportTimer = Timer()
        reportTimer?.schedule(
            object : TimerTask() {
                override fun run() {
                    reportTask(roleId, roleName, serverId)
                }
            }, 1000, REPORT_PERIOD_LONG)
        // Cleared so that returning to the short cycle needs three fresh successes. The error
        // count is left unchanged.
        YiDun_Success_Count=0
    }

    /**
     * Starts the 1-minute cycle fresh for a newly entered game. Unlike startShortReport, it also
     * clears the error count, so earlier failures do not carry over into the new session.
     */
    private fun startPostSceneData(roleId: String, roleName: String, serverId: Int){
        reportTimer?.cancel()
        reportTimer=null
        reportTimer = Timer()
        Log.d(SDKConstant.SDK_TAG, "reportYD start")
        YiDun_Error_Count = 0
        YiDun_Success_Count = 0
        currentReportLong=false
        reportTimer?.schedule(
            object : TimerTask() {
                override fun run() {
                    reportTask(roleId, roleName, serverId)
                }
            }, 1000, REPORT_PERIOD)
    }

    /**
     * Falls back from the 30-minute cycle after a failure. It keeps the error count, so failures
     * keep adding up toward MAX_ERROR_COUNT_REPORT. It clears the success count, so three new
     * successes are needed to go long again.
     */
    private fun startShortReport(roleId: String, roleName: String, serverId: Int){
        reportTimer?.cancel()
        reportTimer=null
        currentReportLong=false
        reportTimer = Timer()
        reportTimer?.schedule(
            object : TimerTask() {
                override fun run() {
                    reportTask(roleId, roleName, serverId)
                }
            }, 1000, REPORT_PERIOD)
        YiDun_Success_Count=0
    }


    /**
     * 进入游戏后获取上报一次数据
     * 进入游戏后重新开启定时上报任务
     */
    fun enterGameReportData(roleId: String, roleName: String, serverId: Int) {
        // Nothing is sent and no cycle starts until HTProtect.init, called from initSecurity, has
        // returned 200.
        if (!yiDunInitSuccess) {
            Log.d(SDKConstant.SDK_TAG, "易盾未成功初始化")
            return
        }
        val mrData: String = try {
            HTProtect.ioctl(DeviceCommand.Cmd_GetCollectData.value, "")
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        GMLogUtils.d(SDKConstant.SDK_TAG, "YiDun enterGameReportData data:$mrData")

        val request: AbsBaseRequest = EnterGameReportRequest()
        request.setCallBack(
            object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
                override fun onRequestDefeat(data: ResponseBean<*>?) {
                    Log.d(SDKConstant.SDK_TAG, "enterGameReportData error")
                }

                override fun onRequestSuccess(data: ResponseBean<*>?) {
                    Log.d(SDKConstant.SDK_TAG, "enterGameReportData success")
                }
            })
        val loginService = SDKServiceUtil.getLoginService()
        val uid = loginService?.getUserId()
        val params = mutableMapOf<String, Any>(
            "uid" to (if (uid.isNullOrEmpty()) "" else uid),
            "roleId" to roleId,
            "roleName" to roleName,
            "serverId" to serverId,
            "mrData" to mrData,
            "deviceToken" to ""
        )
        request.sendPostRequest(params)

        // Runs without waiting for the enter-game request, whose outcome is only logged. A call
        // for another role replaces the running schedule and the role data its tasks captured.
        startPostSceneData(roleId,roleName,serverId)
    }


    /**
     * The single schedule shared by the three start methods, the kick path, logout and reportTask.
     * A non-null value also means responses to timed reports are counted.
     */
    private var reportTimer: Timer? = null
    /**
     * Reads the device id straight from SmAntiFraud, which this class creates only after privacy
     * consent.
     */
    internal fun getSMDeviceID(): String {
        return SmAntiFraud.getDeviceId()
    }

    /**
     * 隐私协议弹出，用户进行协议同意和拒绝
     */
    var privacyCallback: PrivacyCallback? = null

    /**
     * The callback is stored so that onHandlePrivacyAgree and onHandlePrivacyRefuse can reach it
     * after the dialog. Unless SP_PRIVACY_KEY holds "1", this method only launches the dialog
     * activity. With "1", SmAntiFraud starts and agreePrivacy fires at once. This method never
     * writes the flag.
     */
    fun initPrivacy(context: Activity, callBack: PrivacyCallback) {
        privacyCallback = callBack
        if ("1" != GMSPUtils.getInstance(context)
                .getString(SDKSecurityConstant.SP_PRIVACY_KEY)
        ) {
            context.startActivity(Intent(context, PrivacyDialogActivity::class.java))
        } else {
            //初始化数美SDK
            initSMSDK(context.applicationContext)
            privacyCallback?.agreePrivacy()
        }
    }


    /**
     * 接收用户对隐私协议的拒绝选择
     */
    fun onHandlePrivacyRefuse() {
        Log.d(SDKConstant.SDK_TAG, "隐私协议拒绝")
        // SmAntiFraud is not created on refusal. Nothing happens if initPrivacy has not stored a
        // callback.
        privacyCallback?.refusePrivacy()
    }

    /**
     * 接收用户对隐私协议的同意选择
     */
    fun onHandlePrivacyAgree(context: Activity) {
        Log.d(SDKConstant.SDK_TAG, "隐私协议同意")
        //初始化数美SDK
        initSMSDK(context.applicationContext)
        privacyCallback?.agreePrivacy()
    }

    /**
     * 权限回调，权限申请允许后触发
     */
    var permissionCallback: PermissionCallback? = null


    /**
     * SDK内部权限申请
     */
    fun requestSDKPermission(context: Activity, callBack: PermissionCallback) {
        // The flag is written right after PermissionDialogActivity is launched, so the dialog
        // opens at most once while the stored value stays "1". Later calls invoke
        // afterRequestPermission directly. overridePendingTransition(0, 0) turns off the
        // transition animation.
        permissionCallback = callBack
        if ("1" != GMSPUtils.getInstance(context)
                .getString(SDKSecurityConstant.SP_PERMISSION_KEY)
        ) {
            context.startActivity(Intent(context, PermissionDialogActivity::class.java))
            context.overridePendingTransition(0, 0)
            GMSPUtils.getInstance(context)
                .put(SDKSecurityConstant.SP_PERMISSION_KEY, "1")
        } else {
            permissionCallback?.afterRequestPermission()
        }
    }

    /**
     * 接收权限申请结束后的回调，用于申请后续进行的操作
     */
    fun onHandleAfterRequestPermission() {
        // Forwards to the callback stored by requestSDKPermission, or does nothing if none was
        // stored.
        Log.d(SDKConstant.SDK_TAG, "权限请求结束")
        permissionCallback?.afterRequestPermission()
    }


    fun logOutForYiDun() {
        // If initialization never succeeded, this returns before touching either the timer or
        // HTProtect.
        if (!yiDunInitSuccess) {
            Log.d(SDKConstant.SDK_TAG, "易盾未成功初始化")
            return
        }
        if (reportTimer != null) {
            reportTimer?.cancel()
            reportTimer = null
            Log.d(SDKConstant.SDK_TAG, "reportYD reportTimer stop!!!")
        }
        HTProtect.logOut()
        Log.d(SDKConstant.SDK_TAG, "易盾反外挂logOut")
    }

    /**
     * Gate for every report path. It is set only while handling the initSecurity response, and
     * becomes true once HTProtect.init reports code 200.
     */
    private var yiDunInitSuccess = false
    fun initSecurity(context: Context) {
        // Fetches the HTProtect settings with a parameterless AntiCheatConfigRequest. On failure
        // it only logs, and the gate keeps its current value.
        val request: AbsBaseRequest = AntiCheatConfigRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<AlBean>>() {
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                Log.d(SDKConstant.SDK_TAG, "反外挂SDK参数请求失败")
            }

            override fun onRequestSuccess(data: ResponseBean<AlBean>?) {
                val bean = data?.data
                bean?.apply {
                    // Any positive ydSwitch turns HTProtect off; zero or a negative value
                    // continues to init. Because apply is inline, the return exits
                    // onRequestSuccess.
                    if (bean.ydSwitch > 0) {
                        yiDunInitSuccess = false
                        Log.d(SDKConstant.SDK_TAG, "易盾反外挂SDK未开启")
                        return
                    }
                    YiDun_APPID = bean.ydAppId
                    YiDun_Key = bean.ydAppKey
                    if (YiDun_Key.isNullOrEmpty() || YiDun_APPID.isNullOrEmpty()) {
                        yiDunInitSuccess = false
                        return
                    }
                    //获取到appId 与 appKey后再初始化反外挂SDK
                    Log.d(SDKConstant.SDK_TAG, "易盾反外挂SDK参数获取成功")
                    // The gate is set from this callback, so report calls made before it runs are
                    // skipped.
                    HTProtect.init(context, YiDun_APPID, YiDun_Key, 1) { code, result ->
                        //执行结果回调，code=200表示初始化成功，其他为失败
                        if (code == 200) {
                            Log.d(SDKConstant.SDK_TAG, "易盾反外挂初始化成功")
                            yiDunInitSuccess = true
                        } else {
                            yiDunInitSuccess = false
                            Log.d(SDKConstant.SDK_TAG, "易盾反外挂初始化失败,错误码：$code；错误信息：$result")
                        }
                    }
                }
            }

        })
        request.sendPostRequest()
    }


    fun setRoleInfo(
        roleId: String,
        roleName: String,
        roleAccount: String,
        roleServer: String,
        serverId: Int,
        gameId: String,
    ) {
        if (!yiDunInitSuccess) {
            Log.d(SDKConstant.SDK_TAG, "易盾未成功初始化")
            return
        }
        //设置角色信息，扩展信息等
        val jsonObject = JSONObject()
        jsonObject.put("GameVersion", gameId) //例：设置游戏版本号
        jsonObject.put("AssetVersion", HttpConstant.SDK_APPID) //例：热更资源版本号
        jsonObject.put("ChannelID", SDKConstant.SDK_APP_ID) //例：渠道号
        // deviceID is the MD5 of "0" followed by ANDROID_ID, so the JSON carries the hash rather
        // than the id itself.
        jsonObject.put("deviceID", MD5Util.md5("0" + DeviceInfoConstant.ANDROID_ID)) //例：设备id
        HTProtect.setRoleInfo(
            roleId,
            roleName,
            roleAccount,
            roleServer,
            serverId,
            jsonObject.toString()
        )
        Log.d(SDKConstant.SDK_TAG, "易盾反外挂setRoleInfo")
        // Each role update is followed by a one-off, throttled scene report; this does not start
        // the timer.
        postSceneDataCheck(roleId, roleName, serverId)
    }


    /**
     * Sends a one-off scene report outside the timed cycle; its responses never touch the counters
     * or reportTimer. It is skipped when GMFastClickUtil.isYDFastPostData() reports that the last
     * post was too recent.
     */
    fun postSceneDataCheck(
        roleId: String,
        roleName: String,
        serverId: Int,
    ) {
        if (!yiDunInitSuccess) {
            Log.d(SDKConstant.SDK_TAG, "易盾未成功初始化")
            return
        }
        if (GMFastClickUtil.isYDFastPostData()) {
            Log.d(SDKConstant.SDK_TAG, "易盾数据上报取消")
            return
        }

        val mrData: String = try {
            HTProtect.ioctl(DeviceCommand.Cmd_GetCollectData.value, "")
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

        GMLogUtils.d(SDKConstant.SDK_TAG, "YiDun postSceneDataCheck data:$mrData")

        val request: AbsBaseRequest = SceneDataReportRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                // The last-post time is stamped on failure as well as on success, and only once a
                // response arrives.
                GMFastClickUtil.setLastYDPostDataTime(System.currentTimeMillis())
                Log.d(SDKConstant.SDK_TAG, "易盾反外挂上报场景可疑数据失败")
            }

            override fun onRequestSuccess(data: ResponseBean<*>?) {
                Log.d(SDKConstant.SDK_TAG, "易盾反外挂上报场景可疑数据成功")
                GMFastClickUtil.setLastYDPostDataTime(System.currentTimeMillis())
            }
        })
        val loginService = SDKServiceUtil.getLoginService()
        val uid = loginService?.getUserId()
        val params = mutableMapOf<String, Any>(
            "uid" to (if (uid.isNullOrEmpty()) "" else uid),
            "roleId" to roleId,
            "roleName" to roleName,
            "serverId" to serverId,
            "mrData" to mrData,
            "deviceToken" to ""
        )
        request.sendPostRequest(params)
    }

    /**
     * Implemented by the caller of requestSDKPermission. It is invoked directly when the
     * permission flag is already set, or later through onHandleAfterRequestPermission.
     */
    interface PermissionCallback {
        //权限请求后回调接口
        fun afterRequestPermission()
    }

    /**
     * Implemented by the caller of initPrivacy. agreePrivacy is also called directly when consent
     * was stored earlier, without showing the dialog.
     */
    interface PrivacyCallback {
        //用户同意协议后回调接口
        fun agreePrivacy()

        //用户拒绝协议后回调接口
        fun refusePrivacy()

    }


}
