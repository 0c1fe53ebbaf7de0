/*
 * Static String-returning methods that share no state and call nothing but Util.null2String and
 * plain checks, so they may be called in any order. Each result is one fixed long constant, one of
 * the method's own numeric arguments, or the id of the first link in a list. Most methods guard
 * one id with a positive check, returning that id when it is above zero and the constant
 * otherwise. Every other parameter, such as users, DTOs, entities and maps, goes unread.
 */
package com.zalmevel.ebuilder.parameterassist.workflow.pathdef.api.rest.excelImport;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.workflow.common.constant.pathdef.path.WfpBelongType;
import com.zalmevel.workflow.common.dto.pathdef.type.WfpTypeSetFormDTO;
import com.zalmevel.workflow.common.entity.nodeoperator.OperatorSetEntity;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.common.entity.pathdef.path.base.WfpBaseInfoEntity;
import com.zalmevel.workflow.common.entity.pathdef.pathnode.base.WfpNodeBaseEntity;
import com.zalmevel.workflow.common.entity.pathdef.pathnode.link.WfpNodeLinkEntity;
import com.zalmevel.workflow.rule.common.constant.ConditionSource;
import com.zalmevel.workflow.rule.common.entity.ExpressionEntity;
import com.zalmevel.workflow.rule.common.entity.MapBaseEntity;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;

public class WfpExcelImportRest {

    /**
     * Every argument is ignored, so each call gives the same constant string; the next two methods
     * behave the same way.
     */
    public static String getTypeInfoByName(String typeName, WfpBelongType belongType, Long userId, Map<String, Object> otherParam){
        return Util.null2String(10000000000000000L);
    }

    public static String saveWfTypeInfo(WfpTypeSetFormDTO wfpTypeSetFormDTO, Long userId, Map<String, Object> otherParam){
        return Util.null2String(10000000000000000L);
    }

    public static String deleteWfpTypeInfo(String id, int belongType, String src, String toId, Long userId, Map<String, Object> otherParam){
        return Util.null2String(10000000000000000L);
    }

    /**
     * Returns the form id with no sign check, so the base info and the node and link lists have no
     * effect on the result.
     */
    public static String createPath(WfpBaseInfoEntity baseInfo, Long formId, List<WfpNodeBaseEntity> nodeList, List<WfpNodeLinkEntity> linkList, Long userId, Map<String, Object> otherParam){
        return  Util.null2String(formId);
    }

    /**
     * The comparison unboxes the Long, so a null workflowId throws NullPointerException, while
     * zero or a negative value such as -1 takes the constant branch.
     */
    public static String deletePath(Long workflowId, Long userId, Map<String, Object> otherParam){
        if(workflowId>0){
            return Util.null2String(workflowId);
        }else{
            return Util.null2String(10000000000000000L);
        }
    }

    /**
     * Only formId decides the branch even though workflowId is also passed: formId 42 gives
     * Util.null2String(42L), 0 gives the constant, and a null formId fails on unboxing.
     */
    public static String batchAddFormContext(Long workflowId, Long formId, List<String> fieldIds, Long userId, Map<String, Object> otherParam){
        if(formId>0){
            return Util.null2String(formId);
        }else{
            return Util.null2String(10000000000000000L);
        }
    }

    /**
     * Same positive-workflowId guard as deletePath; the node id and the operator maps are not
     * consulted.
     */
    public static String initOperatorGroupByNodeId(Long workflowId, Long nodeId, List<Map<String, Object>> operatorsSetMap, Long userId, Map<String, Object> otherParam){
        if(workflowId>0){
            return Util.null2String(workflowId);
        }else{
            return Util.null2String(10000000000000000L);
        }
    }

    public static String initOperatorGroupByNodeIdAndEntity(Long workflowId, Long nodeId, List<OperatorSetEntity> operatorSetList, Long userId, Map<String, Object> otherParam){
        if(workflowId>0){
            return Util.null2String(workflowId);
        }else{
            return Util.null2String(10000000000000000L);
        }
    }

    /**
     * Behaves exactly like initOperatorGroupByNodeIdAndEntity; the two differ only in name.
     */
    public static String initOperatorGroup(Long workflowId, Long nodeId, List<OperatorSetEntity> operatorSetList, Long userId, Map<String, Object> otherParam){
        if(workflowId>0){
            return Util.null2String(workflowId);
        }else{
            return Util.null2String(10000000000000000L);
        }
    }

    public static String getOperatorGroupByWfId(Long workflowId, Long userId, Map<String, Object> otherParam){
        if(workflowId>0){
            return Util.null2String(workflowId);
        }else{
            return Util.null2String(10000000000000000L);
        }
    }

    public static String deleteOperatorSetByNodeId(Long workflowId, Long nodeId, Long userId, Map<String, Object> otherParam){
        if(workflowId>0){
            return Util.null2String(workflowId);
        }else{
            return Util.null2String(10000000000000000L);
        }
    }

    /**
     * The condition source, expression and context map are never read; only the sign of workflowId
     * matters.
     */
    public static String createCondition(Long workflowId, ConditionSource source, ExpressionEntity expression, Long userId, Map<String, String> contextMap, Map<String, Object> otherParam){
        if(workflowId>0){
            return Util.null2String(workflowId);
        }else{
            return Util.null2String(10000000000000000L);
        }
    }

    public static String deleteConditions(Long workflowId, List<Long> conditionKeyList, Long userId, Map<String, Object> otherParam){
        if(workflowId>0){
            return Util.null2String(workflowId);
        }else{
            return Util.null2String(10000000000000000L);
        }
    }

    /**
     * nodeId is a primitive long, so Objects.nonNull receives an autoboxed value and always
     * passes; the nodeId > 0 test alone picks the branch, and the group list and user id go
     * unused.
     */
    public static String getOperatorGroupListInfoStr(List<Long> groupList, long nodeId, long userId){
        if(Objects.nonNull(nodeId)&&nodeId>0){
            return Util.null2String(nodeId);
        }else{
            return Util.null2String(10000000000000000L);
        }
    }

    /**
     * CollectionUtils.isNotEmpty is false for both null and empty lists, which therefore get the
     * constant; otherwise only the first link's id is used, so with three links the other two are
     * ignored.
     */
    public static String saveLinkCondition(List<WfpNodeLinkEntity> linkList, Long userId, Map<String, Object> otherParam){
        if(CollectionUtils.isNotEmpty(linkList)){
            return Util.null2String(linkList.get(0).getId());
        }else{
            return Util.null2String(10000000000000000L);
        }
    }

    public static String getOperatorPubGroupNameList(String tenantKey){
        return Util.null2String(10000000000000000L);
    }

    public static String getFirstRelateForm(long workflowId, long userId){
        // As in getOperatorGroupListInfoStr, the nonNull check on a primitive cannot fail, leaving
        // the positive test to choose the result.
        if(Objects.nonNull(workflowId)&&workflowId>0){
            return Util.null2String(workflowId);
        }else{
            return Util.null2String(10000000000000000L);
        }
    }

    public static String getCustomLevelDetailPageList(long userId){
        return Util.null2String(10000000000000000L);
    }

    /**
     * Both getConditionCn overloads ignore the condition key, the mapping list, the params and the
     * user, and return the constant string.
     */
    public static String getConditionCn(long conditionKey, WeaUser user){
        return Util.null2String(10000000000000000L);
    }

    public static String getConditionCn(List<MapBaseEntity> mapBaseList, Map<String, Object> params, WeaUser user){
        return Util.null2String(10000000000000000L);
    }
}
