/*
 * Glide bitmap transformation that center-crops an image to the requested size and redraws it
 * through a bitmap shader as a rounded rectangle with the given radius. A zero radius rounds by
 * half the width and height, giving an oval. The radius also goes into the disk-cache key.
 */
package app.ui.rounded;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public final class RoundedTransformation extends BitmapTransformation {
    public final float radius;

    /**
     * Default radius zero, which produces an oval.
     */
    public RoundedTransformation() {
        this(0.0F);
    }

    /**
     * Class name plus radius form the key, so results for different radii are cached separately.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((getClass().getName() + radius).getBytes(CHARSET));
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Center-cropping first makes the source exactly the output size, so the shader maps it
        // one-to-one onto the rounded shape.
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP tiling never shows because the shape spans exactly the source's width and height.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float width = (float)source.getWidth();
        float height = (float)source.getHeight();
        // A radius of zero rounds by half the width and height, giving an oval.
        float radiusX = this.radius == 0.0F ? (float)source.getWidth() / (float)2 : this.radius;
        float radiusY = this.radius == 0.0F ? (float)source.getHeight() / (float)2 : this.radius;
        canvas.drawRoundRect(0.0F, 0.0F, width, height, radiusX, radiusY, paint);
        return result;
    }

    public RoundedTransformation(float radius) {
        this.radius = radius;
    }

}
