/*
 * Retrieves typed metadata from BZMetaDataService. Each public getter sets a META_TYPE value on
 * the caller's parameter object, calls the shared getRO, and casts the response object to the
 * matching metadata class. A failed service call never throws to the caller: its stack trace is
 * printed and the getter returns null.
 */
package com.jaltatec.manager;

import com.jaltatec.builder.meta.bizmodel.BIZMetaData;
import com.jaltatec.builder.meta.dctmodel.DCTMetaData;
import com.jaltatec.builder.meta.domodel.DOMetaData;
import com.jaltatec.builder.meta.fctmodel.FCTMetaData;
import com.jaltatec.builder.meta.iomodel.IOMetaData;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;

public class MetaDataManager {
    /**
     * Returns null instead of throwing when the service call fails, and every getter checks for
     * that null before it reads the response object.
     */
    private static JResponseObject getRO(JParamObject PO)  {
        JResponseObject ro = null;
        try {
            ro = (JResponseObject) EAI.DAL.IOM("BZMetaDataService", "getMetaData", PO);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ro;
    }

    public static BIZMetaData getBIZMetaData(JParamObject PO)  {
        // Overwrites any META_TYPE already on PO, so a parameter object reused across getters
        // keeps only the last type set.
        PO.setValue("META_TYPE", "BIZModel");
        JResponseObject ro = getRO(PO);
        BIZMetaData metaData=ro == null ? null : (BIZMetaData) ro.getResponseObject();
        return metaData;
    }

    public static DCTMetaData getDCTMetaData(JParamObject PO)  {
        PO.setValue("META_TYPE", "DCTObject");
        JResponseObject ro = getRO(PO);
        DCTMetaData metaData=ro == null ? null : (DCTMetaData) ro.getResponseObject();
        return metaData;
    }

    public static DOMetaData getDOMetaData(JParamObject PO) {
        PO.setValue("META_TYPE", "DataObject");
        JResponseObject ro = getRO(PO);
        DOMetaData metaData=ro == null ? null : (DOMetaData) ro.getResponseObject();
        return metaData;
    }

    public static FCTMetaData getFCTMetaData(JParamObject PO) {
        PO.setValue("META_TYPE", "FCTObject");
        JResponseObject ro =getRO(PO);
        FCTMetaData metaData=ro == null ? null : (FCTMetaData) ro.getResponseObject();
        return metaData;
    }

    public static IOMetaData getIOMetaData(JParamObject PO){
        PO.setValue("META_TYPE", "IObject");
        JResponseObject ro=getRO(PO);
        IOMetaData metaData=ro==null?null:(IOMetaData)ro.getResponseObject();
        return metaData;
    }
}
