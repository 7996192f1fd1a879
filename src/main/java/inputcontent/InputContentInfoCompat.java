/*
 * Wraps input content (content URI, clip description and optional link URI) behind one API. On API
 * 25 and later, Api25Impl delegates to the platform InputContentInfo. Below that, BaseImpl only
 * keeps the three values, returns null from getInfo and ignores requestPermission. The impl is
 * fixed at construction, and every public method forwards to it.
 */
package inputcontent;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class InputContentInfoCompat {
    private final InputContentInfoCompat.Impl impl;

    /**
     * The impl is chosen from the running SDK level, so the same arguments produce a platform
     * object only on API 25 and later.
     */
    public InputContentInfoCompat(@NonNull Uri contentUri, @NonNull ClipDescription description, @Nullable Uri linkUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            this.impl = new InputContentInfoCompat.Api25Impl(contentUri, description, linkUri);
        } else {
            this.impl = new InputContentInfoCompat.BaseImpl(contentUri, description, linkUri);
        }

    }

    @Nullable
    public static InputContentInfoCompat wrap(@Nullable Object inputContentInfo) {
        if (inputContentInfo == null) {
            return null;
        } else {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 ? null : new InputContentInfoCompat(new InputContentInfoCompat.Api25Impl(inputContentInfo));
        }
    }

    @NonNull
    public Uri getContentUri() {
        return this.impl.getContentUri();
    }

    @NonNull
    public ClipDescription getDescription() {
        return this.impl.getDescription();
    }

    @Nullable
    public Uri getLinkUri() {
        return this.impl.getLinkUri();
    }

    /**
     * Has no effect below API 25.
     */
    public void requestPermission() {
        this.impl.requestPermission();
    }

    @Nullable
    public Object getInfo() {
        return this.impl.getInfo();
    }

    /**
     * Used by wrap to adopt an existing platform object as the impl.
     */
    private InputContentInfoCompat(InputContentInfoCompat.Impl impl) {
        this.impl = impl;
    }

    private interface Impl {
        @NonNull
        Uri getContentUri();

        @NonNull
        ClipDescription getDescription();

        void requestPermission();

        @Nullable
        Uri getLinkUri();

        @Nullable
        Object getInfo();
    }

    /**
     * Holds a platform InputContentInfo, either adopted through wrap or built from the three
     * values, and forwards every call to it.
     */
    private static final class Api25Impl implements InputContentInfoCompat.Impl {
        final InputContentInfo info;

        Api25Impl(@NonNull Object inputContentInfo) {
            this.info = (InputContentInfo)inputContentInfo;
        }

        @Nullable
        public Object getInfo() {
            return this.info;
        }

        @NonNull
        public Uri getContentUri() {
            return this.info.getContentUri();
        }

        public void requestPermission() {
            this.info.requestPermission();
        }

        @Nullable
        public Uri getLinkUri() {
            return this.info.getLinkUri();
        }

        @NonNull
        public ClipDescription getDescription() {
            return this.info.getDescription();
        }

        Api25Impl(@NonNull Uri contentUri, @NonNull ClipDescription description, @Nullable Uri linkUri) {
            this.info = new InputContentInfo(contentUri, description, linkUri);
        }
    }

    /**
     * Plain value holder used below API 25, where the platform InputContentInfo class does not
     * exist; its requestPermission does nothing.
     */
    private static final class BaseImpl implements InputContentInfoCompat.Impl {
        private final Uri contentUri;
        private final ClipDescription description;
        private final Uri linkUri;

        BaseImpl(@NonNull Uri contentUri, @NonNull ClipDescription description, @Nullable Uri linkUri) {
            this.contentUri = contentUri;
            this.description = description;
            this.linkUri = linkUri;
        }

        @NonNull
        public Uri getContentUri() {
            return this.contentUri;
        }

        @Nullable
        public Uri getLinkUri() {
            return this.linkUri;
        }

        @NonNull
        public ClipDescription getDescription() {
            return this.description;
        }

        @Nullable
        public Object getInfo() {
            return null;
        }

        public void requestPermission() {
        }
    }
}
