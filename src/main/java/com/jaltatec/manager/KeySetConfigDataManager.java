/*
 * Fetches the module key-set configuration from ConfigDataService. The caller's parameter object
 * is filled with the lookup fields and a fixed config type, and the response object is returned as
 * a ConfigData array.
 */
package com.jaltatec.manager;

import com.jaltatec.builder.config.ConfigData;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;

/**
 * 键盘配置
 */
public class KeySetConfigDataManager {
    private static final String _CFG_TYPE_MDL_KEY_SET_ = "_MDL_KEY_SET_";

    public static ConfigData[] getConfigDataModel(JParamObject PO,String MDL_ID, String CTN_ID, String KEY_BM,
                                                  String DCT_BM1, String DCT_BM2)
            throws Exception {
        // Writes into the caller's PO, so these values stay set after the call; exceptions from
        // the service call reach the caller.
        PO.setValue("MDL_ID", MDL_ID);
        PO.setValue("CTN_ID", CTN_ID);
        PO.setValue("KEY_BM", KEY_BM);
        PO.setValue("DCT_BM1", DCT_BM1);
        PO.setValue("DCT_BM2", DCT_BM2);
        PO.setValue("ConfigTypeKey", _CFG_TYPE_MDL_KEY_SET_);
        JResponseObject ro = (JResponseObject) EAI.DAL.IOM("ConfigDataService",
                "getConfigData", PO);
        ConfigData[] configDatas = (ConfigData[]) ro.getResponseObject();
        return configDatas;
    }
}
