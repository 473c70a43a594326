/*
 * TextWatcher that only remembers the text as it stood just before each change. beforeTextChanged
 * takes a String copy of it, which getPreviousValue exposes; the other two callbacks do nothing.
 */
package com.ixvalio.antecipadosdk.Utils;

import android.text.Editable;
import android.text.TextWatcher;

class ANTextWatcherHelper implements TextWatcher {

  private CharSequence previousValue;

  /**
   * Null until the first change has been observed.
   */
  public CharSequence getPreviousValue () {
    return previousValue;
  }

  @Override
  public void beforeTextChanged ( CharSequence s, int start, int count, int after ) {
    previousValue = s.toString();
  }

  @Override
  public void onTextChanged ( CharSequence s, int start, int before, int count ) {
  }

  @Override public void afterTextChanged ( Editable editable ) {
  }

}
