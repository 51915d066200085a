/*
 * Contract for looking up the DOMetaData column descriptors of a named table.
 */
package com.jaltatec.builder.meta.domodel;

public interface IDOMetaData {
    public DOMetaData[] getDOMetaData(String tableName);
}
