/*
 * Offers logging calls shaped like android.util.Log, but every method body is empty or forwards to
 * another one, so nothing is written or shown. The typed println overloads turn their argument
 * into a String and pass it to println(String), which does nothing. toast likewise shows nothing.
 */
package com.draravex.recentbar;

import android.content.Context;

public class Log {
  static final boolean LOG = false;
  
  public static void i(String tag, String string) {
  }
  
  public static void e(String tag, String string) {
  }
  
  public static void d(String tag, String string) {
  }
  
  public static void v(String tag, String string) {
  }
  
  public static void w(String tag, String string) {
  }
  
  public static void i(String string) {
  }
  
  public static void e(String string) {
  }

  public static void e(String string, Throwable tr) {
  }

  public static void d(String string) {
  }
  
  public static void v(String string) {
  }
  
  public static void w(String string) {
  }
  
  /**
   * A null array throws NullPointerException here, because c.length is read before forwarding.
   */
  public static void println(char[] c) {
    println(new String(c, 0, c.length));
  }
  
  public static void println(char c) {
    println(String.valueOf(c));
  }
  
  public static void println(double d) {
    println(String.valueOf(d));
  }
  
  public static void println(float f) {
    println(String.valueOf(f));
  }
  
  public static void println(int i) {
    println(String.valueOf(i));
  }
  
  public static void println(long l) {
    println(String.valueOf(l));
  }
  
  public static void println(Object o) {
    println(String.valueOf(o));
  }
  
  public static void println(boolean b) {
    println(String.valueOf(b));
  }
  
  public static void println(String str) {
  }

  public static void toast(Context context, String text) {
  }
}
