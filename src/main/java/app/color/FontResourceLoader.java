/*
 * Turns font data into read-only memory-mapped ByteBuffers, either from a raw app resource or from
 * content URIs. The resource path copies the resource into a uniquely named cache file, maps that
 * file, then deletes it; the URI path maps a file descriptor from the content resolver directly.
 * loadFontsToMap runs the URI path over an array of FontInfo results and maps each distinct URI
 * once. Most failures come back as a null buffer or false rather than as an exception.
 */
package app.color;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import font.FontProvider.FontInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FontResourceLoader {
    /**
     * Swallows IOException from close so cleanup in a finally block cannot mask an earlier result;
     * a null argument is ignored, which lets callers pass a stream that was never opened.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns null if no temp file can be made, the copy fails or the mapping fails. The finally
     * block deletes the temp file on every path, including after a successful map; the buffer
     * stays usable because a mapping from FileChannel.map remains valid after its channel is
     * closed.
     */
    public static ByteBuffer loadFromResource(Context context, Resources resources, int resourceId){
        final File tmpFile = createTempFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            if (!copyResourceToFile(tmpFile, resources, resourceId)) {
                return null;
            }
            return mapFile(tmpFile);
        } finally {
            tmpFile.delete();
        }
    }

    /**
     * The resource stream is opened and closed here, since writeStreamToFile reads the stream it
     * is given without closing it.
     */
    public static boolean copyResourceToFile(File file, Resources resources, int resourceId) {
        InputStream inputStream = null;
        try {
            inputStream = resources.openRawResource(resourceId);
            return writeStreamToFile(file, inputStream);
        } finally {
            closeQuietly(inputStream);
        }
    }

    public static boolean writeStreamToFile(File file, InputStream inputStream) {
        // Disk writes are allowed on this thread only for the copy; the previous policy is
        // restored in the outer finally even when the copy fails.
        StrictMode.ThreadPolicy prevPolicy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream outputStream = null;
            try {
                // Append is false, so any existing content of the file is overwritten rather than
                // extended.
                outputStream = new FileOutputStream(file, false);
                byte[] buffer = new byte[1024];
                int readLen = 0;
                while ((readLen = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, readLen);
                }
                return true;
            } catch (IOException e) {
                Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: "
                        + e.getMessage());
                return false;
            } finally {
                closeQuietly(outputStream);
            }
        } finally {
            StrictMode.setThreadPolicy(prevPolicy);
        }
    }

    public static File createTempFile(Context context) {
        final File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Names look like .font1234-1240-0 for pid 1234 and tid 1240; the pid and tid keep
        // concurrent callers apart, and the index tries at most 100 names, 0 through 99, before
        // giving up with null.
        String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        for (int i = 0; i < 100; ++i) {
            File file = new File(cacheDir, prefix + i);
            try {
                // createNewFile returns false when the name already exists, so the loop moves on
                // to the next index; an IOException is treated the same way.
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    public static ByteBuffer mapUriToBuffer(final Context context, final CancellationSignal cancellationSignal,
                                            final Uri uri) {
        try (ParcelFileDescriptor pfd = context.getContentResolver()
                .openFileDescriptor(uri, "r", cancellationSignal)) {
            // A null descriptor from the resolver yields null, and an IOException from opening or
            // mapping also yields null.
            if (pfd == null) {
                return null;
            }
            try (FileInputStream fis = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel channel = fis.getChannel();
                final long size = channel.size();
                // The whole file from offset 0 is mapped read-only; the stream and descriptor
                // close on return without invalidating the mapping.
                MappedByteBuffer mappedByteBuffer =  channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
                return mappedByteBuffer;
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static ByteBuffer mapFile(File file) {
        try (FileInputStream fis = new FileInputStream(file)) {
            FileChannel channel = fis.getChannel();
            final long size = channel.size();
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
        } catch (IOException e) {
            return null;
        }
    }

    public static Map<Uri, ByteBuffer> loadFontsToMap(Context context, FontInfo[] fonts, CancellationSignal cancellationSignal) {
        final Map<Uri, ByteBuffer> buffers = new HashMap<>();
        for (FontInfo font : fonts) {
            // only fonts with a zero result code are loaded
            if (font.getResultCode() != 0) {
                continue;
            }

            final Uri uri = font.getUri();
            // A URI already in the map is skipped, including one whose earlier mapping failed and
            // was stored as null, so each distinct URI is opened at most once.
            if (buffers.containsKey(uri)) {
                continue;
            }

            ByteBuffer buffer = mapUriToBuffer(context, cancellationSignal, uri);
            buffers.put(uri, buffer);
        }
        // Wrapped read-only so callers cannot alter the map; some of its values may be null.
        return Collections.unmodifiableMap(buffers);
    }
}
