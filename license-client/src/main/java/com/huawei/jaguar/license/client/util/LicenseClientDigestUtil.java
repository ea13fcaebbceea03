/*
 * Checks plain data against a stored salted SHA-256 value: checkSaltDigest splits the stored hex
 * string into salt and digest, decodes the salt, and compares the digest with one recomputed by
 * getDigest.
 */
package com.huawei.jaguar.license.client.util;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.jaguar.commons.sdk.log.etrace.LoggerFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class LicenseClientDigestUtil {
    private static final DebugLog DEBUG_LOG = LoggerFactory.getDebugLog(LicenseClientDigestUtil.class);

    /**
     * Used as the salt's length in hex characters: 32 characters decode to 16 bytes.
     */
    public static final Integer LENGTH_OF_DIGESE = 32;

    public static final Integer LENGTH_OF_SALT = 16;

    /**
     * 获取指定盐后的数据摘要.
     * 
     * @param data 数据
     * @param salt 盐
     * @return 加盐后的数据摘要.如果失败则返回null
     */
    private static String getDigest(String data, byte[] salt) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The salt goes in before the data, so the hash covers the salt bytes followed by the
            // data bytes, encoded in the platform default charset.
            md.update(salt);
            byte[] dataBytes = md.digest(data.getBytes());
            return new String(Hex.encodeHex(dataBytes));
        } catch (NoSuchAlgorithmException e) {
            DEBUG_LOG.error("Get digest failed! It doesn't support SHA-256 algorithm");
            return null;
        }
    }



    /**
     * 判断加盐字符串是否与指定的数据相匹配.
     * 
     * @param data 数据
     * @param saltDigest 加盐后的数据摘要的字符串
     * @return true 匹配. <br>
     *         false 不匹配
     */

    public static boolean checkSaltDigest(String data, String saltDigest) {
        // If the stored value is shorter than 32 characters, substring throws instead of returning
        // false.
        String salt = saltDigest.substring(0, LENGTH_OF_DIGESE);
        String digest = saltDigest.substring(LENGTH_OF_DIGESE);
        byte[] saltBytes = null;
        try {
            saltBytes = Hex.decodeHex(salt.toCharArray());
        } catch (DecoderException e) {
            DEBUG_LOG.warn("Decode salt failed!");
            return false;
        }
        // When getDigest returns null, the comparison is unequal, so a missing SHA-256 algorithm
        // yields false.
        return digest.equals(getDigest(data, saltBytes));
    }
}
