/*
 * Shows two lists over one stored list of package names: the upper one rebuilt by
 * showSelectedApps, the lower one built once. The activity is the selected adapter's drag
 * listener, so a touch on a row's icon reaches onStartDrag and the current ItemTouchHelper. It
 * listens to the default shared preferences from onCreate to onDestroy and rebuilds the upper list
 * when the stored count stops matching it; onPause hands the result to the rest of the app.
 */
package com.draravex.recentbar.SelectedApp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.draravex.recentbar.R;
import com.draravex.recentbar.RecentBarService;
import com.draravex.recentbar.preferences.PreferenceFragment;
import com.draravex.recentbar.recyclerlisthelper.ItemTouchHelperCallback;
import com.draravex.recentbar.recyclerlisthelper.OnStartDragListener;

import java.util.ArrayList;

/**
 * The picker of one list of apps, named by the storage key in EXTRA_KEY: above, the stored apps
 * to reorder by dragging the icon and to remove by swiping; below, every launchable app to check
 * or uncheck. Leaving the screen reloads the settings and the bar.
 */
public class SelectedAppsActivity extends AppCompatActivity implements OnStartDragListener,
    SharedPreferences.OnSharedPreferenceChangeListener {

  public static final String EXTRA_KEY = "key";

  private SelectedAppsSharedPreferences selectedAppsPref;
  private RecyclerView selectedList;
  private SelectedAppListAdapter selectedAdapter;
  private ItemTouchHelper itemTouchHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_selected_apps);
    // Both adapters share this one object, so a check below and a drag above write the same list.
    selectedAppsPref = new SelectedAppsSharedPreferences(this, getIntent().getStringExtra(EXTRA_KEY));

    selectedList = (RecyclerView) findViewById(R.id.selected_apps);
    selectedList.setLayoutManager(new LinearLayoutManager(this));
    showSelectedApps();

    RecyclerView installedList = (RecyclerView) findViewById(R.id.installed_apps);
    installedList.setLayoutManager(new LinearLayoutManager(this));
    installedList.setAdapter(new InstalledAppListAdapter(this, selectedAppsPref));

    PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
  }

  private void showSelectedApps() {
    selectedAdapter = new SelectedAppListAdapter(this, this, selectedAppsPref);
    selectedList.setAdapter(selectedAdapter);
    // The old helper is detached first, else it would stay on the list and two helpers would
    // answer each touch.
    if (itemTouchHelper != null) {
      itemTouchHelper.attachToRecyclerView(null);
    }
    // The new callback must hold the new adapter, or moves and swipes would go to a list no longer
    // shown.
    itemTouchHelper = new ItemTouchHelper(new ItemTouchHelperCallback(selectedAdapter));
    itemTouchHelper.attachToRecyclerView(selectedList);
  }

  @Override
  public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    // Called by the selected adapter, which got this activity as its listener; onCreate builds the
    // helper before any row can be touched.
    itemTouchHelper.startDrag(viewHolder);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // A check or uncheck below changes how many apps are stored, and the list above is shown
    // anew. Once a drag or swipe above has run, the two agree and the list is left as it is.
    selectedList.post(new Runnable() {
      @Override
      public void run() {
        // Runs later on the main thread; getApps gives null for an empty list, so null counts as
        // zero and an empty store beside an empty adapter rebuilds nothing.
        ArrayList<String> apps = selectedAppsPref.getApps();
        if ((apps == null ? 0 : apps.size()) != selectedAdapter.getItemCount()) {
          showSelectedApps();
        }
      }
    });
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Leaving the picker is when the edited list reaches the bar: the settings are read into
    // RecentBarPreferences and the service is started, which reposts the bar.
    PreferenceFragment.LoadPreferences(this);
    startService(new Intent(this, RecentBarService.class));
  }

  @Override
  protected void onDestroy() {
    PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
  }
}
