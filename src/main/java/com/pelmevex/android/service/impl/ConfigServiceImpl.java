/*
 * Builds the configuration model from JSON, using the copy held in shared preferences first and
 * the bundled config asset only when none is stored. getConfigJsonStr runs only on that miss and
 * writes what it read back to the preferences, so later calls skip the asset.
 */
package com.pelmevex.android.service.impl;

import android.content.Context;
import android.content.res.AssetManager;

import com.pelmevex.android.constant.InfoConstant;
import com.pelmevex.android.db.SharedPreferencesDB;
import com.pelmevex.android.model.ConfigModel;
import com.pelmevex.android.service.ConfigService;
import com.pelmevex.android.service.impl.helper.ConfigServiceImplHelper;

import java.io.IOException;
import java.io.InputStream;

public class ConfigServiceImpl
  implements ConfigService, InfoConstant
{
  private Context context;

  public ConfigServiceImpl(Context context)
  {
    this.context = context;
  }

  public ConfigModel getConfigModel()
  {
    String jsonStr = SharedPreferencesDB.getInstance(this.context).getConfigJson();
    // Only a null preference value triggers the asset read; an empty string goes straight to the
    // parser, which returns null for it.
    if (jsonStr == null)
    {
      jsonStr = getConfigJsonStr();
    }
    return ConfigServiceImplHelper.getConfigModel(jsonStr);
  }

  // Reads the bundled config asset and caches it in the shared preferences.
  private String getConfigJsonStr()
  {
    String jsonStr = null;
    InputStream in = null;
    AssetManager assetManager = this.context.getAssets();
    try
    {
      in = assetManager.open(CONFIG_PATH);
      // The buffer is sized from available(), and the string is rebuilt from the whole buffer
      // after each read that does not return -1; if open or read throws, jsonStr stays null.
      byte[] buffer = new byte[in.available()];
      while (in.read(buffer) != -1)
      {
        jsonStr = new String(buffer);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (in != null)
        try
        {
          in.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
    }
    SharedPreferencesDB.getInstance(this.context).setConfigJson(jsonStr);
    return jsonStr;
  }
}
