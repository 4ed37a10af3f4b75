/*
 * Draws a piece of text as a Drawable whose intrinsic size is the measured text. Each setter that
 * changes the text, size, alignment or typeface calls measure(), which rebuilds the StaticLayout
 * that the size getters and draw read. Colour, alpha and filter changes only repaint. draw centres
 * that layout within the bounds.
 */
package com.landano.myweather;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * A Drawable that draws a text (a FontAwesome glyph for the menu icons), centred in its bounds.
 * Its intrinsic size is the size of the text.
 */
public class TextDrawable extends Drawable {

    private final DisplayMetrics displayMetrics;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    private Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout textLayout;

    public TextDrawable(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
        textPaint.density = displayMetrics.density;
        // The default is 15 sp in pixels, so at a scaledDensity of 2.0 it is 30 px.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, displayMetrics));
        textPaint.setColor(Color.BLACK);
        // Building the layout here means the size getters and draw never find it null.
        measure();
    }

    public void setText(CharSequence aText) {
        // A null text is stored as an empty one, so the layout is never built from null.
        text = (aText == null) ? "" : aText;
        measure();
    }

    public void setTextSize(int unit, float size) {
        textPaint.setTextSize(TypedValue.applyDimension(unit, size, displayMetrics));
        measure();
    }

    public void setTextAlign(Layout.Alignment alignment) {
        textAlignment = alignment;
        measure();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        measure();
    }

    public void setTextColor(ColorStateList colors) {
        // Only the list's default colour is taken, so state-dependent colours are not followed.
        textPaint.setColor(colors.getDefaultColor());
        invalidateSelf();
    }

    private void measure() {
        // The width is rounded up so the layout is never narrower than the text. For example, 41.2
        // px becomes 42, and the text is not wrapped by a fractional shortfall.
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
        textLayout = new StaticLayout(text, textPaint, width, textAlignment, 1.0f, 0.0f, false);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return textLayout.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return textLayout.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        // This offsets by half the spare space on each axis. With bounds of 100x60 at (0,0) and a
        // 42x20 layout, the text starts at (29, 20).
        canvas.translate(bounds.left + (bounds.width() - textLayout.getWidth()) / 2f,
                bounds.top + (bounds.height() - textLayout.getHeight()) / 2f);
        textLayout.draw(canvas);
        // Restoring stops the translation from shifting whatever is drawn after this drawable.
        canvas.restore();
    }

    @Override
    public void setAlpha(int anAlpha) {
        textPaint.setAlpha(anAlpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
