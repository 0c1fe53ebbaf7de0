/*
 * Resolves and stores multilingual labels for form data in the "ebuilder_form" module. A row is
 * tied to a label id through a mapping keyed by table data id, table field and tenant. Lookups go
 * through mutilangSetCacheCmd, while saveEBFormMultilingual writes the mapping through
 * multilangSetDao and then evicts the "LabelId_<tableDataid>_<tableField>_<tenantKey>" entry in
 * the MUTILANG_QUERY_LABELID cache so the next lookup sees the change. Reading a label tries
 * I18nMultilangsetUtil for the employee's language first, then the cached EBFormMultilangSet
 * value, then the caller's original text. Label data travels as maps or JSON with the keys
 * nameAlias and nameAliasLabelId, where -1 stands for "no label id", and object and button-event
 * saving is passed straight to MutilangSetHelper.
 */
package com.zalmevel.ebuilder.form.base.utils.multilangset;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.util.ReflectionUtils;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.i18n.tool.util.I18nMultilangsetUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.dao.multilangset.MultilangSetDao;
import com.zalmevel.ebuilder.form.base.entity.multilingual.EBFormBatchMultilingual;
import com.zalmevel.ebuilder.form.base.entity.multilingual.EBFormMultilingual;
import com.zalmevel.ebuilder.form.base.entity.obj.ObjMultilingual;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequest;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequestMul;
import com.zalmevel.ebuilder.form.base.utils.multilangset.cache.MutilangSetCacheCmd;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.multilangset.EBFormMultilangSet;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.externalShare.MulLanguage;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 多语言集合工具类
 * 
 */
@Component
public class MutilangSetUtil {
    
    /**
     * DAO for mapping rows and multilangset records; used for writes and for the uncached reads in
     * getEbFormMultilangSet, getEBFormBatchMultilingualList and copyMultilangSetV1.
     */
    @Autowired
    private MultilangSetDao multilangSetDao;
    
    /**
     * Cached read side: label id by table data id and field, multilangset record by label id, and
     * batch record lists; most read methods go through it rather than the DAO.
     */
    @Autowired
    private MutilangSetCacheCmd mutilangSetCacheCmd;
    
    /**
     * Target of the object and button-event delegations; this class adds no logic around those
     * calls.
     */
    @Autowired
    private MutilangSetHelper mutilangSetHelper;
    
    /**
     * Holds the MUTILANG_QUERY_LABELID region whose entries are deleted after a mapping changes or
     * is removed.
     */
    @Autowired
    private EbCache cache;
    
    private static final Logger logger = LoggerFactory.getLogger(MutilangSetUtil.class);
    
    /**
     * Convenience overload that takes the employee id and tenant key from the user.
     */
    public String getMultilangSetName(Map<String, Object> nameMap,User user) {
    	return getMultilangSetName(nameMap, user.getEmployeeId(), user.getTenantKey());
    }
    
    /**
     * Reads nameAlias as the fallback text and nameAliasLabelId as the label id; the id passes
     * through null2String then getLongValue, so a string or a number in the map both work.
     * Example: {"nameAlias":"Title","nameAliasLabelId":"42"} resolves label 42 for the employee's
     * language.
     */
    public String getMultilangSetName(Map<String, Object> nameMap,Long employeeId,String tenantKey) {
        return getMultilingualName(
        		Util.null2String(nameMap.get("nameAlias")), 
        		com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(com.zalmevel.ebuilder.form.common.utils.Util.null2String(nameMap.get("nameAliasLabelId"))), 
        		employeeId, tenantKey);
    }
    
    /**
     * 获取多语言值
     * @param orgValue
     * @param nameAliasLabelId
     * @param employeeId
     * @param tenantKey
     * @return
     */
    public String getMultilingualName(String orgValue,Long nameAliasLabelId,Long employeeId,String tenantKey) {
        // Any non-empty id is tried here, including -1, unlike commonMulGet, which skips -1.
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(nameAliasLabelId)) {
        	
        	// The library lookup comes first; a non-empty result wins over the cached record.
        	String newValue = I18nMultilangsetUtil.replaceMultilangsetData(orgValue, "ebuilder_form", "", I18nLanguageUtil.getLangId(employeeId), tenantKey, nameAliasLabelId);
        	if(com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(newValue)) return newValue;
        	// The fallback record's fieldvalue is returned as it is, even when empty, whereas
        	// commonMulGet also requires a non-empty fieldvalue before using it.
        	EBFormMultilangSet ebFormMultilangSet = mutilangSetCacheCmd.getEbFormMultilangSet(nameAliasLabelId, employeeId, tenantKey);
            if (Util.isNotEmpty(ebFormMultilangSet)) {
                return ebFormMultilangSet.getFieldvalue();
            }
        }
        return orgValue;
    }
    
    /**
     * 获取多语言值
     * tableDataid查询lablieid
     * @param name
     * @param tableDataid
     * @param tableField
     * @param employeeId
     * @param tenantKey
     * @return
     */
	public String getMultilingualName(String name, Long tableDataid, String tableField,Long employeeId,String tenantKey) {
        // Resolves the label id from the data id and field through the cache, then runs the lookup
        // chain of the four-argument overload.
        Long nameAliasLabelId = mutilangSetCacheCmd.selectLabelId(tableDataid, tableField, tenantKey);
        return getMultilingualName(name, nameAliasLabelId, employeeId, tenantKey);
    }

    /**
     * 获取多语言对象
     * @param name
     * @param tableDataid
     * @param tableField
     * @param employeeId
     * @param tenantKey
     * @return
     */
	public Map<String, Object> getMultilingualNameMap(String name, Long tableDataid, String tableField,Long employeeId,String tenantKey) {
		Map<String, Object> nameMap = new HashMap<String, Object>();
        // An empty name yields an empty map with no lookup at all.
        if (Util.isNotEmpty(name)) {
        	nameMap.put("nameAlias", name);
        	Long nameAliasLabelId = mutilangSetCacheCmd.selectLabelId(tableDataid, tableField, tenantKey);
            // Only a real label id keeps the map; otherwise the map is replaced, so the caller
            // gets no nameAlias rather than the untranslated name. Example: name "Title" with
            // label 42 gives {"nameAlias":<translated>,"nameAliasLabelId":"42"}; label -1 gives
            // {}.
            if (Util.isNotEmpty(nameAliasLabelId) && nameAliasLabelId != -1) {
            	// The id is stored as a string, which getMultilangSetName converts back to a Long.
            	nameMap.put("nameAliasLabelId", Util.null2String(nameAliasLabelId));
                String multilangSetName = getMultilangSetName(nameMap,employeeId, tenantKey);
                nameMap.put("nameAlias", multilangSetName);
            }else {
            	nameMap = new HashMap<String, Object>();
            }
        }
        return nameMap;
    }
    
	/**
	 * 检查是否为json
	 * @param text
	 * @return
	 */
    public static <T> Optional<T> check(String text){
        // Parses text as JSON with fastjson; any exception during parsing gives an empty Optional,
        // so callers can treat non-JSON text as "no map".
        T loginToken;
        try {
        	loginToken = JSONObject.parseObject(text,new TypeReference<T>(){});
        } catch (Exception e) {
            return Optional.empty();
        }
        return Optional.of(loginToken);
    }
    
    /**
     * json转对象
     * @param name
     * @param user
     * @return
     */
    public Map<String, Object> getMultilangNameMap(String name,User user) {
		// Returns the parsed map only when it carries nameAliasLabelId; plain text, non-map JSON
		// or a map without that key all give an empty map. No translation is applied here, unlike
		// the three-argument overload.
		Map<String, Object> resultMap = new HashMap<String, Object>();
    	Optional<Map<String, Object>> nameOptionalMap = check(name);
    	if(!nameOptionalMap.equals(Optional.empty())&&nameOptionalMap.isPresent()&&(nameOptionalMap.get() instanceof Map)) {
    		Map<String, Object> nameMap = nameOptionalMap.get();
    		if(!nameMap.containsKey("nameAliasLabelId")) {
    			nameMap = new HashMap<String, Object>();
    		}
    		resultMap = nameMap;
    	}
    	return resultMap;
    }

    /**
     * 对象多语言保存逻辑统一处理
     * */
	public String handleMultiLangSetForObj(ObjMultilingual objMultilingual,Obj obj,SimpleEmployee employee) {
		// Object saving is handled entirely by MutilangSetHelper; this and the next method return
		// whatever it returns.
		return mutilangSetHelper.handleMultiLangSetForObj(objMultilingual,obj, employee);
	}
	
	/**
	* 对象多语言保存处理
	* */
	public String handleMultiLangSetForObjMultilingual(ObjMultilingual objMultilingual,Obj obj,SimpleEmployee employee) {
		return mutilangSetHelper.handleMultiLangSetForObjMultilingual(objMultilingual,obj, employee);
	}
    
	
    /**
     * 获取多语言对象
     * @param targetId
     * @param employeeId
     * @param tenantKey
     * @return
     */
    public EBFormMultilangSet getEbFormMultilangSet(Long targetId,Long employeeId,String tenantKey) {
        try {
        	// Reads the record for the employee's language straight from the DAO, bypassing
        	// mutilangSetCacheCmd; any failure is logged and rethrown as AppException.
        	int languageId = I18nLanguageUtil.getLangId(employeeId);
            EBFormMultilangSet ebFormMultilangSet = multilangSetDao.selectByTargetId(targetId,languageId,tenantKey);
            return ebFormMultilangSet;
        } catch (Exception e) {
        	logger.error("getEbFormMultilangSet ex：", e);
            throw new AppException("多语言对象获取失败，请联系管理员处理！");
        }
    }
    
    /**
     * 根据tablefield,tabledataid,查询多语对象
     * 获取多语言value
     * @param orgValue
     * @param tableDataId
     * @param tableField
     * @param user
     * @return
     */
    public String commonMulGet(String orgValue, Long tableDataId, String tableField, SimpleEmployee user) {
        // The label id comes from the cached mapping for the user's tenant.
        Long nameLabelId = mutilangSetCacheCmd.selectLabelId(tableDataId, tableField, user.getTenantKey());
        return commonMulGet(orgValue, nameLabelId, user);
    }
    
    /**
     * 根据lableid查询多语对象
     * 获取多语言value
     * @param orgValue
     * @param nameLabelId
     * @param user
     * @return
     */
    public String commonMulGet(String orgValue, Long nameLabelId, SimpleEmployee user) {
        // Requires a real label id; null or -1 returns orgValue without any lookup.
        if(com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(nameLabelId) && nameLabelId != -1) {
        	String newValue = I18nMultilangsetUtil.replaceMultilangsetData(orgValue, "ebuilder_form", "", I18nLanguageUtil.getLangId(user.getEmployeeId()), user.getTenantKey(), nameLabelId);
        	if(com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(newValue)) return newValue;
            EBFormMultilangSet ebFormMultilangSet = mutilangSetCacheCmd.getEbFormMultilangSet(nameLabelId,user.getEmployeeId(),user.getTenantKey());
            // The fallback record counts only if its fieldvalue is non-empty, so an empty stored
            // value falls through to orgValue.
            if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(ebFormMultilangSet) && com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(ebFormMultilangSet.getFieldvalue())) {
                return ebFormMultilangSet.getFieldvalue();
            }
        }
        return orgValue;
    }
    
    /**
     * json转对象
     * @param name
     * @param employeeId
     * @param tenantKey
     * @return
     */
	public Map<String, Object> getMultilangNameMap(String name,Long employeeId,String tenantKey) {
		// Same parsing as the two-argument form, but a map without nameAliasLabelId is kept as it
		// is, and a map with it has nameAlias replaced by the resolved text. Example:
		// {"nameAlias":"Title","nameAliasLabelId":"42"} comes back with nameAlias in the
		// employee's language.
		Map<String, Object> resultMap = new HashMap<String, Object>();
    	Optional<Map<String, Object>> nameOptionalMap = check(name);
    	if(!nameOptionalMap.equals(Optional.empty())&&nameOptionalMap.isPresent()&&(nameOptionalMap.get() instanceof Map)) {
    		Map<String, Object> nameMap = nameOptionalMap.get();
    		if(nameMap.containsKey("nameAliasLabelId")) {
    			String multilangSetName = getMultilangSetName(nameMap,employeeId, tenantKey);
                nameMap.put("nameAlias", multilangSetName);
    		}
    		resultMap = nameMap;
    	}
    	return resultMap;
    }

	/**
	 * 保存多语言集合对象
	 * @param tableDataid
	 * @param nameMap
	 * @param tableField
	 * @param employeeId
	 * @param tenantKey
	 */
	public void saveEBFormMultilingual(Long tableDataid, Map<String, Object> nameMap,String tableField,Long employeeId, String tenantKey) {
		// A non-empty nameAliasLabelId means the mapping is upserted; no id means the field no
		// longer has a label.
		if (Util.isNotEmpty(Util.null2String((nameMap.get("nameAliasLabelId"))))) {
			Long nameAliasLabelId = Util.getLongValue(nameMap.get("nameAliasLabelId"));
			saveEBFormMultilingual(tableDataid, nameAliasLabelId, tableField, employeeId, tenantKey);
		} else {
			// Marks the mapping for this data id and field through updateEbdfMultilangsetStatus,
			// then evicts the cached label id so later lookups stop returning the old one.
			multilangSetDao.updateEbdfMultilangsetStatus(tableDataid, tableField, tenantKey);
			String cacheKey = "LabelId_" + tableDataid + "_" + tableField + "_" + tenantKey;
			cache.del("MUTILANG_QUERY_LABELID", cacheKey);
			logger.error("ebdf_multilangset 表tableDataid 为：{} 的数据已被删除,tableField:{},employeeId:{},tenantKey:{}", tableDataid,
					tableField, employeeId, tenantKey);
		}
	}

    /**
     * 保存多语言集合对象
     * @param tableDataid
     * @param lableid
     * @param tableField
     * @param employeeId
     * @param tenantKey
     */
    public void saveEBFormMultilingual(Long tableDataid, Long lableid,String tableField,Long employeeId, String tenantKey) {
        try {
        	// Looks up by data id, field and label id together, so a different label id for the
        	// same data id and field finds no row and is inserted as a new one.
        	EBFormMultilingual ebFormMultilingual = multilangSetDao.selectEBFormMultilingual(tableDataid, tableField, lableid, tenantKey);
        	if(Util.isEmpty(ebFormMultilingual)) {
        		ebFormMultilingual = new EBFormMultilingual();
                // New rows get a generated id, the employee as creator and deleteType 0.
                Long id = IdGenerator.generate();
                ebFormMultilingual.setId(id);
                ebFormMultilingual.setCreateTime(DateUtils.getCurrentTimestamp());
                ebFormMultilingual.setCreator(employeeId);
                ebFormMultilingual.setTenantKey(tenantKey);;
                ebFormMultilingual.setDeleteType(0);
                ebFormMultilingual.setLableid(lableid);
                ebFormMultilingual.setTableDataid(tableDataid);
                ebFormMultilingual.setTableField(tableField);
                multilangSetDao.insertEBFormMultilingual(ebFormMultilingual);
        	}else {
        		//更新
                ebFormMultilingual.setLableid(lableid);
                ebFormMultilingual.setTableDataid(tableDataid);
                ebFormMultilingual.setTableField(tableField);
                ebFormMultilingual.setTenantKey(tenantKey);
                ebFormMultilingual.setUpdateTime(DateUtils.getCurrentTimestamp());
                multilangSetDao.updateEBFormMultilingual(ebFormMultilingual);
        	}
            //更新缓存key
            String cacheKey = "LabelId_" + tableDataid + "_" + tableField + "_" + tenantKey;
            // Eviction runs after both insert and update; without it, selectLabelId could keep
            // serving the label id cached before this save.
            cache.del("MUTILANG_QUERY_LABELID", cacheKey);
        } catch (Exception e) {
        	logger.error("saveEBFormMultilingual ex：", e);
            // Any DAO or cache failure surfaces as AppException, with the cause logged.
            throw new AppException("多语言保存失败");
        }
    }

    /**
     * 查询多语对象表
     * @return
     */
    public Long selectLabelid(Long tableDataid,String tableField,String tenantKey) {
    	// Normalizes a missing label id to -1L, so callers never receive null.
    	Long lableid = mutilangSetCacheCmd.selectLabelId(tableDataid, tableField, tenantKey);
    	if(Util.isNotEmpty(lableid) && lableid != -1) {
    		return lableid;
    	}
    	return -1L;
    }
    
    /**
     * 处理多语言保存
     * */
	public void handleButtonEventRequest(ButtonEventRequest buttonEventRequest,
			ButtonEventRequestMul buttonEventRequestMul, User user, String tableField, boolean iscopy) {
		// Button-event saving and the echo for display below are both handled entirely by
		// MutilangSetHelper with the same arguments.
		mutilangSetHelper.handleButtonEventRequest(buttonEventRequest, buttonEventRequestMul, user, tableField, iscopy);
	}
	
	/**
	 * 处理多语言回显
	 * */
	public void handleViewDescribeRequest(ButtonEventRequest buttonEventRequest,
			ButtonEventRequestMul buttonEventRequestMul, User user, String tableField, boolean iscopy) {
		mutilangSetHelper.handleViewDescribeRequest(buttonEventRequest, buttonEventRequestMul, user, tableField, iscopy);
	}
	
	/**
	 * 获取多语言集合
	 * @return
	 */
	public Map<Long,EBFormBatchMultilingual> getEBFormBatchMultilingualListMap(List<Long> tableDataid,String tableField,Long employeeId, String tenantKey){
		Map<Long, EBFormBatchMultilingual> ebFormBatchMultilingualMap = new HashMap<Long, EBFormBatchMultilingual>();
		// A null or empty id list returns an empty map without any lookup.
		if(Util.isNotEmpty(tableDataid)) {
			List<EBFormBatchMultilingual> ebFormBatchMultilingualList = mutilangSetCacheCmd.getEBFormBatchMultilingualList(tableDataid, tableField, employeeId, tenantKey);
			// Keeps one record per dataId, the first the TreeSet accepts, sorted by dataId; this
			// stops Collectors.toMap below from throwing IllegalStateException on duplicate keys.
			ebFormBatchMultilingualList = ebFormBatchMultilingualList.stream().collect(Collectors.collectingAndThen(
		                Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(EBFormBatchMultilingual::getDataId))), ArrayList::new));
			if(Util.isNotEmpty(ebFormBatchMultilingualList)) {
				ebFormBatchMultilingualMap = ebFormBatchMultilingualList.stream().collect(Collectors.toMap(EBFormBatchMultilingual::getDataId, Function.identity()));
				if(Util.isEmpty(ebFormBatchMultilingualMap)) ebFormBatchMultilingualMap = new HashMap<Long, EBFormBatchMultilingual>();
			}
		}
		return ebFormBatchMultilingualMap;
	}
	
	/**
	 * 获取多语言集合
	 * @return Map<String,Object>
	 */
	public Map<Long,Map<String,Object>> getEBFormBatchMultilingualNameMap(List<Long> tableDataid,Map<Long, String> orgValueMap,String tableField,Long employeeId, String tenantKey){
		Map<Long, Map<String,Object>> ebFormBatchMultilingualNameMap = new HashMap<Long, Map<String,Object>>();
		if(Util.isNotEmpty(tableDataid)) {
			List<EBFormBatchMultilingual> ebFormBatchMultilingualList = mutilangSetCacheCmd.getEBFormBatchMultilingualList(tableDataid, tableField, employeeId, tenantKey);
			if(Util.isNotEmpty(ebFormBatchMultilingualList)) {
				// Effectively-final copy, needed because the lambda cannot capture the
				// reassignable local.
				Map<Long, Map<String,Object>> finalEbFormBatchMultilingualNameMap = ebFormBatchMultilingualNameMap;
				ebFormBatchMultilingualList.forEach(ebFormBatchMultilingual->{
					Map<String, Object> nameMap = new HashMap<String, Object>();
		        	// Each record becomes {nameAlias, nameAliasLabelId}; a record without
		        	// fieldValue falls back to orgValueMap by dataId. Records sharing a dataId
		        	// overwrite each other, so the last one wins.
		        	if (Util.isNotEmpty(ebFormBatchMultilingual.getFieldValue())) {
		        		nameMap.put("nameAlias", ebFormBatchMultilingual.getFieldValue());
		        	}else {
		        		String orgValue = Util.null2String(orgValueMap.get(Long.valueOf(ebFormBatchMultilingual.getDataId())));
		        		nameMap.put("nameAlias", orgValue);
		        	}
		        	// The label id is stored as a string, matching what getMultilangSetName
		        	// expects.
		        	nameMap.put("nameAliasLabelId", Util.null2String(Long.valueOf(ebFormBatchMultilingual.getLableid())));
		        	finalEbFormBatchMultilingualNameMap.put(ebFormBatchMultilingual.getDataId(), nameMap);
				});
				if(Util.isEmpty(ebFormBatchMultilingualNameMap)) ebFormBatchMultilingualNameMap = new HashMap<Long, Map<String,Object>>();
			}
		}
		return ebFormBatchMultilingualNameMap;
	}
    
	/**
	 * 根据tableDataId和tableField查询多语言,无多语言配置时返回原始值
	 * 回退值走缓存获取
	 */
	public String getMultilingualNameAlias(String original, Long tableDataId, String tableField, Long employeeId,
			String tenantKey) {
		// The label id comes from the cached mapping; null or -1 returns original untouched.
		Long tartgetId = mutilangSetCacheCmd.selectLabelId(tableDataId, tableField, tenantKey);
		if (Util.isNotEmpty(tartgetId) && tartgetId != -1) {
			return getMultilingualForSingleCache(original, tableField, employeeId, tenantKey, tartgetId);
		}
		return original;
	}

	/**
	 * 根据tableDataId和tableField查询多语言 返回结构=>{nameAliasLabelId:xxx , nameAlias:xxx}
	 * 无多语言配置时返回空map，回退值走缓存获取
	 */
	public Map<String, Object> getMultilingualNameAliasMap(String original, Long tableDataId, String tableField, Long employeeId,
			String tenantKey) {
		Long tartgetId = mutilangSetCacheCmd.selectLabelId(tableDataId, tableField, tenantKey);
		if (Util.isNotEmpty(tartgetId) && tartgetId != -1) {
			Map<String, Object> nameAliasMap = new HashMap<>();
			nameAliasMap.put("nameAlias", getMultilingualForSingleCache(original, tableField, employeeId, tenantKey, tartgetId));
			// nameAliasLabelId here is the Long itself, not a string as in getMultilingualNameMap,
			// so readers of both maps must accept either type.
			nameAliasMap.put("nameAliasLabelId", tartgetId);
			return nameAliasMap;
		}
		return new HashMap<>();
	}
	
	/**
	 * 获取默认值
	 * @param ebFormBatchMultilingual
	 * @param defaultName
	 * @return
	 */
	public MulLanguage getMulLanguage(EBFormBatchMultilingual ebFormBatchMultilingual,String defaultName){
		MulLanguage mulLanguage = new MulLanguage();
		// With a record, its fieldValue and label id are used even if fieldValue is empty;
		// defaultName is used only when the record is missing, and then no label id is set.
		if(Util.isNotEmpty(ebFormBatchMultilingual)) {
			mulLanguage.setNameAlias(ebFormBatchMultilingual.getFieldValue());
			mulLanguage.setNameAliasLabelId(Util.null2String(ebFormBatchMultilingual.getLableid()));
		}else {
			mulLanguage.setNameAlias(defaultName);
		}
		return mulLanguage;
	}
	
	/**
	 * 单条查询
	 * tartgetId 一定有
	 * @param original
	 * @param tableField
	 * @param employeeId
	 * @param tenantKey
	 * @param tartgetId
	 * @return
	 */
	public String getMultilingualForSingleCache(String original,  String tableField,
    		Long employeeId, String tenantKey,Long tartgetId) {
		String mulValue = getMultilingualForSingle(original, tableField, employeeId, tenantKey, tartgetId);
		// An empty result, or one equal to original ignoring case, counts as "not translated" and
		// the cached record is tried. Example: original "Name" with library result "name" returns
		// the cached fieldvalue if a record exists, else "name". original must be non-null
		// whenever the library returns a non-empty value, because equalsIgnoreCase is called on
		// it.
		if (Util.isEmpty(mulValue)||original.equalsIgnoreCase(mulValue)) {
			EBFormMultilangSet ebFormMultilangSet = mutilangSetCacheCmd.getEbFormMultilangSet(tartgetId, employeeId,
					tenantKey);
			if (Util.isNotEmpty(ebFormMultilangSet)) {
				return ebFormMultilangSet.getFieldvalue();
			}
        }
        return mulValue;
    }
    
	/**
	 * 单条查询
	 * tartgetId 一定有
	 * @param original
	 * @param tableField
	 * @param employeeId
	 * @param tenantKey
	 * @param tartgetId
	 * @return
	 */
    public String getMultilingualForSingle(String original,  String tableField,
    		Long employeeId, String tenantKey,Long tartgetId) {
        // Single-label lookup; unlike most lookups in this class, it passes tableField to the
        // library instead of an empty string.
        return I18nMultilangsetUtil.replaceMultilangsetData(original,
                "ebuilder_form", tableField, I18nLanguageUtil.getLangId(employeeId), tenantKey, tartgetId);
    }
    
    /**
     * 批量查询多语言
     * Map<Long,String> key=tartgetId value=original
     * Map<Long,String> key=tartgetId value=mulValue
     * @param targetId2Original
     * @param tableDataIds
     * @param tableField
     * @param employeeId
     * @param tenantKey
     * @return
     */
    public Map<Long,String> getMultilingualForBatchCache(Map<Long,String> targetId2Original,List<Long> tableDataIds,  String tableField,
    		Long employeeId, String tenantKey) {
    	// Input keys are label ids and values are original texts; the library returns translations
    	// under the same keys.
    	Map<Long,String> targetId2MulValue = getMultilingualForBatch(targetId2Original, tableField, employeeId, tenantKey);
    	// Falls back only when the whole result is empty, rebuilding label id to fieldValue from
    	// the batch records of tableDataIds; duplicate label ids among those records make toMap
    	// throw.
    	if(Util.isEmpty(targetId2MulValue)) {
    		List<EBFormBatchMultilingual> ebFormBatchMultilingualList = mutilangSetCacheCmd.getEBFormBatchMultilingualList(tableDataIds, tableField, employeeId, tenantKey);
    		return ebFormBatchMultilingualList.stream().collect(Collectors.toMap(EBFormBatchMultilingual::getLableid, EBFormBatchMultilingual::getFieldValue));
    	}else {
    		return targetId2MulValue;
    	}
    }
    
    /**
     * 批量查询多语言
     * Map<Long,String> key=tartgetId value=original
     * Map<Long,String> key=tartgetId value=mulValue
     * @param targetId2Original
     * @param tableField
     * @param employeeId
     * @param tenantKey
     * @return
     */
    public Map<Long,String> getMultilingualForBatch(Map<Long,String> targetId2Original,  String tableField,
    		Long employeeId, String tenantKey) {
        // Resolves every label in a single library call for the employee's language.
        return I18nMultilangsetUtil.replaceMultilangsetData(targetId2Original,
                "ebuilder_form", tableField, I18nLanguageUtil.getLangId(employeeId), tenantKey);
    }

	/**
	 * 获取多语言集合,返回多语言集合
	 * @param tableDataid
	 * @param tableField
	 * @param employeeId
	 * @param tenantKey
	 */
	public List<EBFormBatchMultilingual> getEBFormBatchMultilingualList(List<Long> tableDataid,  String tableField,
    		Long employeeId, String tenantKey) {
		// An empty id list returns an immutable empty list without a DAO call; otherwise the DAO
		// is read by language id and failures are wrapped in AppException.
		if(Util.isEmpty(tableDataid)) return Collections.emptyList();
    	try {
    		int languageId = I18nLanguageUtil.getLangId(employeeId);
    		List<EBFormBatchMultilingual> ebFormBatchMultilingualList = multilangSetDao.getMultilinguals(tableDataid, tableField, languageId, tenantKey);
            return ebFormBatchMultilingualList;
        } catch (Exception e){
        	logger.error("获取多语言字段值集合异常：",e);
            throw new AppException("获取多语言字段值集合异常，请联系管理员处理");
        }
    }
    
	/**
	 * 删除多语言集合
	 * @param tableDataid
	 * @param tableField
	 * @param tenantKey
	 */
	public void updateEbdfMultilangsetStatus(Long tableDataid,  String tableField,String tenantKey) {
    	try {
    		// Leaves the MUTILANG_QUERY_LABELID entry in place, unlike the removal branch of
    		// saveEBFormMultilingual.
    		multilangSetDao.updateEbdfMultilangsetStatus(tableDataid, tableField, tenantKey);
        } catch (Exception e){
        	logger.error("多语言删除异常：",e);
            throw new AppException("多语言删除异常，请联系管理员处理");
        }
    }
    
	/**
	 * 赋值和保存多语言集合
	 * @param tableDataId
	 * @param nameMap
	 * @param employee
	 * @param tableField
	 */
	public void handleMultilingSet(Long tableDataId,Map<String, Object> nameMap, SimpleEmployee employee,String tableField) {
		// Order matters: the mapping is stored or removed first, then nameAlias is pushed as the
		// label's default text; the sync does nothing when either key is missing or the label id
		// is empty.
		saveEBFormMultilingual(tableDataId, nameMap, tableField,employee.getEmployeeId(), employee.getTenantKey());
		// 同步多语言默认值
		syncMultilangsetDefaultValue(nameMap);
	}

	/**
	 * 适合于nameAlia为多行文本的同步key
	 * @param nameMap
	 */
	public void syncMultilangsetMultilineDefaultValue(Map<String, Object> nameMap) {
		// Both keys must be present and the label id non-empty; the library receives a single
		// entry, label id to nameAlias, both as strings. Differs from syncMultilangsetDefaultValue
		// only in the library method called.
		if (Util.isNotEmpty(nameMap) && nameMap.containsKey("nameAlias") && nameMap.containsKey("nameAliasLabelId")) {
			Map<String, String> sysnMap = new HashMap<>();
			if (Util.isNotEmpty(nameMap.get("nameAliasLabelId"))) {
				sysnMap.put(Util.null2String(nameMap.get("nameAliasLabelId")),
						Util.null2String(nameMap.get("nameAlias")));
				try {
					I18nMultilangsetUtil.syncMultilangsetMultilineDefaultValue("ebuilder_form", "", sysnMap);
				} catch (Exception e) {
					logger.error("syncMultilangsetMultilineDefaultValue ex：", e);
					throw new AppException("多语言数据同步异常");
				}
			}
		}
	}

	/**
	 * 适合于nameAlia为单行文本的同步key
	 * @param nameMap
	 */
	public void syncMultilangsetDefaultValue(Map<String, Object> nameMap) {
		// Same checks and single-entry map as the multiline variant, sent to the single-line sync
		// method; failures become AppException.
		if (Util.isNotEmpty(nameMap) && nameMap.containsKey("nameAlias") && nameMap.containsKey("nameAliasLabelId")) {
			Map<String, String> sysnMap = new HashMap<>();
			if (Util.isNotEmpty(nameMap.get("nameAliasLabelId"))) {
				sysnMap.put(Util.null2String(nameMap.get("nameAliasLabelId")),
						Util.null2String(nameMap.get("nameAlias")));
				try {
					I18nMultilangsetUtil.syncMultilangsetDefaultValue("ebuilder_form", "", sysnMap);
				} catch (Exception e) {
					logger.error("syncMultilangsetDefaultValue ex：", e);
					throw new AppException("多语言数据同步异常");
				}
			}
		}
	}
	
	public String getMultilingNameByLableId(String original, Long lableId, Long employeeId, String tenantKey) {
		// Uses the 4Set variant of the library lookup, with an empty table field.
		int languageId = I18nLanguageUtil.getLangId(employeeId);
        return I18nMultilangsetUtil.replaceMultilangsetData4Set(original, "ebuilder_form", "", languageId,
                tenantKey, lableId);
    }
	
	public String getMultilingualByJson(String multilingualJson, Long employeeId, String tenantKey) {
		String label = "";
		if (!StringUtils.isEmpty(multilingualJson)) {
			// A JSON object is read as {nameAlias, nameAliasLabelId}; a bare JSON string is
			// returned as it is; empty input or any other JSON value gives an empty string.
			Object jsonObj = JSON.parse(multilingualJson);
			if(jsonObj instanceof Map) {
				//转为map , 包含nameAlias和nameAliasLabelId
				Map<String, String> configNameMap = (Map<String, String>) jsonObj;
				
				String nameAlias = configNameMap.get("nameAlias");
				String nameAliasLabelId = configNameMap.get("nameAliasLabelId");
				 
				// Without a label id the result stays empty even when nameAlias is set.
				if(!StringUtils.isEmpty(nameAliasLabelId)) {
					 String configName = getMultilingNameByLableId(nameAlias, Long.valueOf(nameAliasLabelId), employeeId, tenantKey);
					 // Strips the two marker sequences from the resolved text; replaceAll treats
					 // them as regular expressions, but neither backquote nor tilde is special
					 // there.
					 configName = configName.replaceAll("`~`~", "");
					 configName = configName.replaceAll("~`~`", "");
					 label = configName;
				 }
			}else if(jsonObj instanceof String) {
				String configName = (String)jsonObj;
				label = configName;
			}
		}
		return label;
	}

	/**
	 * 赋值和保存多语言集合
	 * @param tableDataId
	 * @param nameMap
	 * @param user
	 * @param tableField
	 */
	public void handleMultilingSet(Long tableDataId, Map<String, Object> nameMap, User user, String tableField) {
		// Same save-then-sync order as the SimpleEmployee overload.
		saveEBFormMultilingual(tableDataId, nameMap, tableField,user.getEmployeeId(), user.getTenantKey());
		// 同步多语言默认值
		syncMultilangsetDefaultValue(nameMap);
	}
	
	
	/**
     * json字符串中获取多语言字段值
     * @param mulJsonStr
     * @param employeeId
     * @param tenantKey
     * @return
     */
    public static String getMultilingSetByJson(String mulJsonStr, Long employeeId, String tenantKey) {
    	String resultStr ="";
        // Static, so it can be used without the Spring bean; empty input returns an empty string,
        // and JSON that is not an object returns the input unchanged.
        if (Util.isNotEmpty(mulJsonStr)) {
            Object object = JSON.parse(mulJsonStr);
            if(object instanceof Map) {
            	Map<String, Object> mulJsonMap = (Map<String, Object>) JSONUtil.parse(mulJsonStr, Map.class);
	            String nameAlias = Util.null2String(mulJsonMap.get("nameAlias"));
	            String nameAliasLabelId = Util.null2String(mulJsonMap.get("nameAliasLabelId"));
	    		if(!StringUtils.isEmpty(nameAliasLabelId)) {
	    			// With a label id, nameAlias is replaced and the whole map re-serialized,
	    			// keeping other keys; without one, the input string is returned unchanged.
	    			// Example: {"nameAlias":"A","nameAliasLabelId":"7","x":1} comes back with only
	    			// nameAlias changed.
	    			String newNameAlias = getMultilingStringByI18n(nameAlias,employeeId,tenantKey,Util.getLongValue(nameAliasLabelId));
	    			mulJsonMap.put("nameAlias", newNameAlias);
		    		resultStr = JSONUtil.stringify(mulJsonMap);
	    		}else {
	    			resultStr = mulJsonStr;
	    		}
	    		
            }else {
            	return mulJsonStr;
            }
        }
        
        return resultStr;
    }
    
    /**
     * Library lookup with the module name and an empty table field; static so the JSON helpers can
     * call it.
     */
    public static String getMultilingStringByI18n(String defValue, Long employeeId, String tenantKey,Long targetId) {
        return I18nMultilangsetUtil.replaceMultilangsetData(defValue, "ebuilder_form",
                "", I18nLanguageUtil.getLangId(employeeId), tenantKey, targetId);
    }

	 /**
     * json字符串中获取多语言字段值(解析{"content":{"nameAliasLabelId":"...","nameAlias":"..."}})
     * @param mulJsonStr
     * @param employeeId
     * @param tenantKey
     * @return
     */
    public static String getMultilingSetByGroupJson(String mulJsonStr, Long employeeId, String tenantKey) {
    	// Starts from the input, so every path that changes nothing, including empty input or a
    	// missing or non-map content, returns it untouched.
    	String resultStr = mulJsonStr;
        if (Util.isNotEmpty(mulJsonStr)) {
            Object object = JSON.parse(mulJsonStr);
            if(object instanceof Map) {
            	Map<String, Object> groupMap = (Map<String, Object>) JSONUtil.parse(mulJsonStr, Map.class);
            	Object content = groupMap.get("content");
            	if(content instanceof Map) {
            		Map<String, Object> mulJsonMap = (Map<String, Object>)content;
		            String nameAlias = Util.null2String(mulJsonMap.get("nameAlias"));
		            String nameAliasLabelId = Util.null2String(mulJsonMap.get("nameAliasLabelId"));
		    		if(!StringUtils.isEmpty(nameAliasLabelId)) {
		    			String newNameAlias = getMultilingStringByI18n(nameAlias,employeeId,tenantKey,Util.getLongValue(nameAliasLabelId));
		    			mulJsonMap.put("nameAlias", newNameAlias);
		    			// The outer map is serialized, so keys beside content survive.
		    			resultStr = JSONUtil.stringify(groupMap);
		    		}else {
		    			resultStr = mulJsonStr;
		    		}
            	}
	    		
            }else {
            	return mulJsonStr;
            }
        }
        
        return resultStr;
    }
    
	/**
	 * json字符串中获取多语言字段值(解析[{"content":{"nameAliasLabelId":"...","nameAlias":"..."}},...])
	 * @param mulJsonStr
	 * @param employeeId
	 * @param tenantKey
	 * @return
	 */
	public static String getMultilingSetByGroupJsons(String mulJsonStr, Long employeeId, String tenantKey) {
		String resultStr = mulJsonStr;
		if (Util.isNotEmpty(mulJsonStr)) {
			Object object = JSON.parse(mulJsonStr);
			// Only a JSON array is processed; anything else is returned unchanged.
			if (object instanceof List) {
				List<Map<String, Object>> groupMaps = (List<Map<String, Object>>) JSONUtil.parse(mulJsonStr,
						List.class);
				List<Map> groupJsons = new ArrayList<>();
				for (Map<String, Object> map : groupMaps) {
					// Each element is serialized to text because getMultilingSetByGroupJson takes
					// a string, then parsed back to a map so the final output is one JSON array.
					String groupJson = JSONObject.toJSONString(map);
					groupJson = getMultilingSetByGroupJson(groupJson, employeeId, tenantKey);
					groupJsons.add(JSONUtil.parse(groupJson, Map.class));
				}
				resultStr = JSONObject.toJSONString(groupJsons);

			} else {
				return mulJsonStr;
			}
		}
		return resultStr;
	}
    
    /**
     * 从EBFormBatchMultilingual中获取多语言值set到obj中
     * @param entity
     * @param id  dataid,表数据主键，
     * @param fieldNameAndLangMap   Key:字段名  Value:字段多语言类型
     * @param multilingualMap  多语言对象
     */
    public <T> void setMultilingValue(T entity, Long id, Map<String, String> fieldNameAndLangMap,
    		 Map<Long,EBFormBatchMultilingual> multilingualMap) {
    	// Looks up the record by row id; without a record or a field map the entity is left
    	// unchanged.
    	EBFormBatchMultilingual remarkInfo = multilingualMap.get(id);
    	if(Util.isNotEmpty(remarkInfo) && Util.isNotEmpty(fieldNameAndLangMap)) {
    		fieldNameAndLangMap.forEach((fieldName,langType)->{
    			// Every listed field receives the same fieldValue through reflection; the language
    			// type value does not change what is written.
    			ReflectionUtils.setFieldValue(entity, fieldName, remarkInfo.getFieldValue());
    		});
    	}
    }

    /**
     * 复制多语言配置
     * @param srcTableDataId
     * @param newTableDataId
     * @param tableField
     * @param employeeId
     * @param tenantKey
     */
    @Deprecated
    public void copyMultilangeSetV1(Long srcTableDataId, Long newTableDataId, String tableField, Long employeeId, String tenantKey) {
        throw new NotImplementedException();
    }

    /**
     * 复制多语言配置
     * @param srcTableDataId
     * @param newTableDataId
     * @param tableField
     * @param employeeId
     * @param tenantKey
     * @return 新数据所用的多语言ID
     */
    public Long copyMultilangSetV1(Long srcTableDataId, Long newTableDataId, String tableField, Long employeeId, String tenantKey) {
        Long newLabelId = null;
        // Returns null when the source id is null, the source has no label id, or the copy yields
        // no id; the source label id is read from the DAO, not the cache.
        if (srcTableDataId != null ) {
            Long labelId = multilangSetDao.selectLableid(srcTableDataId, tableField, tenantKey);
            if (labelId != null) {
                newLabelId = copyMultilangeSetV2(labelId, employeeId, tenantKey);
                if (newLabelId != null) {
                    // A mapping for the new row is stored only when a copy was made, which also
                    // evicts its cached label id.
                    saveEBFormMultilingual(newTableDataId, newLabelId, tableField, employeeId, tenantKey);
                }
            }
        }
        return newLabelId;
    }


    /**
     * 复制多语言配置(根据taregetId复制，tableField沿用原配置)
     * @param taregetId
     * @param employeeId
     * @param tenantKey
     */
    public Long copyMultilangeSetV2(Long taregetId, Long employeeId, String tenantKey) {
        if (taregetId == null) {
            return null;
        }
        // The source record is loaded for the employee's language, so a label without a record in
        // that language is treated as missing and yields null.
        EBFormMultilangSet ebFormMultilangSet = getEbFormMultilangSet(taregetId, employeeId, tenantKey);
        if (ebFormMultilangSet == null) {
            String msg = "查询多语言配置记录为空：targetId=" + taregetId + ", employeeId=" + employeeId + ", tenantKey=" + tenantKey;
            // The RuntimeException is created only so the log carries a stack trace; it is not
            // thrown.
            logger.error(msg, new RuntimeException(msg));
            return null;
        }
        Long newTargetId = IdGenerator.generate();
        String tableField = Util.null2String(ebFormMultilangSet.getTablefield());
        // The library gets the source record's tenant key and table field; its return value, not
        // the pre-generated id, is what the caller receives.
        newTargetId = I18nMultilangsetUtil.copyMultiLangSet("ebuilder_form", ebFormMultilangSet.getTenantKey(), tableField, taregetId, newTargetId);
        return newTargetId;
    }



}
