package com.talsazo.utility.ui;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws its text smaller and raised so that its top lines up with the top of the text before it,
 * as for the decimals of a price. shiftPercentage is the part of the ascent it is raised by.
 */
public class TopAlignSuperscriptSpan extends MetricAffectingSpan {
    public float shiftPercentage;

    public TopAlignSuperscriptSpan(float shiftPercentage) {
        this.shiftPercentage = shiftPercentage;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        float ascent = paint.ascent();
        paint.setTextSize(paint.getTextSize() / 2);
        // Raised by the given part of the full ascent, above the baseline of the larger text.
        paint.baselineShift += (int) (ascent * shiftPercentage);
    }
}
