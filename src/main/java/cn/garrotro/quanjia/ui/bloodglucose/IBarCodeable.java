/*
 * Contract for a barcode host: it supplies its Activity, a Handler and the crop size and position,
 * and receives decoded text through handleDecode.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import android.app.Activity;
import android.os.Handler;

public abstract interface IBarCodeable
{
  public abstract Activity getActivity();

  public abstract Handler getHandler();

  public abstract void handleDecode(String paramString);

  public abstract int getCropWidth();

  public abstract int getCropHeight();

  public abstract int getX();

  public abstract int getY();
}
