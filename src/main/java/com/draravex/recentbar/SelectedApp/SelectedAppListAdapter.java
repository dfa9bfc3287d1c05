/*
 * Shows the stored selected packages as a list that can be reordered by drag and dismissed by
 * swipe. Rows are loaded once from preferences, in stored order. Touching a row's icon hands its
 * holder to the OnStartDragListener. onItemMove and onItemDismiss are called through
 * ItemTouchHelperAdapter. Each updates three parallel lists, writes the change to preferences and
 * then notifies the RecyclerView, so the stored order keeps matching the on-screen order.
 */
package com.draravex.recentbar.SelectedApp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravex.recentbar.R;
import com.draravex.recentbar.preferences.RecentBarPreferences;
import com.draravex.recentbar.recyclerlisthelper.ItemTouchHelperAdapter;
import com.draravex.recentbar.recyclerlisthelper.ItemTouchHelperViewHolder;
import com.draravex.recentbar.recyclerlisthelper.OnStartDragListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectedAppListAdapter extends RecyclerView.Adapter<SelectedAppListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {
  /**
   * These are parallel lists: package, icon and label for a row share one index. Moves and
   * removals must change all three together.
   */
  private final List<String> mItems = new ArrayList<>();
  private final List<Drawable> mIcons = new ArrayList<>();
  private final List<String> mLabels = new ArrayList<>();
  private final OnStartDragListener mDragStartListener;
  private SelectedAppsSharedPreferences selectedAppsPref;
  private Context context;

  public SelectedAppListAdapter(Context context, OnStartDragListener dragListener, SelectedAppsSharedPreferences pref) {
    mDragStartListener = dragListener;
    selectedAppsPref = pref;
    LoadInstalledApps(context);
  }

  /**
   * Only stored packages are listed. Any package that no longer resolves is skipped, so the list
   * can be shorter than the stored value.
   */
  private void LoadInstalledApps(Context context) {
    PackageManager pm = context.getPackageManager();
    List<String> prefAppsList;
    prefAppsList = selectedAppsPref.getAppsAsList();
    if (prefAppsList != null) {
      for (String appName : prefAppsList) {
        try {
          ApplicationInfo app = pm.getApplicationInfo(appName, 0);
          addApp(pm, app);
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
      }
    }
  }

  private void addApp(PackageManager pm, ApplicationInfo app) {
    mItems.add(app.packageName);
    mLabels.add(pm.getApplicationLabel(app).toString());
    mIcons.add(pm.getApplicationIcon(app));
  }

  @Override
  public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
      .inflate(R.layout.selected_app_item, parent, false);
    return new ItemViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final ItemViewHolder holder, final int position) {
    holder.appNameTextView.setText(mLabels.get(position));
    holder.appIconImageView.setImageDrawable(mIcons.get(position));

    // Start a drag whenever the icon is touched
    holder.appIconImageView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Reacting only to ACTION_DOWN starts the drag on first contact. Returning false leaves
        // the event unconsumed, so the view still handles it normally.
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
          mDragStartListener.onStartDrag(holder);
        }
        return false;
      }
    });
  }

  @Override
  public void onItemDismiss(int position) {
    // The package is read and removed from preferences before the list entry is dropped. After
    // mItems.remove, this position would name a different package.
    selectedAppsPref.remove(mItems.get(position));
    mItems.remove(position);
    mLabels.remove(position);
    mIcons.remove(position);
    notifyItemRemoved(position);
  }

  @Override
  public boolean onItemMove(int fromPosition, int toPosition) {
    // Swaps only the two given positions, so a long drag arrives as a series of one-step moves.
    Collections.swap(mItems, fromPosition, toPosition);
    Collections.swap(mLabels, fromPosition, toPosition);
    Collections.swap(mIcons, fromPosition, toPosition);
    // add(List) appends to whatever is stored, so the old value is cleared first. Example: stored
    // "a,b,c" and a move from 0 to 1 gives mItems [b,a,c], which is written as "b,a,c". Without
    // the clear, the value would become "a,b,c,b,a,c".
    selectedAppsPref.clear();
    selectedAppsPref.add(mItems);
    notifyItemMoved(fromPosition, toPosition);
    // Returning true accepts the move.
    return true;
  }

  @Override
  public int getItemCount() {
    return mItems.size();
  }

  /**
   * Finds its views in selected_app_item, which uses the id text for the name.
   */
  public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    public final TextView appNameTextView;
    public final ImageView appIconImageView;
    public final ImageView reorderHandleImageView = null;

    public ItemViewHolder(View itemView) {
      super(itemView);
      appNameTextView = (TextView) itemView.findViewById(R.id.text);
      appIconImageView = (ImageView) itemView.findViewById(R.id.app_icon);
    }

    @Override
    public void onItemSelected() {
      itemView.setBackgroundColor(Color.LTGRAY);
    }

    @Override
    public void onItemClear() {
      itemView.setBackgroundColor(Color.TRANSPARENT);
    }
  }

  private boolean isPinnedApp() {
    return selectedAppsPref.getSharedKey().equals(RecentBarPreferences.keyPinnedApps);
  }
}
