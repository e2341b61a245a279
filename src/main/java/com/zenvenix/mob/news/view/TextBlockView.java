/*
 * Inflates a LinearLayout block whose text_view child is a TextContentDetailView and exposes its
 * root. setTextAndSize sets the text, scales the view's inflated size and returns this for
 * chaining.
 */
package com.zenvenix.mob.news.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvenix.mob.news.ukraine.R;

public class TextBlockView {
    private LinearLayout layout;
    private TextContentDetailView textView;

    public TextBlockView(Context context) {
        layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.text, null);
        textView = layout.findViewById(R.id.text_view);
    }

    /**
     * layoutFile must have a LinearLayout root and contain text_view, else the cast or later calls
     * fail.
     */
    public TextBlockView(Context context, int layoutFile) {
        layout = (LinearLayout) LayoutInflater.from(context).inflate(layoutFile, null);
        textView = layout.findViewById(R.id.text_view);
    }

    public View getView() {
        return layout;
    }

    public TextBlockView setTextAndSize(String s, float size) {
        textView.setText(s);
        textView.setScaledTextSize(size);
        return this;
    }
}
