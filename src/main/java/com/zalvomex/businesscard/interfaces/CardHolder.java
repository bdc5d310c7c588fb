package com.zalvomex.businesscard.interfaces;

/**
 * This class contains the interfaces with the methods for holder activity.
 */
public interface CardHolder {

    /**
     * Groups the view, presenter and model contracts for the holder screen; none of them declares
     * a method yet.
     */
    interface ViewCardHolder{

    }

    interface PresenterCardHolder{

    }

    interface ModelCardHolder{

    }
}
