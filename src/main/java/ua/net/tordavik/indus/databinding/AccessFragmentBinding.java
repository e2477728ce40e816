/*
 * Base binding for the access_fragment layout that exposes an AccessViewModel variable plus static
 * factories. The inflate variants build a new view tree from the layout, while the bind variants
 * attach to a view tree already inflated from it. The overloads without a component argument
 * forward to the deprecated ones with DataBindingUtil's default component. setModel is left to the
 * concrete subclass, which stores the model and schedules the view update.
 */
package ua.net.tordavik.indus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.activity.main.access.AccessViewModel;

public abstract class AccessFragmentBinding extends ViewDataBinding {
  @Bindable
  protected AccessViewModel mModel;

  protected AccessFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setModel(@Nullable AccessViewModel model);

  @Nullable
  public AccessViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static AccessFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated view is added to root; with false, root is still used
    // for layout params but the view stays detached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AccessFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AccessFragmentBinding>inflateInternal(inflater, R.layout.access_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static AccessFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AccessFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so no layout params from a container are applied and the caller
    // must attach the root view itself.
    return ViewDataBinding.<AccessFragmentBinding>inflateInternal(inflater, R.layout.access_fragment, null, false, component);
  }

  public static AccessFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AccessFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Maps an existing view tree onto the binding; the view must come from access_fragment, since
    // the result is cast to this type.
    return (AccessFragmentBinding)bind(component, view, R.layout.access_fragment);
  }
}
