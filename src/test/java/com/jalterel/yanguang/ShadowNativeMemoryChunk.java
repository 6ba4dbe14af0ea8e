package com.jalterel.yanguang;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The host's part for Fresco 0.14.1: it keeps image bytes in native memory through a JNI library
 * built for Android devices only. On Robolectric this shadow keeps each chunk in a Java array; an
 * address is the chunk's base (high 32 bits) plus the offset into it (low 32 bits).
 */
@Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk", isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {
    private static final Map<Long, byte[]> CHUNKS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1L << 32);

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long nativeAllocate(int size) {
        long address = NEXT.getAndAdd(1L << 32);
        CHUNKS.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static void nativeFree(long address) {
        CHUNKS.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(chunk(address), (int) address, array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(array, offset, chunk(address), (int) address, count);
    }

    @Implementation
    protected static void nativeMemcpy(long destination, long source, int count) {
        System.arraycopy(chunk(source), (int) source, chunk(destination), (int) destination, count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        return chunk(address)[(int) address];
    }

    private static byte[] chunk(long address) {
        return CHUNKS.get(address & 0xFFFFFFFF00000000L);
    }
}
