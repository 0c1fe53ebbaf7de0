/*
 * Carries the same remote-interface configuration as EbCommonEBRestApiCfgVo, except that the name
 * and remark are held as Object, so they can take any value and Jackson writes each one by its
 * runtime type. This class has no label-id fields, and postProcessType is the only rule field
 * written as a string. The getters reshape the same three values as that class does: the type
 * entity becomes its type string, the operation mode becomes text, and the update timestamp
 * becomes formatted text.
 */
package com.zalmevel.ebuilder.form.remote.pojo.vo;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.remote.entity.EbCommonEBRestInterfaceType;
import com.zalmevel.ebuilder.form.remote.pojo.dto.EbCommonEBRestApiDtFieldCfgDto;
import com.zalmevel.ebuilder.form.remote.pojo.dto.EbCommonEBRestApiFieldCfgDto;
import com.zalmevel.ebuilder.form.remote.pojo.dto.EbCommonEBRestIdNameDto;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

public class EbCommonEBRestApiCfgVoMul {

	/**
	 * Written as a JSON string, so an id of 123 comes out as "123"; the getter is annotated the
	 * same way.
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long id;
	@JsonInclude(Include.ALWAYS)
	private String interfacePk;
	/**
	 * Because the field is typed Object, a String is written as a JSON string while a map or other
	 * object is written with its own structure; ALWAYS keeps the key even when the value is null.
	 */
	@JsonInclude(Include.ALWAYS)
	private Object interfaceName;
	@JsonInclude(Include.ALWAYS)
	private EbCommonEBRestInterfaceType ebCommoninterfaceType;  //接口类型
	@JsonInclude(Include.ALWAYS)
	private EbCommonEBRestIdNameDto ebCommonrelevanceForm;  //关联表单id
	
	/**
	 * Also typed Object. NON_NULL drops the key when the value is null, and the same applies to
	 * every NON_NULL field below.
	 */
	@JsonInclude(Include.NON_NULL)
	private Object remark;
	//查询数量
	@JsonInclude(Include.NON_NULL)
	private Integer datasNumber;
	//查询条数
	@JsonInclude(Include.NON_NULL)
	private Integer datasSize;
	//查询条件
	@JsonInclude(Include.NON_NULL)
	private String conditions;
	
	@JsonInclude(Include.NON_NULL)
	private Integer checkRight;
	//表单新增、编辑时自动调用模式
	@JsonInclude(Include.NON_NULL)
	private Integer operaterType;
	//新增、删除、修改接口，0未填写 1新增 2编辑
	@JsonInclude(Include.NON_NULL)
	private Integer doInterface;
	//新增接口
	@JsonInclude(Include.NON_NULL)
	private Integer doInterfaceAdd;
	//修改接口
	@JsonInclude(Include.NON_NULL)
	private Integer doInterfaceUpdate;
	//删除接口
	@JsonInclude(Include.NON_NULL)
	private Integer doInterfaceDelete;
	/**
	 *结果中没有明细但字段中有明细表字段是否需要新增行。1是，0或者null否
	 */
	@JsonInclude(Include.NON_NULL)
	private Integer needAdd;
	
	//接口数据加密方式
	@JsonInclude(Include.NON_NULL)
	private String encryptType;
	
	//平台私钥路径
	@JsonInclude(Include.NON_NULL)
	private String encryptPath;
	
	/**
	 * The two field lists carry no include rule of their own, so whether a null list is written
	 * follows the mapper's default.
	 */
	private List<EbCommonEBRestApiFieldCfgDto> mainFields;
	
	private List<EbCommonEBRestApiDtFieldCfgDto> detailFields;
	
	@JsonInclude(Include.NON_NULL)
	private EbCommonEBRestIdNameDto ebCommonlastEditor;
	
	/**
	 * The timestamp is written as text through getUpdateTime. Of the rule fields after it, only
	 * postProcessType becomes a JSON string, while fieldNoFindRule and subFormNoFindRule stay
	 * plain numbers here, unlike in EbCommonEBRestApiCfgVo.
	 */
	private Timestamp updateTime;
	
	//混合接口使用字段
	//后置处理类型
	@JsonSerialize(using = ToStringSerializer.class)
	private Integer postProcessType;
	
	//空值回填规则字段
	private Integer fieldNoFindRule;
	
	//空值回填规则子表
	private Integer subFormNoFindRule;
	private String errMsg;
	
	public void setId(Long id) {
		this.id = id;
	}
	@JsonSerialize(using = ToStringSerializer.class)
	public Long getId() {
		return id;
	}
	public String getInterfacePk() {
		return interfacePk;
	}
	public void setInterfacePk(String interfacePk) {
		this.interfacePk = interfacePk;
	}
	
	public Object getInterfaceName() {
		return interfaceName;
	}

	public void setInterfaceName(Object interfaceName) {
		this.interfaceName = interfaceName;
	}

	//接口类型
	public String getInterfaceType() {
		// Reads the type string from the entity and returns null when no entity was set; the
		// setter takes the whole entity.
		return null==this.ebCommoninterfaceType?null:this.ebCommoninterfaceType.getType();
	}
	//接口类型
	public void setInterfaceType(EbCommonEBRestInterfaceType interfaceType) {
		this.ebCommoninterfaceType = interfaceType;
	}
	
	public EbCommonEBRestIdNameDto getRelevanceForm() {
		return ebCommonrelevanceForm;
	}
	public void setRelevanceForm(EbCommonEBRestIdNameDto relevanceForm) {
		this.ebCommonrelevanceForm = relevanceForm;
	}
	
	public Object getRemark() {
		return remark;
	}
	/**
	 * Accepts any value. The String overload further down writes to this same field, so a String
	 * passed to either setter ends up stored the same way.
	 */
	public void setRemark(Object remark) {
		this.remark = remark;
	}
	
	public Integer getDatasNumber() {
		return datasNumber;
	}
	public void setDatasNumber(Integer datasNumber) {
		this.datasNumber = datasNumber;
	}
	public Integer getDatasSize() {
		return datasSize;
	}
	public void setDatasSize(Integer datasSize) {
		this.datasSize = datasSize;
	}
	public String getConditions() {
		return conditions;
	}
	public void setConditions(String conditions) {
		this.conditions = conditions;
	}
	/**
	 * Java chooses this overload over setRemark(Object) when the argument's static type is String;
	 * the stored result is identical.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * 0不校验 1校验 直接使用校验接口
	 * @return
	 */
	public Integer getCheckRight() {
		return checkRight;
	}
	public void setCheckRight(Integer checkRight) {
		this.checkRight = checkRight;
	}
	public String getOperaterType() {
		// Returns "" only when the setter was never called, because the setter turns null into 0:
		// setOperaterType(null) gives "0", and setOperaterType(1) gives "1".
		return operaterType==null?"":operaterType.toString();
	}
	/**
	 * 0 多次调用(默认)  1用后即删
	 * @param operaterType
	 */
	public void setOperaterType(Integer operaterType) {
		// A null argument is stored as 0, the default mode, so after this setter runs the field is
		// never null.
		this.operaterType = operaterType==null?0:operaterType;
	}
	/**
	 * 新增、删除、编辑时调用接口   0未填写 1新增 2编辑
	 * @return
	 */
	public Integer getDoInterface() {
		return doInterface;
	}
	public void setDoInterface(Integer doInterface) {
		this.doInterface = doInterface;
	}
	
	public Integer getDoInterfaceAdd() {
		return doInterfaceAdd;
	}
	public void setDoInterfaceAdd(Integer doInterfaceAdd) {
		this.doInterfaceAdd = doInterfaceAdd;
	}
	public Integer getDoInterfaceUpdate() {
		return doInterfaceUpdate;
	}
	public void setDoInterfaceUpdate(Integer doInterfaceUpdate) {
		this.doInterfaceUpdate = doInterfaceUpdate;
	}
	public Integer getDoInterfaceDelete() {
		return doInterfaceDelete;
	}
	public void setDoInterfaceDelete(Integer doInterfaceDelete) {
		this.doInterfaceDelete = doInterfaceDelete;
	}
	public Integer getNeedAdd() {
		return needAdd;
	}
	public void setNeedAdd(Integer needAdd) {
		this.needAdd = needAdd;
	}
	
	public String getEncryptType() {
		return encryptType;
	}
	public void setEncryptType(String encryptType) {
		this.encryptType = encryptType;
	}
	public String getEncryptPath() {
		return encryptPath;
	}
	public void setEncryptPath(String encryptPath) {
		this.encryptPath = encryptPath;
	}
	public List<EbCommonEBRestApiFieldCfgDto> getMainFields() {
		return mainFields;
	}
	public void setMainFields(List<EbCommonEBRestApiFieldCfgDto> mainFields) {
		this.mainFields = mainFields;
	}
	public List<EbCommonEBRestApiDtFieldCfgDto> getDetailFields() {
		return detailFields;
	}
	public void setDetailFields(List<EbCommonEBRestApiDtFieldCfgDto> detailFields) {
		this.detailFields = detailFields;
	}
	public EbCommonEBRestIdNameDto getLastEditor() {
		return ebCommonlastEditor;
	}
	public void setLastEditor(EbCommonEBRestIdNameDto lastEditor) {
		this.ebCommonlastEditor = lastEditor;
	}
	/**
	 * Formats with yyyy-MM-dd HH:mm:ss in the JVM's default time zone, dropping everything below
	 * seconds. A null timestamp or any swallowed exception gives "".
	 */
	public String getUpdateTime() {
		// A new formatter is built on every call because SimpleDateFormat keeps mutable state and
		// cannot be shared safely across threads.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return this.updateTime==null?"":simpleDateFormat.format(this.updateTime.getTime());
		} catch (Exception e) {
		}
		return "";
	}
	
	public void setUpdateTime(Timestamp updateTime) {
		this.updateTime = updateTime;
	}
	public Integer getPostProcessType() {
		return postProcessType;
	}
	public void setPostProcessType(Integer postProcessType) {
		this.postProcessType = postProcessType;
	}
	public Integer getFieldNoFindRule() {
		return fieldNoFindRule;
	}
	public void setFieldNoFindRule(Integer fieldNoFindRule) {
		this.fieldNoFindRule = fieldNoFindRule;
	}
	public Integer getSubFormNoFindRule() {
		return subFormNoFindRule;
	}
	public void setSubFormNoFindRule(Integer subFormNoFindRule) {
		this.subFormNoFindRule = subFormNoFindRule;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
	
}
