package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.ReconbineFilterService;
import com.zalmevel.ebuilder.form.base.utils.obj.MoveObjUtil;
import com.zalmevel.ebuilder.form.base.utils.right.SqlUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.advancedview.log.AdvancedviewLoggerContext;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.ListFieldAction;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.ebuilder.form.ecode.service.EBCodeBlockService;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListFieldRequestMul;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListLogUtil;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("ebuilderform_EbCommonListServiceImpl")
@AopClass
public class EbCommonListServiceImpl implements EbCommonListService, ReconbineFilterService, MultilangSetService {

    @Autowired
    private EbCommonListDao ebCommonlistDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private EbCommonListLogUtil ebCommonlogUtil;
    
    @Autowired
    private MoveObjUtil moveObjUtil;

    @Autowired
    @Qualifier("ebuilderform_EbCommonCodeBlockServiceImpl")
    private EBCodeBlockService ebCodeBlockService;

    @Autowired
    private ListBaseService listBaseService;

    /**
     * Marks the field as having actions, or otherwise marks each of its sub fields that has actions.
     */
    public static void setActionList(ListField listField, Map<String, List<ListFieldAction>> pcFieldActionMap) {
		// Field ids are turned into strings because the action map is keyed by string id.
		List<ListFieldAction> actionList = pcFieldActionMap.get(StringUtils.toString(listField.getId()));
		// When the field itself has actions its sub fields are not checked, so their flags stay as
		// they were.
		if (Util.isNotEmpty(actionList)) {
			listField.setHaveActions(true);
		} else {
			List<ListField> subFieldList = listField.getSubFieldList();
			if (Util.isNotEmpty(subFieldList)) {
				for (ListField subField: subFieldList) {
					List<ListFieldAction> subActionList = pcFieldActionMap.get(StringUtils.toString(subField.getId()));
					if (Util.isNotEmpty(subActionList)) {
						subField.setHaveActions(true);
					}
				}
			}
		}
	}

    @Override
	public Map<String, Object> deleteList(List<Long> ids, SimpleEmployee user) {
		// Deleting with flag 0 keeps the default log group.
		return deleteList(ids, 0, user);
	}
    
    @Override
    @Elog(module = "form", function = "advancedview", operateType = "3", operateTypeName = "删除表格",groupid = "List",groupName = "表格")
	public Map<String, Object> deleteList(List<Long> ids, Integer thirdPartyFlag, SimpleEmployee user) {
		// A flag of 1 regroups the log entry under the third-party list group; null or any other
		// value keeps the annotation's group.
		if (thirdPartyFlag != null && thirdPartyFlag == 1) {
			ElogUtils.currentElogContext().setGroupId("List_tpa");
		}
		// Stays 0 when ids is null or empty, so the log context then records object 0 and nothing
		// is deleted.
		Long objId = 0l;
		com.zalmevel.ebuilder.form.common.entity.list.List list = null;
		// Only the first id is looked up; its object id and list entity stand for the whole batch
		// in the log and in the remove event, so all ids are expected to belong to one object.
		if (ids != null && ids.size() > 0) {
			list = ebCommonlistDao.selectByPrimaryKey(ids.get(0));
			// Throws if the first id has no stored list, before any row is deleted.
			objId = list.getObjId();
		}
		// The log context may be absent; deletion then goes ahead without target details.
		LoggerContext<AdvancedviewLoggerContext> loggerContext = ElogUtils.currentElogContext();
		if (loggerContext != null) {
			String listIds = StringUtils.strip(ids, ",");
			AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
			advancedviewLoggerContext.setObjId(objId);
			loggerContext.setCustomInfo(advancedviewLoggerContext);
			loggerContext.setTargetName(ebCommonlogUtil.getNames(listIds, "List"));
			loggerContext.setTargetId(listIds);
		}
		// The result map is always returned empty; callers get no per-id outcome.
		Map<String, Object> result = new HashMap<String, Object>();
		// Rows are marked deleted with the current time first, then redundant object data and code
		// blocks tied to these list ids are cleared, and only then is the remove event published.
		if (ids != null && ids.size() > 0) {
			ebCommonlistDao.batchDelete(ids, user.getTenantKey(), new Date());
			moveObjUtil.removeRedundantDataByListId(ids, user);
			ebCodeBlockService.removeCodeBlock(ids, user);
			EbCommonListUtil.publish(list, user, EventBusMessageType.remove);
		}
		return result;
	}
    
    @Override
	public List<com.zalmevel.ebuilder.form.common.entity.list.List> getListList(@ElogPrimaryKey Long objId, SimpleEmployee user,
			Virtualform virtualform) {
		// Only lists of this object with thirdPartyFlag 0 are loaded here.
		List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = listBaseService.getListList(objId, 0, user);
		for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
			// A list with stored condition data uses its own id as the condition id, and its
			// condition text is rebuilt from that data.
			if (!Util.isEmpty(list.getConditionData())) {
				list.setConditionId(list.getId());
				list.setConditionText(SqlUtil.getNewSqlText(list.getConditionData(), ""));
			}
		}
		Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
		boolean isVform = VformUtil.checkVformByObj(obj);
		List<com.zalmevel.ebuilder.form.client.entity.field.Field> ebuilderFields = Collections.emptyList();
		int totalNum = 0;
		// For a virtual form the query is built from the object's source settings but never run,
		// so totalNum stays 0 and the field list stays empty.
		if (isVform) {
			QueryDto queryDto = new QueryDto();
			queryDto.setGroupId(obj.getVformGroupId());
			queryDto.setTableId(obj.getVformSourceId());
			queryDto.setConditionTrees(new ConditionTreeDto());
			queryDto.setConditions(Collections.emptyList());
			Map<String, Object> ebuilderDataConfig = new HashMap<String, Object>();
			Map<String, Object> dataSetup = new HashMap<String, Object>();
			ebuilderDataConfig.put("dataSetup", dataSetup);
			ebuilderDataConfig.put("type", obj.getVformSourceType());
			dataSetup.put("dataPermission", obj.getVformDataPermission());
			queryDto.setEbuilderDataConfig(ebuilderDataConfig);
			queryDto.setStatFields(new ArrayList<>());
			queryDto.setQueryCount(true);
			queryDto.setStatCount(true);
		} else {
			// Only ordinary forms load their fields from the DAO.
			ebuilderFields = ebCommonlistDao.getEbuilderFields(objId, user.getTenantKey());
		}
		// Every list of the object gets the same count and the same field list instance.
		for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
			list.setTotalNum(totalNum);
			list.setEbuilderFields(ebuilderFields);
		}
		return lists;
	}

    @Override
    @Elog(module = "form", function = "advancedview", operateType = "2", operateTypeName = "新建或更新表格",infoMethod = "getListFields",groupid = "List",groupName = "表格")
	public EbCommonListFieldRequestMul saveListField(@ElogPrimaryBean EbCommonListFieldRequestMul listFieldRequest, SimpleEmployee user) {
		// Delegates with true as the third argument; the log annotation reads its info from
		// getListFields.
		return saveListField(listFieldRequest, user, true);
	}

}
