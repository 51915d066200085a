/*
 * Holds registered stubs in one static map from entry key to a list, so every caller shares the
 * same store. A key's list is created on its first registration, and later entries are appended,
 * duplicates included.
 */
package com.jaltatec.service;

import com.core.xml.StubObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry.java
 * Registry模块
 * 保存系统中需要的一些保存，查找等操作

 */

public class Registry {
    private static Map<String, Object> registryStore = new HashMap<String, Object>();

    public static void clearRegistry() {
        // Replaces the map rather than emptying it, so lists handed out earlier keep their old
        // contents.
        registryStore = new HashMap();
    }

    //如果没有Key就创建
    private static ArrayList<Object> createEntryList(String entryKey) {
        if (registryStore.get(entryKey) == null)
            registryStore.put(entryKey, new ArrayList<Object>());
        return (ArrayList<Object>) registryStore.get(entryKey);
    }

    public static void regObject(String entryKey, StubObject stub) {
        ArrayList<Object> regArray = createEntryList(entryKey);
        regArray.add(stub);
    }

    public static ArrayList<Object> getRegEntryList(String entryKey) {
        return registryStore.get(entryKey) != null ?
                (ArrayList<Object>) registryStore.get(entryKey) : null;
    }
}
