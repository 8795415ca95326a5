/*
 * Parses a configuration JSON object into a ConfigModel holding its comma-separated channel, list
 * and detail id strings.
 */
package com.pelmevex.android.service.impl.helper;

import com.pelmevex.android.constant.ConfigConstant;
import com.pelmevex.android.model.ConfigModel;

import org.json.JSONObject;

public class ConfigServiceImplHelper
  implements ConfigConstant
{
  public static ConfigModel getConfigModel(String jsonStr)
  {
    ConfigModel configModel = null;
    if (jsonStr == null)
      return null;
    try
    {
      configModel = new ConfigModel();
      JSONObject jsonObj = new JSONObject(jsonStr);
      configModel.setChannelIds(jsonObj.optString(CHANNEL_IDS));
      configModel.setListIds(jsonObj.optString(LIST_IDS));
      configModel.setDetailIds(jsonObj.optString(DETAIL_IDS));
    }
    catch (Exception e) {
      // A null input or any JSON parse failure yields null, while a missing key becomes an empty
      // string through optString.
      configModel = null;
    }
    return configModel;
  }
}
