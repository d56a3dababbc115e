/*
 * Holds the push-message permission name as a string constant for code.
 */
package com.zennonia.qdbids;

public final class Manifest {

  public static final class permission {//JPUSH_MESSAGE权限定义一个静态内部类

    public static final String JPUSH_MESSAGE="com.zennonia.qdbids.permission.JPUSH_MESSAGE";//静态变量JPUSH_MESSAGE在permission中定义
  }
}
