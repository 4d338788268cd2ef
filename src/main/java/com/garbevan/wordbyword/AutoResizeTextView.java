/*
 * A TextView that picks the largest text size, one pixel at a time downward, at which the current
 * text fits its padded box. maxTextSize is the ceiling, taken from the XML size at construction
 * and replaced by setTextSizeFull. Setting new text, a new ceiling, the single-line mode or a new
 * view size each call fitText, which measures with a copy of the view's paint and applies the
 * result in pixels. In single-line mode one line must fit; otherwise every word must fit the width
 * alone and the wrapped layout must fit the height.
 */
package com.garbevan.wordbyword;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A TextView whose text shrinks from the largest size until it fits the view. The text is always
 * set as a plain String, so getText() stays a String.
 */
public class AutoResizeTextView extends TextView {

    /**
     * Upper bound in pixels for fitText; the size actually shown is this value or a smaller one.
     */
    private float maxTextSize;
    private boolean singleLineResize = false;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The XML size becomes the ceiling until setTextSizeFull replaces it.
        maxTextSize = getTextSize();
    }

    public void setTextAutoSize(String text) {
        setText(text);
        fitText();
    }

    // the largest size, in pixels: size * density
    public void setTextSizeFull(float size, float density) {
        maxTextSize = size * density;
        fitText();
    }

    public void SetSigleLineAutoResize(boolean singleLine) {
        singleLineResize = singleLine;
        setSingleLine(singleLine);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh)
            fitText();
    }

    private void fitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // A WRAP_CONTENT height can grow with the text, so only the width limits the size.
        if (getLayoutParams() != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)
            height = Integer.MAX_VALUE;
        float size = maxTextSize;
        // Before layout the width or height is 0 or less, so the ceiling is applied unmeasured and
        // onSizeChanged fits it again later.
        if (width > 0 && height > 0) {
            String text = getText().toString();
            TextPaint paint = new TextPaint(getPaint());
            // Steps down 1px at a time, for example 40, 39, 38 for size 20 at density 2, stopping
            // at the first size that fits. If none above 4 fits, the loop ends at the first value
            // of 4 or less.
            for (; size > 4; size--) {
                paint.setTextSize(size);
                if (fits(text, paint, width, height))
                    break;
            }
        }
        // Applying the size only when it changed avoids another layout pass for the same size.
        if (size != getTextSize())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private boolean fits(String text, TextPaint paint, int width, int height) {
        // One line fits when its measured width fits the width and one line's font spacing fits
        // the height.
        if (singleLineResize)
            return paint.measureText(text) <= width && paint.getFontSpacing() <= height;
        // A word wider than the box would be broken inside the word, so any such word rejects the
        // size. Empty text splits to one empty word of width 0.
        for (String word : text.split("\\s+")) {
            if (paint.measureText(word) > width)
                return false;
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight() <= height;
    }
}
