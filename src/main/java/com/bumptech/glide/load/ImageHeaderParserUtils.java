/*
 * Asks a list of ImageHeaderParser instances, in list order, for an int result or an ImageType
 * from a file descriptor, a stream or a ByteBuffer. Each source method wraps its per-parser call
 * in a g_2 or h_2 callback and passes it to the loop in d or h. That loop stops at the first
 * answer that is not -1 or UNKNOWN. Each callback runs its per-source cleanup in a finally block,
 * so the cleanup happens after every parser, including one that throws.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import e8.b0_2;

import p8.a_2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import y7.b_2;

public final class ImageHeaderParserUtils {

    /**
     * Per-parser ImageType callback; h calls it once per parser until one answers something other
     * than UNKNOWN.
     */
    public interface h_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Per-parser int callback; d treats -1 as no answer and tries the next parser.
     */
    public interface g_2 {
        int a(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Opens a new FileInputStream over the descriptor for each parser instead of sharing one. It
     * calls rewinder.a() again after each attempt, whether the parser returned or threw.
     */
    public static int a(List<ImageHeaderParser> parsers,
                        final ParcelFileDescriptorRewinder rewinder, final b_2 byteArrayPool) throws IOException {
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                b0_2 bis = null;
                try {
                    bis = new b0_2(new FileInputStream(rewinder.a().getFileDescriptor()),
                            byteArrayPool);
                    return parser.c(bis, byteArrayPool);
                } finally {
                    // bis is still null if its construction threw, so d() is skipped then, but
                    // rewinder.a() still runs.
                    if (bis != null) {
                        bis.d();
                    }
                    rewinder.a();
                }
            }
        });
    }


    public static int b(List<ImageHeaderParser> parsers,
                        InputStream is, final b_2 byteArrayPool) throws IOException {
        // A null stream yields -1 without asking any parser.
        if (is == null) {
            return -1;
        }

        if (!is.markSupported()) {
            is = new b0_2(is, byteArrayPool);
        }

        // Each attempt resets to this mark, so every parser reads from the same start. Under the
        // InputStream contract, reset may throw IOException if a parser read more than the
        // 5242880-byte limit past it.
        is.mark(5242880);
        // The anonymous class can only capture an effectively final variable, and is may have been
        // reassigned above.
        final InputStream finalIs = is;
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.c(finalIs, byteArrayPool);
                } finally {
                    finalIs.reset();
                }
            }
        });
    }

    public static int c(List<ImageHeaderParser> parsers,
                        final ByteBuffer buffer, final b_2 byteArrayPool) throws IOException {
        if (buffer == null) {
            return -1;
        }
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.a(buffer, byteArrayPool);
                } finally {
                    a_2.d(buffer);
                }
            }
        });
    }

    /**
     * Example: parsers answering -1, 6, 3 give 6, and the third parser is never asked. An empty
     * list, or all answers -1, gives -1. An IOException from a parser ends the loop and
     * propagates.
     */
    public static int d(List<ImageHeaderParser> parsers,
                        g_2 operation) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            int orientation = operation.a(parsers.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }

        return -1;
    }

    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> parsers,
                                                final ParcelFileDescriptorRewinder rewinder, final b_2 byteArrayPool)
            throws IOException {
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                b0_2 bis = null;
                try {
                    bis = new b0_2(new FileInputStream(rewinder.a().getFileDescriptor()),
                            byteArrayPool);
                    return parser.d(bis);
                } finally {
                    if (bis != null) {
                        bis.d();
                    }
                    rewinder.a();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> parsers,
                                                InputStream is, final b_2 byteArrayPool) throws IOException {
        // A null stream yields UNKNOWN; otherwise the stream is wrapped and marked exactly as in
        // b.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        if (!is.markSupported()) {
            is = new b0_2(is, byteArrayPool);
        }
        is.mark(5242880);
        final InputStream finalIs = is;
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.d(finalIs);
                } finally {
                    finalIs.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers,
                                                final ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.b(buffer);
                } finally {
                    a_2.d(buffer);
                }
            }
        });
    }

    /**
     * An empty list yields UNKNOWN, and an IOException ends the search as in d.
     */
    public static ImageHeaderParser.ImageType h(List<ImageHeaderParser> parsers,
                                                h_2 operation) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser.ImageType type = operation.a(parsers.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
