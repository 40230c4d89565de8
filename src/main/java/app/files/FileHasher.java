/*
 * Computes lower-case hex MD5 digests of byte arrays and whole files; hash reads the entire file
 * into memory before digesting it.
 */
package app.files;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Names a file by the MD5 of its content. */
public final class FileHasher {
    public final Context context;

    public FileHasher(Context context) {
        this.context = context;
    }

    public static String hash(File file) throws IOException, NoSuchAlgorithmException {
        return md5(Files.readAllBytes(file.toPath()));
    }

    /** The MD5 of data in lower-case hex. */
    public static String md5(byte[] data) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // Masking with 0xff and %02x gives two digits per byte, so -1 becomes "ff" and the
            // 16-byte digest always gives 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
