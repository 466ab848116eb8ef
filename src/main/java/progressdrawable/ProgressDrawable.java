/*
 * Draws a circular progress indicator in the style chosen by mode: 1 paints a two-colour ring of
 * arcs, 2 paints 120 radial spokes, and any other value draws nothing. Setters store the new value
 * and invalidate only on an actual change. Colours come from ColorStateLists that updateColors
 * resolves against the drawable state. onBoundsChange caches a rect inset by half the stroke
 * width, so the stroke width should be set before the bounds.
 */
package progressdrawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ProgressDrawable extends Drawable
{
    /**
     * mode
     *
     */
    public int mode;

    /**
     * progress
     *
     */
    public float progress;

    /**
     * arcPaint
     *
     */
    public Paint arcPaint;

    /**
     * spokePaint
     *
     */
    public Paint spokePaint;

    /**
     * bounds
     *
     */
    public RectF bounds;

    /**
     * progressColors
     *
     */
    public ColorStateList progressColors;

    /**
     * trackColors
     *
     */
    public ColorStateList trackColors;

    /**
     * progressColor
     *
     */
    public int progressColor;

    /**
     * trackColor
     *
     */
    public int trackColor;

    /**
     * strokeWidth
     *
     */
    public int strokeWidth;

    /**
     * spokes
     *
     */
    public int spokeWidth;

    /**
     * Only the arc paint is given stroke style; spokes are drawn with drawLine, which does not
     * depend on the paint style.
     */
    public ProgressDrawable()
    {
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStyle(Paint.Style.STROKE);
        spokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        spokePaint.setStrokeCap(Paint.Cap.ROUND);
        bounds = new RectF();
    }

    /**
     * Each list is resolved with the current colour as its fallback, so a state the list does not
     * cover keeps the previous colour. The result tells onStateChange whether a redraw is needed.
     */
    public final boolean updateColors()
    {
        boolean changed = false;
        int[] state = getState();

        if (progressColors != null)
        {
            int color = progressColors.getColorForState(state, progressColor);
            if (color != progressColor)
            {
                progressColor = color;
                changed = true;
            }
        }

        if (trackColors != null)
        {
            int color = trackColors.getColorForState(state, trackColor);
            if (color != trackColor)
            {
                trackColor = color;
                changed = true;
            }
        }

        if (changed)
        {
            invalidateSelf();
        }

        return changed;
    }

    /**
     * Replaces any state list with one that yields this colour in every state, then resolves it at
     * once.
     */
    public void setProgressColor(int color)
    {
        progressColors = ColorStateList.valueOf(color);
        updateColors();
    }

    /**
     * The comparison uses bit patterns, so repeating NaN does not redraw, but switching between
     * 0.0 and -0.0 does. Progress is a fraction of a turn: 0.5 is half the ring, or 60 of the 120
     * spokes.
     */
    public void setProgress(float progress)
    {
        if (Float.floatToIntBits(progress) != Float.floatToIntBits(this.progress))
        {
            this.progress = progress;
            invalidateSelf();
        }
    }

    /**
     * Only the arc paint changes here; the inset rect is recomputed at the next onBoundsChange,
     * not now.
     */
    public void setStrokeWidth(int width)
    {
        if (width != strokeWidth)
        {
            strokeWidth = width;
            arcPaint.setStrokeWidth(width);
            invalidateSelf();
        }
    }

    @Override public void setAlpha(int alpha)
    {
    }

    @Override public void setColorFilter(@Nullable ColorFilter filter)
    {
    }

    @Override public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }

    @Override public void draw(@NonNull Canvas canvas)
    {
        if (bounds == null)
        {
            return;
        }

        // Restore undoes the 120 rotations applied in mode 2.
        canvas.save();

        switch (mode)
        {
            case 1:
            {
                if (arcPaint != null)
                {
                    // Angles start at -90, the top of the circle, and run clockwise. For progress
                    // 0.25, progressDegree is 90: the track sweeps 270 from 0, and the progress
                    // arc sweeps 90 from the top.
                    final float progressDegree = progress * 360.0f;
                    arcPaint.setColor(trackColor);
                    canvas.drawArc(bounds, -90.0F + progressDegree, 360.0F - progressDegree, false, arcPaint);
                    arcPaint.setColor(progressColor);
                    canvas.drawArc(bounds, -90.0F, progressDegree, false, arcPaint);
                }
            }
            break;
            case 2:
            {
                final RectF bounds = this.bounds;
                if ((bounds != null) && (spokePaint != null))
                {
                    final int dashes = 120;
                    // Progress 0.25 gives 30 active spokes. Because of rounding, 0.004 (0.48
                    // spokes) gives none and 0.005 (0.6) gives one.
                    final int activeDashes = Math.round(progress * dashes);
                    final float centerX = (bounds.left + bounds.right) * 0.5f;
                    final float centerY = (bounds.top + bounds.bottom) * 0.5f;
                    for (int i = 0; i < dashes; i++)
                    {
                        if (i < activeDashes)
                        {
                            spokePaint.setColor(progressColor);
                        }
                        else
                        {
                            spokePaint.setColor(trackColor);
                        }

                        // Each spoke runs vertically from spokeWidth/2 to strokeWidth +
                        // spokeWidth/2, so its length equals strokeWidth. These y values are
                        // measured from the canvas origin, not from bounds.top.
                        canvas.drawLine(centerX,
                                strokeWidth + spokeWidth * 0.5F,
                                centerX,
                                spokeWidth * 0.5f,
                                spokePaint);
                        // Rotating 3 degrees about the centre after each spoke spreads the 120
                        // spokes evenly over 360 degrees.
                        canvas.rotate(3.0f, centerX, centerY);
                    }
                }
            }
            break;
            default:
            {
                break;
            }
        }
        canvas.restore();
    }

    public void setSpokeWidth(int width)
    {
        if (width != spokeWidth)
        {
            spokeWidth = width;
            spokePaint.setStrokeWidth(width);
            invalidateSelf();
        }
    }

    public void setTrackColor(int color)
    {
        trackColors = ColorStateList.valueOf(color);
        updateColors();
    }

    public void setMode(int mode)
    {
        if (mode != this.mode)
        {
            this.mode = mode;
            invalidateSelf();
        }
    }

    /**
     * The inset keeps a centred stroke inside the given rect: bounds 0,0,100,100 with strokeWidth
     * 10 give 5,5,95,95.
     */
    @Override public void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);

        this.bounds.left = bounds.left + (strokeWidth * 0.5F);
        this.bounds.top = bounds.top + (strokeWidth * 0.5F);
        this.bounds.right = bounds.right - (strokeWidth * 0.5F);
        this.bounds.bottom = bounds.bottom - (strokeWidth * 0.5F);
    }

    @Override public boolean onStateChange(int[] state)
    {
        return updateColors();
    }
}
