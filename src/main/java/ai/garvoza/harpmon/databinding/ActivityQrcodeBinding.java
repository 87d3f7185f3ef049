/*
 * Binds the button and the DecoratedBarcodeView of the activity_qrcode layout to typed fields. The
 * inflate overloads build the layout and hand its root to bind. bind checks both ids in order and
 * throws a NullPointerException naming the first missing one. Only when both are found does the
 * private constructor store the views.
 */
package ai.garvoza.harpmon.databinding;

import ai.garvoza.harpmon.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public final class ActivityQrcodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button;

  /**
   * This is the barcode scanner view from the journeyapps library, and bind fails if the layout
   * has no decorate_barcode_view.
   */
  @NonNull
  public final DecoratedBarcodeView decorateBarcodeView;

  private ActivityQrcodeBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
      @NonNull DecoratedBarcodeView decorateBarcodeView) {
    this.rootView = rootView;
    this.button = button;
    this.decorateBarcodeView = decorateBarcodeView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that the inflated root, not the parent, is returned and handed to
    // bind.
    View root = inflater.inflate(R.layout.activity_qrcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrcodeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.decorate_barcode_view;
      DecoratedBarcodeView decorateBarcodeView = ViewBindings.findChildViewById(rootView, id);
      if (decorateBarcodeView == null) {
        break missingId;
      }

      // If button is present but decorate_barcode_view is not, control leaves the block with id
      // set to R.id.decorate_barcode_view, and this line is skipped.
      return new ActivityQrcodeBinding((ConstraintLayout) rootView, button, decorateBarcodeView);
    }
    // Converts the kept id into its full resource name for the message. The value of id is
    // whichever lookup failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
