/*
 * Computes lowercase hex MD5 digests of strings, byte arrays and files, and compares them with
 * expected hashes ignoring case. Strings are encoded to bytes and go through md5Bytes; the file
 * variants map the file into memory and feed the shared digest in md5File. Each digest is rendered
 * by toHex, two hex characters per byte.
 */
package common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * One digest is shared by every method; digest() resets it, and the methods that use it are
     * synchronized, so each call hashes only its own input.
     */
    private static MessageDigest digest ;
    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    static {
        try {
            // If MD5 is unavailable the stack trace is printed and digest stays null.
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public static String md5Hex(String sourceString) {
        // Encodes with the platform default charset before hashing.
        return md5Bytes(sourceString.getBytes());
    }

    public static synchronized String md5Bytes(byte[] sourceBytes) {
        digest.update(sourceBytes);
        byte[] result = digest.digest();
        return toHex( result);
    }

    public static boolean md5Equals(String sourceString,String md5) {
        String md5Result = md5Hex(sourceString);
        // Ignoring case lets an uppercase expected hash match the lowercase output.
        return md5Result.equalsIgnoreCase(md5);
    }

    public static synchronized String md5File(File file) {
        FileInputStream is = null;
        FileChannel fc = null;
        // Stays the empty string when opening, mapping or reading the file throws IOException.
        String result ="";
        try {
            is = new FileInputStream(file);
            fc = is.getChannel();
            // Maps the whole file read-only, from byte 0 to its current length, so the digest sees
            // every byte.
            MappedByteBuffer byteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            digest.update(byteBuffer);
            byte[] fileBytes =digest.digest();
            result = toHex(fileBytes );
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Stream and channel are closed in separate try blocks so a failure closing one still
            // lets the other close.
            try {
                if(is!=null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if(fc!=null)
                    fc.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String md5FilePath(String path){
        return md5File(new File(path));
    }

    public static boolean verifyFile(File file ,String md5 ){
        String fileMd5 = md5File(file);
        return fileMd5.equalsIgnoreCase(md5);
    }

    public static boolean verifyFilePath(String path ,String md5){
        return  verifyFile(new File(path) , md5);
    }

    public static String toHex(byte[] b) {
        return toHex(b, 0, b.length);
    }

    public static String toHex(byte[] b, int offset, int len) {
        StringBuilder sb = new StringBuilder();
        // Walks indexes offset to offset + len - 1, appending two characters per byte.
        for (int i = offset; i < offset + len; i++) {
            sb.append(byteToHex(b[i]));
        }
        return sb.toString();
    }

    public static String byteToHex(byte b) {
        // Masking before shifting keeps negative bytes in range: for byte 0xAF, (0xAF & 0xf0) >> 4
        // is 10 giving "a" and 0xAF & 0x0f is 15 giving "f", so the result is "af".
        return HEX_DIGITS[(b & 0xf0) >> 4] + HEX_DIGITS[b & 0x0f];
    }


}
