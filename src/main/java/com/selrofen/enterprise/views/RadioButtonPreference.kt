/*
 * A checkbox preference whose widget is swapped for a radio-button layout. Both constructors call
 * setView, so the layout is applied whichever one inflates it.
 */
package com.selrofen.enterprise.views

import android.content.Context
import android.util.AttributeSet
import androidx.preference.CheckBoxPreference
import com.selrofen.enterprise.R

class RadioButtonPreference : CheckBoxPreference {
 constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
  setView()
 }

 constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
  setView()
 }

 private fun setView() {
  widgetLayoutResource = R.layout.preference_widget_radiobutton
 }
}
