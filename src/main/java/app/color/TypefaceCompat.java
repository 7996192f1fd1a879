/*
 * Converts the provider's font records into androidx FontInfo entries, keeping their order, then
 * hands them with the caller's style and cancellation signal to androidx TypefaceCompat and
 * returns the Typeface it builds.
 */
package app.color;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import androidx.core.provider.FontsContractCompat;

import font.FontProvider.FontInfo;

/**
 * Builds a Typeface from the font files a provider returned, through androidx's TypefaceCompat.
 */
public class TypefaceCompat {

    @SuppressWarnings("deprecation")
    public static Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal,
            FontInfo[] fonts, int style) {
        // A null fonts array throws here; an empty one gives an empty array that is still passed
        // on.
        FontsContractCompat.FontInfo[] infos = new FontsContractCompat.FontInfo[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            FontInfo font = fonts[i];
            // Each entry copies its record's URI, collection index, weight, italic flag and result
            // code.
            infos[i] = new FontsContractCompat.FontInfo(font.getUri(), font.getTtcIndex(),
                    font.getWeight(), font.isItalic(), font.getResultCode());
        }
        return androidx.core.graphics.TypefaceCompat.createFromFontInfo(context, cancellationSignal,
                infos, style);
    }
}
