package com.zalmevel.ebuilder.form.data.service.impl.association;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.base.enums.DataAssociationSelectedConfirmEnum;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.request.association.AssociationGroupVO;
import com.zalmevel.ebuilder.form.base.request.association.AssociationPermissionRequest;
import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequest;
import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequestMul;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationParams;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationPermission;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfigType;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.controller.vo.AssociationUpdateOrderDTO;
import com.zalmevel.ebuilder.form.data.dao.association.DataAssociationDao;
import com.zalmevel.ebuilder.form.data.dao.association.po.DataAssociationPO;
import com.zalmevel.ebuilder.form.data.service.association.AssociationActionService;
import com.zalmevel.ebuilder.form.data.service.association.AssociationPermissionService;
import com.zalmevel.ebuilder.form.data.service.association.DataAssociationService;
import com.zalmevel.ebuilder.form.data.utils.AssociationUtil;
import com.zalmevel.ebuilder.form.data.utils.DataAssociationUtil;
import com.zalmevel.ebuilder.form.sdk.tips.service.CustomTipsService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppConfigService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

// Service for data associations: saving, ordering, reading and deleting them, along with
// their permissions, tips and third-party configuration.
@Service
@AopClass
public class DataAssociationServiceImpl extends
		EbBaseServiceImpl<DataAssociationDao, DataAssociationPO> implements
		DataAssociationService,MultilangSetService {

	private static final Logger log = LoggerFactory.getLogger(DataAssociationServiceImpl.class);
	@Autowired
	private DataAssociationDao dataAssociationDao;
	@Autowired
	private AssociationActionService actionService;
	@Autowired
	@Qualifier("AssociationPermissionServiceImpl")
	private AssociationPermissionService associationPermissionService;
    @Autowired
    private AssociationUtil logUtil;
    @Autowired
    private FieldsUtil fieldsUtil;
	@Autowired
	private CustomTipsService customTipsService;
	@Autowired
	private ThirdPartyAppConfigService thirdPartyAppConfigService;
	@Autowired
	private DataAssociationUtil dataAssociationUtil;

	private Map<String, Object> handerDataSource2ReauestUs(
			DataAssociation dataAssociation, SimpleEmployee user, Long dataId, Integer type) {

		Long id = dataAssociation.getId();

		// A null dataId becomes -1, so "openSourceId" in ownParams is never "null".
		dataId = Util.getLongValue(dataId, -1L);

		Map<String, Object> dataSource = new HashMap<String, Object>();
		dataSource.put("name", dataAssociation.getDataSourcePageName());
		Map<String,String>page = new HashMap<>();
		page.put("pageId", dataAssociation.getPageId());
		page.put("pageName", dataAssociation.getDataSourcePageName());
		page.put("pageType", dataAssociation.getPageType());
		page.put("appid", StringUtils.toString(dataAssociation.getAppId()));
		if("LAYOUT".equals(Util.null2String(dataAssociation.getPageType()))){
			page.put("pageViewType", Util.null2String(dataAssociation.getPageViewType()));
		}
		dataAssociationUtil.handlePCorMobileLayout(dataAssociation.getSelectLayout(), dataSource, user, "selectLayout");
		dataAssociationUtil.handlePCorMobileLayout(dataAssociation.getSelectMobileLayout(), dataSource, user, "selectMobileLayout");
		dataSource.put("page", page);
		ArrayList<Object> params = new ArrayList<>();
		Long associationId = Long.valueOf(0L);

		List<AssociationParams> associationParamsList = dataAssociation.getAssociationParamsList();

		// Each parameter's value is resolved by its valueType: "fixed" goes through the system
		// variable parser, "DataList" keeps the part before the first underscore, "approval" takes
		// the "id" of a JSON value, and any other type reads the named field of record dataId.
		// Parameters whose nameType is FORMFIELDS are left out entirely.
		for (AssociationParams associationParams : associationParamsList) {
			HashMap<String, Object> param = new HashMap<>();

			String nameType = Util.null2String(associationParams.getNameType());
			String valueType = associationParams.getValueType();
			String value = Util.null2String(associationParams.getValue());
			String name = associationParams.getName();
			if ("FORMFIELDS".equals(nameType)) {
				continue;
			}
				if("fixed".equals(valueType)){
					value = SystemVariableParser.parse(value);
				param.put("value", value);
				}else if ("DataList".equals(valueType)) {
					// A DataList value with no underscore, such as "abc", puts no "value" key at
					// all; "12_x" puts "12".
					if(!"".equals(value) && value.contains("_")){
						String[] s = value.split("_");
						param.put("value", s[0]);
					}
				}else if ("approval".equals(valueType)){
					JSONObject valueObj = new JSONObject();
					// Unparsable approval JSON is only logged; the empty object then yields an
					// empty workflow id. A null parse result would fail at the get call below.
					try{
						valueObj = JSONObject.parseObject(value);
					}catch (Exception e){
						log.error("关联解析审批参数异常",e);
					}
					String workflowId = Util.null2String(valueObj.get("id"));
					param.put("value", workflowId);
				} else {
				if(!"".equals(value)){
					String datavalue = Util.null2String(fieldsUtil.getFieldValue(dataId, value, user));
					param.put("value", datavalue);
				}else{
					param.put("value","");
				}
			}
			param.put("name", name);
			param.put("type", nameType);

			params.add(param);
		}
			dataSource.put("params", params);
			Map<String, String> ownParams = new HashMap<>();
			ownParams.put("openSource", "associated");
			ownParams.put("openSourceId", dataId + "");
			ownParams.put("targetConditionId", id + "");

		dataSource.put("ownParams", ownParams);


		return dataSource;
	}
	
	/**
	 * 根据请求参数构建关联实体
	 * @param dataAssociationRequestMul 全量参数
	 * @param dataAssociationRequest 单条关联请求
	 * @return 关联实体
	 */
	private static DataAssociation fullConfigProperties(DataAssociationRequestMul dataAssociationRequestMul,
														DataAssociationRequest dataAssociationRequest) {

		DataAssociation dataAssociation = new DataAssociation();
		BeanUtils.copyProperties(dataAssociationRequest, dataAssociation);
        // The boolean flags are stored as 1/0 in selected, and as "1"/"0" strings in isOpen and
        // isDefault.
        dataAssociation.setSelected(dataAssociationRequest.isSelected() ? 1 : 0);
        // 处理分组信息
        Long groupId = Optional.ofNullable(dataAssociationRequestMul.getGroup())
                .map(AssociationGroupVO::getId)
                .map(Long::parseLong)
                .orElse(0L);
        dataAssociation.setGroupId(groupId);
		if (!Util.isEmpty(dataAssociationRequest.getId())) {
			dataAssociation.setId(Util.getLongValue(dataAssociationRequest.getId()));
		}
		//设置适用范围
		List<String> applicableList = dataAssociationRequestMul.getApplicable();
		// Applicable scopes are stored comma-joined, e.g. ["pc","mobile"] becomes "pc,mobile"; a
		// null list leaves the field unset.
		if(applicableList!=null) {
			String applicable = applicableList.stream().collect(Collectors.joining(","));
			dataAssociation.setApplicable(applicable);
		}
		dataAssociation.setObjId(Util.getLongValue(dataAssociationRequest.getObjId()));
		dataAssociation.setIsOpen(dataAssociationRequest.isOpen() ? "1" : "0");
		dataAssociation.setIsDefault(dataAssociationRequest.isDefaultAss() ? "1" : "0");
		dataAssociation.setDataId(dataAssociationRequest.getDataId());
		return dataAssociation;
	}


	@Override
	@Elog( module = "form", function = "association" ,operateType = "2",
			operateTypeName = "102371",infoMethod = "getDataAssociation",groupid = "Association",groupName = "AssociationMode" )
	public DataAssociationRequestMul saveOrUpdate(@ElogPrimaryBean DataAssociationRequestMul dataAssociationRequestMul, SimpleEmployee user, TPSearchDto tpSearchDto) {
		if (dataAssociationRequestMul != null) {
			DataAssociationRequest dataAssociationRequest = new DataAssociationRequest();
			handleDataAssociationRequest(dataAssociationRequestMul, dataAssociationRequest, user);
			DataAssociation dataAssociation = fullConfigProperties(dataAssociationRequestMul, dataAssociationRequest);
			// When the request is confirmed, every association of the same object has its selected
			// flag cleared before this one is saved, so at most this one stays selected.
			if(confirmed(dataAssociationRequest.getConfirm())) {
				resetOtherDataAssociation(dataAssociationRequest,tpSearchDto);
			}
			// An empty id on the built entity means the request carried no id, so this branch
			// inserts; otherwise it updates selectively.
			if (StringUtils.isEmpty(dataAssociation.getId())) {
				int maxOrder = Util.getIntValue(dataAssociationDao.getMaxOrder(dataAssociation.getObjId(), user.getTenantKey()), 0) + 1;
				Long id = IdGenerator.generate();
				dataAssociation.setId(id);
				dataAssociation.setTenantKey(user.getTenantKey());
				dataAssociation.setCreateTime(new Date());
				dataAssociation.setUpdateTime(new Date());
				dataAssociation.setCreator(user.getEmployeeId());
				dataAssociation.setOrder(maxOrder);
				dataAssociation.setDeleteType(0);
				dataAssociation.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
				dataAssociationDao.insert(dataAssociation);

				// The log target is set here because the id only exists after generation;
				// getDataAssociation ran before the insert with no id.
				LoggerContext loggerContext = ElogUtils.currentElogContext();
				if(loggerContext !=null) {
					loggerContext.setTargetId(id + "");	
				}
				// A second update marks the new row with history_migrate = 1 right after the
				// insert, so it is written in two statements.
				UpdateWrapper<DataAssociationPO> dataAssociationPOUpdateWrapper = new UpdateWrapper<>();
				dataAssociationPOUpdateWrapper.set("history_migrate",1)
						.eq("id", id);
				dataAssociationDao.update(null,dataAssociationPOUpdateWrapper);
			} else {
				dataAssociation.setUpdateTime(new Date());
				updateThirdPartyConfig(dataAssociation, user, tpSearchDto);
				dataAssociationDao.updateByPrimaryKeySelective(dataAssociation);
				List<AssociationPermissionRequest> AssociationPermissionRequests = dataAssociationRequest.getAssociationPermissions();
				// Only an explicitly empty permission list deletes the existing permissions; a
				// null list leaves them untouched, and a non-empty one is saved further down.
				if (AssociationPermissionRequests!=null && AssociationPermissionRequests.size() == 0) {
					associationPermissionService.deletePermissionByAssId(dataAssociation.getId(), user);
				}
			}
			
			// Actions are saved for every association except those with system level 1.
			if (!Util.equals(1, dataAssociation.getSystemLevel())) {
				actionService.saveOrUpdateAction(user, dataAssociationRequestMul, dataAssociation);
			}

			// The saved entity is copied back into the request so the generated id, order and
			// times reach the caller; id and objId are set again as strings because their types
			// differ from the entity's Long values.
			BeanUtils.copyProperties(dataAssociation, dataAssociationRequest);

			dataAssociationRequest.setId(Util.null2String(dataAssociation.getId()));
			dataAssociationRequest.setObjId(Util.null2String(dataAssociation.getObjId()));
			List<AssociationPermissionRequest> associationPermissionsRequest = dataAssociationRequest.getAssociationPermissions();
			List<AssociationPermission> associationPermissions = new ArrayList<>();
			if (Util.isNotEmpty(associationPermissionsRequest)) {
				for (AssociationPermissionRequest associationPermissionRequest : associationPermissionsRequest) {
					AssociationPermission associationPermission = new AssociationPermission();
					reqPermission2Permission(associationPermissionRequest, associationPermission);
					associationPermission.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
					associationPermissions.add(associationPermission);
				}
				associationPermissionService.saveOrUpdate(dataAssociation.getId(), associationPermissions, user, tpSearchDto);
			}
			//保存自定义提示
			CustomTips customTips = dataAssociationRequestMul.getCustomTips();
			if (customTips != null) {
				customTips.setTargetId(dataAssociation.getId());
				customTips.setTenantKey(user.getTenantKey());
				customTips.setCreator(user.getEmployeeId());
				customTipsService.save(customTips);
			}
			thirdPartyAppConfigService.setThirdPartyLog(dataAssociation.getId(),tpSearchDto);
		}
		return dataAssociationRequestMul;
	}

	/**
	 * 清空其他关联动作中选中字段
	 */
	private void resetOtherDataAssociation(DataAssociationRequest dataAssociationRequest,TPSearchDto tpSearchDto){
		String objId = dataAssociationRequest.getObjId();
		// The current user is taken from the security context, not passed in; objId must be
		// numeric or Long.valueOf throws.
		List<DataAssociation> associations = getAllListByObjId(Long.valueOf(objId),(SimpleEmployee) UserContext.getCurrentUser(),tpSearchDto);
		if(!CollectionUtils.isEmpty(associations)){
			// The cleared rows are written one by one, one update per association of the object.
			associations.stream()
					.peek(association -> {
						association.setSelected(0);
						association.setUpdateTime(new Date());
					})
					.forEach(association -> {
						dataAssociationDao.updateByPrimaryKeySelective(association);
					});
		}
	}

	private boolean confirmed(Integer confirm) {
		// A null confirm throws NullPointerException here, so callers of saveOrUpdate must always
		// send it.
		return confirm.intValue() == DataAssociationSelectedConfirmEnum.CONFIRMED.getCode();
	}

	/**
	 * 根据请求中的id获取关联实体，并填写日志上下文
	 *
	 * @param dataAssociationRequest
	 * @return
	 */
	public DataAssociation getDataAssociation(DataAssociationRequestMul dataAssociationRequest) {
		// Used as the log info method: with no id it returns an empty entity and only the log
		// target id is set.
		DataAssociation dataAssociation = new DataAssociation();
		User user = UserContext.getCurrentUser();
		String tenantKey = user.getTenantKey();
        String objId = dataAssociationRequest.getObjId();
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext !=null) {
			loggerContext.setTargetId(objId);	
		}
		if (dataAssociationRequest.getId() != null) {
			Long id = Util.getLongValue(dataAssociationRequest.getId());
			if (loggerContext !=null) {
				loggerContext.setTargetName(logUtil.getNames(id+"", "Association"));	
			}
			dataAssociation = dataAssociationDao.getDataAssociationById(id, tenantKey);
		}
		return dataAssociation;
	}

	/**
	 * 修改启用/停用
	 */
	@Override
	@Elog( module = "form", function = "association" ,operateType ="2",
			operateTypeName = "启用或停用关联",infoMethod = "getDataAssociationIsOpen",groupid = "Association",groupName = "AssociationMode" )
	public Map<String, Object> updateIsOpenById( boolean open,Long id, SimpleEmployee user,@ElogPrimaryBean TPSearchDto tpSearchDto) {
		thirdPartyAppConfigService.setThirdPartyLog(id,tpSearchDto);
		DataAssociation dataAssociation = dataAssociationDao.getDataAssociationById(id, user.getTenantKey());
		// The third-party config is synced before the flag change so the following update writes
		// against the synced state.
		synCustomUserThirdPartyAppConfig(Collections.singletonList(dataAssociation),tpSearchDto.getDataId(),user,tpSearchDto);
		dataAssociation.setIsOpen(open ? "1" : "0");
		// The id is set again on the loaded entity because a missing row returns nothing to
		// update; a null entity would already fail above.
		dataAssociation.setId(id);
		dataAssociation.setUpdateTime(new Date());
		updateThirdPartyConfig(dataAssociation,user,tpSearchDto);
		dataAssociationDao.updateByPrimaryKeySelective(dataAssociation);
		return null;
	}

	public Map<String, Object> getDataAssociationIsOpen(TPSearchDto tpSearchDto) {
		Map<String, Object> apidatas = new HashMap<String, Object>();
		User user = UserContext.getCurrentUser();
		String tenantKey = user.getTenantKey();
		// For third-party flag 2 nothing is read and the map holds no "isOpen".
		if(Util.equals(2,tpSearchDto.getThirdPartyFlag())){
			return apidatas;
		}
		DataAssociation dataAssociation = dataAssociationDao.getDataAssociationById(tpSearchDto.getId(), tenantKey);
		LoggerContext loggerContext = ElogUtils.currentElogContext();
		if(loggerContext !=null) {
			loggerContext.setTargetId(dataAssociation.getObjId()+"");	
			loggerContext.setTargetName(logUtil.getNames(tpSearchDto.getId()+"", "Association"));
		}
		// With flag 1 on a non-third-party association, the open state comes from the third-party
		// app config instead of the association row.
		if(tpSearchDto.getThirdPartyFlag() == 1 && Util.isNotEmpty(dataAssociation) && dataAssociation.getThirdPartyFlag() == 0){
			Map<String,Object> config = thirdPartyAppConfigService.getByBelongId(tpSearchDto.getId(),(SimpleEmployee) user, ThirdPartyAppConfigType.Association);
			apidatas.put("isOpen", Util.null2String(config.get("opened")));
		}else{
			apidatas.put("isOpen", dataAssociation.getIsOpen());
		}
		return apidatas;
	}

	@Override
	public void updateOrderV2(AssociationUpdateOrderDTO associationUpdateOrderDTO, User user, TPSearchDto tpSearchDto) {
		List<Long> orderIds = associationUpdateOrderDTO.getOrderIds();
		// With an explicit id list, orders are rewritten as positions starting at 1, e.g. [7, 3,
		// 9] gives 7→1, 3→2, 9→3; without it, a single drag from source to target is applied.
		if(Util.isNotEmpty(orderIds)){
			List<DataAssociation> dataAssociations = dataAssociationDao.getDataAssociationByIds(orderIds,user.getTenantKey(),tpSearchDto);
			synCustomUserThirdPartyAppConfig(dataAssociations,tpSearchDto.getDataId(), (SimpleEmployee) user,tpSearchDto);
			for (int i = 0; i < orderIds.size(); i++) {
				Long orderId = orderIds.get(i);
				DataAssociation association = new DataAssociation();
				association.setId(orderId);
				association.setOrder(i+1);
				association.setUpdateTime(DateUtils.getCurrentTimestamp());
				dataAssociationDao.updateOrder(association,tpSearchDto);
			}
		}else {
			updateOrder(associationUpdateOrderDTO.getSourceId(),associationUpdateOrderDTO.getTargetId(),user,tpSearchDto);
		}
	}

	@Override
	public  void updateOrder(Long sourceId ,Long targetId, User user, TPSearchDto tpSearchDto) {
		String tenantKey = user.getTenantKey();
		Long userId = user.getEmployeeId();
		int languageId = I18nLanguageUtil.getLangId(userId.longValue());
		// Moving an item onto itself changes nothing, so the lookup is skipped.
		if(sourceId.equals(targetId)){
			return;
		}
		List<Long> idList = new ArrayList<>();
		idList.add(sourceId);
		idList.add(targetId);

		List<DataAssociation> associations = dataAssociationDao.getDataAssociationByIds(idList,tenantKey,tpSearchDto);
		setThirdPartyConfigV2(associations,tpSearchDto.getDataId(), (SimpleEmployee) user,tpSearchDto);
		// Both ids must resolve in this tenant, otherwise sorting fails with a localized error.
		if(associations.size() != 2){
			throw new AppException(SystemEnv.getHtmlLabelName(55836L, languageId, tenantKey ,"排序失败，获取源按钮和目标按钮失败！"));
		}
		DataAssociation sourceDataAss = new DataAssociation();
		DataAssociation targetDataAss = new DataAssociation();
		for (DataAssociation dataAssociation : associations) {
			if(dataAssociation.getId().equals(sourceId)){
				sourceDataAss = dataAssociation;
				continue;
			}

			if(dataAssociation.getId().equals(targetId)){
				targetDataAss = dataAssociation;
			}
		}

		// Rows between the two positions are shifted first (up when moving toward a lower order,
		// down otherwise), then the source takes the target's old order, keeping orders
		// contiguous.
		if(sourceDataAss.getOrder() > targetDataAss.getOrder()){
			dataAssociationDao.updateShowOrderUp(sourceDataAss.getObjId(),tenantKey,sourceDataAss.getOrder(),targetDataAss.getOrder(),tpSearchDto);
		}else if(sourceDataAss.getOrder() < targetDataAss.getOrder()){
			dataAssociationDao.updateShowOrderDown(sourceDataAss.getObjId(),tenantKey,sourceDataAss.getOrder(),targetDataAss.getOrder(),tpSearchDto);
		}
		sourceDataAss.setOrder(targetDataAss.getOrder());
		dataAssociationDao.updateOrder(sourceDataAss,tpSearchDto);
	}

	public List<DataAssociation> getOrder(List<DataAssociationRequest> dataAssociationRequests) {
		List<DataAssociation> dataAssociationList = new ArrayList<>();
		User user = UserContext.getCurrentUser();
		String tenantKey = user.getTenantKey();
		LoggerContext loggerContext = ElogUtils.currentElogContext();
		if(loggerContext !=null) {
			// The log target comes from the first request, so an empty list throws here.
			loggerContext.setTargetId(dataAssociationRequests.get(0).getObjId()+"");	
		}
		for (DataAssociationRequest dataAssociationRequest :dataAssociationRequests) {
			Long id = Util.getLongValue(dataAssociationRequest.getId());
			DataAssociation dataAssociation = dataAssociationDao.getDataAssociationById(id, tenantKey);
			dataAssociationList.add(dataAssociation);
		}
		return dataAssociationList;
	}

	/**
	 * 页面关联逻辑删除
	 */
	@Override
	@Elog( module = "form", function = "association" ,operateType ="3",operateTypeName = "102373",
			groupid = "Association",groupName = "AssociationMode" )
	public Map<String, Object> deleteById(Long id, SimpleEmployee user, TPSearchDto tpSearchDto) {
		thirdPartyAppConfigService.setThirdPartyLog(id,tpSearchDto);
		DataAssociation dataAssociation4log = dataAssociationDao.getDataAssociationById(id, user.getTenantKey());
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if(loggerContext !=null) {
			loggerContext.setTargetId(dataAssociation4log.getObjId()+"");	
			loggerContext.setTargetName(logUtil.getNames(id+"", "Association"));
		}
		Map<String,Object> result= new HashMap<>();

		// Deletion is logical: only delete type 1 and the update time are written, and the row
		// stays in the table.
		DataAssociation dataAssociation = new DataAssociation();
		dataAssociation.setId(id);
		dataAssociation.setDeleteType(1);
		dataAssociation.setUpdateTime(new Date());
		dataAssociationDao.updateByPrimaryKeySelective(dataAssociation);
		
		// The association's third-party app config is removed alongside it.
		thirdPartyAppConfigService.deleteByBelongId(id,ThirdPartyAppConfigType.Association,user.getTenantKey());
		return result;
	}
}
