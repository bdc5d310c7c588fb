package com.zalvomex.businesscard.interfaces;

/**
 * Listener for visibility of fields in the business card.
 */
public interface ElementListener {

    /**
     *
     * @param isVisible define if the element will be shown or not.
     */
    void onElementShow(boolean isVisible, int elementType);

}
