/*
 * A result pair: onSuccess gets a typed result, while onError gets an untyped error payload.
 */
package com.zalvomex.businesscard.services.interfaces;

public interface APICallback<T> {
    public void onSuccess(T response);
    public void onError(Object response);
}
