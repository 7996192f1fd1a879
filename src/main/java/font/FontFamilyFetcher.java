package font;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import font.FontProvider.FontFamilyResult;
import font.FontProvider.FontInfo;

/**
 * Asks the font provider named in the request for its font files. androidx resolves the provider,
 * checks its certificates and queries it through the ContentResolver; the answer is copied into
 * this package's result types.
 */
class FontFamilyFetcher {

    /**
     * Queries the provider synchronously and returns only when it has answered or the signal
     * cancels. Throws NameNotFoundException when the provider's package is not installed.
     */
    static FontFamilyResult fetch(Context context, FontRequest request,
            CancellationSignal cancellationSignal) throws PackageManager.NameNotFoundException {
        FontsContractCompat.FontFamilyResult result =
                FontsContractCompat.fetchFonts(context, cancellationSignal, request);
        FontsContractCompat.FontInfo[] found = result.getFonts();
        // A certificate mismatch comes back without a font list.
        if (found == null) {
            return FontFamilyResult.create(result.getStatusCode(), null);
        }
        // Every font is copied with its own result code, including those that failed. Judging each
        // one is left to the caller.
        FontInfo[] fonts = new FontInfo[found.length];
        for (int i = 0; i < found.length; i++) {
            FontsContractCompat.FontInfo font = found[i];
            fonts[i] = FontInfo.create(font.getUri(), font.getTtcIndex(), font.getWeight(),
                    font.isItalic(), font.getResultCode());
        }
        // The status code is passed on unchanged, and the font list may be empty.
        return FontFamilyResult.create(result.getStatusCode(), fonts);
    }
}
