/*
 * Exposes one custom permission name as a compile-time String constant.
 */
package com.zalvomex.businesscard;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.zalvomex.businesscard.permission.C2D_MESSAGE";
  }
}
