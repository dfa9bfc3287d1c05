/*
 * Fills a RecyclerView with installed apps, each row showing a label, an icon and a checkbox that
 * adds or removes the package in the stored selection. Rows are built once, in the constructor.
 * Stored packages come first, in stored order, followed by each launcher app not already stored.
 * Three parallel lists hold the package, label and icon for a row at the same index, and addApp is
 * their only writer. Binding reads the checked state from preferences each time, and a click
 * writes the new state straight back.
 */
package com.draravex.recentbar.SelectedApp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravex.recentbar.R;
import com.draravex.recentbar.recyclerlisthelper.ItemTouchHelperViewHolder;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppListAdapter extends RecyclerView.Adapter<InstalledAppListAdapter.ItemViewHolder> {

  /**
   * mItems, mIcons and mLabels must stay the same length and aligned by index, because binding
   * reads all three at the same position.
   */
  private final List<String> mItems = new ArrayList<>();
  private final List<Drawable> mIcons = new ArrayList<>();
  private final List<String> mLabels = new ArrayList<>();
  private SelectedAppsSharedPreferences selectedAppsPref;
  private Context context;

  public InstalledAppListAdapter(Context context, SelectedAppsSharedPreferences pref) {
    selectedAppsPref = pref;
    LoadInstalledApps(context);
    this.context = context;
  }

  /**
   * Stored packages that no longer resolve throw NameNotFoundException and are skipped. The other
   * rows still load.
   */
  private void LoadInstalledApps(Context context) {
    PackageManager pm = context.getPackageManager();
    List<String> prefAppsList;
    prefAppsList = selectedAppsPref.getAppsAsList();

    // add selected apps
    if (prefAppsList != null) {
      // This loop adds stored packages even when they have no launcher activity, so they keep
      // their stored order at the top of the list.
      for (String appName : prefAppsList) {
        try {
          ApplicationInfo app = pm.getApplicationInfo(appName, 0);
          addApp(pm, app);
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
      }
    }

    //add other apps
    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(mainIntent, 0);
    // queryIntentActivities returns one entry per launcher activity, so an app with several such
    // activities is added at its first one only.
    for (ResolveInfo resolveInfo : apps) {
      ApplicationInfo app = resolveInfo.activityInfo.applicationInfo;
      boolean checked = selectedAppsPref.contains(app.packageName);
      // Stored packages were already handled by the first loop, so they are excluded here. The
      // mItems check is a linear scan that drops repeat entries for the same package.
      if (!checked && !mItems.contains(app.packageName)) {
        addApp(pm, app);
      }
    }
  }

  /**
   * Appends to all three lists in one step so their indexes stay aligned.
   */
  private void addApp(PackageManager pm, ApplicationInfo app) {
    mItems.add(app.packageName);
    mLabels.add(pm.getApplicationLabel(app).toString());
    mIcons.add(pm.getApplicationIcon(app));
  }

  @Override
  public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.installed_app_item, parent, false);
    return new ItemViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final ItemViewHolder holder, final int position) {
    holder.appNameTextView.setText(mLabels.get(position));
    holder.appIconImageView.setImageDrawable(mIcons.get(position));
    // The state is read from preferences on every bind rather than kept in the holder. A recycled
    // holder therefore never shows the previous row's checkbox.
    boolean checked = selectedAppsPref.contains(mItems.get(position));
    holder.showAppCheckBox.setChecked(checked);
    // The listener is replaced on each bind and captures this bind's position, so a click acts on
    // the package currently shown.
    holder.showAppCheckBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // By the time onClick runs, the CheckBox has already toggled. isChecked therefore gives
        // the new state: true adds the package and false removes it.
        if (((CheckBox)view).isChecked()) {
          selectedAppsPref.add(mItems.get(position));
        } else {
          selectedAppsPref.remove(mItems.get(position));
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return mItems.size();
  }

  /**
   * Looks up its views once at creation so binding only sets values. The view ids must exist in
   * installed_app_item.
   */
  public static class ItemViewHolder extends RecyclerView.ViewHolder implements
      ItemTouchHelperViewHolder {
    public final TextView appNameTextView;
    public final ImageView appIconImageView;
    public final CheckBox showAppCheckBox;

    public ItemViewHolder(View itemView) {
      super(itemView);
      appNameTextView = (TextView) itemView.findViewById(R.id.app_name);
      showAppCheckBox = (CheckBox) itemView.findViewById(R.id.show_app);
      appIconImageView = (ImageView) itemView.findViewById(R.id.app_icon);
    }

    /**
     * Gray highlight while the row is dragged or swiped. onItemClear resets it to transparent.
     */
    @Override
    public void onItemSelected() {
      itemView.setBackgroundColor(Color.LTGRAY);
    }

    @Override
    public void onItemClear() {
      itemView.setBackgroundColor(Color.TRANSPARENT);
    }
  }
}
