/*
 * Named device commands, each carrying a fixed integer code.
 */
package app.device;

public enum DeviceCommand {
    /**
     * 获取模拟器名称
     */
    Cmd_GetEmulatorName(1),
    /**
     * 获取Root判断结果
     */
    Cmd_IsRootDevice(2),
    /**
     * 获取HTP版本
     */
    Cmd_GetHTPVersion(7),
    /**
     * 获取采集数据
     */
    Cmd_GetCollectData(8),
    /**
     * 获取HTP加密版本
     */
    Cmd_GetEncHTPVersion(9),
    /**
     * 获取 HTP 状态
     */
    Cmd_GetHtpStatus(14);

    /**
     * The integer code differs from ordinal() because the codes skip numbers (1, 2, 7, 8, 9, 14).
     */
    public int value;

    DeviceCommand(int value) {
        this.value = value;
    }
}
