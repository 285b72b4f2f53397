package com.wellelor.screenreader.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wellelor.screenreader_huawei.R;

/**
 * Throws at bind time if the layout has no R.id.listview.
 */
public class CopyrightActivity_ViewBinding implements Unbinder {
  private CopyrightActivity target;

  public CopyrightActivity_ViewBinding(CopyrightActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    CopyrightActivity target = this.target;
    // Calling unbind twice throws because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
