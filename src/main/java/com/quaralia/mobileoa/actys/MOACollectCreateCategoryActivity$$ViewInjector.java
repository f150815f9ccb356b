/*
 * Binds the create/edit folder screen's two text fields to their views by resource id, and nulls
 * both fields again on reset.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class MOACollectCreateCategoryActivity$$ViewInjector<T extends MOACollectCreateCategoryActivity>
    implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails if the layout lacks the id, so the layout must contain both ids;
   * castView gives each view the field's EditText type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_folder_name, "field 'etFolderName'");
    target.etFolderName = finder.castView(view, R.id.et_folder_name, "field 'etFolderName'");
    view = finder.findRequiredView(source, R.id.et_folder_des, "field 'etFolderDes'");
    target.etFolderDes = finder.castView(view, R.id.et_folder_des, "field 'etFolderDes'");
  }

  @Override public void reset(T target) {
    target.etFolderName = null;
    target.etFolderDes = null;
  }
}
