/*
 * View binding for the resources_widget layout, holding typed references to the root LinearLayout
 * and nine child views. inflate creates the layout, optionally attaches it, and hands the root to
 * bind. bind looks up each child by id in a fixed order and builds the binding only if every one
 * is found. The first absent id stops the search and is reported by its resource name in a
 * NullPointerException.
 */
package apk.solutions.battery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import apk.solutions.battery.R;

public final class ResourcesWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the layout's root itself, the same object as rootView, because bind casts the root
   * rather than searching for it.
   */
  @NonNull
  public final LinearLayout btrWidget;

  @NonNull
  public final ImageButton btrWidgetBatteryButton;

  @NonNull
  public final TextView btrWidgetBatteryPercentage;

  @NonNull
  public final LinearLayout btrWidgetData;

  @NonNull
  public final ImageButton btrWidgetMemory;

  @NonNull
  public final TextView btrWidgetMemoryPercentage;

  @NonNull
  public final ImageView btrWidgetStorageButton;

  @NonNull
  public final TextView btrWidgetStoragePercentage;

  @NonNull
  public final TextView btrWidgetSubtitle;

  @NonNull
  public final TextView btrWidgetTitle;

  private ResourcesWidgetBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btrWidget,
      @NonNull ImageButton btrWidgetBatteryButton, @NonNull TextView btrWidgetBatteryPercentage,
      @NonNull LinearLayout btrWidgetData, @NonNull ImageButton btrWidgetMemory,
      @NonNull TextView btrWidgetMemoryPercentage, @NonNull ImageView btrWidgetStorageButton,
      @NonNull TextView btrWidgetStoragePercentage, @NonNull TextView btrWidgetSubtitle,
      @NonNull TextView btrWidgetTitle) {
    this.rootView = rootView;
    this.btrWidget = btrWidget;
    this.btrWidgetBatteryButton = btrWidgetBatteryButton;
    this.btrWidgetBatteryPercentage = btrWidgetBatteryPercentage;
    this.btrWidgetData = btrWidgetData;
    this.btrWidgetMemory = btrWidgetMemory;
    this.btrWidgetMemoryPercentage = btrWidgetMemoryPercentage;
    this.btrWidgetStorageButton = btrWidgetStorageButton;
    this.btrWidgetStoragePercentage = btrWidgetStoragePercentage;
    this.btrWidgetSubtitle = btrWidgetSubtitle;
    this.btrWidgetTitle = btrWidgetTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResourcesWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResourcesWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and adds the view afterwards, so the returned root
    // is the inflated view itself rather than the parent.
    View root = inflater.inflate(R.layout.resources_widget, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent; with a null parent this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResourcesWidgetBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be reported by name.
    int id;
    // Every failed lookup breaks out of this labelled block to the throw below, while success
    // returns from inside it. Code after the block therefore runs only when a view is missing.
    missingId: {
      // A root that is not a LinearLayout fails here with a ClassCastException, before any id is
      // checked.
      LinearLayout btrWidget = (LinearLayout) rootView;

      id = R.id.btr_widget_battery_button;
      ImageButton btrWidgetBatteryButton = rootView.findViewById(id);
      if (btrWidgetBatteryButton == null) {
        break missingId;
      }

      id = R.id.btr_widget_battery_percentage;
      TextView btrWidgetBatteryPercentage = rootView.findViewById(id);
      if (btrWidgetBatteryPercentage == null) {
        break missingId;
      }

      id = R.id.btr_widget_data;
      LinearLayout btrWidgetData = rootView.findViewById(id);
      if (btrWidgetData == null) {
        break missingId;
      }

      id = R.id.btr_widget_memory;
      ImageButton btrWidgetMemory = rootView.findViewById(id);
      if (btrWidgetMemory == null) {
        break missingId;
      }

      id = R.id.btr_widget_memory_percentage;
      TextView btrWidgetMemoryPercentage = rootView.findViewById(id);
      if (btrWidgetMemoryPercentage == null) {
        break missingId;
      }

      id = R.id.btr_widget_storage_button;
      ImageView btrWidgetStorageButton = rootView.findViewById(id);
      if (btrWidgetStorageButton == null) {
        break missingId;
      }

      id = R.id.btr_widget_storage_percentage;
      TextView btrWidgetStoragePercentage = rootView.findViewById(id);
      if (btrWidgetStoragePercentage == null) {
        break missingId;
      }

      id = R.id.btr_widget_subtitle;
      TextView btrWidgetSubtitle = rootView.findViewById(id);
      if (btrWidgetSubtitle == null) {
        break missingId;
      }

      id = R.id.btr_widget_title;
      TextView btrWidgetTitle = rootView.findViewById(id);
      if (btrWidgetTitle == null) {
        break missingId;
      }

      return new ResourcesWidgetBinding((LinearLayout) rootView, btrWidget, btrWidgetBatteryButton,
          btrWidgetBatteryPercentage, btrWidgetData, btrWidgetMemory, btrWidgetMemoryPercentage,
          btrWidgetStorageButton, btrWidgetStoragePercentage, btrWidgetSubtitle, btrWidgetTitle);
    }
    // getResourceName turns the last id tried into its full package:type/entry name, so the
    // message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
