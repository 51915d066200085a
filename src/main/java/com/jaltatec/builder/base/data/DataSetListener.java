package com.jaltatec.builder.base.data;

import java.util.EventListener;

/**
 * 数据集事件监听
 */
public interface DataSetListener extends EventListener {
}
