/*
 * Derives a 16-byte key by reading 16 bytes of a raw resource at an offset tied to this class's
 * full name, then folding each byte into the range 33 to 125, and returns null if anything throws.
 */
package com.wellelor.accessibility.utils;

import android.content.Context;

import java.io.InputStream;

import tts.RawResourceIds;

/**
 * 加密秘钥类，所有秘钥相关内容直接写在该类文件中，但是要从res下获取一个文件进行混淆计算得出。
 */
public class BaoyiKeys {
    /**
     * Returns the event file key derived from a raw resource, or null if it cannot be read.
     */
    public static byte[] getEventFileKey(Context context) {
        BaoyiKeys baoyiKeys = new BaoyiKeys();
        String str = baoyiKeys.getClass().getName();
        int len = str.length();
        try {
            InputStream rawStream = context.getResources()
              .openRawResource(RawResourceIds.eventFileKey);
            // The offset is (name length + 8) * 8, so moving or renaming the class changes which
            // bytes become the key.
            rawStream.skip((len + 8) * 8);
            byte[] b = new byte[16];
            rawStream.read(b, 0, 16);
            rawStream.close();
            byte[] c = new byte[16];
            for (int i = 0; i < 16; i++) {
                // For example, -5 becomes 5, which is then raised to 38, while 100 stays 100.
                int k = Math.abs(b[i]) % 126;
                if (k < 33) {
                    k = 33 + k;
                }
                c[i] = (byte) k;
            }
            return c;
        } catch (Exception e) {
            return null;
        }
    }
}
