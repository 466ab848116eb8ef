/*
 * Fixed subject names, validity, signature names, start time and password length used when
 * building the default self-signed certificate.
 */
package com.hihonor.rcs.service.cert;

import java.util.Date;

import pkcs.SigTypes;

public interface CaConfig {
    // 私钥通过用户密码进行加密，私钥密码长度
    int PRIV_KEY_PASSWORD_LENGTH = 8;

    // 生成RSA证书时需要如下数据作为主题信息
    String COMMON_NAME = "ExampleOrg";

    String ORGANISATION_UNIT = "ExampleOrg";

    String COUNTRY_CODE = "CN";

    String LOCALITY = "SampleCity";

    String STATE = "SampleProvince";

    // 生成证书时需要提供如下信息：证书有效期，辅邮箱地址，以及证书有效起始时间点
    int VALIDITY = 10 * 365; // days

    String SIGNATURE_TYPE_256 = SigTypes.SHA256.getValue();
    String SIGNATURE_TYPE_512 = SigTypes.SHA512.getValue();

    // Date
    long START_DATE_TIME = new Date("2021/01/01").getTime();
}
