package com.bumptech.glide.load.engine.a;

import com.bumptech.glide.load.b_2;

import java.io.File;

/**
 * A disk cache addressed by b_2 keys, with writes done through a b writer.
 */
public interface a_2 {

    /**
     * Writes data for a cache entry into the given file.
     */
    interface b {

        boolean a(File file);
    }

    /**
     * Creates a disk cache.
     */
    interface a_3 {
        a_2 a();
    }

    /**
     * Callers must handle null here, since the cache in b always returns null.
     */
    File a(b_2 key);

    void a(b_2 key, b writer);

    void delete(b_2 key);
}
