/*
 * A data set type for flow node tasks that adds nothing to EFDataSet.
 */
package com.jaltatec.bz.flow.drive;

import com.jaltatec.builder.base.data.EFDataSet;

/**
 * 流程节点任务数据集
 */
public class NodeTaskDataSet extends EFDataSet {
	static final long serialVersionUID = 1L;
}
