/*
 * Encrypts strings with DES in CBC mode with PKCS5 padding under a fixed IV, then hands the cipher
 * bytes to BytesEncoder for the string result. generateDeviceToken runs the OpenUDID value through
 * encryptWithKey with the current date as key, and it reports failures through ToastUtil.
 */
package com.aldelin.linkage.util;

import com.aldelin.linkage.App;
import com.aldelin.mobilelibrary.util.BytesEncoder;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesEncryptor {
    private static final String ALGORITHM = "DES";

    private static byte[] IV_BYTES = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08};
    private static final String DEFAULT_KEY = "YOUR_KEY";


    public static final SimpleDateFormat DATE_FORMAT_COMPACT = new SimpleDateFormat("yyyyMMdd");

    public static String encrypt(String dataSource) throws Exception {
        return encryptWithKey(dataSource, DEFAULT_KEY);
    }

    public static String encryptWithKey(String value, String key) throws Exception {
        IvParameterSpec ivParameterSpec = new IvParameterSpec(IV_BYTES);
        // DES keys are 8 bytes, and a yyyyMMdd key supplies exactly 8 digit characters.
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), ALGORITHM);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);

        byte[] encryptData = cipher.doFinal(value.getBytes());
        return BytesEncoder.encode(encryptData);
    }

    public static String generateDeviceToken() {
        String key = DesEncryptor.DATE_FORMAT_COMPACT.format(new Date());
        String deviceToken = null;


        try {
            // The key follows the calendar day in the default time zone, so the same device gets a
            // different token on a different day. Null is returned if encryption throws.
            deviceToken = DesEncryptor.encryptWithKey(org.openudid.OpenUDID_manager.getOpenUDID(), key);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(App.getApplication(), "信息加密出错");
        }

        return deviceToken;
    }

}
