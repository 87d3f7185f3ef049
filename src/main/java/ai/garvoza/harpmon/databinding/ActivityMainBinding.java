/*
 * Gives typed handles to the fifteen child views of the activity_main layout, so callers need not
 * look views up by id again and again. Both inflate overloads build the layout from
 * R.layout.activity_main and pass its root to bind. bind checks every required id under that root
 * and builds the binding through the private constructor only when all of them are present. A
 * layout that lacks any of the ids fails in bind with a NullPointerException that names the first
 * missing id. A root that is not a ConstraintLayout fails on the cast.
 */
package ai.garvoza.harpmon.databinding;

import ai.garvoza.harpmon.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The private constructor fills each public field once. Because bind rejects a missing id before
 * it calls the constructor, none of these fields can hold null.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Holds the root of the inflated layout, which bind casts to ConstraintLayout. The field is
   * private, so callers reach it through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageView imageIvewDrawFrame;

  @NonNull
  public final ImageView imageIvewDrawFrameDebug;

  @NonNull
  public final ImageFilterView imageViewClose;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final RecyclerView recyclerViewMappingCourse;

  @NonNull
  public final TextView textViewConnect;

  @NonNull
  public final TextView textViewConnectionStatus;

  @NonNull
  public final TextView textViewFun;

  @NonNull
  public final TextView textViewLog;

  @NonNull
  public final TextView textViewMenu;

  @NonNull
  public final TextView textViewSetting;

  @NonNull
  public final TextView textViewVersion;

  @NonNull
  public final ToggleButton toggleButtonSwitchCamera;

  /**
   * Private, so in this class instances come only from bind, which has already checked every
   * argument against null.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkBox,
      @NonNull ImageView imageIvewDrawFrame, @NonNull ImageView imageIvewDrawFrameDebug,
      @NonNull ImageFilterView imageViewClose, @NonNull NestedScrollView nestedScrollView,
      @NonNull PreviewView previewView, @NonNull RecyclerView recyclerViewMappingCourse,
      @NonNull TextView textViewConnect, @NonNull TextView textViewConnectionStatus,
      @NonNull TextView textViewFun, @NonNull TextView textViewLog, @NonNull TextView textViewMenu,
      @NonNull TextView textViewSetting, @NonNull TextView textViewVersion,
      @NonNull ToggleButton toggleButtonSwitchCamera) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.imageIvewDrawFrame = imageIvewDrawFrame;
    this.imageIvewDrawFrameDebug = imageIvewDrawFrameDebug;
    this.imageViewClose = imageViewClose;
    this.nestedScrollView = nestedScrollView;
    this.previewView = previewView;
    this.recyclerViewMappingCourse = recyclerViewMappingCourse;
    this.textViewConnect = textViewConnect;
    this.textViewConnectionStatus = textViewConnectionStatus;
    this.textViewFun = textViewFun;
    this.textViewLog = textViewLog;
    this.textViewMenu = textViewMenu;
    this.textViewSetting = textViewSetting;
    this.textViewVersion = textViewVersion;
    this.toggleButtonSwitchCamera = toggleButtonSwitchCamera;
  }

  /**
   * Returns the exact view that bind was given. After inflate this is the new layout root, not the
   * parent it may have been added to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and stays detached
   * until the caller places it.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent lets the root take layout params from that container. Passing attachToParent
   * true with a null parent throws a NullPointerException at addView.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that LayoutInflater returns the layout root rather than the parent,
    // which is the view bind needs. Attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each id under rootView in the fixed order below and stops at the first one it cannot
   * find. For example, if check_box is found but image_ivew_draw_frame is not, id still holds
   * R.id.image_ivew_draw_frame when the block is left. The error then names that id, and the later
   * ids are never searched.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.check_box;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.image_ivew_draw_frame;
      ImageView imageIvewDrawFrame = ViewBindings.findChildViewById(rootView, id);
      if (imageIvewDrawFrame == null) {
        break missingId;
      }

      id = R.id.image_ivew_draw_frame_debug;
      ImageView imageIvewDrawFrameDebug = ViewBindings.findChildViewById(rootView, id);
      if (imageIvewDrawFrameDebug == null) {
        break missingId;
      }

      id = R.id.image_view_close;
      ImageFilterView imageViewClose = ViewBindings.findChildViewById(rootView, id);
      if (imageViewClose == null) {
        break missingId;
      }

      id = R.id.nested_scroll_view;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.preview_view;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.recycler_view_mapping_course;
      RecyclerView recyclerViewMappingCourse = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewMappingCourse == null) {
        break missingId;
      }

      id = R.id.text_view_connect;
      TextView textViewConnect = ViewBindings.findChildViewById(rootView, id);
      if (textViewConnect == null) {
        break missingId;
      }

      id = R.id.text_view_connection_status;
      TextView textViewConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewConnectionStatus == null) {
        break missingId;
      }

      id = R.id.text_view_fun;
      TextView textViewFun = ViewBindings.findChildViewById(rootView, id);
      if (textViewFun == null) {
        break missingId;
      }

      id = R.id.text_view_log;
      TextView textViewLog = ViewBindings.findChildViewById(rootView, id);
      if (textViewLog == null) {
        break missingId;
      }

      id = R.id.text_view_menu;
      TextView textViewMenu = ViewBindings.findChildViewById(rootView, id);
      if (textViewMenu == null) {
        break missingId;
      }

      id = R.id.text_view_setting;
      TextView textViewSetting = ViewBindings.findChildViewById(rootView, id);
      if (textViewSetting == null) {
        break missingId;
      }

      id = R.id.text_view_version;
      TextView textViewVersion = ViewBindings.findChildViewById(rootView, id);
      if (textViewVersion == null) {
        break missingId;
      }

      id = R.id.toggle_button_switch_camera;
      ToggleButton toggleButtonSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (toggleButtonSwitchCamera == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups have succeeded. The cast throws a ClassCastException
      // if rootView is not a ConstraintLayout.
      return new ActivityMainBinding((ConstraintLayout) rootView, checkBox, imageIvewDrawFrame,
          imageIvewDrawFrameDebug, imageViewClose, nestedScrollView, previewView,
          recyclerViewMappingCourse, textViewConnect, textViewConnectionStatus, textViewFun,
          textViewLog, textViewMenu, textViewSetting, textViewVersion, toggleButtonSwitchCamera);
    }
    // Turns the numeric id kept from the block into its package:type/entry resource name, so the
    // error shows a readable name instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Because NullPointerException is unchecked, neither bind nor the inflate overloads that call
    // it need a throws clause.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
