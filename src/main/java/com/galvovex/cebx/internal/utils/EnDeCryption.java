/*
 * Wraps a native library that encrypts and decrypts resource files, audio files and XML content.
 * The library is loaded once when the class initialises. The file and audio methods return false
 * for a null path and otherwise call the matching native function. The two main XML decoders build
 * a seed from the PList ID and key and turn it into the secret key through the native random
 * function. They then Base64-decode the input, run the native decoder, and return null on any
 * failure. All the XML methods are synchronized on the class, so only one of them runs at a time.
 */
package com.galvovex.cebx.internal.utils;

import com.galvovex.dps.utils.base64.Base64Transform;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 文件加密解密工具。
 */
public class EnDeCryption {

    static {
        // A missing library is only printed, so the class still loads; the first native call then
        // throws UnsatisfiedLinkError instead.
        try {
            System.loadLibrary("EnDeCryption");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * 对res文件进行解密。
     * 
     * @param res
     * @return boolean
     */
    public static boolean resDecode(String res) {
        boolean decodeOk = false;
        // A null path returns false without reaching native code, so false means either no input
        // or a failed decode.
        if (res != null) {
            decodeOk = decodeRes(res);
        }
        return decodeOk;
    }

    /**
     * 对res文件进行加密。
     * 
     * @param res
     * @return boolean
     */
    public static boolean resEncode(String res) {
        boolean encodeOk = false;
        if (res != null) {
            encodeOk = encodeRes(res);
        }
        return encodeOk;
    }

    /**
     * 判断音频文件是否为编码文件。
     * 
     * @param audioFile
     * @return boolean true：音频为编码文件
     */
    public static boolean isAudioEncode(String audioFile) {
        boolean isDecode = false;
        // A null path gives false, which reads the same as "not encoded".
        if (audioFile != null) {
            isDecode = checkAudioEncode(audioFile);
        }
        return isDecode;
    }

    /**
     * 对音频文件进行解密。
     * 
     * @param audioFile
     * @return boolean
     */
    public static boolean audioResDecode(String audioFile) {
        boolean decodeOk = false;
        if (audioFile != null) {
            decodeOk = decodeAudioRes(audioFile);
        }
        return decodeOk;
    }

    /**
     * 对音频文件进行加密。
     * 
     * @param audioFile
     * @return boolean
     */
    public static boolean audioResEncode(String audioFile) {
        boolean encodeOk = false;
        if (audioFile != null) {
            encodeOk = encodeAudioRes(audioFile);
        }
        return encodeOk;
    }

    private static native boolean decodeRes(String resPath);

    private static native boolean encodeRes(String resPath);

    private static native boolean checkAudioEncode(String audioPath);

    private static native boolean decodeAudioRes(String audioPath);

    private static native boolean encodeAudioRes(String audioPath);

    private static native byte[] encodeExfcXml(byte[] sourcedata, byte[] key);

    private static native String decodeExfcXml(String vertuallocation, byte[] key);

    private static native byte[] decodeMainXml(byte[] sourcedata, byte[] key);

    private static native byte[] random(byte[] seedbyte);

    /**
     * The key bytes go straight to the native encoder, with none of the seed derivation the main
     * XML decoders perform.
     */
    public synchronized static byte[] exfcXmlEncode(byte[] encodeIso, byte[] issueID) {
        return encodeExfcXml(encodeIso, issueID);
    }

    public synchronized static String exfcXmlDecode(String vertuallocation, byte[] issueID) {
        return decodeExfcXml(vertuallocation, issueID);
    }

    public synchronized static String mainXmlDecode(String itemsource, String key,//密钥
                                                    String strPlistID/* PListID */) {
        String itemcontent = null;
        try {
            // 由 strPlistID 与 key 生成解密密钥
            byte[] seedbyte = new StringBuilder().append(strPlistID).append(key).toString()
                    .getBytes("utf-8");
            // The seed text is the PList ID followed by the key, so ID "A" and key "k" give "Ak";
            // a null argument is appended as the text "null".
            byte[] secretkeyrandom = random(seedbyte);
            StringBuilder sb = new StringBuilder().append(itemsource);
            byte[] filebyte = FileUtils.ReadFileByBytes(sb.toString());
            // The file bytes are turned into text with the platform default charset before Base64
            // decoding.
            String base64filecontent = new String(filebyte);
            // Base64Transform.decode returns a String here; ISO-8859-1 maps chars 0 to 255
            // one-to-one back to bytes, so the decoded bytes survive the round trip.
            byte[] base64filebyte = Base64Transform.decode(base64filecontent).getBytes("iso-8859-1");
            byte[] itemsourcebyte = decodeMainXml(base64filebyte, secretkeyrandom);
            // The decrypted bytes are read as UTF-8, and any exception in the steps above leaves
            // itemcontent null.
            itemcontent = new String(itemsourcebyte, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemcontent;
    }

    public synchronized static String mainXmlDecodeContent(String itemsource, String key,// 密钥
                                                           String strPlistID/* PListID */) {
        String itemcontent = null;
        try {
            // 由 strPlistID 与 key 生成解密密钥
            byte[] seedbyte = new StringBuilder().append(strPlistID).append(key).toString()
                    .getBytes("utf-8");
            byte[] secretkeyrandom = random(seedbyte);
            // Unlike mainXmlDecode, itemsource here is the Base64 text itself, not a file path.
            byte[] base64filebyte = Base64Transform.decode(itemsource).getBytes("iso-8859-1");
            byte[] itemsourcebyte = decodeMainXml(base64filebyte, secretkeyrandom);
            itemcontent = new String(itemsourcebyte, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemcontent;
    }

}
