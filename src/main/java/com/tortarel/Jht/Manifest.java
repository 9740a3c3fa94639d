/*
 * String constants for permission names, grouped in a nested permission class; one name uses a
 * different package prefix from the other three.
 */
package com.tortarel.Jht;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.tortarel.Jht.permission.C2D_MESSAGE";

    public static final String JPUSH_MESSAGE="com.stall.jst.Jht.permission.JPUSH_MESSAGE";

    public static final String MESSAGE="com.tortarel.Jht.push.permission.MESSAGE";

    public static final String MIPUSH_RECEIVE="com.tortarel.Jht.permission.MIPUSH_RECEIVE";
  }
}
