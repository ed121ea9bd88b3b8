/*
 * Assigns each view field of CreateRoomFragment by looking up its id in the inflated view, then
 * clears them all again on unbind. The toolbar id comes from the com.selrofen.pro resource class
 * and the others from com.selrofen.enterprise.
 */
package com.selrofen.enterprise.convo.create;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selrofen.pro.R;

public class CreateRoomFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment between construction and unbind; null means the bindings are already
   * cleared.
   */
  private CreateRoomFragment target;

  public CreateRoomFragment_ViewBinding(CreateRoomFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the view or the view is not of the
    // given type, naming the field in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.addMember = Utils.findRequiredViewAsType(source, com.selrofen.enterprise.R.id.add_members, "field 'addMember'", Button.class);
    target.roomName = Utils.findRequiredViewAsType(source, com.selrofen.enterprise.R.id.roomName, "field 'roomName'", EditText.class);
    target.roomDescription = Utils.findRequiredViewAsType(source, com.selrofen.enterprise.R.id.descriptionEditText, "field 'roomDescription'", EditText.class);
    target.ttlButton = Utils.findRequiredViewAsType(source, com.selrofen.enterprise.R.id.messageTtlButton, "field 'ttlButton'", RelativeLayout.class);
    target.borButton = Utils.findRequiredViewAsType(source, com.selrofen.enterprise.R.id.messageBorButton, "field 'borButton'", RelativeLayout.class);
    target.ttlText = Utils.findRequiredViewAsType(source, com.selrofen.enterprise.R.id.expiration_text, "field 'ttlText'", TextView.class);
    target.borText = Utils.findRequiredViewAsType(source, com.selrofen.enterprise.R.id.burn_on_read_text, "field 'borText'", TextView.class);
    target.enableModerationSwitch = Utils.findRequiredViewAsType(source, com.selrofen.enterprise.R.id.enable_moderation_switch, "field 'enableModerationSwitch'", SwitchCompat.class);
    target.enableModerationLayout = Utils.findRequiredViewAsType(source, com.selrofen.enterprise.R.id.enable_moderation_layout, "field 'enableModerationLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CreateRoomFragment target = this.target;
    // A second unbind call fails here instead of silently clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so an unbind that fails partway still counts as
    // done.
    this.target = null;

    target.toolbar = null;
    target.addMember = null;
    target.roomName = null;
    target.roomDescription = null;
    target.ttlButton = null;
    target.borButton = null;
    target.ttlText = null;
    target.borText = null;
    target.enableModerationSwitch = null;
    target.enableModerationLayout = null;
  }
}
