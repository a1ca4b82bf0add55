package com.fenravio.library.internal;

import com.fenravio.library.api.model.UrlBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * The file extension of the asset the builder names: "gif" for image/gif.
     */
    public static String extension(UrlBuilder urlBuilder, String defaultExtension) {
        String mime = urlBuilder.type().getMimeType();
        int slash = mime.indexOf('/');
        return slash < 0 ? defaultExtension : mime.substring(slash + 1);
    }

    /**
     * A file for a copy of a cached asset, in the "shared" folder beside it, which the app's
     * FileProvider shares.
     */
    public static File createDestFile(File file, String extension) throws IOException {
        File folder = new File(file.getParentFile(), "shared");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't create " + folder);
        }
        return new File(folder, file.getName() + "." + extension);
    }

    public static void copyFile(File source, File destination) throws IOException {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {
            copy(in, out);
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * A file name for a key that may hold any character: the key's SHA-1, in hex.
     */
    public static String digestName(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(Charset.forName("UTF-8")));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
