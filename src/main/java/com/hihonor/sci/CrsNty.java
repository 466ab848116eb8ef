/*
 * Integer and string constants for the configuration and registration notifications: notification
 * names, user status values, payload parameter keys and reason codes. The constants form separate
 * namespaces, so one number can mean different things. 0X65 (101) is the old-status key in a user
 * status notification and the reason key in the other two notifications. Likewise 0X11 (17) as a
 * key is unrelated to reason code 17. The reason codes of all prefixes share one range with gaps
 * (0 to 12, 16 to 20, 25, 29, 31 to 38, 40 to 42, 45 to 50), so a new code must avoid every listed
 * value.
 */
package com.hihonor.sci;

/**
 * Enumerations for configuration.
 */
public class CrsNty {

    /**
     * Notification names whose string value equals the constant's own identifier, so they compare
     * by exact text.
     */
    public static final String NTY_CRS_USER_STATUS_CHANGED = "NTY_CRS_USER_STATUS_CHANGED";
    public static final String NTY_CRS_IMS_REG_NTY = "NTY_CRS_IMS_REG_NTY";
    public static final String NTY_CRS_PARM_RECONFIG = "NTY_CRS_PARM_RECONFIG";
    public static final String NTY_CRS_SERVER_TEMP_UNAVAILABLE = "NTY_CRS_SERVER_TEMP_UNAVAILABLE";

    /**
     * 0XFF (255) is the shared unknown reason for three reason families. It is distinct from the
     * NULL reason 0 further below.
     */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_UNKNOWN = 0XFF;
    public static final int EN_CRS_SERVER_TEMP_UNAVILABLE_REASON_UNKNOWN = 0XFF;
    public static final int EN_CRS_PARM_RECONFIG_REASON_UNKNOWN = 0XFF;
    /**
     * User status values 0 to 4. They are consecutive, so a status fits in this small range.
     */
    public static final int EN_CRS_USER_M_STATUS_IDLE = 0;
    public static final int EN_CRS_USER_M_STATUS_CONNECTED = 1;
    public static final int EN_CRS_USER_M_STATUS_DISCONNECTED = 2;
    public static final int EN_CRS_USER_M_STATUS_CONNECTING = 3;
    public static final int EN_CRS_USER_M_STATUS_DISCONNECTING = 4;

    /**
     * Parameter keys for reading a user status notification payload: 0X65 to 0X67 are 101 to 103,
     * 0X0E is 14 and 0X11 is 17.
     */
    public static final int EN_CRS_USER_NTY_PARA_OLD_STATUS = 0X65;
    public static final int EN_CRS_USER_NTY_PARA_NEW_STATUS = 0X66;
    public static final int EN_CRS_USER_NTY_PARA_REASON = 0X67;
    public static final int EN_CRS_USER_NTY_PARA_DETAILREASON = 0X0E;
    public static final int EN_CRS_USER_NTY_PARA_EXPIRES = 0X11;

    /**
     * Detail-reason value, kept apart from the small change-reason codes that follow.
     */
    public static final int EN_CRS_USER_STATUS_DETAIL_REASON_LOGIN_RETRY = 503;

    /* NULL */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_NULL = 0;

    /* 连接错误 */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_CONNCET_ERR = 1;

    /* 服务器繁忙，稍后再试 */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_SERVER_BUSY = 2;

    /* 鉴权失败 */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_AUTH_FAILED = 3;

    /* 本机时间错误 */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_WRONG_LOCAL_TIME = 4;

    /* 网络不可用 */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_NET_UNAVAILABLE = 5;

    /* 用户取消 */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_USER_CANCEL = 6;

    /* 用户强制下线 */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_SRV_FORCE_LOGOUT = 7;

    /* AT无效 */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_ACCESSTOKEN_INVALID = 8;

    /* AT过期 */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_ACCESSTOKEN_EXPIRED = 9;

    /* APPKEY无效 */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_APPKEY_INVALID = 10;

    /* 用户切换 */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_USER_SWITCHED = 11;

    /* 业务帐号异常 */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_ACCOUNT_EXCEPTION = 12;

    /* 注册未到期，CCSDK不能重复注册 */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_CONF_RETRY_LATER = 18;

    /* 网络鉴权失败 */
    public static final int EN_CRS_SERVER_TEMP_UNAVILABLE_REASON_CONF_NETPWRK_AUTH_FAILED = 19;

     /* 配置参数缺失,不能执行配置请求 */
    public static final int EN_CRS_SERVER_TEMP_UNAVILABLE_REASON_CONF_PWD_MISSED = 20;

    /* 无效请求,禁止客户端重试请求 */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_CONF_INVALID_REQ = 16;

    /* 配置查询服务器内部异常 */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_CONF_SERVER_IN_ERR = 17;

    /* 配置查询服务器瞬时异常,出于系统可用性考虑，停用其中某些服务 */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_CONF_TMP_DISABLED = 31;

    /* 用户设置的OTP密码无效，需要提示用户重设 */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_OTP_INVALID = 32;

    /* 配置查询服务器瞬时异常,当前隐私策略不允许发送配置查询请求 */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_CONF_DORMANT = 33;

    /* 配置查询服务需要用户在服务app上进行点击操作，由该app触发激活操作 */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_CONF_ACTION_NEEDED = 34;

    /* MSISDN无效,禁用配置查询服务 */
    public static final int EN_CRS_SERVER_TEMP_UNAVILABLE_REASON_CONF_MSISDN_INVALID = 25;

    /* 服务器永久不可用，禁用配置查询服务 */
    public static final int EN_CRS_USER_STATUS_CHANGE_REASON_CONF_DISABLED = 29;

    /* 等待用户同意 */
    public static final int EN_CRS_SERVER_TEMP_UNAVILABLE_REASON_WAIT_USER_ACCEPT = 40;

    /* 应用通知UI更新用户同意 */
    public static final int EN_CRS_SERVER_CHANGE_REASON_DM_FORCE_BY_PS_OK = 41;

    /* 用户拒绝升级，注销APP，弹窗告知 */
    public static final int EN_CRS_SERVER_CHANGE_REASON_USER_RETRY_LATER = 42;

    /* 本地发起用户登录，需要PS接入 */
    public static final int EN_CRS_SERVER_CHANGE_REASON_NEED_PS_ACCESS = 47;

    /* 需要PS接入，第一次503 */
    public static final int EN_CRS_SERVER_CHANGE_REASON_NEED_PS_ACCESS_FIRST_503 = 48;

    /* 本地发起用户登录，需要PS接入，超时 */
    public static final int EN_CRS_SERVER_CHANGE_REASON_NEED_PS_ACCESS_TIME_OUT = 49;

    /* 需要PS接入，第二次503 */
    public static final int EN_CRS_SERVER_CHANGE_REASON_NEED_PS_ACCESS_SECOND_503 = 50;

     /* 创建账号失败  */
    public static final int EN_CRS_SERVER_CHANGE_REASON_OPEN_ACCOUNT_FAILED = 45;

    /**
     * 46 sits between 45 and 47, so this code fills the only gap in 45 to 50.
     */
    public static final int EN_CRS_SERVER_TEMP_UNAVILABLE_REASON_DNS_QUERY_ERROR = 46;

    /**
     * Reconfiguration reasons 35 to 38 fill the gap between 34 and 40, so they collide with none
     * of the status or server reason codes.
     */
    public static final int EN_CRS_PARM_RECONFIG_REASON_CONF_RECONFIG_REQUEST = 35;
    public static final int EN_CRS_PARM_RECONFIG_REASON_CONF_RECONFIG_CONFIRM_REQUEST = 36;
    public static final int EN_CRS_PARM_RECONFIG_REASON_CONF_RECONFIG_CONFIRM_ACK = 37;
    public static final int EN_CRS_PARM_RECONFIG_REASON_CONF_RECONFIG_REQUEST_NOTIFY = 38;

    /**
     * Both reason keys reuse 0X65, the same number as the user old-status key, and are told apart
     * only by the notification name.
     */
    public static final int EN_CRS_SERVER_TEMP_UNAVAILABLE_PARA_REASON = 0X65;
    public static final int EN_CRS_PARM_RECONFIG_PARA_REASON = 0X65;

}
