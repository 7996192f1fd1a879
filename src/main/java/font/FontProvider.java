package font;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;

import androidx.core.provider.FontRequest;
import androidx.core.util.Preconditions;

import com.taltalia.qvlib.util.LogUtil;

/**
 * Public entry point for requesting fonts and the result types of a fetch.
 */
public class FontProvider {

    /**
     * Receives the outcome of a font request; both methods are meant to be overridden, and only
     * log the outcome when they are not.
     */
    public static class FontResultCallback {
        public void onFontReady(Typeface typeface) {
            LogUtil.i("font ready: " + typeface);
        }

        public void onFailed(int reason) {
            LogUtil.e("font request failed: " + reason);
        }
    }

    /**
     * Fetches the font described by {@code request} and reports the result through
     * {@code callback}.
     *
     * @param block {@code true} to fetch synchronously using {@code timeout}; {@code false} to
     *              fetch on the internal executor.
     *
     * @return the typeface if it is already available, otherwise {@code null}
     */
    public static Typeface requestFont(Context context, FontRequest request, int style,
            boolean block, int timeout, Handler mainHandler,
            FontResultCallback callback) {

        FontResultReceiver resultReceiver = new FontResultReceiver(callback, mainHandler);
        if (block) {
            // The style becomes part of the cache key and is used when the typeface is created.
            return FontLoader.requestFontSync(context, request, resultReceiver, style, timeout);
        } else {
            // The async path passes a null executor, so the fetch runs on FontLoader's shared
            // executor.
            return FontLoader.requestFontAsync(context, request, style, null, resultReceiver);
        }
    }

    /**
     * Result of a font fetch: a status code and the fonts found.
     */
    public static class FontFamilyResult {
        private final int statusCode;
        private final FontInfo[] fonts;

        @Deprecated
        public FontFamilyResult(int statusCode, FontInfo[] fonts) {
            this.statusCode = statusCode;
            this.fonts = fonts;
        }

        static FontFamilyResult create(int statusCode, FontInfo[] fonts) {
            return new FontFamilyResult(statusCode, fonts);
        }

        /** Returns the font files in this fetch. */
        public FontInfo[] getFonts() {
            return fonts;
        }

        /** Returns the status of the fetch. */
        public int getStatusCode() {
            return statusCode;
        }
    }

    /**
     * Class corresponding to a single font file result of a fetch.
     */
    public static class FontInfo {
        private final Uri uri;
        private final int ttcIndex;
        private final int weight;
        private final boolean italic;
        private final int resultCode;

        @Deprecated
        public FontInfo(Uri uri, int ttcIndex,
                int weight, boolean italic,
                int resultCode) {
            this.uri = Preconditions.checkNotNull(uri);
            this.ttcIndex = ttcIndex;
            this.weight = weight;
            this.italic = italic;
            this.resultCode = resultCode;
        }

        static FontInfo create(Uri uri, int ttcIndex, int weight, boolean italic,
                int resultCode) {
            return new FontInfo(uri, ttcIndex, weight, italic, resultCode);
        }

        public int getResultCode() {
            return resultCode;
        }

        public int getTtcIndex() {
            return ttcIndex;
        }

        public Uri getUri() {
            return uri;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isItalic() {
            return italic;
        }
    }
}
