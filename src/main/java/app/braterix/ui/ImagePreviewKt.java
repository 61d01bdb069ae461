package app.braterix.ui;

import android.app.Activity;

import e.a.a.a;

import h.n.i_2;

import h.s.b.f_2;

import java.util.List;

public final class ImagePreviewKt {
    public static final void previewImage(Activity activity, String imageUrl) {
        f_2.e(activity, "activity");
        f_2.e(imageUrl, "imageUrl");

        // Wraps the single URL in a list and passes mask 4 so the position becomes 0.
        previewImagesDefault(activity, i_2.b(imageUrl), 0, 4, (Object)null);
    }

    public static final void previewImages(Activity activity, List<String> imageUrls, int position) {
        f_2.e(activity, "activity");
        f_2.e(imageUrls, "imageUrls");

        a gallery = a.k();
        gallery.C(activity);
        gallery.G(0);
        gallery.F(imageUrls);
        gallery.G(position);
        gallery.H(true);
        gallery.D(true);
        gallery.E(true);
        gallery.I();
    }

    // Default-argument bridge: bit 4 in defaultsMask means position was omitted and becomes 0
    public static void previewImagesDefault(Activity activity, List imageUrls, int position, int defaultsMask, Object marker) {
        // Only bit 4 is checked. With mask 4 the passed position is discarded, so (urls, 3, 4)
        // opens at index 0.
        if ((defaultsMask & 4) != 0) {
            position = 0;
        }

        previewImages(activity, imageUrls, position);
    }
}
