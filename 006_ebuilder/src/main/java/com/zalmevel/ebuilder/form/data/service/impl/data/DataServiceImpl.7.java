package com.zalmevel.ebuilder.form.data.service.impl.data;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.form.item.WeaFormOption;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.datasecurity.cache.ClassifiedProtectionCache;
import com.zalmevel.datasecurity.entity.DSClassification;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.datasecurity.entity.WeaDSFormOption;
import com.zalmevel.ebuilder.form.base.dao.distribute.DistributeDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.utils.action.ActionParamsUtil;
import com.zalmevel.ebuilder.form.base.utils.action.ActionTypeEnum;
import com.zalmevel.ebuilder.form.base.utils.action.GetCreateDafaultValues;
import com.zalmevel.ebuilder.form.base.utils.distribute.DistributeUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.distribute.Distribute;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.association.DataAssociationService;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.utils.AssociationUtil;
import com.zalmevel.ebuilder.form.data.utils.TreeActionParmUtil;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.datasecurity.dto.WeaDSFormOptionDto;
import com.zalmevel.ebuilder.form.entity.data.CreateDefaultValueRequest;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.entity.datasource.ViewDataSource;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@AopClass
public class DataServiceImpl implements DataService {
	
	@Autowired
	private DataDao dataDao;
	
	@Autowired
	private ObjDao objDao;
	
	@Autowired
	private PermissionUtils permissionUtils;
	
	@Autowired
	private ObjService objService;
	
	private static final Logger logger = LoggerFactory.getLogger(DataServiceImpl.class);
	
	@Autowired
	private DataAssociationService dataAssociationService;
	
	@Autowired
	private AssociationUtil associationUtil;
	
	@Autowired
	private DistributeUtil distributeUtil;
	
	@Autowired
	private DistributeDao distributeDao;
	
	@Autowired
	private ClassficationHelper classficationHelper;
	
	@Autowired
	private EbdfEncryptHelper encryptHelper;
	
	@Autowired
	private FormAPIService formAPIService;

	@Autowired
	private ButtonDao buttonDao;

	@Autowired
	private TreeActionParmUtil treeActionParmUtil;

	@Autowired
	private ActionParamsUtil actionParamsUtil;

	@Autowired
	private GetCreateDafaultValues getCreateDafaultValues;

	@Autowired
	private EbFormRuntimeRPCService ebFormRuntimeRPCService;

	@Autowired
	private ClassifiedProtectionCache classifiedProtectionCache;

	@Deprecated
	private List<WeaFormOption> handleDataClassification(Map<String,Object> dataInfo, Obj obj) {
		return Collections.emptyList();
	}

	/**
	 * Builds the classification options for a record, only when the object has classification
	 * enabled (value 1). Drafts (data_status 0) get the user's full option list with the saved one
	 * marked default; other records get a single option for the saved classification.
	 */
	private List<WeaDSFormOptionDto> handleDataClassification(Map<String, Object> dataInfo, Obj obj, SimpleEmployee user) {
		if(Objects.isNull(obj.getClassification()) || obj.getClassification() != 1) {
			return Collections.emptyList();
		}
		
		String classification = StringUtils.toString(dataInfo.get("classification"));
		String classificationExpire = StringUtils.toString(dataInfo.get("classification_expire"));
		
		// 获取当前数据状态
		int dataStatus = Util.getIntValue(Util.null2String(dataInfo.get("data_status")));
		if (dataStatus == 0) {
			// 当前数据为草稿数据 获取默认数据分类列表
			handleUserClassification(dataInfo, (SimpleEmployee) UserContext.getCurrentUser(), obj);
			// handleUserClassification replaces the "classification" value in dataInfo, which held
			// the saved classification id read above, with the option list.
			@SuppressWarnings("unchecked")
			List<WeaDSFormOptionDto> classList = (List<WeaDSFormOptionDto>) dataInfo.get("classification");
			if(!CollectionUtils.isEmpty(classList)) {
				String tempClassficationExpire = classificationExpire;
				// peek changes the options themselves, so the list stored in dataInfo is marked
				// too; only the saved option gets the saved expiry.
				final List<WeaDSFormOptionDto> collect = classList.stream().peek((weaFormOption) -> {
					if (classification.equals(weaFormOption.getId())) {
						weaFormOption.setIsDefault(1);
						weaFormOption.setValidity(tempClassficationExpire);
					} else {
						weaFormOption.setIsDefault(0);
					}
				}).collect(Collectors.toList());
				return collect;
			}
			return (List<WeaDSFormOptionDto>) dataInfo.get("classification");
		} else {
			// 数据分类处理
			int classificationCode = Util.getIntValue(classification);
			// Non-draft data needs a cached classification for the tenant; a missing cache entry
			// would fail on the getValidity() call.
			DSClassification classificationCache = classifiedProtectionCache.getResourceClassificationCache(obj.getTenantKey(), classificationCode);
			// 如果指定了分类的有效期就使用，否则使用资源绑定的分类的有效期
			String validity = Util.isNotEmpty(classificationExpire) ? classificationExpire : Util.null2String(
					classificationCache.getValidity());
			WeaDSFormOptionDto formOption = new WeaDSFormOptionDto(classification, buildClassificationShowName(classificationCache),
					classificationCache.getIsDefault(), validity, classificationCache.getValidityDefault());
			formOption.setIdentifier(classificationCache.getIdentifier());
			return Collections.singletonList(formOption);
		}

	}

	/**
	 * Prefers the custom show name, falls back to the standard one, and gives "" when no
	 * classification is cached.
	 */
	private String buildClassificationShowName(DSClassification classificationCache) {
		if (classificationCache == null) {
			return "";
		}
		if (StringUtils.isEmpty(classificationCache.getCustomShowName())) {
			return classificationCache.getShowName();
		}
		return classificationCache.getCustomShowName();
	}

	/**
	 * The user's options are resolved to resource info where possible; if that gives nothing, the
	 * raw options are stored instead.
	 */
	private void handleUserClassification(Map<String,Object> dataInfo, SimpleEmployee user, Obj obj) {
		if(Objects.isNull(obj.getClassification()) || obj.getClassification() != 1) {
			return;
		}
		List<WeaDSFormOption> weaDSFormOptions = objService.getWeaFormClassificationByUser(user);
		List<WeaDSFormOptionDto> weaDSFormOptionDtos = classficationHelper.getWeaDSFormResourceInfo(weaDSFormOptions, user);
		if (!CollectionUtils.isEmpty(weaDSFormOptionDtos)) {
			dataInfo.put("classification", weaDSFormOptionDtos);
		} else {
			dataInfo.put("classification", weaDSFormOptions);
		}
	}
	
	@Override
	public boolean checkRight(String rightType, Long objId, Long dataId, SimpleEmployee user) {
		String dataStatus = "1";
		Long creatorId = 0L;
		if(dataId > 0){
			Map<String, Object> data = dataDao.getSimpleDataByDataId(dataId,user.getTenantKey());
			dataStatus = Util.null2String(data.get("data_status"));
			creatorId = Util.getLongValue(Util.null2String(data.get("creator")),0l);
		}
		// Draft data is visible only to its creator, regardless of any configured rights.
		if (dataStatus.equals("0")) {
			if (creatorId.equals(user.getEmployeeId())) {
				return true;
			} else {
				return false;
			}
		}
		// External users are checked by a separate rule set.
		if (user.isExtra()) {
			return permissionUtils.checkDataRightByExtra(user, objId, dataId, rightType);
		}
		return permissionUtils.checkDataRight(user, objId, dataId, rightType);
	}
	
	@Override
    public List<Map> getCreateDefaultValue(CreateDefaultValueRequest createDefaultValueRequest, SimpleEmployee user) {
        Long distributeId = createDefaultValueRequest.getDistributeId();
        // For distributed forms, defaults are computed as the user chosen by the distribute config
        // rather than the caller.
        if (Util.isNotEmpty(distributeId)) {
            Distribute distribute = distributeDao.getById(distributeId);
            user = distributeUtil.getCorrectUser(distribute, null, user);
        }
        List<Map> result = new ArrayList<>();
        String openSource = Util.null2String(createDefaultValueRequest.getOpenSource());
        String associationId = Util.null2String(createDefaultValueRequest.getAssociationId());
        String dataId = Util.null2String(createDefaultValueRequest.getAssociationDataId());
        Long objId = Util.getLongValue(Util.null2String(createDefaultValueRequest.getObjId()));

        // paramWrapper is made non-null here because later steps read and write it without checks.
        if (Util.isEmpty(createDefaultValueRequest.getParamWrapper())) {
            createDefaultValueRequest.setParamWrapper(new HashMap<>());
        }
        Map<String, Object> paramWrapper = createDefaultValueRequest.getParamWrapper();
        Object customParam = createDefaultValueRequest.getCustomParam();
        if (Util.isNotEmpty(customParam)) {
            JSONObject customParamNew = JSONObject.parseObject(JSONObject.toJSONString(customParam));
            // Custom params only fill keys that are missing or empty in paramWrapper; existing
            // values win.
            for (Map.Entry<String, Object> customEntry : customParamNew.entrySet()) {
                String key = customEntry.getKey();
                Object value = customEntry.getValue();
                Object o = paramWrapper.get(key);
                if (Util.isEmpty(o)) {
                    paramWrapper.put(key, value);
                }
            }
        }
		// Must run before the system defaults are built, because it rewrites paramWrapper and
		// linkInfo which those lookups read.
		boolean autoFullParams = resetRequestConfigForAutoFillParams(user, openSource, createDefaultValueRequest);

		// 获取通用按钮的默认值
        List<Map> urlResult = getCreateDefaultValueByParams(createDefaultValueRequest, user, openSource);
        // 获取系统创建按钮的默认值
        result = getCreateBySystemViewOrAction(createDefaultValueRequest, user, result, objId, autoFullParams);
        // 获取关联新建按钮的默认值
        if (!"".equals(associationId) && !"".equals(dataId)) {
            List<Map> defaultResult = dataAssociationService.getDefaultValueByDefaultAssociation(associationId, dataId, user);
            // merge defaultResult
            result = mergeResult(result,defaultResult);
        }
        // merge urlResult
        result = mergeResult(result,urlResult);
		
		// Defaults copied from stored data hold ciphertext for encrypted fields; content is
		// decrypted so the new form shows the plain value. Empty content is left as is.
		if (Util.isNotEmpty(result) && encryptHelper.isEbuilderEncrypt(user.getTenantKey())) {
			// 加密字段赋值默认值解密
			List<Long> allFieldIds = result.stream().map(n -> Util.getLongValue(Util.null2String(n.get("fieldId")))).collect(
					Collectors.toList());
			List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), allFieldIds);
			if (Util.isNotEmpty(encryptFieldIds)) {
				for (Map map : result) {
					Long fieldId = Util.getLongValue(Util.null2String(map.get("fieldId")));
					if (encryptFieldIds.contains(fieldId)) {
						Map<String, Object> data = (Map<String, Object>) map.get("data");
						String content = Util.null2String(data.get("content"));
						if (Util.isNotEmpty(content)) {
							String originValue = encryptHelper.decryptSingleData(content, fieldId, user.getTenantKey());
							data.put("content", originValue);
						}
					}
				}
			}
		}
		// Desensitized fields are filled from the record being copied (isCopy holds its data id),
		// but only for field ids not already in result, so earlier defaults are never overwritten.
		if (encryptHelper.isEbuilderEncrypt(user.getTenantKey())) {
			// 补充复制数据中脱敏字段的默认值
			List<Long> desenseFieldIds = getDesenseFormFieldIds(createDefaultValueRequest, user);
			if (Util.isNotEmpty(desenseFieldIds)) {
				// 获取复制页面的脱敏字段内容
				Long isCopy = Util.getLongValue(Util.null2String(createDefaultValueRequest.getIsCopy()));
				List<Map> formDataDetails = getFormDataDetails(isCopy, user, desenseFieldIds);
				// 去掉result 已经有的值
				Set<Long> existFieldIds = result.stream()
						.map(n -> Util.getLongValue(Util.null2String(n.get("fieldId"))))
						.collect(Collectors.toSet());
				List<Map> addFormDataDetails;
				if (Util.isNotEmpty(existFieldIds)) {
					addFormDataDetails = formDataDetails.stream()
							.filter((n) -> !existFieldIds.contains(
									Util.getLongValue(Util.null2String(n.get("fieldId")))))
							.collect(Collectors.toList());
				} else {
					addFormDataDetails = formDataDetails;
				}
				result.addAll(addFormDataDetails);
			}
		}
        // Serializing the request or result may fail; logging must not break the response.
        try {
            if (logger.isInfoEnabled()) {
                logger.info("getCreateDefaultValue:params:{} result:{}", JSONObject.toJSONString(createDefaultValueRequest), JSONObject.toJSONString(result));
            }
        } catch (Exception e) {
            logger.info("getCreateDefaultValue:catch", e);
        }
        // Empty entries are removed last so none of the merge steps above see a shorter list.
        result = result.stream().filter(Util::isNotEmpty).collect(Collectors.toCollection(ArrayList::new));
        return result;
    }

    /**
     * Only for "create" or a standard action opened from an associated action: drops the
     * associated link's field params from paramWrapper, removes link params that the table's
     * "tableAdd" button also sets, stores the trimmed link in linkInfo, and reports whether the
     * link has autoFillParams set to true. Any exception is logged and yields false.
     */
    private boolean resetRequestConfigForAutoFillParams(SimpleEmployee user, String openSource,
                                                        CreateDefaultValueRequest createDefaultValueRequest) {
        try {
            Map<String, Object> paramWrapper = createDefaultValueRequest.getParamWrapper();
            if (!"create".equals(openSource) && !ActionTypeEnum.isStandardAction(openSource)) {
                return false;
            }
            String pwOpenSource = Util.null2String(paramWrapper.get("openSource"));
            if (!ActionTypeEnum.associated.name().equals(pwOpenSource)) {
                return false;
            }
            BaseAction baseAction = actionParamsUtil.getBaseActionByActionId(ActionTypeEnum.associated, Util.getLongValue(
                    paramWrapper.get(
                            "targetConditionId")), user.getTenantKey());
            JSONObject urlObj = ActionParamsUtil.getUrlWithBastAction(baseAction);
            if (Util.isEmpty(urlObj) || Util.isEmpty(urlObj.get("params"))) {
                return false;
            }
            List<Object> params = (List<Object>) urlObj.get("params");
            for (Object param : params) {
                JSONObject paramObj = (JSONObject) ((Object) param);
                Object name = paramObj.get("name");
                if (name instanceof JSONObject) {
                    JSONObject nameObj =  (JSONObject) ((Object) name);
                    // Link params are keyed in paramWrapper as "field_" plus the param's name id,
                    // e.g. id 42 removes "field_42", so values carried by the link do not also
                    // arrive as plain params.
                    String idKey = "field_" + Util.null2String(nameObj.get("id"));
                    paramWrapper.remove(idKey);
                }
            }

            // 去掉配置和新建按钮冲突的配置中值
            List<Button> buttonsByButtonKey = buttonDao.getButtonsByButtonKey(
                    Util.getLongValue(createDefaultValueRequest.getObjId()),
                    new String[]{"tableAdd"}, user.getTenantKey());
            JSONArray createActionParams = new JSONArray();
            if (Util.isNotEmpty(buttonsByButtonKey)) {
                // Only the first "tableAdd" button's sysParams are consulted when several exist.
                Button button = buttonsByButtonKey.get(0);
                String sysParams = button.getSysParams();
                if (Util.isNotEmpty(sysParams)) {
                    createActionParams.addAll(JSONArray.parseArray(sysParams));
                }
            }
            Set<String> createFieldIdSet = Optional.ofNullable(createActionParams).orElse(new JSONArray()).stream().map(e -> {
                try {
                    JSONObject paramObj = (JSONObject) e;
                    Object name = paramObj.get("name");
                    if (!(name instanceof JSONObject)) {
                        return null;
                    }
                    JSONObject nameObj =  (JSONObject) ((Object) name);
                    return Util.null2String(nameObj.get("id"));
                } catch (Exception exception) {
                    return null;
                }
            }).filter(Util::isNotEmpty).collect(Collectors.toSet()
            );
            // Params whose name is not a JSON object, or that cannot be read, are dropped here as
            // well, not just the ones clashing with the create button.
            params = params.stream().filter(e -> {
                try {
                    JSONObject paramObj = (JSONObject) e;
                    Object name = paramObj.get("name");
                    if (!(name instanceof JSONObject)) {
                        return false;
                    }
                    JSONObject nameObj =  (JSONObject) ((Object) name);
                    return !createFieldIdSet.contains(Util.null2String(nameObj.get("id")));
                } catch (Exception exception) {
                    return false;
                }
            }).collect(Collectors.toList());
            urlObj.put("params", params);
            createDefaultValueRequest.setLinkInfo(urlObj);
            // Objects.equals guards against a missing or non-boolean flag; only a real true
            // enables auto fill.
            return Objects.equals(true, urlObj.get("autoFillParams"));
        } catch (Exception e) {
            logger.error("error:", e);
        }
        return false;
    }

    private List<Map> getCreateBySystemViewOrAction(CreateDefaultValueRequest createDefaultValueRequest, SimpleEmployee user, List<Map> result, Long objId, boolean autoFullParams) {
        String openSource = createDefaultValueRequest.getOpenSource();
        String openSourceId = createDefaultValueRequest.getOpenSourceId();
        String targetConditionId = createDefaultValueRequest.getTargetConditionId();
        if("tree".equals(openSource)){
            if(Util.isEmpty(createDefaultValueRequest.getDataset()) || Util.isEmpty(createDefaultValueRequest.getLinkInfo())){
                Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
                String tableType = obj == null ? "" : Util.null2String(obj.getTableType());
                if(Util.isNotEmpty(obj)){
                    String sourceType = "FORM";
                    String groupId = Util.null2String(obj.getGroupId());
                    String tableId = Util.null2String(obj.getId());
                    String appId = Util.null2String(obj.getAppId());
                    if(tableType.equalsIgnoreCase("vform")){
                        sourceType = Util.null2String(obj.getDsSourceType());
                        groupId = Util.null2String(obj.getVformGroupId());
                        tableId = Util.null2String(obj.getVformSourceId());
                        appId = Util.null2String(obj.getVformAppId());
                    }
                    DataSource dataSource = new ViewDataSource(sourceType,groupId,tableId,appId);
                    result = treeActionParmUtil.getCreateDefaultValue(dataSource,createDefaultValueRequest, user);
                }
            } else {
                result = getCreateDafaultValues.getCreateDefaultValue(createDefaultValueRequest,user);
            }
        } else if("button".equals(openSource) || "listline".equals(openSource) || "field".equals(openSource) || "associated".equals(openSource)){
			// Only here is an action looked up, and getParseType() is defaulted to 0 when null,
			// but the action itself is dereferenced without a null check, so the RPC must return
			// an action for these four open sources.
			BaseAction action = ebFormRuntimeRPCService.getBaseActionByActionId(
					openSource, Util.getLongValue(targetConditionId), user.getTenantKey(),
					createDefaultValueRequest.getOpenSourceAppId());

			Integer parseType = Optional.ofNullable(action.getParseType()).orElse(0);
			// Flow requests always take defaults from the action; otherwise only parse types 0 and
			// 1 do, and for 2 or higher result stays as passed in (empty from the caller).
			if (Objects.equals(createDefaultValueRequest.getIsFlow(), "1") || parseType < 2) {
				result = getCreateDafaultValues.getCreateDefaultValue(createDefaultValueRequest,user, action);
			}
        } else if("appmenu".equals(openSource)){
            result = getAssociationParams(openSourceId, targetConditionId, user);
        } else if("gridField".equals(openSource)){
            result = getGridCreateDefaultValue(openSourceId, targetConditionId, user);
		} else if ("mindMap".equals(openSource)) {
			result = associationUtil.getMindMapCreateDefaultValue(openSourceId, targetConditionId, user);
        }
        // When the associated action asks for autoFillParams, the request's open source, source id
        // and condition id are overwritten from paramWrapper and defaults are recomputed, so
        // whatever the branch above produced is discarded and the request object stays mutated for
        // the caller.
        if (autoFullParams) {
            Map<String, Object> paramWrapper = createDefaultValueRequest.getParamWrapper();
            openSource = Util.null2String(paramWrapper.get("openSource"));
            openSourceId = Util.null2String(paramWrapper.get("openSourceId"));
            targetConditionId = Util.null2String(paramWrapper.get("targetConditionId"));
            createDefaultValueRequest.setOpenSource(openSource);
            createDefaultValueRequest.setOpenSourceId(openSourceId);
            createDefaultValueRequest.setTargetConditionId(targetConditionId);
            result = getCreateDafaultValues.getCreateDefaultValue(createDefaultValueRequest, user);
        }
        return result;
    }
	
	@Override
	@Deprecated
	public List<Map> getCreateDefaultValue(Map<String, Object> params, SimpleEmployee user) {
		return null;
	}
	
	/**
	 * Entries are keyed by fieldId as a string; a null fieldId maps to "", so all such entries
	 * share one key. On duplicate keys in mainResult the later entry wins the lookup, though all
	 * are kept in the list. Any error is logged and the list built so far is returned.
	 */
	private List<Map> mergeResult(List<Map> mainResult, List<Map> otherResult) {
		try {
			if (mainResult == null) {
				mainResult = new ArrayList<>();
			}
			Map<String, Map> resultMap = mainResult.stream()
					.collect(Collectors.toMap((s) -> Util.null2String(s.get("fieldId")), (s) -> s, (pre, next) -> next));
			for (Map item : otherResult) {
				String fieldId = Util.null2String(item.get("fieldId"));
				// An item whose fieldId is already present is skipped, so mainResult always takes
				// priority over otherResult.
				if (Util.isEmpty(resultMap.get(fieldId))) {
					mainResult.add(item);
				}
			}
		} catch (Exception e) {
			logger.error("merge error:", e);
		}
		return mainResult;
	}

	/**
	 * Returns one map per detail of the copied record whose field id is in desenseFieldIds, shaped
	 * like the other default entries: fieldId as string, the detail as data, its dataIndex and
	 * subFormId ("" for main-form fields).
	 */
	private List<Map> getFormDataDetails(Long isCopy, SimpleEmployee user, List<Long> desenseFieldIds) {
		List<Map> result = new ArrayList<>();
		FormData formData = formAPIService.getFormDataContainsDataDetailsById(isCopy, user);
		if (Util.isNotEmpty(formData)) {
			for (FormDataDetail detail : formData.getDataDetails()) {
				if (desenseFieldIds.contains(detail.getFormField().getId())) {
					Map<String, Object> map = new HashMap<>();
					map.put("fieldId", Util.null2String(detail.getFormField().getId()));
					map.put("data", detail);
					map.put("dataIndex", detail.getDataIndex());
					map.put("subFormId",
							detail.getSubForm() == null ? "" : detail.getSubForm().getId());
					result.add(map);
				}
			}
		}
		return result;
	}

	/**
	 * Of the fields being copied, returns those whose encrypt config has desensitization on. The
	 * id is read from the config's dataType, not from a field id getter.
	 */
	private List<Long> getDesenseFormFieldIds(CreateDefaultValueRequest createDefaultValueRequest, SimpleEmployee user) {
		List<Long> desenseFieldIds = new ArrayList<>();
		if (Util.isNotEmpty(createDefaultValueRequest.getFormDataCopyFields())) {
			List<Map<String, Object>> formDataCopyFields = createDefaultValueRequest.getFormDataCopyFields();
			if (Util.isNotEmpty(formDataCopyFields)) {
				Set<Long> fieldIds = formDataCopyFields.stream()
						.map(n -> Util.getLongValue(Util.null2String(n.get("fieldId"))))
						.collect(Collectors.toSet());
				if (Util.isNotEmpty(fieldIds)) {
					List<EncryptFieldConfig> encryptFieldConfigs = encryptHelper.getEncryptFieldConfigs(user.getTenantKey(), new ArrayList(fieldIds));
					if (Util.isNotEmpty(encryptFieldConfigs)) {
						desenseFieldIds = encryptFieldConfigs.stream()
								.filter(EncryptFieldConfig::getDesensitization)
								.map(n -> Util.getLongValue(n.getDataType())).collect(
										Collectors.toList());
					}
				}
			}
		}
		return desenseFieldIds;
	}
}
