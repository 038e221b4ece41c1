/*
 * Binds two LinearLayout views found in a source view into a PermissionActivity's fields at
 * construction and clears them on unbind. Each binding can be unbound only once, because unbind
 * drops its own target reference.
 */
package com.lge.puricarewearable.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lge.puricarewearable.R;

// Generated code from Butter Knife. Do not modify!
public class PermissionActivity_ViewBinding implements Unbinder {
  private PermissionActivity target;

  public PermissionActivity_ViewBinding(PermissionActivity target, View source) {
    this.target = target;

    target.spaceLayout = Utils.findRequiredViewAsType(source, R.id.permission_space, "field 'spaceLayout'", LinearLayout.class);
    target.nearbyLayout = Utils.findRequiredViewAsType(source, R.id.permission_nearby, "field 'nearbyLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PermissionActivity target = this.target;
    // A null target means unbind already ran, so a second call fails here instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spaceLayout = null;
    target.nearbyLayout = null;
  }
}
