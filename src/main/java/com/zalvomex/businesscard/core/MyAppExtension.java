/*
 * Empty holder that cannot be instantiated; it declares nothing besides its private constructor.
 */
package com.zalvomex.businesscard.core;

public class MyAppExtension {

    private MyAppExtension(){}
}
