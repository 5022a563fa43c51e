/*
 * Writes a video's content to a file derived from a TextBook's main XML, which EnDeCryption
 * decodes with a general key and the device id into a hex string. decodeVideoSource turns that hex
 * into bytes and writes them; encodeVideoSource runs the same decode as a check and then writes a
 * fixed 200-byte zeroed array instead. Both return silently when input is missing or the download
 * type is 0, and print any exception rather than throw it.
 */
package com.galvovex.dps.view.video;

import android.content.Context;

import com.galvovex.cebx.internal.utils.EnDeCryption;
import com.galvovex.cebx.internal.utils.FileUtils;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.utils.AndroidUtils;

public class EnDeVideo {
    public  static  void decodeVideoSource(TextBook textBook,String filepath, String generalkey, Context context){
        // Nothing is written without a book, a path, a main XML and a non-zero download type.
        if(textBook==null||filepath==null||textBook.getMainxml()==null||textBook
                .getDownloadType()==0){
            return;
        }
        try{
            String result = EnDeCryption.mainXmlDecodeContent(textBook.getMainxml(),
                    generalkey, AndroidUtils.getDeviceId(context));
            if(result==null||"".equals(result)){
                return;
            }
            FileUtils.WriteFileByByte(filepath, HexStringToBinary(result),0);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    public  static  void encodeVideoSource(TextBook textBook,String filepath, String generalkey, Context context){
        if(textBook==null||filepath==null||textBook.getMainxml()==null||textBook
                .getDownloadType()==0){
            return;
        }
        try{
            String result = EnDeCryption.mainXmlDecodeContent(textBook.getMainxml(),
                    generalkey, AndroidUtils.getDeviceId(context));
            if(result==null||"".equals(result)){
                return;
            }
            // A new Java byte array is zero-filled, so the file receives 200 zero bytes.
            byte[] array =new byte[200];
            FileUtils.WriteFileByByte(filepath,array,0);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    private static String hexStr = "0123456789ABCDEF";
    /**
     * Expects upper-case hex digits and turns each pair into one byte, high digit first: "1F"
     * gives 1 << 4 | 15 = 31; an odd trailing character is ignored because len rounds down.
     */
    public static byte[] HexStringToBinary(String hexstr){
        int len = hexstr.length() / 2;
        byte[] result = new byte[len];
        char[] achar = hexstr.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (hexStr.indexOf(achar[pos]) << 4 | hexStr
                    .indexOf(achar[pos + 1]));
        }
        return result;

    }
}
