/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.obvaren.gsa;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.obvaren.gsa.permission.C2D_MESSAGE";
  }
}
