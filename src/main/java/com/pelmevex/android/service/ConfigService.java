/*
 * Declares the single call that supplies the app's parsed configuration model.
 */
package com.pelmevex.android.service;

import com.pelmevex.android.model.ConfigModel;

public abstract interface ConfigService
{
  public abstract ConfigModel getConfigModel();
}
