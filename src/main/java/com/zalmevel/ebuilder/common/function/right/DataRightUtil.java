/*
 * Converts data-permission settings between three shapes: loosely typed maps from callers,
 * DataRightVO objects, and PermissionShareBean records used by the MyBatis permission layer. It
 * also wraps the permission SQL builder. Maps become VOs through mapToDataRightVO.
 * buildPermissionShareBean then turns a VO into a bean in a fixed order: it copies the enum target
 * type, overrides it with the VO's raw permissionTargetType string, lets fixTargetType refine that
 * code from the department, role or position attributes, and finally applies the security-level
 * map. The reverse path rebuilds a VO from a bean and adds an avatar and display name from
 * Spring-managed caches, which are looked up lazily and kept in static fields.
 */
package com.zalmevel.ebuilder.common.function.right;

import com.zalmevel.authority.api.entity.AuthRole;
import com.zalmevel.common.authority.service.AuthorityCacheService;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.hrm.cache.HrmChannelComInfo;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.common.hrm.cache.HrmPositionComInfo;
import com.zalmevel.common.hrm.costant.enums.HrmBrowserTypeEnums;
import com.zalmevel.common.hrm.entity.BrowserDataDto;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.util.HrmBrowserDataFormat;
import com.zalmevel.common.mybatis.permission.impl.BaseDataPermissionServicePerformance;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.ebuilder.common.config.DataRightConfig;
import com.zalmevel.ebuilder.common.function.right.enums.DataRightType;
import com.zalmevel.ebuilder.common.function.right.enums.DataTargetType;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.common.vo.UserWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * Holds static helpers only; the service fields below are resolved from the Spring context on
 * first use instead of being injected.
 */
public class DataRightUtil {

    private static HrmCommonEmployeeService hrmCommonEmployeeService;
    private static AuthorityCacheService authorityCacheService;
    private static ComInfoCache comInfoCache;

    /**
     * Double-checked locking on the class monitor means concurrent first callers fetch the bean
     * once; later calls return the cached instance without taking the lock. The two getters below
     * follow the same pattern for their own services.
     */
    private static ComInfoCache getComInfoCache() {
        if (comInfoCache == null) {
            synchronized (DataRightUtil.class) {
                if(comInfoCache == null) {
                    comInfoCache = EbuilderSpringUtils.getBean(ComInfoCache.class);
                }
            }
        }
        return comInfoCache;
    }

    private static AuthorityCacheService getAuthorityCacheService() {
        if (authorityCacheService == null) {
            synchronized (DataRightUtil.class) {
                if (authorityCacheService == null) {
                    authorityCacheService = EbuilderSpringUtils.getBean(AuthorityCacheService.class);
                }
            }
        }
        return authorityCacheService;
    }

    private static HrmCommonEmployeeService getHrmCommonEmployeeService() {
        if (hrmCommonEmployeeService == null) {
            synchronized (DataRightUtil.class) {
                if (hrmCommonEmployeeService == null) {
                    hrmCommonEmployeeService = EbuilderSpringUtils.getBean(HrmCommonEmployeeService.class);
                }
            }
        }
        return hrmCommonEmployeeService;
    }


    /**
     * Builds the bean for one VO, with sourceType fixed at 1. The target type can be written three
     * times in order: the enum code here, the VO's permissionTargetType string in
     * setPermissionTargetType, then the refined code from fixTargetType, so the last one that
     * applies wins. Target types other than ROLE, SUBCOMPANY, DEPT and POSITION skip both
     * overrides and keep the enum code.
     */
    public static PermissionShareBean buildPermissionShareBean(DataRightVO dataRightVO) {
        PermissionShareBean permissionShareBean = new PermissionShareBean();
        permissionShareBean.setSourceType(1);
        permissionShareBean.setTargetType(dataRightVO.getTargetType().getCode());
        // For enum code 11 the target id is forced to 0, and this writes back into the caller's VO
        // as well as the bean.
        if (dataRightVO.getTargetType().getCode() == 11) {
            dataRightVO.setTargetId(0L);
        }
        permissionShareBean.setTargetId(dataRightVO.getTargetId());
        // These min/max values come from the VO fields; setSecLevel at the end replaces them
        // whenever the VO's secLevel map holds values.
        permissionShareBean.setTargetMinSecLevel(dataRightVO.getTargetMinSecLevel());
        permissionShareBean.setTargetMaxSecLevel(dataRightVO.getTargetMaxSecLevel());
        if(dataRightVO.getTargetType() == DataTargetType.ROLE){
            String roleLevel = dataRightVO.getRoleLevel();
            // Role level is stored only when present; a non-numeric string makes parseInt throw
            // NumberFormatException.
            if (StringUtil.isNotEmpty(roleLevel)) {
                permissionShareBean.setTargetRoleLevel(Integer.parseInt(roleLevel));
            }
            setPermissionTargetType(dataRightVO, permissionShareBean);
            fixTargetType(dataRightVO, permissionShareBean);
        } else if (dataRightVO.getTargetType() == DataTargetType.SUBCOMPANY
                || dataRightVO.getTargetType() == DataTargetType.DEPT) {
            // Department flags are set before the type is refined; fixTargetType reads the VO's
            // attribute list, not these flags.
            departmentRight(dataRightVO, permissionShareBean);
            setPermissionTargetType(dataRightVO, permissionShareBean);
            fixTargetType(dataRightVO, permissionShareBean);
        } else if (dataRightVO.getTargetType() == DataTargetType.POSITION) {
            String position_level = dataRightVO.getPositionLevel();
            if (StringUtil.isNotEmpty(position_level)) {
                int positionLevel = Integer.parseInt(position_level);
                permissionShareBean.setTargetStationLevel(positionLevel);
            }
            // -1 marks that no station business id was found, so the setter below is skipped
            // unless one of the level 1, 2 or 3 cases resolves an id.
            Long targetStationBsId = -1L;
            // Level "1" takes the current user's department, "2" the first selected subcompany and
            // "3" the first selected department. An empty list, or an id that Util.getLongValue
            // cannot read, leaves -1.
            if ("1".equals(position_level)) {
                UserWrapper userWrapper = UserContext.getUser();
                targetStationBsId = userWrapper.getDepartmentId();
            } else if ("2".equals(position_level)) {
                List<Map<String, Object>> positionLevelSubcompany = dataRightVO.getPositionLevelSubcompany();
                if(positionLevelSubcompany != null && positionLevelSubcompany.size()>0){
                    targetStationBsId = Util.getLongValue(positionLevelSubcompany.get(0).get("id"),-1L);
                }
            } else if ("3".equals(position_level)) {
                List<Map<String, Object>> positionLevelDepartment = dataRightVO.getPositionLevelDepartment();
                if (positionLevelDepartment!=null && positionLevelDepartment.size()>0){
                    targetStationBsId = Util.getLongValue(positionLevelDepartment.get(0).get("id"),-1L);
                }
            }
            if(targetStationBsId != -1) {
                permissionShareBean.setTargetStationBsId(targetStationBsId);
            }
            // For types 12 and 13, fixTargetType sets the station id again from the last entry of
            // the department or subcompany list, overriding the value chosen above.
            setPermissionTargetType(dataRightVO, permissionShareBean);
            fixTargetType(dataRightVO, permissionShareBean);
        }
        // Runs last so that an explicit secLevel map beats the min/max copied earlier.
        setSecLevel(dataRightVO, permissionShareBean);
        return permissionShareBean;
    }

    /**
     * Reads only the keys "min" and "max", each on its own. A missing or empty value keeps what
     * the bean already has; for example, {max:"80"} sets max to 80 and leaves min unchanged.
     */
    private static void setSecLevel(DataRightVO dataRightVO, PermissionShareBean permissionShareBean) {
        Map<String, String> secLevel = dataRightVO.getSecLevel();
        if (MapUtils.isNotEmpty(secLevel)) {
            String min = secLevel.get("min");
            String max = secLevel.get("max");
            if (StringUtil.isNotEmpty(min)) {
                permissionShareBean.setTargetMinSecLevel(Integer.parseInt(min));
            }
            if (StringUtil.isNotEmpty(max)) {
                permissionShareBean.setTargetMaxSecLevel(Integer.parseInt(max));
            }
        }
    }

    /**
     * Overrides the bean's target type with the raw numeric string kept on the VO; a null or empty
     * string leaves the enum code in place.
     */
    private static void setPermissionTargetType(DataRightVO dataRightVO, PermissionShareBean permissionShareBean) {
        String permissionTargetType = dataRightVO.getPermissionTargetType();
        if (StringUtil.isNotEmpty(permissionTargetType)) {
            permissionShareBean.setTargetType(Integer.parseInt(permissionTargetType));
        }
    }

    /**
     * Translates attribute strings to bean flags, ignoring case. Unknown strings are ignored, and
     * flags are only ever set to true, never cleared. A null or empty list does nothing.
     */
    public static void departmentRight(DataRightVO dataRightVO, PermissionShareBean permissionShareBean) {
        List<String> departmentAttributes = dataRightVO.getDepartmentAttribute();
        if (CollectionUtils.isEmpty(departmentAttributes)) {
            return;
        }
        for (String subDeptConfig : departmentAttributes) {
            if ("subordinate".equalsIgnoreCase(subDeptConfig)) {
                permissionShareBean.setTargetSubBordinateInclude(true);
            } else if ("include_superior".equalsIgnoreCase(subDeptConfig)) {
                permissionShareBean.setTargetSupBordinateInclude(true);
            } else if ("partTimeStaff".equalsIgnoreCase(subDeptConfig)) {
                permissionShareBean.setExtra(true);
            }
        }
    }

    /**
     * Inverse of departmentRight: turns the three flags back into their attribute strings in a
     * fixed order. For example, subordinate and extra both set give ["subordinate",
     * "partTimeStaff"]. getExtra is a Boolean, and BooleanUtils.isTrue treats null as false.
     */
    public static List<String> getSpecialSettings(PermissionShareBean permissionShareBean) {
        ArrayList<String> data = new ArrayList<>(3);
        if (permissionShareBean.isTargetSubBordinateInclude()) {
            data.add("subordinate");
        }
        if (permissionShareBean.isTargetSupBordinateInclude()) {
            data.add("include_superior");
        }
        if (BooleanUtils.isTrue(permissionShareBean.getExtra())) {
            data.add("partTimeStaff");
        }
        return data;
    }

    /**
     * Maps each bean through dataRightVoFromPermissionShareBean, which does its cache and avatar
     * lookups once per element.
     */
    @Deprecated
    public static List<DataRightVO> generateDataRightVOByPermissionBean(List<PermissionShareBean> permissionShareBeanList) {
        return permissionShareBeanList.stream().map(DataRightUtil::dataRightVoFromPermissionShareBean).collect(Collectors.toList());
    }

    /**
     * Reads a VO from a loosely typed map whose keys mix camelCase and snake_case. The casts on
     * the list-valued keys are unchecked, so a wrong element type surfaces only when those lists
     * are used later.
     */
    public static DataRightVO mapToDataRightVO(Map<String, Object> dataRightMap) {
        DataRightVO dataRightVO = new DataRightVO();
        dataRightVO.setId(MapUtils.getLong(dataRightMap, "id"));
        dataRightVO.setShareKey(MapUtils.getString(dataRightMap, "shareKey"));
        dataRightVO.setPermissionType(MapUtils.getInteger(dataRightMap, "permissionType"));
        dataRightVO.setSourceType(MapUtils.getString(dataRightMap, "sourceType"));
        dataRightVO.setSourceOriginId(MapUtils.getString(dataRightMap, "sourceOriginId"));
        dataRightVO.setUserType(MapUtils.getString(dataRightMap, "user_type"));
        dataRightVO.setDepartmentAttribute((List<String>) MapUtils.getObject(dataRightMap, "department_attribute"));
        dataRightVO.setPositionAttribute((List<String>) MapUtils.getObject(dataRightMap, "position_attribute"));
        dataRightVO.setPositionLevel(MapUtils.getString(dataRightMap, "position_level"));
        dataRightVO.setPositionLevelDepartment(MapUtils.getListMapObject(dataRightMap, "position_level_department"));
        String roleLevel = MapUtils.getString(dataRightMap, "role_level");
        dataRightVO.setRoleLevel(roleLevel);
        // The typed role level is set only when every character is a digit; for example, "12"
        // gives 12, while "a1" is kept only as the string. The empty string is excluded before the
        // loop, because the loop would otherwise leave isDigit true.
        if(StringUtil.isNotEmpty(roleLevel)){
            char[] chars = roleLevel.toCharArray();
            boolean isDigit = true;
            for (char aChar : chars) {
                isDigit = Character.isDigit(aChar);
                if(!isDigit){
                    break;
                }
            }
            if (isDigit) {
                dataRightVO.set_roleLevel(Integer.parseInt(roleLevel));
            }
        }
        dataRightVO.setPositionLevelSubcompany(MapUtils.getListMapObject(dataRightMap, "position_level_subcompany"));
        // The security level is taken from the first source that matches: a "level" map, then a
        // PermissionShareBean under "permissionShareBean", then a "level" string. In each case the
        // secLevel map and the typed min/max are set together.
        Object seclevel = MapUtils.getObject(dataRightMap, "level");
        if (seclevel instanceof Map) {
            Map<String, String> secLevelMap = MapUtils.toStringMap((Map) seclevel);
            dataRightVO.setSecLevel(secLevelMap);
            // Defaults are max 100 and min 0 when a key is absent from the map.
            dataRightVO.setTargetMaxSecLevel(Integer.parseInt(MapUtils.getString(secLevelMap, "max", "100")));
            dataRightVO.setTargetMinSecLevel(Integer.parseInt(MapUtils.getString(secLevelMap, "min", "0")));
        } else if (MapUtils.getObject(dataRightMap, "permissionShareBean") instanceof PermissionShareBean) {
            PermissionShareBean permissionShareBean = (PermissionShareBean) MapUtils.getObject(dataRightMap, "permissionShareBean");
            // Null levels on the bean fall back to 100 for max and 0 for min.
            Integer targetMaxSecLevel = Util.getIntValue(permissionShareBean.getTargetMaxSecLevel(), 100);
            Integer targetMinSecLevel = Util.getIntValue(permissionShareBean.getTargetMinSecLevel(), 0);
            dataRightVO.setTargetMinSecLevel(targetMinSecLevel);
            dataRightVO.setTargetMaxSecLevel(targetMaxSecLevel);
            Map<String, String> secLevelMap = new HashMap<String, String>();
            secLevelMap.put("max", String.valueOf(targetMaxSecLevel));
            secLevelMap.put("min", String.valueOf(targetMinSecLevel));
            dataRightVO.setSecLevel(secLevelMap);
        } else if (seclevel instanceof String) {
            // The string form puts max first, so "80~10" gives max 80 and min 10. A string without
            // "~" leaves the levels unset.
            String[] split = ((String) seclevel).trim().split("~");
            if(split.length>1) {
                int targetMaxSecLevel = Integer.parseInt(Util.null2String(split[0], "100"));
                int targetMinSecLevel = Integer.parseInt(Util.null2String(split[1], "0"));
                dataRightVO.setTargetMinSecLevel(targetMinSecLevel);
                dataRightVO.setTargetMaxSecLevel(targetMaxSecLevel);
                Map<String, String> secLevelMap = new HashMap<String, String>();
                secLevelMap.put("max", String.valueOf(targetMaxSecLevel));
                secLevelMap.put("min", String.valueOf(targetMinSecLevel));
                dataRightVO.setSecLevel(secLevelMap);
            }
        }

        dataRightVO.setSourceId(MapUtils.getLong(dataRightMap, "sourceId"));
        // The integer code picks the enum through DataRightConfig.RIGHT_TYPE_MAP. The same value
        // is also kept as a raw string, which setPermissionTargetType and fixTargetType later
        // read.
        dataRightVO.setTargetType(DataRightConfig.RIGHT_TYPE_MAP.get(MapUtils.getInteger(dataRightMap, "targetType")));
        dataRightVO.setPermissionTargetType(MapUtils.getString(dataRightMap, "targetType"));
        dataRightVO.setTargetId(MapUtils.getLong(dataRightMap, "targetId"));
        dataRightVO.setTargetName(MapUtils.getString(dataRightMap, "name"));
        // A Map avatar is used as it is, a null or String avatar is dropped, and any other object
        // is converted to a map through JSONUtil.
        Object avatar = MapUtils.getObject(dataRightMap, "avatar");
        if (avatar instanceof Map) {
            dataRightVO.setAvatar((Map) avatar);
        } else {
            if (avatar == null || avatar instanceof String) {
                //无可转换的头像
            } else {
                dataRightVO.setAvatar(JSONUtil.convertBeanToMap(avatar));
            }
        }

        dataRightVO.setObjIdSpan(MapUtils.getString(dataRightMap, ("obj_id_span")));
        dataRightVO.setContent(MapUtils.getString(dataRightMap, ("content")));
        dataRightVO.setObjTypeSpan(MapUtils.getString(dataRightMap, "objTypeSpan"));
        dataRightVO.setObjType(MapUtils.getString(dataRightMap, "objType"));
        dataRightVO.setIcon(MapUtils.getString(dataRightMap, ("icon")));
        dataRightVO.setBrowserType(MapUtils.getString(dataRightMap, ("browserType")));
        // extra defaults to false when the key is missing.
        dataRightVO.setExtra(MapUtils.getBoolean(dataRightMap, "extra",false));
        dataRightVO.setObjIdList((List) MapUtils.getObject(dataRightMap, ("objIdList")));
        dataRightVO.setObjIds(MapUtils.getObject(dataRightMap, ("obj_id")));
        return dataRightVO;
    }

    /**
     * Converts each map in list order; a null list makes the loop throw NullPointerException.
     */
    public static List<DataRightVO> mapToDataRightVO(List<Map<String, Object>> dataRightMapList) {
        ArrayList<DataRightVO> dataRightVOS = new ArrayList<>();
        for (Map<String, Object> dataRightMap : dataRightMapList) {
            DataRightVO dataRightVO = mapToDataRightVO(dataRightMap);
            dataRightVOS.add(dataRightVO);
        }
        return dataRightVOS;
    }

    /**
     * Rebuilds a VO from a stored bean. The target type is decoded with
     * DataTargetType.getInstance, and the bean's raw code is also kept as permissionTargetType, so
     * the refined code stays available to buildPermissionShareBean.
     */
    private static DataRightVO dataRightVoFromPermissionShareBean(PermissionShareBean permissionShareBean) {
        DataRightVO dataRightVO = new DataRightVO();
        dataRightVO.setId(permissionShareBean.getId());
        dataRightVO.setSourceId(permissionShareBean.getSourceId());
        dataRightVO.setRightType(DataRightType.getInstance(permissionShareBean.getPermissionType()));
        Long targetId = permissionShareBean.getTargetId();
        dataRightVO.setTargetId(targetId);
        DataTargetType targetType = DataTargetType.getInstance(permissionShareBean.getTargetType());
        // USER and EXTERNAL targets load their avatar from the employee service and GROUP targets
        // from the channel browser format. SUBCOMPANY and POSITION targets get their flags back as
        // attribute lists instead.
        if (targetType == DataTargetType.USER || targetType == DataTargetType.EXTERNAL) {
            dataRightVO.setAvatar(JSONUtil.convertBeanToMap(getHrmCommonEmployeeService().getAvatarById(targetId, TenantContext.getCurrentTenantKey())));
        } else if (targetType == DataTargetType.GROUP) {
            List<BrowserDataDto> browserDataDtoList = HrmBrowserDataFormat.format(HrmBrowserTypeEnums.CHANNEL, Collections.singletonList(targetId),TenantContext.getCurrentTenantKey());
            if (browserDataDtoList != null && browserDataDtoList.size() != 0) {
                BrowserDataDto browserDataDto = browserDataDtoList.get(0);
                dataRightVO.setAvatar(JSONUtil.convertBeanToMap(browserDataDto.getAvatar()));
            }
        } else if (DataTargetType.SUBCOMPANY == targetType) {
            List<String> departmentRightSettings = DataRightUtil.getSpecialSettings(permissionShareBean);
            dataRightVO.setDepartmentAttribute(departmentRightSettings);
        } else if (DataTargetType.POSITION == targetType) {
            List<String> positionAttr = DataRightUtil.getSpecialSettings(permissionShareBean);
            dataRightVO.setPositionAttribute(positionAttr);
        }
        // A value of -1 from Util.getIntValue is treated as no role level and leaves both role
        // fields unset.
        int targetRoleLevel = Util.getIntValue(permissionShareBean.getTargetRoleLevel());
        if(targetRoleLevel != -1){
            dataRightVO.set_roleLevel(targetRoleLevel);
            dataRightVO.setRoleLevel(String.valueOf(targetRoleLevel));
        }
        dataRightVO.setTargetType(targetType);
        dataRightVO.setTargetName(getTargetName(targetId, targetType));
        dataRightVO.setTargetMaxSecLevel(permissionShareBean.getTargetMaxSecLevel());
        dataRightVO.setTargetMinSecLevel(permissionShareBean.getTargetMinSecLevel());
        dataRightVO.setPermissionTargetType(String.valueOf(permissionShareBean.getTargetType()));
        return dataRightVO;
    }

    /**
     * Resolves a display name from the cache that matches the target type. Department and position
     * lookups return null when the cache has no entry, and types not listed here return null.
     */
    private static String getTargetName(Long targetId, DataTargetType targetType) {
        if (targetType == DataTargetType.USER || targetType == DataTargetType.EXTERNAL) {
            HrmEmployeeComInfo hrmEmployeeComInfo = getComInfoCache().getCacheById(HrmEmployeeComInfo.class, targetId);
            return hrmEmployeeComInfo.getUsername();
        } else if (targetType == DataTargetType.DEPT || targetType == DataTargetType.SUBCOMPANY) {
            HrmDepartmentComInfo hrmDepartmentComInfo = getComInfoCache().getCacheById(HrmDepartmentComInfo.class, targetId);
            return hrmDepartmentComInfo != null ? hrmDepartmentComInfo.getName() : null;
        } else if (targetType == DataTargetType.GROUP) {
            HrmChannelComInfo hrmChannelComInfo = getComInfoCache().getCacheById(HrmChannelComInfo.class, targetId);
            return hrmChannelComInfo.getName();
        } else if (targetType == DataTargetType.ROLE) {
            // Roles come from the authority cache, scoped by the current tenant key.
            AuthRole roleCache = getAuthorityCacheService().getRoleCache(TenantContext.getCurrentTenantKey(), targetId);
            return roleCache.getRoleName();
        } else if (targetType == DataTargetType.POSITION) {
            HrmPositionComInfo positionComInfo = getComInfoCache().getCacheById(HrmPositionComInfo.class, targetId);
            return positionComInfo != null ? positionComInfo.getName() : null;
        }
        return null;
    }

    /**
     * Refines the bean's numeric target type from the VO's raw permissionTargetType, using the
     * department, role or position settings. An empty type string returns at once, and a
     * non-numeric one makes parseInt throw. Codes not listed here keep the type set by
     * setPermissionTargetType.
     */
    private static void fixTargetType(DataRightVO dataRightVO, PermissionShareBean permissionShareBean) {
        String permissionTargetType = dataRightVO.getPermissionTargetType();
        if (StringUtil.isEmpty(permissionTargetType)) return;
        int targetType = Integer.parseInt(permissionTargetType);
        // For code 2, the combination of the three department attributes picks the code: only
        // partTimeStaff gives 2002, only subordinate gives 3, both of those give 3002, only
        // include_superior gives 4, and partTimeStaff with include_superior gives 4001. Any other
        // combination, including all three, keeps 2.
        if (2 == targetType) {
            List<String> department_attribute = dataRightVO.getDepartmentAttribute();
            if (department_attribute == null || department_attribute.isEmpty()){
                //无部门属性
            }else {
                if (department_attribute.contains("partTimeStaff")
                        && !department_attribute.contains("subordinate")
                        && !department_attribute.contains("include_superior")) {
                    //选中兼职人员 2002
                    permissionShareBean.setTargetType(2002);
                }else if (!department_attribute.contains("partTimeStaff")
                        && department_attribute.contains("subordinate")
                        && !department_attribute.contains("include_superior")) {
                    //选中包含下级 3
                    permissionShareBean.setTargetType(3);
                }else if (department_attribute.contains("partTimeStaff")
                        && department_attribute.contains("subordinate")
                        && !department_attribute.contains("include_superior")) {
                    //选中兼职人员及包含下级 3002
                    permissionShareBean.setTargetType(3002);
                }else if (!department_attribute.contains("partTimeStaff")
                        && department_attribute.contains("include_superior")
                        && !department_attribute.contains("subordinate")) {
                    //选中包含上级 4
                    permissionShareBean.setTargetType(4);
                }else if (department_attribute.contains("partTimeStaff")
                        && !department_attribute.contains("subordinate")
                        && department_attribute.contains("include_superior")) {
                    //选中兼职人员及包含上级 4001
                    permissionShareBean.setTargetType(4001);
                }else if ((!department_attribute.contains("partTimeStaff")
                        && department_attribute.contains("include_superior")
                        && department_attribute.contains("subordinate"))||
                        (!department_attribute.contains("partTimeStaff")
                                && department_attribute.contains("include_superior")
                                && !department_attribute.contains("subordinate"))) {
                    //选中包含上级及包含下级, 不用处理
                    //type没变
                }
            }
        } else if (3 == targetType) {
            // For code 3, only partTimeStaff is checked, and it moves the type to 3002.
            List<String> department_attribute = dataRightVO.getDepartmentAttribute();
            if (department_attribute == null || department_attribute.isEmpty()){
                //无部门属性
            }else {
                if (department_attribute.contains("partTimeStaff")) {
                    permissionShareBean.setTargetType(3002);
                }
            }
        } else if (5 == targetType) {
            // Code 5 follows the same combinations as code 2 with its own results: 501, 6, 502, 7
            // and 7011. All three attributes together keep 5.
            List<String> department_attribute = dataRightVO.getDepartmentAttribute();
            if (department_attribute == null || department_attribute.isEmpty()){
                //无部门属性
            }else {
                if (department_attribute.contains("partTimeStaff")
                        && !department_attribute.contains("subordinate")
                        && !department_attribute.contains("include_superior")) {
                    //选中兼职人员 501
                    permissionShareBean.setTargetType(501);
                }else if (!department_attribute.contains("partTimeStaff")
                        && department_attribute.contains("subordinate")
                        && !department_attribute.contains("include_superior")) {
                    //选中包含下级 6
                    permissionShareBean.setTargetType(6);
                }else if (department_attribute.contains("partTimeStaff")
                        && department_attribute.contains("subordinate")
                        && !department_attribute.contains("include_superior")) {
                    //选中兼职人员及包含下级 502
                    permissionShareBean.setTargetType(502);
                }else if (!department_attribute.contains("partTimeStaff")
                        && department_attribute.contains("include_superior")
                        && !department_attribute.contains("subordinate")) {
                    //选中包含上级 7
                    permissionShareBean.setTargetType(7);
                }else if (department_attribute.contains("partTimeStaff")
                        && department_attribute.contains("include_superior")
                        && !department_attribute.contains("subordinate")) {
                    //选中兼职人员及包含上级 7011
                    permissionShareBean.setTargetType(7011);
                }else if ((!department_attribute.contains("partTimeStaff")
                        && department_attribute.contains("include_superior")
                        && department_attribute.contains("subordinate"))||
                        (!department_attribute.contains("partTimeStaff")
                                && department_attribute.contains("include_superior")
                                && !department_attribute.contains("subordinate"))) {
                    //选中包含上级及包含下级, 不用处理
                    //type没变
                }
            }
        } else if (6 == targetType) {
            // Code 6 moves to 502 when partTimeStaff is present.
            List<String> department_attribute = dataRightVO.getDepartmentAttribute();
            if (department_attribute == null || department_attribute.isEmpty()){
                //无部门属性
            }else {
                if (department_attribute.contains("partTimeStaff")) {
                    permissionShareBean.setTargetType(502);
                }
            }
        } else if (10 == targetType || 8 == targetType || 9 == targetType) {
            // Codes 8, 9 and 10 all collapse to 10, and the role level is reapplied from the VO.
            permissionShareBean.setTargetType(10);
            // String concatenation turns a null role level into the text "null", which is why that
            // literal is checked next to the empty string.
            Object role_level = "" + dataRightVO.getRoleLevel();
            if(StringUtils.isEmpty(role_level+"") || "null".equals(role_level+"")){
                //无角色级别
            }else {
                permissionShareBean.setTargetRoleLevel(Integer.parseInt(role_level+""));
            }
        } else if (12 == targetType) {
            // Position codes 12, 13 and 1311 each move to their own code when partTimeStaff is
            // set: 12111, 13110 and 13111. All three also reapply the station level from
            // positionLevel, where Integer.valueOf throws on non-numeric text.
            List<String> position_attribute = dataRightVO.getPositionAttribute();
            if (position_attribute == null || position_attribute.isEmpty()){
                //无岗位属性
            }else {
                if (position_attribute.contains("partTimeStaff")) {
                    permissionShareBean.setTargetType(12111);
                }
            }
            Object position_level = dataRightVO.getPositionLevel();
            if(ObjectUtils.isNotEmpty(position_level)) {
                permissionShareBean.setTargetStationLevel(Integer.valueOf(position_level.toString()));
            }
        } else if (13 == targetType) {
            List<String> position_attribute = dataRightVO.getPositionAttribute();
            if (position_attribute == null || position_attribute.isEmpty()){
                //无岗位属性
            }else {
                if (position_attribute.contains("partTimeStaff")) {
                    permissionShareBean.setTargetType(13110);
                }
            }
            Object position_level = dataRightVO.getPositionLevel();
            if(ObjectUtils.isNotEmpty(position_level)) {
                permissionShareBean.setTargetStationLevel(Integer.valueOf(position_level.toString()));
            }
        } else if (1311 == targetType) {
            List<String> position_attribute = dataRightVO.getPositionAttribute();
            if (position_attribute == null || position_attribute.isEmpty()){
                //无岗位属性
            }else {
                if (position_attribute.contains("partTimeStaff")) {
                    permissionShareBean.setTargetType(13111);
                }
            }
            Object position_level = dataRightVO.getPositionLevel();
            if(ObjectUtils.isNotEmpty(position_level)) {
                permissionShareBean.setTargetStationLevel(Integer.valueOf(position_level.toString()));
            }
        }
        // Tests the original code, not the refined one, so 12 and 13 still set the station id
        // after becoming 12111 or 13110. Every list entry is written in turn, so the last entry's
        // id wins; an entry without "id" throws on toString.
        if(12 == targetType) {
            List<Map<String, Object>> positionLevelDepartments = dataRightVO.getPositionLevelDepartment();
            if (!CollectionUtils.isEmpty(positionLevelDepartments)){
                for (Map<String, Object> positionLevelDepartment : positionLevelDepartments) {
                    String id = positionLevelDepartment.get("id").toString();
                    permissionShareBean.setTargetStationBsId(Long.parseLong(id));
                }
            }
        } else if(13 == targetType) {
            List<Map<String, Object>> positionLevelSubcompanys = dataRightVO.getPositionLevelSubcompany();
            if (!CollectionUtils.isEmpty(positionLevelSubcompanys)) {
                for (Map<String, Object> positionLevelSubcompany : positionLevelSubcompanys) {
                    String id = positionLevelSubcompany.get("id").toString();
                    permissionShareBean.setTargetStationBsId(Long.parseLong(id));
                }
            }
        }
    }

    /**
     * Wraps a query with permission filtering by passing the values
     * BaseDataPermissionServicePerformance expects as annotation values. The main table is aliased
     * "a" with key column "id", and the user id is converted with Util.null2String. permissionType
     * is added with an "=" comparator only when it is non-empty; otherwise it is left out of the
     * map. A new service object is created on each call.
     */
    public static String getPermissionSQL(String sql, List<Map<String, Object>> paramsMap, String mainDataTable, String permissionId, String permissionType, Long userId, String tenantKey) {
        Map<String, String> annotationValueMap = new HashMap<>();
        annotationValueMap.put("mainDataTable", mainDataTable);
        annotationValueMap.put("permissionId", permissionId);
        annotationValueMap.put("mainDataTableAlias", "a");
        annotationValueMap.put("primaryKey", "id");
        annotationValueMap.put("currentUserId", Util.null2String(userId));
        annotationValueMap.put("tenantKey", tenantKey);
        if (!"".equals(Util.null2String(permissionType))) {
            annotationValueMap.put("permissionType",permissionType);
            annotationValueMap.put("permissionTypeCompare","=");
        }

        BaseDataPermissionServicePerformance baseDataPermissionServicePerformance = new BaseDataPermissionServicePerformance();
        String permissionSql = baseDataPermissionServicePerformance.getSqlExecuteStr(sql, paramsMap, annotationValueMap);
        return permissionSql;
    }

}
