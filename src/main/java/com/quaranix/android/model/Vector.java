/*
 * Wraps one inflated row view and finds its id, name, text, image and class-image children by
 * resource id. Each getter searches the view tree again on every call rather than keeping the
 * result.
 */
package com.quaranix.android.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranix.android.activity.R;

public class Vector {
  public View view;

  public Vector(View view) {
    this.view = view;
  }

  public TextView getIdTextView() {
    return (TextView) view.findViewById(R.id.mIdTextView);
  }

  public TextView getNameTextView() {
    return (TextView) view.findViewById(R.id.mNameTextView);
  }

  public TextView getTextView() {
    return (TextView) view.findViewById(R.id.mTextView);
  }

  public ImageView getImageView() {
    return (ImageView) view.findViewById(R.id.mImageView);
  }

  public ImageView getClassImageView() {
    return (ImageView) view.findViewById(R.id.mClassImageView);
  }
}
