/*
 * Draws a rounded rectangle in layered passes, configured by the nested Builder and read through
 * its static getters. The constructor fixes the stroke colors, shadow settings and starting corner
 * radii. setBounds then splits the given rectangle into a shape area and a shadow area, and must
 * run before draw, which reads both. Each draw paints an optional shadow, a solid or gradient
 * fill, an overlay, an inner glow on its own layer and an optional stroke, sharing one Path, one
 * Paint and the cornerRadii array. Fill, overlay, glow, stroke-width and corner settings are
 * re-read from the builder on each draw.
 */
package app.ui.rounded;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DrawFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;

public class RoundedDrawable extends Drawable {
    /**
     * Kept so draw can re-read per-pass settings; values copied in the constructor are not
     * re-read, so builder changes to them after build have no effect.
     */
    public RoundedDrawable.Builder builder;
    /**
     * Stroke colors taken from the builder at construction; the array object itself is shared with
     * the builder, so changing its entries later changes the stroke.
     */
    public final int[] colors;
    /**
     * Shadow radius and offsets are copied once here and used by setBounds to reserve room for the
     * shadow.
     */
    public int shadowRadius;
    public int shadowDx;
    public int shadowDy;
    /**
     * Shared by the fill, overlay and stroke passes; each pass resets it first, so the STROKE
     * style and width left by the previous draw's stroke pass don't carry into the next fill.
     */
    public Paint paint;
    /**
     * Used only for the inner glow bands and the fade mask, so its shader and xfermode never reach
     * the other passes.
     */
    public final Paint gradientPaint;
    /**
     * Eight values in Path.addRoundRect order: an x and y radius for the top-left, top-right,
     * bottom-right and bottom-left corners. Set in the constructor and overwritten by draw for
     * circle or corner-flag shapes; those writes persist across draws.
     */
    public final float[] cornerRadii;
    /**
     * Sets the anti-alias flag on each paint the canvas draws with once draw installs it.
     */
    public DrawFilter drawFilter;
    /**
     * Null unless the builder's shadow color is nonzero; draw skips the shadow pass when it is
     * null.
     */
    public Paint shadowPaint;
    /**
     * Shape area and shadow-casting area, both computed in setBounds and null until it runs.
     */
    public RectF bounds;
    public RectF innerBounds;
    public final Path path;
    /**
     * Scratch copy of bounds that the stroke pass insets in place; refilled from bounds at the
     * start of each draw so the inset never accumulates.
     */
    public RectF drawBounds;
    /**
     * DST_IN keeps existing layer pixels only where the mask paint has alpha; used to fade the
     * glow.
     */
    public Xfermode xfermode;

    public RoundedDrawable(RoundedDrawable.Builder builder) {
        this.drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG);
        this.builder = builder;
        this.colors = RoundedDrawable.Builder.getColors(builder);
        this.shadowRadius = RoundedDrawable.Builder.getShadowRadius(builder);
        this.shadowDx = RoundedDrawable.Builder.getShadowDx(builder);
        this.shadowDy = RoundedDrawable.Builder.getShadowDy(builder);
        // The shadow layer takes the builder's radius, offsets and color.
        if (RoundedDrawable.Builder.getShadowColor(builder) != 0) {
            this.shadowPaint = new Paint();
            this.shadowPaint.setColor(0);
            this.shadowPaint.setAntiAlias(true);
            this.shadowPaint.setShadowLayer((float)RoundedDrawable.Builder.getShadowRadius(builder), (float)RoundedDrawable.Builder.getShadowDx(builder), (float)RoundedDrawable.Builder.getShadowDy(builder), RoundedDrawable.Builder.getShadowColor(builder));
        }

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.cornerRadii = new float[8];
        // A circle gets its radii in draw from the current height, so the constructor leaves them
        // at zero here.
        if (!RoundedDrawable.Builder.isCircle(builder)) {
            // A uniform radius wins over sideRadii; for cornerRadius 12 all eight entries become
            // 12.
            if (RoundedDrawable.Builder.getCornerRadius(builder) != 0) {
                this.cornerRadii[0] = (float)RoundedDrawable.Builder.getCornerRadius(builder);
                this.cornerRadii[1] = (float)RoundedDrawable.Builder.getCornerRadius(builder);
                this.cornerRadii[2] = (float)RoundedDrawable.Builder.getCornerRadius(builder);
                this.cornerRadii[3] = (float)RoundedDrawable.Builder.getCornerRadius(builder);
                this.cornerRadii[4] = (float)RoundedDrawable.Builder.getCornerRadius(builder);
                this.cornerRadii[5] = (float)RoundedDrawable.Builder.getCornerRadius(builder);
                this.cornerRadii[6] = (float)RoundedDrawable.Builder.getCornerRadius(builder);
                this.cornerRadii[7] = (float)RoundedDrawable.Builder.getCornerRadius(builder);
            } else if (RoundedDrawable.Builder.getSideRadii(builder) != null && RoundedDrawable.Builder.getSideRadii(builder).length == 4) {
                this.cornerRadii[0] = RoundedDrawable.Builder.getSideRadii(builder)[0];
                this.cornerRadii[1] = RoundedDrawable.Builder.getSideRadii(builder)[0];
                this.cornerRadii[2] = RoundedDrawable.Builder.getSideRadii(builder)[1];
                this.cornerRadii[3] = RoundedDrawable.Builder.getSideRadii(builder)[1];
                this.cornerRadii[4] = RoundedDrawable.Builder.getSideRadii(builder)[2];
                this.cornerRadii[5] = RoundedDrawable.Builder.getSideRadii(builder)[2];
                this.cornerRadii[6] = RoundedDrawable.Builder.getSideRadii(builder)[3];
                this.cornerRadii[7] = RoundedDrawable.Builder.getSideRadii(builder)[3];
            }
        }

        this.path = new Path();
        this.drawBounds = new RectF();
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        this.gradientPaint = new Paint();
    }

    /**
     * Resetting paint and path first clears the shader, style and stroke width left by an earlier
     * pass, which would otherwise turn the fill into an outline or reuse a stale gradient.
     */
    public final void fillRoundRect(Canvas canvas, Paint paint, RectF bounds, Path path, int[] colors, float[] positions, RoundedDrawable.GradientAngle angle) {
        paint.reset();
        path.reset();
        this.applyGradient(paint, bounds, colors, positions, angle);
        path.addRoundRect(bounds, this.cornerRadii, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    /**
     * One entry sets a plain color and ignores positions; several entries set a linear gradient
     * across bounds. Null colors leave the paint untouched, and a null angle with several colors
     * leaves it without a shader. Positions, when non-null, must have as many entries as colors,
     * as LinearGradient requires.
     */
    public final void applyGradient(Paint paint, RectF bounds, int[] colors, float[] positions, RoundedDrawable.GradientAngle angle) {
        if (colors != null) {
            if (colors.length == 1) {
                paint.setColor(colors[0]);
            } else {
                LinearGradient gradient = null;
                // A0 runs left to right, A45 top-left to bottom-right, A90 top to bottom and A135
                // top-right to bottom-left; CLAMP extends the end colors beyond the gradient line.
                if (angle == RoundedDrawable.GradientAngle.A0) {
                    gradient = new LinearGradient(bounds.left, 0.0F, bounds.right, 0.0F, colors, positions, Shader.TileMode.CLAMP);
                } else if (angle == RoundedDrawable.GradientAngle.A45) {
                    gradient = new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.bottom, colors, positions, Shader.TileMode.CLAMP);
                } else if (angle == RoundedDrawable.GradientAngle.A90) {
                    gradient = new LinearGradient(0.0F, bounds.top, 0.0F, bounds.bottom, colors, positions, Shader.TileMode.CLAMP);
                } else {
                    if (angle != RoundedDrawable.GradientAngle.A135) {
                        return;
                    }

                    gradient = new LinearGradient(bounds.right, bounds.top, bounds.left, bounds.bottom, colors, positions, Shader.TileMode.CLAMP);
                }

                paint.setShader(gradient);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(this.drawFilter);
        // Copied field by field rather than aliased, because the stroke pass shrinks drawBounds in
        // place.
        this.drawBounds.left = this.bounds.left;
        this.drawBounds.right = this.bounds.right;
        this.drawBounds.top = this.bounds.top;
        this.drawBounds.bottom = this.bounds.bottom;
        this.path.reset();
        float rd;
        // Every radius becomes half the height: a 40-high shape gets radius 20, which gives a
        // circle when width equals height and fully rounded ends otherwise.
        if (RoundedDrawable.Builder.isCircle(this.builder)) {
            rd = this.drawBounds.height() / 2.0F;
            this.cornerRadii[0] = rd;
            this.cornerRadii[1] = rd;
            this.cornerRadii[2] = rd;
            this.cornerRadii[3] = rd;
            this.cornerRadii[4] = rd;
            this.cornerRadii[5] = rd;
            this.cornerRadii[6] = rd;
            this.cornerRadii[7] = rd;
        } else if (RoundedDrawable.Builder.getCornerFlags(this.builder) != null) {
            rd = this.drawBounds.height() / 2.0F;
            if (RoundedDrawable.Builder.getCornerFlags(this.builder)[0]) {
                this.cornerRadii[0] = rd;
                this.cornerRadii[1] = rd;
            }

            if (RoundedDrawable.Builder.getCornerFlags(this.builder)[1]) {
                this.cornerRadii[2] = rd;
                this.cornerRadii[3] = rd;
            }

            if (RoundedDrawable.Builder.getCornerFlags(this.builder)[2]) {
                this.cornerRadii[4] = rd;
                this.cornerRadii[5] = rd;
            }

            if (RoundedDrawable.Builder.getCornerFlags(this.builder)[3]) {
                this.cornerRadii[6] = rd;
                this.cornerRadii[7] = rd;
            }
        }

        // The shadow shape is drawn at innerBounds, shifted against the shadow offset so the cast
        // shadow lands inside the margin setBounds reserved.
        if (this.shadowPaint != null && this.innerBounds != null) {
            this.path.reset();
            this.path.addRoundRect(this.innerBounds, this.cornerRadii, Path.Direction.CW);
            canvas.drawPath(this.path, this.shadowPaint);
        }

        // A nonzero solid color wins over fillColors; passed as a one-entry array it becomes a
        // plain color, so fill positions and angle have no effect.
        if (RoundedDrawable.Builder.getSolidColor(this.builder) != 0) {
            this.fillRoundRect(canvas, this.paint, this.drawBounds, this.path, new int[]{RoundedDrawable.Builder.getSolidColor(this.builder)}, RoundedDrawable.Builder.getFillPositions(this.builder), RoundedDrawable.Builder.getFillAngle(this.builder));
        } else if (RoundedDrawable.Builder.getFillColors(this.builder) != null) {
            this.fillRoundRect(canvas, this.paint, this.drawBounds, this.path, RoundedDrawable.Builder.getFillColors(this.builder), RoundedDrawable.Builder.getFillPositions(this.builder), RoundedDrawable.Builder.getFillAngle(this.builder));
        }

        // Drawn with the same shape over the fill, so partly transparent overlay colors tint it.
        if (RoundedDrawable.Builder.getOverlayColors(this.builder) != null) {
            this.fillRoundRect(canvas, this.paint, this.drawBounds, this.path, RoundedDrawable.Builder.getOverlayColors(this.builder), RoundedDrawable.Builder.getOverlayPositions(this.builder), RoundedDrawable.Builder.getOverlayAngle(this.builder));
        }

        // Inner glow: a fading gradient band along each of the four edges, clipped to the rounded shape.
        if (RoundedDrawable.Builder.getGlowColor(this.builder) != 0) {
            // Glow bands start at the stroke width so they sit just inside the stroke, and each is
            // shadowSpread deep. With stroke 2 and spread 10, the top band covers 2..12 below the
            // shape's top edge and fades from glowColor at 2 to zero at 12.
            float inset = RoundedDrawable.Builder.getStrokeWidth(this.builder);
            // The glow and its fade mask go on a separate layer so DST_IN later trims only the
            // glow, not the fill beneath; restoreToCount composites the layer back.
            int count = canvas.saveLayer((RectF)null, (Paint)null, Canvas.ALL_SAVE_FLAG);
            Shader shader = new LinearGradient(0.0F, this.bounds.top + inset, 0.0F, this.bounds.top + inset + RoundedDrawable.Builder.getShadowSpread(this.builder), new int[]{RoundedDrawable.Builder.getGlowColor(this.builder), 0}, (float[])null, Shader.TileMode.CLAMP);
            this.gradientPaint.setShader(shader);
            this.path.reset();
            this.path.addRoundRect(this.bounds, this.cornerRadii, Path.Direction.CW);
            // Clipping to the rounded path keeps the rectangular bands from showing outside the
            // curved corners.
            canvas.clipPath(this.path);
            canvas.drawRect(this.bounds.left, this.bounds.top + inset, this.bounds.right, this.bounds.top + inset + RoundedDrawable.Builder.getShadowSpread(this.builder), this.gradientPaint);
            shader = new LinearGradient(this.bounds.left + inset, 0.0F, this.bounds.left + inset + RoundedDrawable.Builder.getShadowSpread(this.builder), 0.0F, new int[]{RoundedDrawable.Builder.getGlowColor(this.builder), 0}, (float[])null, Shader.TileMode.CLAMP);
            this.gradientPaint.setShader(shader);
            canvas.clipPath(this.path);
            canvas.drawRect(this.bounds.left + inset, this.bounds.top, this.bounds.left + inset + RoundedDrawable.Builder.getShadowSpread(this.builder), this.bounds.bottom, this.gradientPaint);
            // Bottom and right gradients run from transparent to the glow color, so every band is
            // strongest at its own edge.
            shader = new LinearGradient(0.0F, this.bounds.bottom - inset - RoundedDrawable.Builder.getShadowSpread(this.builder), 0.0F, this.bounds.bottom - inset, new int[]{0, RoundedDrawable.Builder.getGlowColor(this.builder)}, (float[])null, Shader.TileMode.CLAMP);
            this.gradientPaint.setShader(shader);
            canvas.clipPath(this.path);
            canvas.drawRect(0.0F, this.bounds.bottom - inset - RoundedDrawable.Builder.getShadowSpread(this.builder), this.bounds.right, this.bounds.bottom - inset, this.gradientPaint);
            shader = new LinearGradient(this.bounds.right - inset - RoundedDrawable.Builder.getShadowSpread(this.builder), 0.0F, this.bounds.right - inset, 0.0F, new int[]{0, RoundedDrawable.Builder.getGlowColor(this.builder)}, (float[])null, Shader.TileMode.CLAMP);
            this.gradientPaint.setShader(shader);
            canvas.clipPath(this.path);
            canvas.drawRect(this.bounds.right - inset - RoundedDrawable.Builder.getShadowSpread(this.builder), 0.0F, this.bounds.right - inset, this.bounds.bottom, this.gradientPaint);
            // The fade width is the last fill position, or the one before it when the last is
            // zero; with fewer than two positions it stays zero and no fade is applied.
            float fillPercentage = 0.0F;
            if (RoundedDrawable.Builder.getFillPositions(this.builder) != null && RoundedDrawable.Builder.getFillPositions(this.builder).length > 1) {
                fillPercentage = RoundedDrawable.Builder.getFillPositions(this.builder)[RoundedDrawable.Builder.getFillPositions(this.builder).length - 1];
                if (fillPercentage == 0.0F) {
                    fillPercentage = RoundedDrawable.Builder.getFillPositions(this.builder)[RoundedDrawable.Builder.getFillPositions(this.builder).length - 2];
                }
            }

            // Fades the glow out over the right-hand part of the shape.
            if (fillPercentage != 0.0F) {
                // Example: width 200 and fillPercentage 0.5 give a mask rect from right-100 to
                // right and a white-to-transparent gradient from right-60 to right. Glow between
                // right-100 and right-60 is kept, fades to nothing at the right edge, and glow
                // left of right-100 is untouched because DST_IN acts only inside the drawn rect.
                this.gradientPaint.setXfermode(this.xfermode);
                shader = new LinearGradient(this.bounds.right - this.bounds.width() * 0.3F, 0.0F, this.bounds.right, 0.0F, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP);
                this.gradientPaint.setShader(shader);
                canvas.drawRect(this.bounds.right - this.bounds.width() * fillPercentage, 0.0F, this.bounds.right, this.bounds.bottom, this.gradientPaint);
                // Cleared so the next draw's glow bands paint normally instead of masking.
                this.gradientPaint.setXfermode((Xfermode)null);
            }

            canvas.restoreToCount(count);
        }

        // A zero width skips the stroke.
        if (RoundedDrawable.Builder.getStrokeWidth(this.builder) != 0.0F) {
            // The stroke straddles its path, so insetting by half the width keeps it inside the
            // shape: bounds 0..100 with width 4 put the path at 2..98 and the stroke covering
            // 0..100.
            this.drawBounds.left += RoundedDrawable.Builder.getStrokeWidth(this.builder) / 2.0F;
            this.drawBounds.right -= RoundedDrawable.Builder.getStrokeWidth(this.builder) / 2.0F;
            this.drawBounds.top += RoundedDrawable.Builder.getStrokeWidth(this.builder) / 2.0F;
            this.drawBounds.bottom -= RoundedDrawable.Builder.getStrokeWidth(this.builder) / 2.0F;
            this.path.reset();
            this.paint.reset();
            this.path.addRoundRect(this.drawBounds, this.cornerRadii, Path.Direction.CW);
            this.paint.setShader((Shader)null);
            // Stroke colors come from the constructor's copy, not the builder, and may be one
            // color or a gradient.
            this.applyGradient(this.paint, this.drawBounds, this.colors, RoundedDrawable.Builder.getStrokePositions(this.builder), RoundedDrawable.Builder.getStrokeAngle(this.builder));
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(RoundedDrawable.Builder.getStrokeWidth(this.builder));
            canvas.drawPath(this.path, this.paint);
        }

    }

    /**
     * Ignored: the drawable keeps its configured colors whatever alpha or color filter is
     * requested.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because shadows, glow and rounded corners can leave partly
        // transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Shrinks the shape on the side the shadow falls toward by radius plus offset, and sets
     * innerBounds so the blurred, offset shadow fits. Example: bounds 0,0,100,60 with radius 4, dx
     * 2, dy 3 give bounds 0,0,94,53 and innerBounds 2,1,94,53; offset by 2,3 the shadow shape
     * spans 4,4 to 96,56 and its blur of 4 reaches 100,60.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        this.bounds = new RectF((float)left, (float)top, (float)right, (float)bottom);
        if (this.shadowDx > 0) {
            this.bounds.right -= (float)(this.shadowRadius + this.shadowDx);
        } else if (this.shadowDx < 0) {
            this.bounds.left += (float)(this.shadowRadius - this.shadowDx);
        }

        if (this.shadowDy > 0) {
            this.bounds.bottom -= (float)(this.shadowRadius + this.shadowDy);
        } else if (this.shadowDy < 0) {
            this.bounds.top += (float)(this.shadowRadius - this.shadowDy);
        }

        this.innerBounds = new RectF((float)(left + this.shadowRadius - this.shadowDx), (float)(top + this.shadowRadius - this.shadowDy), (float)(right - this.shadowRadius - this.shadowDx), (float)(bottom - this.shadowRadius - this.shadowDy));
    }

    /**
     * Direction of a linear gradient, interpreted in applyGradient; the builder starts every angle
     * at A0.
     */
    public static enum GradientAngle {
        A0,
        A45,
        A90,
        A135;

        private GradientAngle() {
        }
    }

    /**
     * Only some fields have setters returning the builder for chaining; the rest are public and
     * assigned directly. A zero color, zero stroke width or null color array turns off the
     * matching pass, except that a zero solidColor defers to fillColors.
     */
    public static class Builder {
        public int cornerRadius;
        public int[] colors;
        public float strokeWidth;
        public int solidColor;
        public int[] fillColors;
        public boolean circle;
        public float[] sideRadii;
        /**
         * Depth in pixels of each inner-glow band, measured inward from the stroke width.
         */
        public float shadowSpread;
        public int shadowColor;
        public int glowColor;
        public int shadowDx = 0;
        public int shadowDy = 0;
        public int shadowRadius;
        public float[] strokePositions;
        public float[] fillPositions;
        public int[] overlayColors;
        public float[] overlayPositions;
        public GradientAngle fillAngle;
        public GradientAngle overlayAngle;
        public GradientAngle strokeAngle;
        /**
         * Per-corner flags read on each draw; see draw for their order.
         */
        public boolean[] cornerFlags;

        public Builder() {
            this.fillAngle = RoundedDrawable.GradientAngle.A0;
            this.overlayAngle = RoundedDrawable.GradientAngle.A0;
            this.strokeAngle = RoundedDrawable.GradientAngle.A0;
        }

        /**
         * The static getters just return the builder's field; the drawable reads every setting
         * through them.
         */
        public static int[] getColors(RoundedDrawable.Builder builder) {
            return builder.colors;
        }

        public static int getShadowRadius(RoundedDrawable.Builder builder) {
            return builder.shadowRadius;
        }

        public static float[] getFillPositions(RoundedDrawable.Builder builder) {
            return builder.fillPositions;
        }

        public static GradientAngle getFillAngle(RoundedDrawable.Builder builder) {
            return builder.fillAngle;
        }

        public static int[] getFillColors(RoundedDrawable.Builder builder) {
            return builder.fillColors;
        }

        public static int[] getOverlayColors(RoundedDrawable.Builder builder) {
            return builder.overlayColors;
        }

        public static float[] getOverlayPositions(RoundedDrawable.Builder builder) {
            return builder.overlayPositions;
        }

        public static GradientAngle getOverlayAngle(RoundedDrawable.Builder builder) {
            return builder.overlayAngle;
        }

        public static int getGlowColor(RoundedDrawable.Builder builder) {
            return builder.glowColor;
        }

        public static float getStrokeWidth(RoundedDrawable.Builder builder) {
            return builder.strokeWidth;
        }

        public static float getShadowSpread(RoundedDrawable.Builder builder) {
            return builder.shadowSpread;
        }

        public static float[] getStrokePositions(RoundedDrawable.Builder builder) {
            return builder.strokePositions;
        }

        public static int getShadowDx(RoundedDrawable.Builder builder) {
            return builder.shadowDx;
        }

        public static GradientAngle getStrokeAngle(RoundedDrawable.Builder builder) {
            return builder.strokeAngle;
        }

        public static int getShadowDy(RoundedDrawable.Builder builder) {
            return builder.shadowDy;
        }

        public static int getShadowColor(RoundedDrawable.Builder builder) {
            return builder.shadowColor;
        }

        public static boolean isCircle(RoundedDrawable.Builder builder) {
            return builder.circle;
        }

        public static int getCornerRadius(RoundedDrawable.Builder builder) {
            return builder.cornerRadius;
        }

        public static float[] getSideRadii(RoundedDrawable.Builder builder) {
            return builder.sideRadii;
        }

        public static boolean[] getCornerFlags(RoundedDrawable.Builder builder) {
            return builder.cornerFlags;
        }

        public static int getSolidColor(RoundedDrawable.Builder builder) {
            return builder.solidColor;
        }

        public RoundedDrawable.Builder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public RoundedDrawable.Builder setColors(int[] colors) {
            this.colors = colors;
            return this;
        }

        public RoundedDrawable.Builder setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        /**
         * The drawable keeps a reference to this builder, so settings that draw re-reads follow
         * later builder changes.
         */
        public RoundedDrawable build() {
            return new RoundedDrawable(this);
        }

        public RoundedDrawable.Builder setSolidColor(int solidColor) {
            this.solidColor = solidColor;
            return this;
        }

        public RoundedDrawable.Builder setFillColors(int[] fillColors) {
            this.fillColors = fillColors;
            return this;
        }

        public RoundedDrawable.Builder setCircle(boolean circle) {
            this.circle = circle;
            return this;
        }

        public RoundedDrawable.Builder setSideRadii(float[] sideRadii) {
            this.sideRadii = sideRadii;
            return this;
        }

    }
}
