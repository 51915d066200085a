package com.jaltatec.bz.flow.drive;

/**
 * 由流程驱动的数据对象
 */
public interface FlowDriveDataObject {
}
