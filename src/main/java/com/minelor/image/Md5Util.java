/*
 * Turns a string into the lowercase hex MD5 of its bytes, encoded with the platform default
 * charset. It uses one MessageDigest created in the static block, shared by all calls. digestBytes
 * feeds the bytes in, and digest() returns the 16-byte hash and resets the object for the next
 * call. Each byte then becomes two hex characters, giving a 32-character string.
 */
package com.minelor.image;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 *
 */
public class Md5Util {

    /**
     * 返回字符串的MD5摘要
     *
     * @param data
     * @return
     */
    public static String md5(String data) {
        return digestBytes(data.getBytes());
    }


    /**
     * 16进制字符数组
     */
    protected static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 消息摘要对象
     *
     */
    protected static MessageDigest digest = null;

    /**
     * 静态初始化部分
     */
    static {
        // 静态域：对象构造之前初始化digest
        try {
            // If MD5 is unavailable, digest stays null and every later digestBytes call throws
            // NullPointerException.
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            System.err.println(Md5Util.class.getName() + "初始化失败，MessageDigest"
                    + "不支持MD5Util。");
            ex.printStackTrace();
        }
    }

    /**
     * 返回`messages`的MD5指纹摘要
     *
     * @param messages 用来生成指纹的文字
     * @return 对<code>messages</code>的MD5转换结果
     */
    public static String digestBytes(byte[] messages) {
        digest.update(messages);
        return bytesToHex(digest.digest());
    }

    /**
     * bytes 2 HEX
     *
     * @param bytes B.A.
     * @param start 开始位置
     * @param len   开始后面的长度
     * @return 16进制字符串
     */
    private static String toHexRange(byte[] bytes, int start, int len) {
        // Capacity len * 2 fits exactly, since each byte adds two characters.
        StringBuffer buf = new StringBuffer(len * 2);
        int end = start + len;
        for (int i = start; i < end; i++) {
            appendHexByte(bytes[i], buf);
        }
        return buf.toString();
    }

    private static void appendHexByte(byte b, StringBuffer buf) {
        // High nibble first: byte 0xAB (-85) masks to 0xA0 and shifts to 10, giving 'a'; the low
        // nibble 0x0B gives 'b'.
        char high = HEX_DIGITS[(b & 0xf0) >> 4];
        char low = HEX_DIGITS[b & 0x0f];

        buf.append(high);
        buf.append(low);
    }

    public static String md5Hex(String messages) {
        return md5(messages);
    }

    private static String bytesToHex(byte[] b) {
        return toHexRange(b, 0, b.length);
    }

}
