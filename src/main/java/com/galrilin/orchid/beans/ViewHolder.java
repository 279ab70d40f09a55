/*
 * Pairs a View with a list of CheckBox widgets so both can be kept and fetched together; it only
 * stores the references and does no view work itself.
 */
package com.galrilin.orchid.beans;

import android.view.View;
import android.widget.CheckBox;

import java.util.List;

public class ViewHolder {

  private List<CheckBox> list;
  private View v;

  public List<CheckBox> getList() {
    return list;
  }

  public View getV() {
    return v;
  }

  public void setList(List<CheckBox> list) {
    this.list = list;
  }

  public void setV(View v) {
    this.v = v;
  }

}
