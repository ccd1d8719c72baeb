/*
 * Lives in com.bumptech.glide only for package access and keeps no state.
 */
package com.bumptech.glide;

/** Reaches Glide's package-private tearDown, so that each test or start gets a fresh Glide. */
public final class GlideReset {
    public static void tearDown() {
        Glide.tearDown();
    }
}
