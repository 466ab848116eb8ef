package app.auth;

import com.hihonor.rcs.login.LoginAkaAuth;

/**
 * 记录 AKA 请求内容、AKA 验证结果和时间戳。
 */
public class AkaSession 
{
    /**
     * AKA 请求
     */
    public byte[] payload;
    
    /**
     * AKA 验证结果
     */
    public LoginAkaAuth.AkaResult akaResult;

    /**
     * AKA 会话时间戳
     */
    public long timestamp;

    /**
     * 构造函数，记录 AKA 请求内容、AKA 验证结果和时间戳。
     * 
     * @param payload AKA请求内容
     * @param akaResult AKA 验证结果
     * @param timestamp AKA会话时间戳
     */
    public AkaSession(byte[] payload, LoginAkaAuth.AkaResult akaResult, long timestamp)
    {
        if(null == payload)
        {
            this.payload = new byte[0];
        }
        else
        {
            this.payload = payload.clone();
        }
        this.akaResult = akaResult;
        this.timestamp = timestamp;
    }

    /**
     * 获取 AKA 验证结果
     * 
     * @return 返回 AKA 验证结果
     */
    public LoginAkaAuth.AkaResult getAkaResult()
    {
        return akaResult;
    }

    /**
     * 获取 AKA 请求
     * 
     * @return 返回 AKA 请求
     */
    public byte[] getPayload()
    {
        return payload.clone();
    }

    /**
     * 获取 AKA 会话时间戳
     * 
     * @return 返回AKA 会话时间戳
     */
    public long getTimestamp()
    {
        return timestamp;
    }
}
