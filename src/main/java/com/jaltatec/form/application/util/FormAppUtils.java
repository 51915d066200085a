/*
 * Asks FlexFormService to load the flex form XML for the given form ID, which it passes in a fresh
 * parameter object.
 */
package com.jaltatec.form.application.util;

import android.util.Log;

import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;

public class FormAppUtils {
    public static void loadForms(String formsID) throws Exception {
        JParamObject PO = new JParamObject();
        PO.setValue("FormID", formsID);
        EAI.DAL.IOM("FlexFormService", "loadFlexFormXml", PO, null, null, null);
        Log.e("aa", "aa");
    }
}
