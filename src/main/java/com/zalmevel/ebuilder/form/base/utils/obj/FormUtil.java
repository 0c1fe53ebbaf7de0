/*
 * Creates or binds the Form record behind an ebuilder object, and adjusts the isSys flag on its
 * layouts. It also answers lookups that other services make about an object's form. getForm is the
 * shared step: it resolves an object id, redirecting sub-form objects to their parent, into its
 * Form. getOtherParams builds on it to return form and layout ids. Further helpers read saved
 * field values and options through FormAPIService and FieldDao. A helper also picks a view name
 * not yet used by the tenant. All collaborators are Spring-injected, and every method keeps no
 * state between calls.
 */
package com.zalmevel.ebuilder.form.base.utils.obj;

import com.zalmevel.common.component.search.item.WeaSearchConditionOption;
import com.zalmevel.common.form.base.FormStatus;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.formmanage.service.FormManageService;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.layout.FormLayoutMultipleService;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.FormType;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.common.form.searchentity.FormLayoutMultipleSearchEntity;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleOption;
import com.zalmevel.ebuilder.form.client.entity.obj.EBSubFormInfo;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class FormUtil {
	
	private static final Logger logger = LoggerFactory.getLogger(FormUtil.class);
	
	@Autowired
	private FormAPIService formAPIService;
	
	@Autowired
	private FormLayoutMultipleService formLayoutMultipleService;
	
	@Autowired
	private ObjDao objDao;
	
	@Autowired
	private FieldDao fieldDao;
	
	@Autowired
	private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

	
	@Autowired
    @Qualifier("formManageService")
    private FormManageService formManageService;
	
	
	/**
	 * Uses TPSearchDto.systemConfig as the third-party setting, so the new PC default layout is
	 * marked isSys only if that config's flag is 0.
	 */
	public Form saveForm(Obj obj, SimpleEmployee user){
		return this.saveForm(obj, user, TPSearchDto.systemConfig);
	}
	
	/**
	 * Returns an unsaved Form carrying only the id when the object is already bound, with no
	 * service call; otherwise builds and persists a new company-owned, enabled form for the
	 * object.
	 */
	public Form saveForm(Obj obj, SimpleEmployee user, TPSearchDto tpSearchDto){
		Form form = new Form();
		//已绑定表单时只设定表单Id
		if (Util.isNotEmpty(obj.getFormId()) && Util.getLongValue(obj.getFormId()) > 0) {
			form.setId( Util.getLongValue(obj.getFormId()));
		} else {
			//注入部分字段
			form.setTenantKey(user.getTenantKey());
			form.setModule( ModuleSource.ebuilder );
			form.setTargetId(obj.getId());
			form.setName(obj.getShowName());
			
			form.setOperator(user);
			Date date = new Date() ; 
			form.setCreateTime(date); 
			
			form.setStatus(FormStatus.enable);
			form.setOwnership(FormType.company);
			form.setIsAdvance(obj.getIsAdvance());

			//判断是否是物理表
			if ("physical".equals(obj.getTableType())) {
				form.setPhysicalTable(true);
				form.setTableName(obj.getTableName());
			}
			
			// Vform objects are saved without layout initialisation, so the PC default layout
			// isSys update below is skipped for them.
			if (VformUtil.checkVformByObj(obj)) {
				form = formAPIService.saveForm(form, user);
			} else {
				form = formAPIService.createFormAndInitFormLayout( form, user);
				//按第三方标识设置pc端默认布局的isSys
				if (Util.equals(0, tpSearchDto.getThirdPartyFlag())) {
					updateLayoutIsSys(form.getId(), TerminalType.PC, false, user, true);
				}else {
					updateLayoutIsSys(form.getId(), TerminalType.PC, false, user, false);
				}
				 
			}
		}
		
		return form;
	}

	
	/**
	 * Changes only the default layout for one terminal type; if the service returns nothing, no
	 * update is made and no error is raised.
	 */
	public void updateLayoutIsSys(Long formId, TerminalType terminalType, Boolean mustReturn, SimpleEmployee employee, boolean isSys) {
		FormLayoutMultiple formLayoutMultiple = formLayoutMultipleService.getDefaultByFormId(formId, terminalType, mustReturn, employee);
		if(Util.isNotEmpty(formLayoutMultiple)) {
			formLayoutMultiple.setIsSys(isSys);
			formLayoutMultipleService.update(formLayoutMultiple);
		}
	}
	
	//同时修改表单所有布局的isSys
	public void updateLayoutIsSys(Long formId, SimpleEmployee employee, Integer isSys) {
		// Lists every layout of the form regardless of terminal type.
		FormLayoutMultipleSearchEntity entity = new FormLayoutMultipleSearchEntity();
		entity.setFormId(formId);
		List<FormLayoutMultiple> formLayoutMultiples = formLayoutMultipleService.listFormLayoutMultipleByEntity(entity, employee);
		if(Util.isNotEmpty(formLayoutMultiples)) {
			for (FormLayoutMultiple formLayoutMultiple : formLayoutMultiples) {
				// An isSys of 1 sets the flag to true on every layout; other values such as 0 set
				// it to false.
				formLayoutMultiple.setIsSys(Util.equals(1, isSys));
			}
			// Flags are all set first, then written in a single batch call; an empty result skips
			// the update.
			formLayoutMultipleService.batchUpdate(formLayoutMultiples, employee);
		}
	}
	
	/**
	 * onlyEnable chooses the RPC that checks only enabled approvals; false uses the variant that
	 * ignores enable status.
	 */
	public boolean getAssociatedApproval(SimpleEmployee user,Long formId,boolean onlyEnable){
		if(onlyEnable)
			return this.ebuilderFlowForFormService.getAssociatedApproval(user, formId);
		else
			return this.ebuilderFlowForFormService.getAssociatedApprovalIndEnable(user, formId);
	}
	
	/**
	 * Same as the three-argument form with onlyEnable true.
	 */
	public boolean getAssociatedApproval(SimpleEmployee user,Long formId){
		return this.ebuilderFlowForFormService.getAssociatedApproval(user, formId);
	}
	
	public Map<String, Object> getOtherParams(String fieldId, Long objId){
		return getOtherParams(fieldId, objId, UserUtils.getCurrentEmp());
	}
	
	/**
	 * The passed user is used only to supply a tenant key when the current thread's employee is
	 * unusable; otherwise the current employee wins. The returned map holds formId and layoutId as
	 * strings, fieldId, module "ebuilderform" and empty filterItems and dataDetails lists.
	 */
	public Map<String, Object> getOtherParams(String fieldId, Long objId, SimpleEmployee user){
		SimpleEmployee employee = UserUtils.getCurrentEmp();
		// The employee counts as unusable when it is null or has neither an employee id nor a
		// tenant key.
		if (Objects.isNull(employee) || (Util.isEmpty(employee.getEmployeeId()) && Util.isEmpty(employee.getTenantKey()))) {
			//当前用户无效时，从rpc上下文或传入用户中获取租户key
	    	employee = new SimpleEmployee();
	    	// The RPC context tenant key takes priority over the passed user's key.
	    	if (Util.isNotEmpty(TenantRpcContext.getTenantKey())) {
	    		employee.setTenantKey(TenantRpcContext.getTenantKey());
	    		logger.info("==getOtherParams: objId: {}, oldTenantKey: {}", objId, TenantRpcContext.getTenantKey());
			}else {
				if (Util.isNotEmpty(user)) {
					employee.setTenantKey(user.getTenantKey());
					logger.info("==getOtherParams: objId: {}, newTenantKey: {}", objId, user.getTenantKey());
				}else {
					throw new AppException("租户key不存在，请检查上下文！");
				}
			}
		}
		Map<String,Object> res = new HashMap<String,Object>();
		
		Form form = getForm(employee, objId);
		if(form == null){
			throw new AppException("表单不存在！");
		}
		FormLayoutVersion formLayout = formAPIService.getLatestFormLayoutByFormId(form.getId(), employee);
		// Ids are stored as strings, e.g. form id 123 becomes "123"; a null fieldId would become
		// "null".
		res.put("formId", form.getId()+"");
		if (!Util.isEmpty(formLayout)) {
			res.put("layoutId", formLayout.getId()+"");
		} else {
			// A missing layout is logged but not fatal; the map is returned without a layoutId
			// entry.
			logger.error(" layoutId=formid:{}, msg:{} ", form.getId(), "布局不存在");
		}
		res.put("fieldId", fieldId+"");
		res.put("filterItems", new ArrayList<>());
		res.put("module", "ebuilderform");
		res.put("dataDetails", new ArrayList<>());
		return res;
	}
	
	/**
	 * A sub-form object id is first replaced by its parent object's id, so both resolve to the
	 * parent's form; the object's formId string is then converted to a long for the lookup.
	 */
	public Form getForm(SimpleEmployee employee, Long objId){
		//子表单对象时取其所属的主对象
		EBSubFormInfo ebSubFormInfo = objDao.getEBSubFormInfo(objId, employee.getTenantKey());
		if (Objects.nonNull(ebSubFormInfo)) {
		    objId = ebSubFormInfo.getObjId();
		}
		Obj obj = objDao.selectByPrimaryKey(objId, employee.getTenantKey());
        String formId = obj.getFormId();
        Form form = formAPIService.getFormById(Util.getLongValue(formId), employee);
		return form;
	}

	public List<WeaSearchConditionOption> getOptions(String tenantKey, String objIds, List<String> fieldIds) {
		List<WeaSearchConditionOption> res = new ArrayList<WeaSearchConditionOption>();
		// An empty field id list returns an empty list without querying.
		if (Util.isEmpty(fieldIds)) {
			return res;
		}
		//先按对象查字段选项，查不到时再按字段id查找
		List<SimpleOption> options = fieldDao.getFieldOptions(tenantKey,objIds, fieldIds,null);
		// Falls back to a lookup by field ids alone only when the object-scoped query returns
		// nothing.
		if(Util.isEmpty(options)){
			options = fieldDao.getSelectFieldOptionsByFieldIds(fieldIds, tenantKey);
		}
		// Each SimpleOption becomes a search option of id and name, keeping the DAO's order.
		if(null!=options && options.size()>0){
			for(SimpleOption option : options){
				WeaSearchConditionOption weaSearchConditionOption = new WeaSearchConditionOption(option.getId(), option.getName());
				res.add(weaSearchConditionOption);
			}
		}
		return res;
	}

	//取不重名的视图名称，重名时在末尾追加序号
	public String getTheOnlyName(String newName, String tenantKey) {
		String theOnlyName = newName;
		// Tries newName, then newName1 up to newName50, stopping at the first with no existing
		// view; e.g. if "Sales" is taken and "Sales1" is free, returns "Sales1". If all 51 are
		// taken, newName50 is returned.
		for (int num = 0; num <= 50; num++) {
			if (num > 0) { 
				theOnlyName = newName + num; 
			}
			int count = objDao.getViewCountByName(theOnlyName, tenantKey);
			if (count == 0) {
				break;
			}
		}
		return theOnlyName;
	}

	//根据数据id和字段ids查询主表字段值，key为字段dataKey或字段id
	public Map<String, String> getFormdataMapByDfId(Long dataId, List<Long> fieldIds, SimpleEmployee employee) {
		// A null detail list from the service returns null, while an empty list returns an empty
		// map.
		List<FormDataDetail> formDataDetails = formAPIService.listFormDataDetailByFormDataIdAndFieldIds(dataId, fieldIds,
				employee);
		if (formDataDetails == null)
			return null;
		Map<String, String> data = new HashMap<String, String>();

		for (FormDataDetail formDataDetail : formDataDetails) {
			SubForm subForm = formDataDetail.getSubForm();
			// Sub-form rows are skipped so that only main-table fields appear in the result.
			if (subForm != null){
				continue;
			}
			String dataKey = formDataDetail.getFormField().getDataKey();
			Long fid = formDataDetail.getFormField().getId();
			String filedName = dataKey;
			// Falls back to the field id as key when dataKey is empty or "-1", e.g. dataKey "-1"
			// with id 88 gives key "88".
			if ((StringUtils.isEmpty(dataKey) || dataKey.equals("-1")) && fid != null) {
				filedName = fid.toString();
			}

			String values = "";
			String content = formDataDetail.getContent();
			List<FormDataOption> formDataOptions = formDataDetail.getDataOptions();
			// Value priority is plain content, then the data text's content, then the option ids
			// joined by commas. A field with no value at all maps to "".
			if (StringUtils.isNotBlank(content)) {
				values = content;
			} else if (formDataDetail.getDataText() != null) {
				values = formDataDetail.getDataText().getContent();
			} else if (formDataOptions != null && formDataOptions.size() > 0) {
				for (FormDataOption formDataOption : formDataOptions) {
					String optId = formDataOption.getOptionId();
					values += optId + ",";
				}
				// Strips the trailing comma, e.g. options 3 and 5 give "3,5,", which becomes
				// "3,5".
				values = StringUtils.trimEnd(values, ",");
			}
			data.put(filedName, values);
		}
		return data;
	}

	/**
	 * Returns the selected options of a single field keyed by option id; a null fieldId or null
	 * detail list returns null.
	 */
	public Map<String, FormDataOption> getFormDataOptionMapByDfId(Long dataId, Long fieldId,
			SimpleEmployee employee) {
		if (fieldId == null) {
			return null;
		}
		List<Long> fieldIds = new ArrayList<Long>();
		fieldIds.add(fieldId);
		List<FormDataDetail> formDataDetails = formAPIService.listFormDataDetailByFormDataIdAndFieldIds(dataId, fieldIds,
				employee);
		if (formDataDetails == null)
			return null;
		Map<String, FormDataOption> data = new HashMap<String, FormDataOption>();
		for (FormDataDetail formDataDetail : formDataDetails) {
			List<FormDataOption> formDataOptions = formDataDetail.getDataOptions();
			if (formDataOptions != null && formDataOptions.size() > 0) {
				for (FormDataOption formDataOption : formDataOptions) {
					String optId = formDataOption.getOptionId();
					// A repeated option id keeps the last FormDataOption seen.
					data.put(optId, formDataOption);
				}
			}
		}
		return data;
	}
}
