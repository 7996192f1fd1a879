/*
 * Fetches downloadable fonts through FontFamilyFetcher, turns them into Typefaces and keeps up to
 * 16 in an LRU cache keyed by identifier and style. requestFontAsync registers each receiver in
 * pendingRequests under lock. Only the first request for a key schedules a fetch, and its reply
 * hands the one result to every receiver that joined, through the MainThreadHandler that
 * FontExecutor.execute posts to. requestFontSync instead waits for the fetch, either on the
 * calling thread or with a timeout on the executor. Both paths use fetchTypeface, which maps fetch
 * failures to FontRequestCallback reasons.
 */
package font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Process;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.provider.FontsContractCompat.Columns;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;

import app.color.TypefaceCompat;

import font.FontProvider.FontFamilyResult;
import font.FontProvider.FontInfo;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import androidx.core.util.Consumer;

class FontLoader {
    static final LruCache<String, Typeface> typefaceCache = new LruCache<>(16);
    private static final ExecutorService executor =
            FontExecutor.createExecutor("fonts-androidx", Process.THREAD_PRIORITY_BACKGROUND, 10000);
    /**
     * Guards every read and write of pendingRequests.
     */
    static final Object lock = new Object();

    /**
     * Maps a cache key to the receivers waiting on its fetch. A key is present only while that
     * fetch is outstanding.
     */
    static final SimpleArrayMap<String, ArrayList<Consumer<TypefaceResult>>> pendingRequests =
            new SimpleArrayMap<>();

    /**
     * Identifier abc with style 1 gives abc-1, so each style of a font is cached and fetched
     * separately.
     */
    private static String createCacheKey(FontRequest fontRequest, int style) {
        return fontRequest.getIdentifier() + "-" + style;
    }

    @SuppressLint("WrongConstant")
    private static int getStatusCode(FontFamilyResult fetchResult) {
        // A non-OK fetch status becomes wrong certificates when that was the cause and a generic
        // load error otherwise.
        if (fetchResult.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            if (fetchResult.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_WRONG_CERTIFICATES) {
                return FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;
            }
            return FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES;
        }

        FontInfo[] fonts = fetchResult.getFonts();
        // An OK status with no font files still counts as not found.
        if (fonts == null || fonts.length == 0) {
            return FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND;
        }

        // The first font with a non-zero result code decides; negative codes become -3.
        for (FontInfo font : fonts) {
            int resultCode = font.getResultCode();
            if (resultCode != Columns.RESULT_CODE_OK) {
                return resultCode < 0
                        ? FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR
                        : resultCode;
            }
        }
        return FontRequestCallback.RESULT_OK;
    }

    static TypefaceResult fetchTypeface(
            String cacheKey, Context context, FontRequest request, int style) {
        // Checked again because a queued fetch may run after another request has already filled
        // the cache.
        Typeface typeface = typefaceCache.get(cacheKey);
        if (typeface != null) {
            return new TypefaceResult(typeface);
        }
        FontFamilyResult fetchResult;
        try {
            fetchResult = FontFamilyFetcher.fetch(context, request, null);
        } catch (PackageManager.NameNotFoundException e) {
            return new TypefaceResult(FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND);
        }

        int resultCode = getStatusCode(fetchResult);
        if (resultCode != FontRequestCallback.RESULT_OK) {
            return new TypefaceResult(resultCode);
        }

        // Use the fetched fonts to create the actual Typeface.
        typeface = TypefaceCompat.createFromFontInfo(context, null, fetchResult.getFonts(), style);

        // Only successful typefaces are cached, so a failure is fetched again on the next request.
        if (typeface != null) {
            typefaceCache.put(cacheKey, typeface);
            return new TypefaceResult(typeface);
        }

        return new TypefaceResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
    }

    static Typeface requestFontAsync(Context context, FontRequest request,
            int style, Executor executor,
            final FontResultReceiver callback) {
        final String key = createCacheKey(request, style);
        Typeface typeface = typefaceCache.get(key);
        if (typeface != null) {
            // On a cache hit the receiver is called at once on the caller's thread and the
            // typeface is returned. Every other path returns null and reports later.
            callback.onResult(new TypefaceResult(typeface));
            return typeface;
        }

        final Consumer<TypefaceResult> consumer = new Consumer<TypefaceResult>() {
            @Override
            public void accept(TypefaceResult typefaceResult) {
                callback.onResult(typefaceResult);
            }
        };

        synchronized (lock) {
            ArrayList<Consumer<TypefaceResult>> pendingReplies = pendingRequests.get(key);
            // A fetch for this key is already pending, so this receiver joins its list and no
            // second fetch starts.
            if (pendingReplies != null) {
                pendingReplies.add(consumer);
                return null;
            }

            ArrayList<Consumer<TypefaceResult>> pendingConsumers = new ArrayList<>();
            pendingConsumers.add(consumer);
            pendingRequests.put(key, pendingConsumers);
        }

        final Callable<TypefaceResult> fetcher = new Callable<TypefaceResult>() {
            @Override
            public TypefaceResult call() {
                return fetchTypeface(key, context, request, style);
            }
        };

        final Consumer<TypefaceResult> reply = new Consumer<TypefaceResult>() {
            @Override
            public void accept(TypefaceResult typefaceResult) {
                final ArrayList<Consumer<TypefaceResult>> consumers;
                synchronized (lock) {
                    // The key is removed under the lock and the receivers are called outside it. A
                    // receiver that requests the same font again therefore starts a new fetch
                    // instead of joining a list that is being drained.
                    consumers = pendingRequests.get(key);
                    if (consumers == null) {
                        return;
                    }
                    pendingRequests.remove(key);
                }
                for (int i = 0; i < consumers.size(); i++) {
                    consumers.get(i).accept(typefaceResult);
                }
            }
        };
        // A null executor falls back to the shared single-thread executor.
        final Executor actualExecutor = executor == null ? FontLoader.executor : executor;
        FontExecutor.execute(actualExecutor, fetcher, reply);
        return null;
    }

    static Typeface requestFontSync(
            final Context context, final FontRequest request,
            final FontResultReceiver callback, int style, final int timeoutMillis) {
        final String key = createCacheKey(request, style);

        Typeface typeface = typefaceCache.get(key);
        if (typeface != null) {
            callback.onResult(new TypefaceResult(typeface));
            return typeface;
        }

        // A timeout of -1 fetches on the calling thread.
        if (timeoutMillis == -1) {
            TypefaceResult typefaceResult = fetchTypeface(key, context, request, style);
            callback.onResult(typefaceResult);
            return typefaceResult.typeface;
        }

        final Callable<TypefaceResult> fetcher = new Callable<TypefaceResult>() {
            @Override
            public TypefaceResult call() {
                return fetchTypeface(key, context, request, style);
            }
        };

        // Any other timeout waits on the shared executor. A timeout arrives as
        // InterruptedException and is reported as a load error with a null return, while the fetch
        // itself may still finish and fill the cache.
        try {
            TypefaceResult typefaceResult =
                    FontExecutor.executeWithTimeout(executor, fetcher, timeoutMillis);
            callback.onResult(typefaceResult);
            return typefaceResult.typeface;
        } catch (InterruptedException e) {
            callback.onResult(new TypefaceResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR));
            return null;
        }
    }

    /**
     * Holds either a typeface with status RESULT_OK or a failure status with a null typeface.
     */
    final static class TypefaceResult {
        final Typeface typeface;
        final int status;
        @SuppressLint("WrongConstant")
        TypefaceResult(Typeface typeface) {
            this.typeface = typeface;
            this.status = FontRequestCallback.RESULT_OK;
        }
        TypefaceResult(int status) {
            this.typeface = null;
            this.status = status;
        }

        @SuppressLint("WrongConstant")
        boolean isSuccess() {
            return status == FontRequestCallback.RESULT_OK;
        }
    }
}
