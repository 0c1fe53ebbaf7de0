/*
 * Substitutes delimited placeholders such as {key} inside a string with values. replace takes the
 * values from a caller map and blanks unknown keys. replaceUrlValue takes them from a caller map
 * but leaves placeholders with no value untouched. replaceFieldValue treats each key as a field's
 * data key or column name, loads one data record of a form object, turns the stored values into
 * display text, and then blanks whatever stays unresolved. All three build their regex with
 * getPattern and strip the delimiters from each whole match to get the key.
 */
package com.zalmevel.ebuilder.form.base.ebform.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.form.browser.BrowserFieldTypeConfig;
import com.zalmevel.common.form.browser.FdBrowserDataDto;
import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.common.form.browser.util.FormBrowserUtil;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.physical.util.PhysicalTableDataUtils;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.cmd.physicaltable.PhysicalTableRefactorDataNameCmd;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.multiphysical.EbFormMultiPhysicalDataComponent;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.utils.DataNameUtil;
import com.zalmevel.ebuilder.form.data.utils.DataTransUtils;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.fieldinterface.FieldManager;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.MultiLanguageFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsHrmComboSelectFieldService;
import com.zalmevel.ebuilder.form.form.EBFormBrowserApiService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description: 替换占位符/动态参数 工具类
 */
@Component
public class EbFormReplacePlaceHolderComponent {
    /**
     * The lookups in replaceFieldValue draw on these Spring-injected beans; replace and
     * replaceUrlValue need none of them.
     */
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private DataUtil dataUtil;
    @Autowired
    private ComInfoCache comInfoCache;
    @Autowired
    private EbdfEncryptHelper encryptHelper;
    @Autowired
    FormDataService formDataService;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private EBFormBrowserApiService ebFormBrowserApiService;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private EbFormMultiPhysicalDataComponent ebFormMultiPhysicalDataComponent;
    @Autowired
    private PhysicalTableRefactorDataNameCmd physicalTableRefactorDataNameCmd;
    @Autowired
    private MultiLanguageFieldServiceImpl multiLanguageFieldService;


    /**
     * Builds a non-greedy regex by putting a backslash before each delimiter, so a single
     * metacharacter delimiter matches literally: "{" and "}" give \{(.*?)\}, which matches {a} and
     * {b} separately in "{a}-{b}" rather than one span.
     */
    public static String getPattern(String startStr, String endStr) {
    	return "\\"+startStr+"(.*?)\\"+endStr;
    }
    /**
     * 根据普通值-替换占位符 <br/>
     * <p>
     * 
     * @param content 替换内容，里面包含占位符 如：{xx}
     * @param startStr 占位符开始字符串
     * @param endStr 占位符结束字符串
     * @param params 要替换的参数内容
     * @return
     */
    public static String replace(String startStr,String endStr, String content,Map params){
    	// Without both delimiters present no placeholder can exist, so the input, including null,
    	// is returned as is.
    	if(content==null||!content.contains(startStr)||!content.contains(endStr)){
    		return content;
    	}
    	Pattern pattern=Pattern.compile(getPattern(startStr,endStr));
		// The matcher scans the original string, so reassigning content below does not disturb the
		// iteration.
		Matcher matcher=pattern.matcher(content);
		while(matcher.find()){
			//占位符
			String s=matcher.group();
			//key={xx}
			String key=s.replace(startStr, "").replace(endStr, "");
			// A key missing from params, or a null params map, yields the empty string, so the
			// placeholder is removed.
			String v="";
			if(params!=null&&params.containsKey(key)){
				v=Util.null2String(params.get(key));
			}
			// String.replace swaps every occurrence of the placeholder at once; a later match of
			// the same text finds nothing left to change. For "a={x}&b={y}" with params {x=1} the
			// result is "a=1&b=".
			content=content.replace(s,v);
		}
		return content;
    }
    /**
     * 将URL连接中的占位符用真实的值替换掉，值为空的占位符保持不变
     * @param startStr 占位符开始字符串
    	 * @param endStr 占位符结束字符串
     * @param content 替换内容，里面包含占位符 如：url&ha={b}
     * @param params 要替换的参数内容
     * @return
     */
    public String replaceUrlValue(String startStr,String endStr, String content,Map params){
    	if(content==null||!content.contains(startStr)||!content.contains(endStr)){
    		return content;
    	}
    	Pattern pattern=Pattern.compile(getPattern(startStr,endStr));
		Matcher matcher=pattern.matcher(content);
		while(matcher.find()){
			//占位符
			String s=matcher.group();
			//key={xx}
			String key=s.replace(startStr, "").replace(endStr, "");
			String v="";
			if(params!=null&&params.containsKey(key)){
				v=Util.null2String(params.get(key));
			}
			// An empty value keeps the placeholder text, so "url&ha={b}" with no entry for b comes
			// back unchanged.
			if(!"".equals(v)){
				content=content.replace(s,v);
			}
		}
		return content;
    }
    /**
     * 根据字段-替换占位符 <br/>
     * <p>
     * @param startStr 占位符开始字符串
    	 * @param endStr 占位符结束字符串
     * @param content 替换内容，里面包含占位符 如：{xx}
     * @param objId 对象id
     * @param dataId 数据id
     * @param user 当前用户
     * @return
     */
    public String replaceFieldValue(String startStr,String endStr, String content,Long objId,String dataId,SimpleEmployee user){
    	
    	// Same early exit as replace: null content or content lacking either delimiter is returned
    	// untouched.
    	if(content==null||!content.contains(startStr)||!content.contains(endStr)){
    		return content;
    	}
    	List<String> fieldDatKeys=new ArrayList<>();
    	Pattern pattern=Pattern.compile(getPattern(startStr, endStr));
		Matcher matcher=pattern.matcher(content);
		// The first pass only collects the keys; they decide which fields must be resolved before
		// any substitution happens.
		while(matcher.find()){
			//占位符
			String s=matcher.group();
			//key={xx}
			String key=s.replace(startStr, "").replace(endStr, "");
			fieldDatKeys.add(key);
		}
		if(fieldDatKeys.size()==0){
			return content;
		}
		// With no data id there is no record to read, so every placeholder is blanked and no
		// database call is made.
		if(Util.isEmpty(dataId)){
			//没有数据id时，占位内容全部替换为空
			matcher=pattern.matcher(content);
			while(matcher.find()){
				String s=matcher.group();
				String v="";
				content=content.replace(s,v);
			}
			return content;
		}
		Map<String,String> extendQueryMap=new HashMap<>();
		// The object is loaded before the physical-table check, and user must be non-null here
		// because its tenant key is read; an unknown object returns content with its placeholders
		// still in place.
		Obj obj=objDao.selectByPrimaryKey(objId, user.getTenantKey());
		if(Util.isEmpty(obj)){
			return content;
		}
		boolean isPhysical=false;//是否是物理表
		// A positive object id decides the table kind by object; otherwise the data id decides it.
		if(objId != null && objId > 0L){
			isPhysical=physicalTableUtil.checkIsPhysicalTableByObjId(objId);
		}else if(Util.isNotEmpty(dataId)){
			isPhysical=physicalTableUtil.checkIsPhysicalTableByDataId(Util.getLongValue(dataId));
		}

        //查询所有字段
		List<Map<String, Object>> fields = fieldPublicDao.getMainFieldsByObjIdMap(obj.getId(), user);
		//定义map  key为字段id，值为字段的信息
        Map<String, Map<String, Object>> fieldMap = Util.toMap(fields, row -> Util.null2String(row.get("id")), row -> row);

		if(isPhysical){
			Map<Long,String> toReplaceMap = new HashMap<>();
			// physicalData is looked up by the object's form id and, when present, supplies the
			// data status and the row id for browser lookups.
			PhysicalData physicalData = physicalTableDataDao.getPhysicalDataByFormDataId(Long.parseLong(obj.getFormId()));
			List<Long> dataIds = new ArrayList<>();
			dataIds.add(Long.valueOf(Long.parseLong(dataId)));
			// Only one data id is requested, so only the first row is used; with no row dataMap
			// stays empty and no field is resolved.
			List<Map<String, Object>> dataList =ebFormMultiPhysicalDataComponent.getDatasWithAllColumnByFormTableIdsIncludingDel(obj.getTableName(), dataIds, obj, user.getTenantKey());
			Map<String, Object> dataMap = new HashMap<>();
			if(dataList.size()> 0){
				dataMap = dataList.get(0);
			}
			if(fieldDatKeys.size()>0){
				List<ModuleField>  mainFields = Util.emptyOr(fieldPublicDao.getFields(objId, null, user.getTenantKey(), null), Collections.emptyList());
				List<Long> fieldIds = new ArrayList<>();

				// A field matches a placeholder by its data key, or by its column name when the
				// data key is empty; toReplaceMap remembers which placeholder key each matched
				// field id fills.
				for(ModuleField f : mainFields){
					String data_key = f.getDataKey();
					if(StringUtils.isEmpty(data_key)){
						data_key = f.getColumnName();
					}
					if(fieldDatKeys.contains(data_key)){
						fieldIds.add(f.getId());
						toReplaceMap.put(f.getId(),data_key);
					}
				}

				if (!Util.isEmpty(fieldIds)){
					List<Long> encryptFieldIds = new ArrayList<>();
					encryptFieldIds =encryptHelper.getEncryptFieldIds(user.getTenantKey(), fieldIds);
					// The FieldMapEntity supplies, per field id string, the database column name,
					// the field config and the component key used by the loop below.
					PhysicalTableRefactorDataNameCmd.FieldMapEntity fieldMapEntity = physicalTableRefactorDataNameCmd.getFieldMapEntity(user, obj);
					if (Util.isNotEmpty(dataMap)){
						Map<String, String> fieldIdToDbName = fieldMapEntity.getFieldIdToDbName();
						Map<String, String> fieldIdToConfig = fieldMapEntity.getFieldIdToConfig();
						Map<String, String> fieldIdToComponentKey = fieldMapEntity.getFieldIdToComponentKey();
						for (Long fieldid: fieldIds) {
							Long fieldId = Util.getLongValue(Util.null2String(fieldid),0L);
							String fieldName = StringUtils.toString(fieldIdToDbName.get(Util.null2String(fieldId)));
							// The column is read case-insensitively, since the row's key casing
							// may differ from the recorded database name.
							String fieldValue = StringUtils.toString(MapUtil.getObjectIgnoreCase(dataMap, fieldName));
							String componentKey = StringUtils.toString(fieldIdToComponentKey.get(Util.null2String(fieldId)));
							// Decryption runs only for a non-empty value of a field listed as
							// encrypted; other values pass through unchanged.
							if(Util.isNotEmpty(encryptFieldIds) && Util.isNotEmpty(fieldValue) ){
								if(encryptFieldIds.contains(fieldId)){
									fieldValue = encryptHelper.decryptSingleData(fieldValue,fieldId,user.getTenantKey());
								}
							}
							if ("create_time".equals(fieldName) || "update_time".equals(fieldName)) {
								// Timestamps longer than 19 characters are cut to their first 19
								// and the T separator becomes a space; shorter values are kept as
								// they are.
								if (fieldValue.length() >= 19) {
									fieldValue = fieldValue.substring(0, 19).replace("T", " ");
								}
							} else if ("creator".equals(fieldName) || "updater".equals(fieldName)) {
								// The stored value is an employee id; a cache miss gives an empty
								// name.
								HrmEmployeeComInfo info = comInfoCache.getCacheById(HrmEmployeeComInfo.class,fieldValue);
								fieldValue = Util.isEmpty(info) ? "" : info.getUsername();
								fieldValue = DataNameUtil.dealWithUserName(fieldValue);
							} else if ("data_status".equals(fieldName)) {
								// The status from physicalData wins over the row's own data_status
								// column; after that, "0" and "1" are replaced by the label lookup
								// and any other value stays raw.
								if(Util.isNotEmpty(physicalData)){
									fieldValue = Util.null2String(physicalData.getDataStatus());
								}else if(dataMap.containsKey("data_status")) {
									fieldValue = Util.null2String(dataMap.get("data_status"));
								}

								if ("0".equals(fieldValue)) {
									fieldValue = SystemEnv.getHtmlLabelName(55840L, "暂存");
								} else if ("1".equals(fieldValue)) {
									fieldValue = SystemEnv.getHtmlLabelName(63700L, "提交");
								}
							}else if ("classification".equals(fieldName)) {
								Map<String, Object> classfications = physicalTableUtil.generateClassfications(user);
								// The stored value is the key into the classification map; a value
								// with no entry becomes empty.
								fieldValue = Util.null2String(classfications.get(fieldValue));
							}else if(ComponentKeyUtil.isDoMultiSelect(componentKey)){
								// Stored option ids may be separated by ";" and by ",", so both
								// are split: "1,2;3" gives [1, 2, 3].
								List<String> optionList = Arrays.stream(fieldValue.split(";"))
										.flatMap(part -> Arrays.stream(part.split(",")))
										.collect(Collectors.toList());
								Map<String,String> otherOptionMap=new HashMap<>();
								if(ComponentKeyAndDesc.isOptionKey(componentKey)){

									// For option components, a sibling column named the field name
									// plus "_obj" may hold JSON mapping option ids to their own
									// text; an unparsable value is ignored and no override is
									// used.
									String fieldValueObj = Util.null2String(MapUtil.getObjectIgnoreCase(dataMap, fieldName + "_obj"));
									JSONObject fieldValueJson = null;
									if(Util.isNotEmpty(fieldValueObj)){
										try{
											fieldValueJson = JSONObject.parseObject(fieldValueObj);
										}catch (Exception e){}

										if(fieldValueJson!=null && fieldValueJson.size()>0){
											for(String optionId : optionList){
												if(fieldValueJson.containsKey(optionId)){
													otherOptionMap.put(optionId,Util.null2String(fieldValueJson.get(optionId)));
												}
											}
										}
									}
								}
								FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
								fdBrowserDataDto.setFieldId(Util.null2String(fieldId));
								fdBrowserDataDto.setComponentKey(componentKey);
								fdBrowserDataDto.setBrowserDataIds(optionList);
								fdBrowserDataDto.setFormId(Util.getLongValue(obj.getFormId()));
								if(Util.isNotEmpty(physicalData)){
									fdBrowserDataDto.setRowId(Util.null2String(physicalData.getFormTableId()));
								}
								//多人类型需要传递dataType参数，其他浏览按钮不用传递
								if(ComponentKeyAndDesc.isHrmMultiSelect(componentKey)){
									Map<String, Object> browserCustomParam = new HashMap<>();
									Map<String, List<String>> dataTypeMap = new HashMap<>();
									// Multi-person fields keep a type list in a companion column;
									// the i-th type is paired with the i-th option id, so types
									// "t1,t2,t1" and options [1, 2, 3] give {t1=[1, 3], t2=[2]} as
									// the dataType parameter.
									String esot = StringUtils.toString(MapUtil.getObjectIgnoreCase(dataMap, AbsHrmComboSelectFieldService.buildTypeField(fieldName)));
									AbsHrmComboSelectFieldService comboSelectFieldService =  (AbsHrmComboSelectFieldService)FieldManager.buildFieldService(componentKey);
									String types = comboSelectFieldService.formatTypes(esot);
									if(Util.isNotEmpty(types)){
										for(int typeIndex = 0;typeIndex<types.split(",").length;typeIndex++){
											String temp_key = types.split(",")[typeIndex];
											List tempList = new ArrayList<>();
											if(dataTypeMap.containsKey(temp_key)){
												tempList = dataTypeMap.get(temp_key);
											}
											tempList.add(optionList.get(typeIndex));
											dataTypeMap.put(temp_key,tempList);
										}
									}
									browserCustomParam.put("dataType", dataTypeMap);
									fdBrowserDataDto.setBrowserCustomParam(browserCustomParam);
									BrowserFieldTypeConfig browserFieldTypeConfig = FormBrowserUtil.findBrowserFieldTypeConfig(componentKey);
									// The browser type is taken from the component's browser
									// config, or null when no config is found.
									fdBrowserDataDto.setBrowserType(Util.emptyOr(browserFieldTypeConfig, BrowserFieldTypeConfig::getType,null));
								}
								List<FormBrowserEntityDto>  resultList =  ebFormBrowserApiService.listBrowserDataByDto(fdBrowserDataDto,user);
								String optionName = "";
								if(resultList.size()>0){
									//key 选项id，value 选项实体；otherOptionMap中有的选项优先使用其中的内容
									Map<String, FormBrowserEntityDto> resultMap = resultList.stream()
                                            .filter(entity -> entity != null)
                                            .collect(Collectors.toMap(x -> Util.null2String(x.getId()), x -> x,(oldValue, newValue) -> newValue));

									// Names are joined in the stored order; a text from the "_obj"
									// map wins over the browser content, and ids with no match at
									// all are skipped.
									for(String s :optionList){
										if(otherOptionMap.containsKey(s)){
											optionName += otherOptionMap.get(s)+",";
											continue;
										}
										if (resultMap.get(s)!=null){
											optionName += resultMap.get(s).getContent()+",";
										}
									}
									//由于级联比较特殊，因此单独处理
									if(ComponentKeyAndDesc.isCascadeField(componentKey)){
										Map<String, Object> idToValue = resultList.stream()
												.filter(entity -> entity != null)
												.collect(Collectors.toMap(x -> Util.null2String(x.getId()), x -> Util.null2String(x.getContent()),(oldValue, newValue) -> newValue));
										optionName =  CascaderFieldServiceImpl.idMapToValue(fieldValue,idToValue,componentKey);
									}

									if(optionName.endsWith(",")){
										optionName=optionName.substring(0,optionName.length()-1);
									}
								}
								// If the browser service returns nothing, the field shows as an
								// empty string rather than its raw ids.
								fieldValue = optionName;
							}else if(ComponentKeyAndDesc.isDateTimeKey(componentKey)){
								String config = fieldIdToConfig.get(Util.null2String(fieldId));
								String dateFieldFormat = DataTransUtils.getDateFieldFormat(config);
								// The date text is produced from the raw column value and the
								// format read from the field config.
								fieldValue = DataTransUtils.getDateFieldValue(MapUtil.getObjectIgnoreCase(dataMap, fieldName), dateFieldFormat);
							}else if("NumberComponent".equals(componentKey)||"Money".equals(componentKey)){
								String config = fieldIdToConfig.get(Util.null2String(fieldId));
								// The config is parsed as JSON; numberType and pointSize are read
								// only when the config text is non-empty.
								Map<String,Object> configMap = JSON.parseObject(config, Map.class);
								String numberType="";
								String pointSize="";
								if(Util.isNotEmpty(config)){
									numberType = configMap.containsKey("numberType")?Util.null2String(configMap.get("numberType")):"";
									pointSize =configMap.containsKey("pointSize")?Util.null2String(configMap.get("pointSize")):"";

								}
								if(!StringUtils.isEmpty(fieldValue)) {
									// A pointSize of "sel" passes null as the digit count to
									// cleanTailZero; any other value is converted to an integer.
									Integer keepDigits = "sel".equals(pointSize) ? null : Integer.valueOf(Util.getIntValue(pointSize));
									if (fieldValue.contains("E") || fieldValue.contains("e")) {
										// Scientific notation is expanded before trimming, so
										// "1.5E3" becomes "1500".
										fieldValue = new BigDecimal(fieldValue).toPlainString();
									}
									fieldValue = PhysicalTableDataUtils.cleanTailZero(fieldValue, keepDigits);
									// The percent or per-mille sign is appended to the stored
									// number as it is; an empty value gets no suffix.
									if ("percentage".equals(numberType)) {
										fieldValue += "%";
									} else if ("permil".equals(numberType)) {
										fieldValue += "‰";
									}
								}
							}else {
								// Multi-language fields go through the field service with the
								// field row converted to a Field, and the first formatted value is
								// used; every other component keeps its raw or decrypted text.
								if(multiLanguageFieldService.getComponentKey().equals(componentKey)){
									ListDisplayDataBean listDisplayDataBean = new ListDisplayDataBean();
									listDisplayDataBean.setUser(user);
									listDisplayDataBean.setFieldValues(Collections.singletonList(fieldValue));
									Map<String, Object> field = fieldMap.get(Util.null2String(fieldId));
									listDisplayDataBean.setField((IField) JSONObject.parseObject(JSONObject.toJSONString(field),Field.class));
									fieldValue = multiLanguageFieldService.getPhysicalExpDatas(listDisplayDataBean).get(0);
								}
							}
							// The value is stored under the placeholder key, not the field id, so
							// the final pass can look it up by the text found between the
							// delimiters.
							if(Util.isNotEmpty(toReplaceMap.get(fieldid))){
								extendQueryMap.put(toReplaceMap.get(fieldid),fieldValue);
							}
						}
					}
				}
			}
		}else{
			// A missing record becomes an empty map, so every matched field reads as empty instead
			// of failing.
			Map<String, Object> dataMap = Optional.ofNullable(dataDao.getDataByDataId(user.getTenantKey(),Long.parseLong(dataId))).orElse(new HashMap<>());
			Map<Long,String> toReplaceMap = new HashMap<>();
			if(fieldDatKeys.size()>0){
				Map<String, String> fieldIdToDbName = new HashMap<>();
				Map<String, String> fieldIdToComponentKey = new HashMap<>();
				for(Map<String,Object> map : fields){
					// Field rows carry number, component_key, dataKey and name; as above, the data
					// key falls back to the name when empty.
					String number=StringUtils.toString(map.get("number"));
					String componentkey = StringUtils.toString(map.get("component_key"));
					String dataKey=StringUtils.toString(map.get("dataKey"));
					if(StringUtils.isEmpty(dataKey)){
						dataKey=StringUtils.toString(map.get("name"));
					}
					if(fieldDatKeys.contains(dataKey)){
						toReplaceMap.put(Util.getLongValue(map.get("id")),dataKey);
						// Number "0" marks a system field, stored under its own name, while others
						// live in a column named "field_" plus the number, for example "field_5";
						// only the latter record a component key, so system fields fall through to
						// the name-based branches.
						if("0".equals(number)){
							//number=0为系统字段，直接使用字段名
							fieldIdToDbName.put(StringUtils.toString(map.get("id")), StringUtils.toString(map.get("name")));
						}else{
							fieldIdToDbName.put(StringUtils.toString(map.get("id")),"field_"+number);
							fieldIdToComponentKey.put(StringUtils.toString(map.get("id")),componentkey);
						}
					}
				}
				List<Long> encryptFieldIds = new ArrayList<>();
				if (Util.isNotEmpty(toReplaceMap)) {
					// Encryption flags are fetched once for all matched field ids rather than per
					// field.
					List<Long> allFields = toReplaceMap.keySet().stream().filter(Objects::nonNull).map(Util::getLongValue).collect(Collectors.toList());
					encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), allFields);
				}
				for (Long key : toReplaceMap.keySet()) {
					Long fieldId = key;
					String fieldName = StringUtils.toString(fieldIdToDbName.get(StringUtils.toString(fieldId)));
					String fieldValue = StringUtils.toString(dataMap.get(fieldName));
					if(Util.isNotEmpty(encryptFieldIds) && Util.isNotEmpty(fieldValue) ){
						if(encryptFieldIds.contains(fieldId)){
							fieldValue = encryptHelper.decryptSingleData(fieldValue,fieldId,user.getTenantKey());
						}
					}
					String fieldComponentkey = StringUtils.toString(fieldIdToComponentKey.get(StringUtils.toString(fieldId)));
					if ("create_time".equals(fieldName) || "update_time".equals(fieldName)) {
                        if (fieldValue.length() >= 19) {
                            fieldValue = fieldValue.substring(0, 19).replace("T", " ");
                        }
                    } else if ("creator".equals(fieldName) || "updater".equals(fieldName)) {
                        // The user name comes from the data DAO by numeric id instead of the
                        // employee cache used on the physical path.
                        fieldValue = dataDao.getUserName(Util.getLongValue(fieldValue), user.getTenantKey());
                        fieldValue = DataNameUtil.dealWithUserName(fieldValue);
                    } else if ("data_status".equals(fieldName)) {
                        // Unlike the physical path, the status is always taken from the record
                        // itself.
                        if ("0".equals(fieldValue)) {
                            fieldValue = SystemEnv.getHtmlLabelName(55840L, "暂存");
                        } else if ("1".equals(fieldValue)) {
                            fieldValue = SystemEnv.getHtmlLabelName(63700L, "提交");
                        }
                    }else if ("classification".equals(fieldName)) {
						Map<String, Object> classfications = dataUtil.generateClassfications(user);
						fieldValue = Util.null2String(classfications.get(fieldValue));
					}else if(ComponentKeyUtil.isDoMultiSelect(fieldComponentkey)){
						
						// Option ids come from the stored multi-select rows of this record, each
						// row's id column split on commas, rather than from the field's own
						// column.
						List<Map<String, Object>> multiSelectValues = dataUtil.getMultiSelectValues(Util.getLongValue(dataMap.get("id")), fieldId, user.getTenantKey());
						List<String> optionList=new ArrayList<>();
						for (int i = 0; i < multiSelectValues.size(); i++) {
		                    Map<String, Object> multiSelectValue = multiSelectValues.get(i);
		                    optionList.addAll(Arrays.asList(Util.null2String(multiSelectValue.get("id")).split(",")));
		                }

						FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
						fdBrowserDataDto.setFieldId(Util.null2String(fieldId));
						fdBrowserDataDto.setComponentKey(fieldComponentkey);
						fdBrowserDataDto.setBrowserDataIds(optionList);
						fdBrowserDataDto.setFormId(Util.getLongValue(obj.getFormId()));
						// The row id sent to the browser service is the record's data id, whereas
						// the physical path uses the form table id.
						if(Util.isNotEmpty(dataId)){
							fdBrowserDataDto.setRowId(Util.null2String(dataId));
						}
						//多人类型需要传递dataType参数，其他浏览按钮不用传递
						if(ComponentKeyAndDesc.isHrmMultiSelect(fieldComponentkey)){
							Map<String, Object> browserCustomParam = new HashMap<>();
							Map<String, List<String>> dataTypeMap = new HashMap<>();
							String esot = StringUtils.toString(MapUtil.getObjectIgnoreCase(dataMap, AbsHrmComboSelectFieldService.buildTypeField(fieldName)));
							AbsHrmComboSelectFieldService comboSelectFieldService =  (AbsHrmComboSelectFieldService)FieldManager.buildFieldService(fieldComponentkey);
							String types = comboSelectFieldService.formatTypes(esot);
							if(Util.isNotEmpty(types)){
								for(int typeIndex = 0;typeIndex<types.split(",").length;typeIndex++){
									String temp_key = types.split(",")[typeIndex];
									List tempList = new ArrayList<>();
									if(dataTypeMap.containsKey(temp_key)){
										tempList = dataTypeMap.get(temp_key);
									}
									tempList.add(optionList.get(typeIndex));
									dataTypeMap.put(temp_key,tempList);
								}
							}
							browserCustomParam.put("dataType", dataTypeMap);
							fdBrowserDataDto.setBrowserCustomParam(browserCustomParam);
							BrowserFieldTypeConfig browserFieldTypeConfig = FormBrowserUtil.findBrowserFieldTypeConfig(fieldComponentkey);
							fdBrowserDataDto.setBrowserType(Util.emptyOr(browserFieldTypeConfig, BrowserFieldTypeConfig::getType,null));
						}
						List<FormBrowserEntityDto>  resultList =  ebFormBrowserApiService.listBrowserDataByDto(fdBrowserDataDto,user);
						String optionName = "";
						if(resultList.size()>0){
							Map<String, FormBrowserEntityDto> resultMap = resultList.stream()
                                    .filter(entity -> entity != null)
                                    .collect(Collectors.toMap(x -> Util.null2String(x.getId()), x -> x,(oldValue, newValue) -> newValue));

							// No "_obj" overrides and no cascade handling apply here; names are
							// joined in option order and unknown ids are skipped.
							for(String s :optionList){
								if (resultMap.get(s)!=null){
									optionName += resultMap.get(s).getContent()+",";
								}
							}
							if(optionName.endsWith(",")){
								optionName=optionName.substring(0,optionName.length()-1);
							}
						}
						fieldValue = optionName;
					}
					else {
						if(multiLanguageFieldService.getComponentKey().equals(fieldComponentkey)){
							ListDisplayDataBean listDisplayDataBean = new ListDisplayDataBean();
							listDisplayDataBean.setUser(user);
							listDisplayDataBean.setFieldValues(Collections.singletonList(fieldValue));
							Map<String, Object> field = fieldMap.get(Util.null2String(fieldId));
							listDisplayDataBean.setField((IField) JSONObject.parseObject(JSONObject.toJSONString(field),Field.class));
							// Non-physical records use getExpDatas rather than the physical
							// formatter, taking the first value in the same way.
							fieldValue = multiLanguageFieldService.getExpDatas(listDisplayDataBean).get(0);
						}
					}
					if(Util.isNotEmpty(toReplaceMap.get(fieldId))){
						extendQueryMap.put(toReplaceMap.get(fieldId),fieldValue);
					}
				}
			}
		}
    	
    	// The final pass rescans the original placeholders; any key no matched field filled, such
    	// as a misspelled data key, becomes an empty string, so no placeholder survives when a
    	// record was found.
    	matcher=pattern.matcher(content);
		while(matcher.find()){
			//占位符
			String s=matcher.group();
			//key={xx}
			String key=s.replace(startStr, "").replace(endStr, "");
			String v="";
			if(extendQueryMap!=null&&extendQueryMap.containsKey(key)){
				v=Util.null2String(extendQueryMap.get(key));
			}
			content=content.replace(s,v);
		}
		return content;
    }
}
