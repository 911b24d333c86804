// Stand-in for the easyaccordion library, which no registry here serves: a vertical section whose
// first child is its heading; tapping the heading hides or shows the other children and tells the
// listener.
package com.riyagayasen.easyaccordion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AccordionView extends LinearLayout {

    private AccordionExpansionCollapseListener listener;
    private boolean expanded = true;

    public AccordionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnExpandCollapseListener(AccordionExpansionCollapseListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 0) return;
        getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                for (int i = 1; i < getChildCount(); i++) getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
                if (listener == null) return;
                if (expanded) listener.onExpanded(AccordionView.this);
                else listener.onCollapsed(AccordionView.this);
            }
        });
    }
}
