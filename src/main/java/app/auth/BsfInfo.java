package app.auth;

import android.text.TextUtils;

import com.hihonor.rcs.utils.DateTimeHelper;
import com.hihonor.rcs.utils.logger.Logger;

import java.io.ByteArrayOutputStream;

/**
 * bsf info
 * 
 *
 * [Description] Bsf 鉴权信息
 */
public class BsfInfo
{
    /**
     * log的定义
     */
    public static final Logger logger = Logger.getLogger("HTTP_BsfInfo");

    /**
     * bsf id
     */
    public String bsfId;

    /**
     * key 有效到期时间
     */
    public String expiryDate;

    /**
     * key material
     */
    public byte[] keyMaterial;

    /**
     * ck 与 ik 拼接后的 key
     */
    public byte[] combinedKey;

    /**
     * 返回bsf id
     * 
     * @return bsf id
     */
    public String getBsfId()
    {
        return bsfId;
    }

    /**
     * 返回拼接后的 key
     * 
     * @return 拼接后的 key
     */
    public byte[] getCombinedKey()
    {
        if(null != combinedKey)
        {
            return combinedKey.clone();
        }
        return new byte[0];
    }

    /**
     * 返回key有效期
     * 
     * @return key有效期
     */
    public String getExpiryDate()
    {
        return expiryDate;
    }

    /**
     * 返回key material
     * 
     * @return key material
     */
    public byte[] getKeyMaterial()
    {
        if(null != keyMaterial)
        {
            return keyMaterial.clone();
        }
        return new byte[0];
    }

    /**
     * 返回bsf info 是否有效
     * 
     * @return 是否有效
     */
    public boolean isAvailable()
    {
        if(TextUtils.isEmpty(bsfId) || TextUtils.isEmpty(expiryDate)
                || null == combinedKey || combinedKey.length == 0
                || null == keyMaterial || keyMaterial.length == 0)
        {
            logger.debug("Bsf info not available due to param not invalid.");
            return false;
        }
        long currentTime = System.currentTimeMillis();
        if(DateTimeHelper.getTimeStampFromDate(expiryDate) > currentTime)
        {
            logger.debug("Bsf info is available.");
            return true;
        }
        logger.debug("Bsf info expired.");
        return false;
    }

    /**
     * reset bsf info
     */
    public void reset()
    {
        logger.debug("reset");
        this.bsfId = "";
        this.expiryDate = "";
        this.combinedKey = null;
        this.keyMaterial = null;
    }

    /**
     * 设置key material
     * 
     * @param keyMaterial key material
     */
    public void setKeyMaterial(byte[] keyMaterial)
    {
        if(null != keyMaterial && keyMaterial.length > 0)
        {
            this.keyMaterial = keyMaterial.clone();
        }
    }

    /**
     * 更新bsf info
     * 
     * @param bsfId bsf id
     * @param expiryDate key 有效期
     */
    public void update(String bsfId, String expiryDate)
    {
        logger.debug("update bsf info.");
        this.bsfId = bsfId;
        this.expiryDate = expiryDate;
    }

    /**
     * 合并keys：将 ck 与 ik 拼接
     * 
     * @param ck ck
     * @param ik ik
     */
    public void combineKeys(byte[] ck, byte[] ik)
    {
        this.combinedKey = null;
        if(null == ck || ck.length <= 0 || null== ik || ik.length <= 0)
        {
            return;
        }
        int combinedKeyLen = ck.length + ik.length;
        ByteArrayOutputStream combinedKeyTemp = new ByteArrayOutputStream(combinedKeyLen);
        combinedKeyTemp.write(ck, 0, ck.length);
        combinedKeyTemp.write(ik, 0, ik.length);
        this.combinedKey = combinedKeyTemp.toByteArray();
    }
}
