/*
 * Holds a form's data as a row set. Header values such as number, GUID, date, unit and model ID
 * are stored as string entries of the row itself, and the bill data set is also registered in the
 * row as a named child data set. Item and part data sets, the edit status, the format map and the
 * template dictionary are kept in plain fields instead. The getDataObject accessors return the
 * same header values.
 */
package com.jaltatec.form;

import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.bz.flow.drive.FlowDriveDataObject;
import com.jaltatec.bz.flow.drive.NodeTaskDataSet;
import com.jaltatec.object.ChildLinkParentKey;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 单据数据模型
 */
public class EFFormDataModel extends EFRowSet implements java.io.Serializable,
		ChildLinkParentKey, FlowDriveDataObject {

	/*
	 * 单据状态定义
	 */
	public static final int _FORM_STATSU_VIEW_ = 0;

	/*
	 * 单据编辑状态定义
	 */
	/** 编辑态 */
	public static final int _FORM_EDIT_STATUS_ = 0;


	public static final int _FORM_EDIT_CREATE_ = 1;


	// 单据变更
	public static final int _FORM_EDIT_CHANGE_ = 2;
	/** 锁定 */
	public static final int _FORM_EDIT_LOCK_ = 4;

    /**
     * Returns a new empty model typed as EFRowSet; getInstance_2 gives the same kind of object
     * with its concrete type.
     */
    public static EFRowSet getInstance() {
        return getInstance_2();
    }
    public static EFFormDataModel getInstance_2 () {
    	EFFormDataModel formModel = new EFFormDataModel();        
        return formModel;
    }

	/**
	 * 单据数据
	 */
	protected EFDataSet billDataSet = null;

	/**
	 * 子表数据
	 */
	protected EFDataSet[] itemDataSets = null;

	/**
	 * 部件数据
	 */
	protected EFDataSet[] partDataSets = null;

	static final long serialVersionUID = 1;

	/**
	 * 设置单据数据
	 * 
	 * @param rs
	 *            EFDataSet
	 */
	public void setBillDataSet(EFDataSet rs) {

		// The bill set is registered under its table name through setDataSet as well as kept in
		// the field, so both paths reach the same object. A null rs throws here before the field
		// is set.
		this.setDataSet(rs.getTableName(), rs);
		this.billDataSet = rs;
	}

	/**
	 * 获得单据数据
	 * 
	 * @return EFDataSet
	 */
	public EFDataSet getBillDataSet() {
		return billDataSet;
	}

	/**
	 * 设置单据子表数据
	 * 
	 * @param rs
	 *            EFDataSet[]
	 */

	public void setItemDataSets(EFDataSet[] rs) {
		// Item and part arrays are stored as given and, unlike the bill set, are not registered in
		// the row.
		this.itemDataSets = rs;
	}

	/**
	 * 获得子表数据
	 * 
	 * @return EFDataSet[]
	 */
	public EFDataSet[] getItemDataSets() {
		return itemDataSets;
	}

	/**
	 * 设置子部件数据
	 * 
	 * @param rs
	 *            EFDataSet[]
	 */
	public void setPartDataSets(EFDataSet[] rs) {
		this.partDataSets = rs;
	}

	/**
	 * 获得子部件数据
	 * 
	 * @return EFDataSet[]
	 */
	public EFDataSet[] getPartDataSets() {
		return partDataSets;
	}

	/**
	 * 获取单据数据行
	 * 
	 * @param pos
	 *            int
	 * @return EFRowSet
	 */
	public EFRowSet getBillData(int pos) {
		// Returns null when no bill set has been assigned; otherwise it returns the row at pos,
		// and EFDataSet decides how out-of-range positions are handled.
		return (billDataSet == null) ? null : billDataSet.getRowSet(pos);
	}



	/**
	 * 当前单据编辑状态
	 */
	protected int formEditStatus = _FORM_EDIT_STATUS_;

	/**
	 * 获取当前单据状态
	 * 
	 * @return int
	 */
	public int getFormEditStatus() {
		return this.formEditStatus;
	}

	/**
	 * 获得单据编号
	 * 
	 * @return String
	 */
	public String getBIZ_DJBH() {
		// Header getters return an empty string when the key is absent, while FLOW_ID and NODE_ID
		// below return null.
		return getString("BIZ_DJBH", ""); //$NON-NLS-1$
	}

    public String getBIZ_DATE() {
        return getString("BIZ_DATE", ""); //$NON-NLS-1$
    }

	/**
	 * 获得当前单据 GUID
	 * 
	 * @return String
	 */
	public String getBIZ_GUID() {
		return getString("BIZ_GUID", ""); //$NON-NLS-1$
	}

	/**
	 * 获得单位ID
	 * 
	 * @return String
	 */
	public String getBIZ_UNIT() {
		return getString("BIZ_UNIT", ""); //$NON-NLS-1$
	}

    /**
     * 获得当前单据 MDL_ID
     *
     * @return String
     */
    public String getBIZ_MDL() {
        return getString("BIZ_MDL", ""); //$NON-NLS-1$
    }

	/*
	 * get mdl id
	 */
	public String getMDL_ID() {

		return getBIZ_MDL();
	}

	/**
	 * 设置状态
	 * 
	 * @param status
	 *            int
	 */
	public void setFormEditStatus(int status) {
		this.formEditStatus = status;
	}

	/**
	 * 设置单据编号
	 * 
	 * @param BIZ_DJBH
	 *            String
	 */
	public void setBIZ_DJBH(String BIZ_DJBH) {
		putString("BIZ_DJBH", BIZ_DJBH);
	}

	/**
	 * 设置单据GUID
	 * 
	 * @param BIZ_GUID
	 *            String
	 */
	public void setBIZ_GUID(String BIZ_GUID) {
		putString("BIZ_GUID", BIZ_GUID);
	}

    public void setBIZ_DATE(String BIZ_DATE) {
        putString("BIZ_DATE", BIZ_DATE);
    }

	/**
	 * 单位ID
	 * 
	 * @param BIZ_UNIT
	 *            String
	 */
	public void setBIZ_UNIT(String BIZ_UNIT) {
		putString("BIZ_UNIT", BIZ_UNIT);
	}

    /**
     * 设置单据MDL_ID
     *
     * @param BIZ_MDL
     *            String
     */
    public void setBIZ_MDL(String BIZ_MDL) {
        putString("BIZ_MDL", BIZ_MDL);
    }


	/**
	 * 创建方法
	 */
	public void setFormCreateStatus() {
		setFormEditStatus(_FORM_EDIT_CREATE_);
	}

	/**
	 * 修改
	 */
	public void setFormChangeStatus() {
		setFormEditStatus(_FORM_EDIT_CHANGE_);
	}

	/**
	 * 锁定
	 */
	public void setFormLockStatus() {
		setFormEditStatus(_FORM_EDIT_LOCK_);
	}

	/**
	 * 存放自定义一些对象
	 */
	public void setKeepAccoutObject(Object kai) {
		// Stored under the row key KAIINFO, so it shares the row's key space with the header
		// fields; getKeepAccountObject reads it back with null as the default.
		putObject("KAIINFO", kai);		
	}

	/**
	 * 得到自定义的对象
	 */
	public Object getKeepAccountObject() {
		return getObject("KAIINFO", null);
	}

	/**
	 * These accessors reuse the header getters, so an unset value comes back as an empty string.
	 */
	public String getDataObjectGUID() {
	   	return this.getBIZ_GUID();
    }

	public String getDataObjectBIZ_UNIT() {
		return this.getBIZ_UNIT();
	}


	public String getDataObjectBIZ_DATE() {
		return this.getBIZ_DATE();
	}

	public String getDataObjectBIZ_DJBH() {
		return this.getBIZ_DJBH();
	}
	/*
	 * 流程信息
	 */
	public String getFLOW_ID() {
		return this.getString("FLOW_ID", null);
	}

	public void setFLOW_ID(String flow_id) {
		this.putString("FLOW_ID", flow_id);
	}

	public String getNODE_ID() {
		return this.getString("NODE_ID", null);
	}

	public void setNODE_ID(String node_id) {
		this.putString("NODE_ID", node_id);
	}

	/*
	 * 获取流程任务
	 */
	public NodeTaskDataSet getNodeTaskDataSet() {
		return null;
	}

	/*
	 * 设置流程任务
	 */
	public void setNodeTaskDataSet(NodeTaskDataSet ntd) {

	}
	
	//当前公文所属的EAIServer
	public String getEAIServer(){
		return "" ; 
	}
	
   /**
    * @desp 单据格式
    */
    protected Map  billFormatDataSetMap = null;
    
    public Map getBillFormatDataSetMap(){
    	// Creates an empty map lazily, so this getter never returns null, even after
    	// setBillFormatDataSetMap(null). Entries added to the returned map stay in the model.
    	if(this.billFormatDataSetMap == null)
    		billFormatDataSetMap = new HashMap() ;
    	return this.billFormatDataSetMap ;
    }

    public void setBillFormatDataSetMap(Map  billFormatMap ){
    	this.billFormatDataSetMap = billFormatMap ;
    }
    
    protected EFDataSet BillTempDictDS = null ;
    
    public  EFDataSet getBillTempDictDS() {
    	// Lazily creates the template dictionary set in the same way. It lives only in this field
    	// and is not registered in the row like the bill set.
    	if(this.BillTempDictDS == null){
    		BillTempDictDS = new EFDataSet() ;
    	}
		return BillTempDictDS;
	}

	public void setBillTempDictDS(EFDataSet billTempDictDS) {
		BillTempDictDS = billTempDictDS;
	}

}
