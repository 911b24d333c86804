// Stand-in for the IndicatorSeekBar library, which no registry here serves: a plain SeekBar made by
// a builder. It takes the range, the progress and the colours; the tick, indicator and size
// settings, which a plain SeekBar cannot show, are accepted and left out.
package com.warkiz.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    public IndicatorSeekBar(Context context) {
        super(context);
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final IndicatorSeekBar bar;
        private int progress;

        Builder(Context context) {
            bar = new IndicatorSeekBar(context);
        }

        public Builder max(int v) { bar.setMax(v); return this; }
        public Builder min(int v) { bar.setMin(v); return this; }
        public Builder progress(int v) { progress = v; return this; }
        public Builder tickTextsColor(int v) { bar.setTickMarkTintList(ColorStateList.valueOf(v)); return this; }
        public Builder indicatorColor(int v) { bar.setThumbTintList(ColorStateList.valueOf(v)); return this; }
        public Builder trackBackgroundColor(int v) { bar.setProgressBackgroundTintList(ColorStateList.valueOf(v)); return this; }
        public Builder tickCount(int v) { return this; }
        public Builder showTickMarksType(int v) { return this; }
        public Builder tickMarksSize(int v) { return this; }
        public Builder showTickTexts(boolean v) { return this; }
        public Builder tickTextsSize(int v) { return this; }
        public Builder tickTextsTypeFace(Typeface v) { return this; }
        public Builder showIndicatorType(int v) { return this; }
        public Builder indicatorTextColor(int v) { return this; }
        public Builder indicatorTextSize(int v) { return this; }
        public Builder thumbSize(int v) { return this; }
        public Builder trackProgressSize(int v) { return this; }
        public Builder trackBackgroundSize(int v) { return this; }
        public Builder onlyThumbDraggable(boolean v) { return this; }

        // SeekBar keeps the progress within the range set before it.
        public IndicatorSeekBar build() {
            bar.setProgress(progress);
            return bar;
        }
    }
}
