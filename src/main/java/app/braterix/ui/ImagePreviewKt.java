/*
 * Opens a full-screen image gallery from a list of image URLs, starting at a chosen index; the
 * single-image entry point goes through the default-argument bridge, which sets the start index to
 * 0.
 */
package app.braterix.ui;

import android.app.Activity;

import cc.shinichi.library.ImagePreview;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ImagePreviewKt {
    public static final void previewImage(Activity activity, String imageUrl) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");

        // Passing mask 4 makes the bridge treat position as omitted and set it to 0, the only
        // valid index in a one-element list.
        previewImagesDefault(activity, CollectionsKt.listOf(imageUrl), 0, 4, (Object)null);
    }

    public static final void previewImages(Activity activity, List<String> imageUrls, int position) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(imageUrls, "imageUrls");

        ImagePreview gallery = ImagePreview.getInstance();
        gallery.setContext(activity);
        gallery.setIndex(0);
        gallery.setImageList(imageUrls);
        // This later setIndex overrides the 0 set above, so the gallery opens at position.
        gallery.setIndex(position);
        gallery.setShowDownButton(true);
        gallery.setEnableClickClose(true);
        gallery.setEnableDragClose(true);
        gallery.start();
    }

    // Default-argument bridge: bit 4 in defaultsMask means position was omitted and becomes 0
    public static void previewImagesDefault(Activity activity, List imageUrls, int position, int defaultsMask, Object marker) {
        if ((defaultsMask & 4) != 0) {
            position = 0;
        }

        previewImages(activity, imageUrls, position);
    }
}
