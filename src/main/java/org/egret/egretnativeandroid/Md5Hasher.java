/*
 * Computes a file's MD5 as 32 lowercase hex characters. md5OfFile maps the whole file read-only
 * into memory and hands the buffer to md5Hex. An unreadable file, an I/O error or a missing MD5
 * algorithm all give "".
 */
package org.egret.egretnativeandroid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    public static String md5OfFile(File file) {
        String result = "";

        FileInputStream fis = null;
        FileChannel channel = null;
        try {
            fis = new FileInputStream(file);
            channel = fis.getChannel();
            // Maps from offset 0 for the file's full length.
            ByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            result = md5Hex(byteBuffer);
        } catch (FileNotFoundException e) {
            result = "";
        } catch (IOException e) {
            result = "";
        } finally {
            try {

                // Closing the stream also closes the channel taken from it.
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }

        return result;
    }

    private static String md5Hex(ByteBuffer message) {
        String result = "";
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(message);

            byte[] sum = digest.digest();
            // The 16-byte digest gives 32 characters, two per byte, high nibble first.
            char[] str = new char[32];   // each sum byte(16 bytes) to 2 hex digits(32 digits/chars)
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte b = sum[i];
                // The signed byte is widened with its sign, and masking keeps only the nibble,
                // e.g. (byte)0xAB gives 'a' then 'b'.
                str[k++] = HEX_DIGITS[b >>> 4 & 0xF];
                str[k++] = HEX_DIGITS[b & 0xF];
            }
            result = new String(str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }
}
