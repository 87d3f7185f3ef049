/*
 * Binds the TextView and the plain View of the item_fun layout to fields. inflate builds the
 * layout, and bind checks text_view and then view before it constructs the binding. If either is
 * missing, bind throws a NullPointerException with that view's resource name.
 */
package ai.garvoza.harpmon.databinding;

import ai.garvoza.harpmon.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The two fields are set once by the private constructor and are non-null, because bind checks
 * both ids first.
 */
public final class ItemFunBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textView;

  /**
   * Typed only as View, so any view type that carries R.id.view satisfies the lookup.
   */
  @NonNull
  public final View view;

  private ItemFunBinding(@NonNull ConstraintLayout rootView, @NonNull TextView textView,
      @NonNull View view) {
    this.rootView = rootView;
    this.textView = textView;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root receives no container layout params and stays detached.
   */
  @NonNull
  public static ItemFunBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A parent gives the root layout params. With attachToParent false the caller adds the root
   * later, and with true a null parent makes addView throw.
   */
  @NonNull
  public static ItemFunBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_fun, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up text_view before view. If both are missing, id holds R.id.text_view when the block is
   * left, so only text_view is reported.
   */
  @NonNull
  public static ItemFunBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // Reached only when both views were found. The cast throws a ClassCastException if rootView
      // is not a ConstraintLayout.
      return new ItemFunBinding((ConstraintLayout) rootView, textView, view);
    }
    // Resolves the id of the first missing view to its full resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
