/*
 * Turns a list of record ids into BrowserEntity display items for a browser field that is backed
 * by a physical form table. The single method reads the ids, the user and the form hints from the
 * params map and otherPropertiesJson. It then chooses which column supplies the title and settles
 * the source object id. Rows are fetched in batches of 500, either by SQL or through a Dubbo
 * advice service configured on the object. Encrypted title values are decrypted before number
 * formatting, and each row becomes one entity. The injected DAOs and helpers are the only shared
 * state, and nothing is kept between calls.
 */
package com.zalmevel.ebuilder.form.ebrowser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.form.FreeFormAssistService;
import com.zalmevel.common.form.physical.dao.FormTableFieldDao;
import com.zalmevel.common.form.stat.column.FieldColumn;
import com.zalmevel.common.form.stat.domain.search.FilterFormDataSearchParam;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dto.browser.EbuilderBrowserForEditDto;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.browser.enums.BrowserActionType;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.browser.dto.EbuilderBrowserCustomSearchDto;
import com.zalmevel.ebuilder.form.client.service.browser.vo.EbuilderBrowserSearchVo;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.ebrowser.dto.EbBrowserListDto;
import com.zalmevel.ebuilder.form.rpc.EbuilderBrowserAdviceDubboRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PhysicalEbuilderBrowserUtil {

	private static Logger logger = LoggerFactory.getLogger(PhysicalEbuilderBrowserUtil.class);
	
	@Autowired
	private ObjDao objDao;
	
	@Autowired
	private EbBaseSelectService ebBaseSelectService;
	
	@Autowired
	private FormTableFieldDao formTableFieldDao;

	@Autowired
	private PhysicalTableDataDao physicalTableDataDao;
	
	@Autowired
	private PhysicalTableUtil physicalTableUtil;

	@Autowired
	private EbuilderCommonUtil ebuilderCommonUtil;

	@Autowired
	private FreeFormAssistService  freeFormAssistService;
	
	@Autowired
	private FieldPublicDao fieldPublicDao;
    @Autowired
    private EbuilderBrowserAdviceDubboRPCService ebuilderBrowserAdviceDubboRPCService;
	@Autowired
	private ObjBaseService objBaseService;
	@Autowired
	private EbdfEncryptHelper encryptHelper;
	
	/**
	 * Expects params keys "ids" (a list of strings), "user", and optionally "formParam", "objId",
	 * "ebBrowserForEditParam", "fromMark" and "markColumnName". Returns an empty list early when
	 * no usable ids remain, when a mark column name is rejected, or when the title field id does
	 * not resolve.
	 */
	public List<BrowserEntity> getBrowserEntities(Map<String, Object> params,SimpleEmployee user,FilterFormDataSearchParam filterFormDataSearchParam,
												  JSONObject otherPropertiesJson){
		Map<String, Map<String, String>> encryptDataIndexMap = new HashMap<>();
		List<EncryptFieldConfig> encryptFieldConfigs = new ArrayList<>();
		List<String> idList = (List<String>) params.get("ids");
		// Only ids accepted by NumberUtil.isNumber stay, so ["12","abc","7"] becomes ["12","7"];
		// the remaining ids are joined into the SQL IN clause below.
		idList = idList.stream().filter(NumberUtil::isNumber).collect(Collectors.toList());
		String formParam = Util.null2String(params.get("formParam"));
		String objId = Util.null2String(params.get("objId"));
		String ids = StringUtils.join(idList.toArray(), ",");
		logger.info("传入的ids:"+ids);
		logger.info("传入的formParam:{}",formParam);
		List<BrowserEntity> browserEntities = new ArrayList<>();
		// The check runs after filtering, so a list of only non-numeric ids also returns the empty
		// result before any lookup.
		if(Util.isEmpty(idList)) {
			return browserEntities;
		}
		SimpleEmployee employee = (SimpleEmployee) params.get("user");
		String tenantKey = employee.getTenantKey();
		SimpleEmployee se = (SimpleEmployee) params.get("user");
		logger.info("browserEntitY se.getId():"+se.getId());
		logger.info("browserEntitY se.getUserId():"+se.getUserId());
		// Copies selected user fields into a separate object; its tenant key and employee id feed
		// the encryption helper and the advice call.
		SimpleEmployee simple = new SimpleEmployee();
		if(se != null){
			simple.setId(se.getId());
			simple.setUserId(se.getUserId());
			simple.setUsername(se.getUsername());
			simple.setPinyin(se.getPinyin());
			simple.setImUid(se.getImUid());
			simple.setImCid(se.getImCid());
			simple.setTenantKey(se.getTenantKey());
			simple.setDepartment(se.getDepartment());
		}
		// The sformId property is only a fallback source object id, used when
		// filterFormDataSearchParam carries no formId.
		Long sourceObjId = Util.isEmpty(otherPropertiesJson.getString("sformId"))?null:otherPropertiesJson.getLong("sformId"); 
		String dataTitle = otherPropertiesJson.getString("dataTitle");
		// 显示关联记录的标记
		boolean openRelateView = Util
				.getBooleanValue(Util.null2String(otherPropertiesJson.getString("openRelateView")), false);
		logger.info("请求处理ebuilderfilterFormDataStatParam browserAutoComplete传入参数params"+params.toString()+"====simple"+simple.toString());
		// sFormId is the object whose table is queried; formId is the target form, used later for
		// privacy reconstruction.
		Long sFormId = filterFormDataSearchParam.getFormId();
		Long formId = filterFormDataSearchParam.getTargetFormId();
		if(null==sFormId&&Util.isNotEmpty(sourceObjId)){
			// 获取表单id
			sFormId = sourceObjId;
		}
		// 编辑框传来的过滤条件
		EbuilderBrowserForEditDto ebBrowserForEditParam=new EbuilderBrowserForEditDto();

		// The edit parameter may arrive as a JSON string or as an object; an object is serialized
		// and reparsed to map it onto the DTO. When present, its showTitle and objId replace
		// dataTitle and sFormId.
		if(Util.isNotEmpty(params.get("ebBrowserForEditParam"))){
			ebBrowserForEditParam =
					params.get("ebBrowserForEditParam")
							instanceof String ?
							JSONObject.parseObject(
									Util.null2String(params.get("ebBrowserForEditParam")), EbuilderBrowserForEditDto.class):
							(JSONObject.parseObject(
									JSONObject.toJSONString(params.get("ebBrowserForEditParam")), EbuilderBrowserForEditDto.class)
							);
			dataTitle=ebBrowserForEditParam.getShowTitle();
			sFormId= Util.getLongValue(ebBrowserForEditParam.getObjId());
		}
		Boolean fromMark = Boolean.parseBoolean(com.zalmevel.ebuilder.common.util.Util.null2String(params.get("fromMark")));
		// Runs after the edit parameter is applied, so the list's configured title field takes
		// precedence over showTitle.
		if (openRelateView) {
			// 列表的配置的标题和快速搜索
			EbBrowserListDto ebBrowserListDataTitle = ebuilderCommonUtil.getEbBrowserListDataTitleAndQuickSearchField(otherPropertiesJson,
					false, simple, "");
			dataTitle = ebBrowserListDataTitle.getBrowserTitleField();
		}
		
		String showField = "0";
		String showFieldStr = "field_0";
		// 后端逻辑处理，需要用到两个值
		String backFields="";
		String searchField="";
		// In mark mode the column name is used directly in the SELECT, so only letters, digits,
		// underscores and dots are allowed: "t.title_1" passes, while "title desc" fails on the
		// space and ends with an empty result.
		if (fromMark) {
			showField = Util.null2String(params.get("markColumnName"));
			if (!showField.matches("[A-Za-z0-9_.]+")) {
				return browserEntities;
			}
			showFieldStr = showField;
		} else {
			// Title precedence: configured dataTitle, then the first card field's dataIndex, then
			// the built-in name column.
			List<FieldColumn> linkFieldIds = filterFormDataSearchParam.getCardFieldIds();
			//后端配置标题的选择标题
			if (Util.isNotEmpty(dataTitle)) {
				showField = dataTitle;
			} else if (Util.isNotEmpty(linkFieldIds)) {
				FieldColumn fieldColumn = linkFieldIds.get(0);
				showField = fieldColumn.getDataIndex();
			} else {
				showField = "name";
			}
			if ("name".equals(showField)) {
				showFieldStr = "form_table_data.name";
				backFields = "name";
			} else {
				// Any other title is a field id that is resolved to its column name. For
				// encryption, that field id is mapped to the result key "content", because the
				// query aliases the title column as content.
				Field field = fieldPublicDao.getFieldById(Util.getLongValue(showField), user);
				if(null==field){
					return browserEntities;
				}
				showFieldStr = field.getColumnName();
				backFields = showFieldStr;
				List<Long> encryptFieldIds = Collections.singletonList(Util.getLongValue(showField));
				Map<Long, String> dataIndexMap = new HashMap<>();
				dataIndexMap.put(Util.getLongValue(showField), "content");
				encryptFieldConfigs = encryptHelper.getEncryptFieldConfigs(simple.getTenantKey(), encryptFieldIds);
				encryptDataIndexMap = encryptHelper.getEncryptDataIndexMap(simple.getTenantKey(), encryptFieldIds,
						dataIndexMap, encryptFieldConfigs);
			}
		}
		
		// With neither formParam nor a source id, the object id is taken from the physical data
		// record of the first id, so every id is assumed to belong to the same object.
		if(com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(formParam) && com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(sFormId)) {
			PhysicalData physicalData = physicalTableDataDao.getPhysicalDataByFormTableId(Util.getLongValue(idList.get(0)));
			if(com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(physicalData)) {
				sFormId = physicalData.getObjId();
			}
		}
		// An explicit objId parameter overrides every earlier source of sFormId.
		if(Util.isNotEmpty(objId)){
			sFormId=Util.getLongValue(objId);
		}
		Obj obj = objDao.selectByPrimaryKey(sFormId, se.getTenantKey());
		// Keys field rows by column name, skipping fields without a mapped name, so the title
		// column can be matched to its component settings. Two fields sharing a column name would
		// make Collectors.toMap throw IllegalStateException.
		List<Map<String, Object>> showFieldMaps = fieldPublicDao.getMainFieldsByObjIdMap(obj.getId(),user);
		Map<String, String> fieldIdToNameMap = physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user);
		Map<String, Map<String, Object>> fieldMap = showFieldMaps.stream().filter(e1 -> {
			return com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(fieldIdToNameMap.get(com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(e1.get("id"))));
		}).collect(Collectors.toMap(e1 -> fieldIdToNameMap.get(com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(e1.get("id"))), (e1 -> e1)));
		
		// 搜索名称
		Map<String, Object> searchParam = new HashMap<>();
		searchParam.put("backFields", showFieldStr + " as content,form_table_data.id id ");
		searchParam.put("objId", sFormId);
		searchParam.put("formId",formId);
		searchParam.put("employeeId", employee.getId());
		searchParam.put("tenantKey", employee.getTenantKey());
		searchParam.put("status", "submit");
		searchParam.put("condition", "and");
		searchParam.put("hasContent", true);
		// 拼装查询条件
		searchParam.putAll(filterFormDataSearchParam.getParams());
		
		// subList views split the ids, for example 1203 ids into batches of 500, 500 and 203.
		int batchSize = 500;
		List<List<String>> batches = new ArrayList<>();
        // 每500个文档ID分割成一个子列表
        for (int i = 0; i < idList.size(); i += batchSize) {
            batches.add(idList.subList(i, Math.min(i + batchSize, idList.size())));
        }
		
		List<Map<String, Object>> datas = new ArrayList<>();
		String browserAdvice=obj.getBrowserAdviceBeanName();
		// An advice name such as "beanX_groupA" splits into bean "beanX" and Dubbo group "groupA";
		// only the first two parts are used.
		boolean adviceSplit = Util.isNotEmpty(browserAdvice)&&browserAdvice.split("_").length>1;
		// A null extended-search flag counts as 0, which disables the advice path.
		Integer enableBrowserAdvice=Util.emptyOr(obj.getEnableBrowserExtSearch(),0);
		for (List<String> batch : batches) {
			// Keeps only rows with data_status 1 and delete_type 0 for the tenant and this batch's
			// ids. The id is aliased ebbr_lhhdataid and the title content, and the loop below
			// reads both names.
			String sqlWhere = " where  form_table_data.data_status =1 and form_table_data.delete_type =0 and form_table_data.tenant_key='"+tenantKey+"' and form_table_data.id in("+String.join(",", batch)+")";
			String sqlFrom = "select " + showFieldStr + " as content,"+"form_table_data.id ebbr_lhhdataid"+" from " + obj.getTableName()+" form_table_data ";
			String searchSql = sqlFrom+sqlWhere;
			logger.error("对外浏览框查询sql:",searchSql);
			// 查询
			List<Map<String, Object>> batchData = new ArrayList<>();
			String browserAdviceBeanName = "";
			String dubboGroup = "";
			if(adviceSplit){
				String[] browserAdvices = browserAdvice.split("_");
				browserAdviceBeanName=browserAdvices[0];
				dubboGroup=browserAdvices[1];
			}
			String adviceBeanName=browserAdviceBeanName;
			// The advice path needs both a bean name and a group, plus the flag set to 1.
			// searchData is preferred, then the pageData records, then the records of an empty
			// Page.
			if(Util.isNotEmpty(adviceBeanName)&&Util.isNotEmpty(dubboGroup)&&enableBrowserAdvice==1){
				EbuilderBrowserCustomSearchDto ebuilderBrowserCustomSearchDto=new EbuilderBrowserCustomSearchDto(tenantKey,simple.getEmployeeId(),
						adviceBeanName, BrowserActionType.getMultBrowserDestData);
				ebuilderBrowserCustomSearchDto.setObjId(sFormId);
				ebuilderBrowserCustomSearchDto.setIds(batch);
				ebuilderBrowserCustomSearchDto.setTableName(obj.getTableName());
				ebuilderBrowserCustomSearchDto.setDubboGroup(dubboGroup);
				EbuilderBrowserSearchVo ebuilderBrowserSearchVo = ebuilderBrowserAdviceDubboRPCService.dataAdvice(ebuilderBrowserCustomSearchDto);
				batchData = Util.emptyOr(ebuilderBrowserSearchVo.getSearchData(),(Util.emptyOr(ebuilderBrowserSearchVo.getPageData(),new Page())).getRecords());
			} else{
				 batchData = ebBaseSelectService.executeSelectSql(searchSql.toString(), new ArrayList<>(), null, sFormId, employee);
			}
			datas.addAll(batchData);
		}
		// Decryption runs only when the title field has encryption config. A missing or negative
		// formId falls back to the form id of the object, which privacy reconstruction needs.
		if (!encryptDataIndexMap.isEmpty()) {
			encryptHelper.decryptListData(simple.getTenantKey(), datas, encryptDataIndexMap, encryptFieldConfigs);
			if(Util.isEmpty(formId)||formId<0){
				formId=Util.getLongValue(objDao.selectByPrimaryKey(sFormId, tenantKey).getFormId());
			}
			encryptHelper.reconstructPrivacyFieldListData(formId, simple, datas, encryptDataIndexMap, encryptFieldConfigs, "id");
		}
		// Looked up once by the title column name; for the name column or a mark column there may
		// be no match, and then content is left unformatted.
		Map<String, Object> showFieldInfo = fieldMap.get(showFieldStr);
		for (Map<String, Object> data : datas) {
			Long id = Util.getLongValue(com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(data.get("ebbr_lhhdataid")));
			String content = com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(data.get("content"));
			// 能获取到则查询标题字段的字段属性信息
			if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(showFieldInfo)) {
				String componentKey = com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(showFieldInfo.get("component_key"));
				String config = com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(showFieldInfo.get("config"));
				// Number, money and monitor components render through getNumberText with the
				// field's config, which applies that field's display format.
				if ("NumberComponent".equals(componentKey) || "Money".equals(componentKey)
						// 将监控中控件的也添加新的单位
						|| "Monitor".equalsIgnoreCase(componentKey)) {
					content = EbuilderCommonUtil.getNumberText(config, content);
				}
			}
			//优先用对外浏览框的title（没有就按标题名称），否则指定标题字段
			if(adviceSplit&&enableBrowserAdvice==1){
				content = Util.null2String(data.get(backFields));
			}
			BrowserEntity browserEntity = new BrowserEntity();
			browserEntity.setId(id);
			browserEntity.setDataId(Util.null2String(id));
			browserEntity.setContent(content);
			HashMap<String, Object> custom = new HashMap<>();
			custom.put("formParam", params.get("formParam"));
			browserEntity.setCustom(custom);
			// The data key is the fieldId from formParam. Any exception, such as one from a
			// formParam that does not parse, is logged, and the entity is still added without a
			// data key.
			try {
				JSONObject jsonObject = JSON.parseObject(formParam);
				Long fieldId = com.zalmevel.ebuilder.common.util.Util.getLongValue(jsonObject.getString("fieldId"));
				String dataKey = com.zalmevel.ebuilder.common.util.Util.null2String(fieldId);
				browserEntity.setDataKey(dataKey);
			} catch (Exception e) {
				logger.error("browserEntity,datakey",e);
			}
           browserEntities.add(browserEntity);
		}
		// The guard avoids serializing the whole result list to JSON when info logging is off.
		if(logger.isInfoEnabled()){
			logger.info("browserEntities:{}",JSONObject.toJSONString(browserEntities));
		}
		return browserEntities;
	}

}
