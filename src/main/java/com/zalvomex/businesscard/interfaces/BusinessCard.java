/*
 * Declares three nested interfaces for a view, presenter and model, all with no methods.
 */
package com.zalvomex.businesscard.interfaces;

public interface BusinessCard {

    interface ViewBusinessCard{

    }

    interface PresenterBusinessCard{

    }

    interface ModelBusinessCard{

    }

}
