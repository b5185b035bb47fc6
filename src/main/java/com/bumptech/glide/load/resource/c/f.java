/*
 * Loads GIF frames one after another, keeping at most one load in flight. Each load produces a
 * target stamped with the time its frame should show. When the handler delivers that target, the
 * frame becomes current, the callback gets its index, the previous frame's target is posted for
 * clearing, and the next load starts. The running flag d, the in-flight flag e and the cleared
 * flag h decide whether a delivered target is kept or discarded, and whether another load may
 * begin.
 */
package com.bumptech.glide.load.resource.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.e_2;
import com.bumptech.glide.load.b_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.security.MessageDigest;
import java.util.UUID;

class f {
    private final Handler c;
    private final b a;
    private final com.bumptech.glide.b.a_2 b;

    private boolean d = false;
    private boolean e = false;
    private boolean h;

    private e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> f_3;

    private a_2 g;

    public interface b {
        void b(int index);
    }

    f(b callback, com.bumptech.glide.b.a_2 gifDecoder, Handler handler,
            e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> requestBuilder) {
        // A null handler means a new handler is made on the main looper with callback c, so
        // messages 1 and 2 come back into this object. A handler passed in must route those
        // messages itself.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), new c());
        }
        this.a = callback;
        this.b = gifDecoder;
        this.c = handler;
        this.f_3 = requestBuilder;
    }

    public f(Context context, b callback, com.bumptech.glide.b.a_2 gifDecoder, int width,
            int height) {
        // The request builder is built once here, from the bitmap pool obtained through
        // com.bumptech.glide.i.a(context).a().
        this(callback, gifDecoder, null,
                a(context, gifDecoder, width, height, com.bumptech.glide.i.a(context).a()));
    }

    public void a(com.bumptech.glide.load.f<Bitmap> transformation) {
        if (transformation == null) {
            throw new NullPointerException("Transformation must not be null");
        }
        // The builder is replaced, not changed in place, so the transformation applies only to
        // loads started after this call.
        f_3 = f_3.b(transformation);
    }

    /**
     * Calling this again while running does nothing. Resetting h means targets delivered after an
     * earlier c() are kept again, not discarded.
     */
    public void a() {
        if (d) {
            return;
        }

        d = true;
        h = false;

        e();
    }

    /**
     * Only clears the running flag. A load already in flight still finishes and its target is
     * installed by a(a_2), but e() then returns early, so the chain stops there.
     */
    public void b() {
        d = false;
    }

    /**
     * Sets h after dropping the current target, so a target still in flight is posted for clearing
     * instead of becoming current.
     */
    public void c() {
        b();

        if (g != null) {
            com.bumptech.glide.i.a(g);
            g = null;
        }

        h = true;
    }

    /**
     * Returns null before the first frame arrives and after c().
     */
    public Bitmap d() {
        return g != null ? g.a() : null;
    }

    private void e() {
        // The e flag stays true until a(a_2) receives the result, which keeps two frame loads from
        // overlapping.
        if (!d || e) {
            return;
        }

        e = true;

        b.a();

        // The delay from b.b() is added to the uptime clock. For example, an uptime of 10000 with
        // a delay of 100 gives 10100, the earliest time the frame message is delivered.
        long targetTime = SystemClock.uptimeMillis() + b.b();

        // Each load gets a fresh d signature whose equality depends only on a random UUID, so no
        // two frame requests share a key.
        a_2 next = new a_2(c, b.d(), targetTime);
        f_3
                .b(new d())
                .a(next);
    }

    /**
     * Called from the handler for message 1, once the frame's display time is reached.
     */
    void a(a_2 delayTarget) {
        if (h) {
            // 2: clear the target
            c.obtainMessage(2, delayTarget).sendToTarget();
        } else {
            // g points at the new frame before the old target is posted with message 2, so d()
            // returns the new bitmap from here on.
            a_2 previous = g;
            g = delayTarget;
            a.b(delayTarget.b);
            if (previous != null) {
                c.obtainMessage(2, previous).sendToTarget();
            }
            // Clearing e first is required, because e() refuses to start a load while it is set.
            e = false;
            e();
        }
    }

    /**
     * Builds the per-frame request with a fixed setup: a decoder from
     * com.bumptech.glide.load.resource.a_2.b(), transformation h over the bitmap pool,
     * DiskCacheStrategy.NONE, and the given width and height.
     */
    private static e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap,
            Bitmap> a(
            Context context, com.bumptech.glide.b.a_2 gifDecoder, int width, int height,
            com.bumptech.glide.load.engine.bitmap_recycle.c bitmapPool) {
        h transformation =
                new h(bitmapPool);
        g signatureLoader =
                new g();
        com.bumptech.glide.load.a_2 decoder = com.bumptech.glide.load.resource.a_2.b();

        return com.bumptech.glide.i.b(context)
                .a(signatureLoader, com.bumptech.glide.b.a_2.class)
                .a(gifDecoder)
                .a(Bitmap.class)
                .b(decoder)
                .b(transformation)
                .b(true)
                .b(DiskCacheStrategy.NONE)
                .b(width, height);
    }

    /**
     * Holds a decoded frame and posts it to the handler at its display time.
     */
    static class a_2 extends com.bumptech.glide.request.b.g<Bitmap> {
        private final Handler a;
        private final int b;
        private final long c;

        private Bitmap d;

        public a_2(Handler handler, int frameIndex, long targetTime) {
            this.a = handler;
            this.b = frameIndex;
            this.c = targetTime;
        }

        public Bitmap a() {
            return d;
        }

        /**
         * sendMessageAtTime uses the uptime clock, the same clock e() used to compute c. A target
         * time already in the past is delivered as soon as the handler is free.
         */
        @Override
        public void a(Bitmap resource, com.bumptech.glide.request.a.c<? super Bitmap> glideAnimation) {
            this.d = resource;
            // 1: frame ready
            Message msg = a.obtainMessage(1, this);
            a.sendMessageAtTime(msg, c);
        }
    }

    /**
     * Equality and hash depend only on the UUID. a(MessageDigest) throws
     * UnsupportedOperationException.
     */
    static class d implements b_2 {
        private final UUID a;

        public d() {
            this(UUID.randomUUID());
        }

        d(UUID uuid) {
            this.a = uuid;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof d) {
                d other = (d) o;
                return other.a.equals(a);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return a.hashCode();
        }

        @Override
        public void a(MessageDigest digest) {
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    private class c implements Handler.Callback {

        /**
         * Message 1 goes to a(a_2) and reports handled. Message 2 passes the target to
         * com.bumptech.glide.i.a but still returns false, and so does any other code.
         */
        @Override
        public boolean handleMessage(Message msg) {
            // 1: frame ready, 2: clear the target
            if (msg.what == 1) {
                a_2 target = (a_2) msg.obj;
                a(target);
                return true;
            } else if (msg.what == 2) {
                a_2 target = (a_2) msg.obj;
                com.bumptech.glide.i.a(target);
            }
            return false;
        }
    }
}
