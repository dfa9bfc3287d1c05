/*
 * Each instance works on the list stored under its own key. Every operation re-reads the stored
 * string, so instances sharing a key see each other's writes and nothing is cached per instance.
 * Each change rewrites the whole string and commits it. The static ignoredApps and pinnedApps are
 * process-wide snapshots of two keys, replaced only by ReLoad; until then their getters return an
 * empty list.
 */
package com.draravex.recentbar.SelectedApp;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.draravex.recentbar.preferences.RecentBarPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps a list of package names as one comma-separated string under sharedKey in the default
 * SharedPreferences. A missing value means an empty list. Package names cannot contain commas, so
 * the joined string splits back unambiguously.
 */
public class SelectedAppsSharedPreferences {

  private String sharedKey;
  Context context;
  /**
   * This field is null until the first getter call or ReLoad. ReLoad sets it back to null when its
   * key is missing.
   */
  private static ArrayList<String> ignoredApps = null;
  private static ArrayList<String> pinnedApps = null;

  public SelectedAppsSharedPreferences(Context context, String key) {
    this.context = context;
    this.sharedKey = key;
  }

  public String getSharedKey() {
    return sharedKey;
  }

  /**
   * Empty names are ignored. Duplicates are not checked, so adding "a" twice to an empty key
   * stores "a,a".
   */
  public void add(String package_name) {
    if (!package_name.isEmpty()) {
      String strAppList = getStringFromPreferences();
      if (strAppList == null) {
        strAppList = package_name;
      } else {
        strAppList = strAppList + "," + package_name;
      }
      setStringInPreferences(strAppList);
    }
  }

  public void add(List<String> package_names) {
    // Appends all names in list order. With nothing stored yet, the joined list becomes the whole
    // value; an empty list leaves the stored value as it is.
    String strAppList = getStringFromPreferences();
    if (strAppList == null) {
      strAppList = convertListToString(package_names);
    } else if (!package_names.isEmpty()) {
      strAppList = strAppList + "," + convertListToString(package_names);
    }
    setStringInPreferences(strAppList);
  }

  /**
   * ArrayList.remove drops only the first matching entry. The list is written back even when
   * nothing matched. Example: "a,b" minus "b" becomes "a"; removing "a" then stores null, because
   * an empty list joins to null.
   */
  public boolean remove(String package_name) {
    boolean isRemoved;
    ArrayList<String> arrList = getApps();
    if (arrList == null) {
      isRemoved = false;
    } else {
      isRemoved = arrList.remove(package_name);
      String strSelectedApps = convertArrayListToString(arrList);
      setStringInPreferences(strSelectedApps);
    }
    return isRemoved;
  }

  public String[] getAppArray() {
    String strAppList = getStringFromPreferences();
    return convertStringToArray(strAppList);
  }

  /**
   * Returns a new list on each call, so callers such as remove can change it without touching
   * stored data.
   */
  public ArrayList<String> getApps() {
    String strAppList = getStringFromPreferences();
    return (strAppList == null) ? null : new ArrayList<String>(Arrays.asList(strAppList.split(",")));
  }

  public List<String> getAppsAsList() {
    String strAppList = getStringFromPreferences();
    return (strAppList == null) ? null : new ArrayList<String>(Arrays.asList(strAppList.split(",")));
  }

  /**
   * Compares whole entries rather than substrings. A stored "com.ab" does not match "com.a".
   */
  public boolean contains(String appName) {
    ArrayList<String> apps = getApps();
    return (apps == null) ? false : apps.contains(appName);
  }

  public void clear() {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    // On SharedPreferences, putString with null removes the key, so later reads return null,
    // treated as an empty list.
    editor.putString(sharedKey, null);
    editor.commit();
  }

  private void setStringInPreferences(String appsStr) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(sharedKey, appsStr);
    // commit writes synchronously, so the caller waits until the value is stored.
    editor.commit();
  }

  private String getStringFromPreferences() {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPreferences.getString(sharedKey, null);
  }

  private static String[] convertStringToArray(String s) {
    return (s == null) ? null : s.split(",");
  }

  /**
   * A non-null array must have at least one element, because array[0] is read before the loop.
   */
  private static String convertArrayToString(String[] array) {
    String str;
    if (array == null) {
      str = null;
    } else {
      str = array[0];
      for (int i = 1; i < array.length; i++) {
        str = str + "," + array[i];
      }
    }
    return str;
  }

  /**
   * A null or empty list joins to null, so writing it removes the key instead of storing an empty
   * string.
   */
  private static String convertArrayListToString(ArrayList<String> arrayList) {
    String strArrList;
    if (arrayList == null || arrayList.size() == 0) {
      strArrList = null;
    } else {
      strArrList = arrayList.get(0);
      for (int i = 1; i < arrayList.size(); i++) {
        strArrList = strArrList + "," + arrayList.get(i);
      }
    }
    return strArrList;
  }

  private static String convertListToString(List<String> arrayList) {
    String strArrList;
    if (arrayList == null || arrayList.size() == 0) {
      strArrList = null;
    } else {
      strArrList = arrayList.get(0);
      for (int i = 1; i < arrayList.size(); i++) {
        strArrList = strArrList + "," + arrayList.get(i);
      }
    }
    return strArrList;
  }

  /**
   * Creates the empty list lazily and returns the same shared instance on each call, so changes
   * made by callers persist until ReLoad.
   */
  public static ArrayList<String> getIgnoredApps() {
    if (ignoredApps == null) {
      ignoredApps = new ArrayList<String>();
    }
    return ignoredApps;
  }

  public static ArrayList<String> getPinnedApps() {
    if (pinnedApps == null) {
      pinnedApps = new ArrayList<String>();
    }
    return pinnedApps;
  }

  /**
   * Rebuilds both snapshots from storage. A key with no value leaves its field null until the next
   * getter call.
   */
  public static void ReLoad(Context context) {
    ignoredApps = new SelectedAppsSharedPreferences(context, RecentBarPreferences.keyIgnoredApps).getApps();
    pinnedApps = new SelectedAppsSharedPreferences(context, RecentBarPreferences.keyPinnedApps).getApps();
  }
}
