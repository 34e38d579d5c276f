/*
 * Encrypts strings with DES in CBC mode with PKCS5 padding and returns the ciphertext as text
 * through BytesEncoder. getEncryptString encrypts the device's OpenUDID using today's date as the
 * key.
 */
package com.aldelin.linkage.util;

import com.aldelin.linkage.App;
import com.aldelin.mobilelibrary.util.BytesEncoder;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.openudid.OpenUDID_manager;

public class Utils {
  private final static String DES = "DES";
  // Default DES key (8 bytes)
  private static final String TQ_MOBILE = "CHANGEME";

  private static byte[] iv={1,2,3,4,5,6,7,8};
  public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

  public static String encrypt(String encryptData) throws Exception{
    return encrypt(encryptData , TQ_MOBILE);
  }

  public static String encrypt(String encryptData ,String encryptKey) throws Exception{
    IvParameterSpec zeroIv= new IvParameterSpec(iv);
    // The key bytes are taken from the string as they are, and DES expects an eight-byte key.
    SecretKeySpec key=new SecretKeySpec(encryptKey.getBytes(),DES);
    Cipher cipher=Cipher.getInstance("DES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, key,zeroIv);
    byte[] encryptedData=cipher.doFinal(encryptData.getBytes());
    return BytesEncoder.encode(encryptedData);
  }

  public static String getEncryptString(){
    Date date=new Date();
    // The pattern yyyyMMdd gives eight digits, which encode to the eight key bytes DES expects, so
    // the key changes at local midnight.
    String time = DATE_FORMAT.format(date);
    String result = null;
    try {
      result = Utils.encrypt(OpenUDID_manager.getOpenUDID(), time);
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtil.toast(App.getApplication(),"信息加密出错");
    }
    return result;
  }
}
