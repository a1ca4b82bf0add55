package com.fenravio.library.api.network;

import com.fenravio.library.FenravioLog;
import com.fenravio.library.api.model.serialization.GsonFactory;
import com.fenravio.library.internal.FileUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * The API answers kept on disk as JSON, a file per cache key, so they outlive the process.
 */
public class Cache {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final File directory;
    private final Gson gson = GsonFactory.create();

    public Cache(File directory) {
        this.directory = directory;
    }

    /**
     * @return the value last saved under the key, or null when there is none or it can't be read.
     */
    public synchronized <T> T get(String key, Class<T> type) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), UTF_8)) {
            return gson.fromJson(reader, type);
        } catch (IOException | RuntimeException e) {
            FenravioLog.w("Can't read cache entry " + key, e);
            return null;
        }
    }

    public synchronized void save(String key, Object value) {
        File file = file(key);
        File temp = new File(directory, file.getName() + ".tmp");
        directory.mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), UTF_8)) {
            gson.toJson(value, writer);
        } catch (IOException e) {
            FenravioLog.w("Can't write cache entry " + key, e);
            return;
        }
        // A reader sees the old entry or the new one, never half of it.
        if (!temp.renameTo(file)) {
            FenravioLog.w("Can't replace cache entry " + key);
        }
    }

    private File file(String key) {
        // Keys hold '/', '?' and '=', so the file is named after a digest of the key.
        return new File(directory, FileUtil.digestName(key) + ".json");
    }
}
