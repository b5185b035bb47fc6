/*
 * Disk cache that stores nothing: lookups always return null, and writes and deletes do nothing.
 */
package com.bumptech.glide.load.engine.a;

import com.bumptech.glide.load.b_2;

import java.io.File;

/**
 * Disk cache that stores nothing.
 */
public class b implements a_2 {
    @Override
    public File a(b_2 key) {
        return null;
    }

    @Override
    public void a(b_2 key, a_2.b writer) { }

    @Override
    public void delete(b_2 key) { }
}
