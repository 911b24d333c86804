// Stand-in for the easyaccordion library, which no registry here serves: the listener that
// AccordionView calls when a section opens or closes.
package com.riyagayasen.easyaccordion;

public interface AccordionExpansionCollapseListener {
    void onExpanded(AccordionView view);

    void onCollapsed(AccordionView view);
}
