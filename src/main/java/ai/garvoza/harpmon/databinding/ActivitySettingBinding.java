/*
 * Binds eleven child views of the activity_setting layout to typed final fields: three buttons,
 * two text inputs, a spinner, a close image and four labels. Both inflate overloads inflate
 * R.layout.activity_setting without attaching it, add it to the parent only on request, and then
 * call bind. bind verifies the ids one by one in field order and builds the binding only when
 * every view exists. Otherwise it throws a NullPointerException carrying the resource name of the
 * first absent id.
 */
package ai.garvoza.harpmon.databinding;

import ai.garvoza.harpmon.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Each view field is final and non-null once construction finishes, because bind checks all eleven
 * ids before calling the constructor.
 */
public final class ActivitySettingBinding implements ViewBinding {
  /**
   * The layout root, which getRoot exposes. It keeps the ConstraintLayout type because bind casts
   * the view it is given.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonQrcode;

  @NonNull
  public final Button buttonSaveServerAddress;

  @NonNull
  public final Button buttonSearchServer;

  @NonNull
  public final EditText editTextServerAddress;

  @NonNull
  public final EditText editTextUuid;

  /**
   * The id name image_view_close also appears in ActivityMainBinding. The lookup is scoped to this
   * binding's root, so bind finds only the copy inside this layout.
   */
  @NonNull
  public final ImageFilterView imageViewClose;

  @NonNull
  public final Spinner spinnerServerList;

  @NonNull
  public final TextView textViewOr;

  @NonNull
  public final TextView textViewResult;

  @NonNull
  public final TextView textViewServerAddress;

  @NonNull
  public final TextView textViewUuid;

  /**
   * Private, so in this class instances come only from bind, after every argument has been checked
   * against null.
   */
  private ActivitySettingBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonQrcode,
      @NonNull Button buttonSaveServerAddress, @NonNull Button buttonSearchServer,
      @NonNull EditText editTextServerAddress, @NonNull EditText editTextUuid,
      @NonNull ImageFilterView imageViewClose, @NonNull Spinner spinnerServerList,
      @NonNull TextView textViewOr, @NonNull TextView textViewResult,
      @NonNull TextView textViewServerAddress, @NonNull TextView textViewUuid) {
    this.rootView = rootView;
    this.buttonQrcode = buttonQrcode;
    this.buttonSaveServerAddress = buttonSaveServerAddress;
    this.buttonSearchServer = buttonSearchServer;
    this.editTextServerAddress = editTextServerAddress;
    this.editTextUuid = editTextUuid;
    this.imageViewClose = imageViewClose;
    this.spinnerServerList = spinnerServerList;
    this.textViewOr = textViewOr;
    this.textViewResult = textViewResult;
    this.textViewServerAddress = textViewServerAddress;
    this.textViewUuid = textViewUuid;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent supplies layout params for the root. When attachToParent is true the parent
   * must not be null, or addView throws a NullPointerException.
   */
  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root itself rather than the parent, and bind
    // needs that root.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches the ids in the order they are listed and leaves the block at the first one it cannot
   * find. For example, if the three buttons and edit_text_server_address are found but
   * edit_text_uuid is not, id holds R.id.edit_text_uuid. The error names that id, and
   * spinner_server_list and the later ids are not searched.
   */
  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.button_qrcode;
      Button buttonQrcode = ViewBindings.findChildViewById(rootView, id);
      if (buttonQrcode == null) {
        break missingId;
      }

      id = R.id.button_save_server_address;
      Button buttonSaveServerAddress = ViewBindings.findChildViewById(rootView, id);
      if (buttonSaveServerAddress == null) {
        break missingId;
      }

      id = R.id.button_search_server;
      Button buttonSearchServer = ViewBindings.findChildViewById(rootView, id);
      if (buttonSearchServer == null) {
        break missingId;
      }

      id = R.id.edit_text_server_address;
      EditText editTextServerAddress = ViewBindings.findChildViewById(rootView, id);
      if (editTextServerAddress == null) {
        break missingId;
      }

      id = R.id.edit_text_uuid;
      EditText editTextUuid = ViewBindings.findChildViewById(rootView, id);
      if (editTextUuid == null) {
        break missingId;
      }

      id = R.id.image_view_close;
      ImageFilterView imageViewClose = ViewBindings.findChildViewById(rootView, id);
      if (imageViewClose == null) {
        break missingId;
      }

      id = R.id.spinner_server_list;
      Spinner spinnerServerList = ViewBindings.findChildViewById(rootView, id);
      if (spinnerServerList == null) {
        break missingId;
      }

      id = R.id.text_view_or;
      TextView textViewOr = ViewBindings.findChildViewById(rootView, id);
      if (textViewOr == null) {
        break missingId;
      }

      id = R.id.text_view_result;
      TextView textViewResult = ViewBindings.findChildViewById(rootView, id);
      if (textViewResult == null) {
        break missingId;
      }

      id = R.id.text_view_server_address;
      TextView textViewServerAddress = ViewBindings.findChildViewById(rootView, id);
      if (textViewServerAddress == null) {
        break missingId;
      }

      id = R.id.text_view_uuid;
      TextView textViewUuid = ViewBindings.findChildViewById(rootView, id);
      if (textViewUuid == null) {
        break missingId;
      }

      // Reached only when all eleven lookups have succeeded. The cast throws a ClassCastException
      // if rootView is not a ConstraintLayout.
      return new ActivitySettingBinding((ConstraintLayout) rootView, buttonQrcode,
          buttonSaveServerAddress, buttonSearchServer, editTextServerAddress, editTextUuid,
          imageViewClose, spinnerServerList, textViewOr, textViewResult, textViewServerAddress,
          textViewUuid);
    }
    // Maps the failing numeric id to its package:type/entry name, so the message points at a
    // readable id rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
