/*
 * Serves records submitted through a distribute. getDatas pages through them for a checked
 * visitor, and getCount counts rows with the same filter. getDatasByTrack first consumes a
 * one-time verification code from the shared cache, then returns every matching row without
 * paging. Both list methods pick the physical or non-physical DAO query from the object's table
 * type and resolve view layouts when the distribute's layout validity type is onLayoutPermission.
 * They then rewrite each row's id, creator and time fields into strings and maps for the front
 * end. Two further methods report which data ids were created by visitors.
 */
package com.zalmevel.ebuilder.form.data.service.impl.distribute;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.dao.distribute.DataDistributeDao;
import com.zalmevel.ebuilder.form.base.dao.distribute.DistributeDao;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.DefaultLayoutService;
import com.zalmevel.ebuilder.form.base.utils.distribute.DistributeUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.layout.menu.DefaultLayoutType;
import com.zalmevel.ebuilder.form.common.entity.data.DataDistribute;
import com.zalmevel.ebuilder.form.common.entity.distribute.DisLayoutValidType;
import com.zalmevel.ebuilder.form.common.entity.distribute.Distribute;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.service.distribute.DataDistributeService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataDistributeServiceImpl implements DataDistributeService {

    @Autowired
    private DataDistributeDao dataDistributeDao;

    @Autowired
    private DistributeDao distributeDao;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private ComInfoCache comInfoCache;

    @Autowired
    private DistributeUtil distributeUtil;

    /**
     * Holds the verification codes that getDatasByTrack checks and deletes, under the
     * EBUILDER_FORM module.
     */
    @Autowired
    private BaseCache baseCache;

    @Autowired
    private DefaultLayoutService defaultLayoutService;

    @Override
    public List<Map<String, Object>> getDatas(Map<String, Object> params, SimpleEmployee user) {
        // 获取参数
        Long distributeId = Util.getLongValue(Util.null2String(params.get("distributeId")));
        // The two-argument form passes null as its default, so externalId stays optional in the
        // filter below.
        Long externalId = Util.getLongValue(Util.null2String(params.get("externalId")), null);
        Integer current = Util.getIntValue(Util.null2String(params.get("current")));
        // The page size is fixed at 1000 rows whatever the caller sends; only the page number
        // comes from the params.
        Integer pageSize = 1000;
        String trackMobile = Util.null2String(params.get("trackMobile"));

        // 参数校验
        if (distributeId == null) {
            throw new AppException("参数错误！");
        }

        // 分发校验
        Distribute distribute = distributeDao.getById(distributeId);
        // A failed visitor check throws here, while getCount answers the same failed check with 0.
        if (!distributeUtil.validUser(distribute, externalId, user)) {
            throw new AppException("未获取到用户信息！");
        }

        // 获取正确的user
        user = distributeUtil.getCorrectUser(distribute, Util.null2String(externalId), user);

        // 查询数据
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(distribute.getObjId());
        // The tenant key comes from the distribute, not from the user, so rows are filtered by the
        // distribute's tenant.
        DataDistribute dataDistribute = new DataDistribute();
        dataDistribute.setTenantKey(distribute.getTenantKey());
        dataDistribute.setDistributeId(distributeId);
        dataDistribute.setExternalId(externalId);
        dataDistribute.setTrackMobile(trackMobile);
        // The creator filter is added only when a user was resolved; with no user the query is not
        // limited to one creator.
        if (user != null) {
            dataDistribute.setCreator(user.getEmployeeId());
        }

        // Page numbering comes from the current parameter; with 1000 rows per page, page 2 covers
        // rows 1001 to 2000, assuming pages start at 1.
        Page page = new Page(current, pageSize);
        List<Map<String, Object>> datas;
        // Physical-table objects use their own DAO query; both queries take the same page and
        // filter object.
        if (isPhysical) {
            datas = dataDistributeDao.getPhysicalDatas(page, dataDistribute);
        } else {
            datas = dataDistributeDao.getDatas(page, dataDistribute);
        }

        // 获取实际表单
        Long mobileLayoutId = null;
        Long layoutId = null;
        // Layout ids are resolved only under onLayoutPermission; otherwise both stay null and rows
        // get no layout keys.
        if (Util.equals(distribute.getLayoutValidType(), DisLayoutValidType.onLayoutPermission)) {
            mobileLayoutId = defaultLayoutService.getRealDefaultLayoutId(distribute.getMobileLayoutId(), distribute.getObjId(), TerminalType.MOBILE, DefaultLayoutType.view, user);
            layoutId = defaultLayoutService.getRealDefaultLayoutId(distribute.getLayoutId(), distribute.getObjId(), TerminalType.PC, DefaultLayoutType.view, user);
        }

        // 处理数据
        for (Map<String, Object> data : datas) {
            // 添加objId
            data.put("objId", Util.null2String(distribute.getObjId()));
            // 转格式
            data.put("data_id", Util.null2String(data.get("data_id")));

            // 添加前端移动表单
            if (Util.isNotEmpty(mobileLayoutId)) {
                // Ids are written as strings, as are objId and data_id above.
                data.put("mobileLayoutId", Util.null2String(mobileLayoutId));
            }
            // 添加前端表单
            if (Util.isNotEmpty(layoutId)) {
                data.put("layoutId", Util.null2String(layoutId));
            }
            // 添加租户
            data.put("tenantKey", dataDistribute.getTenantKey());
            // 添加前端是否可编辑
            data.put("dataCanEdit", Util.getIntValue(distribute.getDataCanEdit(), 0));

            // 创建人转换
            if (data.containsKey("creator")) {
                // The creator value is replaced by an id and name map only when the employee cache
                // has an entry; otherwise the raw creator value stays in the row.
                HrmEmployeeComInfo info = comInfoCache.getCacheById(HrmEmployeeComInfo.class, data.get("creator"));
                if (info != null) {
                    data.put("creator", MapUtil.constructMap(
                            "id", Util.null2String(data.get("creator"))
                            , "name", info.getUsername()
                    ));
                }
            }
            // external_id is converted to a string, and create_time on the next line is formatted
            // by getTimeStr.
            data.put("external_id", Util.null2String(data.get("external_id")));
            // 创建时间
            data.put("create_time", getTimeStr(data.get("create_time")));
        }

        // The DAO's rows are changed in place and returned as they are.
        return datas;
    }

    @Override
    public Integer getCount(Map<String, Object> params, SimpleEmployee user) {
        // 获取参数
        Long distributeId = Util.getLongValue(Util.null2String(params.get("distributeId")));
        // The parameters and visitor resolution match getDatas, so the count covers the same rows
        // as the paged list.
        Long externalId = Util.getLongValue(Util.null2String(params.get("externalId")), null);
        String trackMobile = Util.null2String(params.get("trackMobile"));

        // 参数校验
        if (distributeId == null) {
            throw new AppException("参数错误！");
        }

        // 分发校验
        Distribute distribute = distributeDao.getById(distributeId);
        if (!distributeUtil.validUser(distribute, externalId, user)) {
            // An invalid visitor yields a count of zero instead of an exception.
            return 0;
        }

        // 获取正确的user
        user = distributeUtil.getCorrectUser(distribute, Util.null2String(externalId), user);

        // 构造查询参数
        DataDistribute dataDistribute = new DataDistribute();
        // The filter fields match getDatas: tenant, distribute, external id, mobile and, when
        // present, creator.
        dataDistribute.setTenantKey(distribute.getTenantKey());
        dataDistribute.setDistributeId(distributeId);
        dataDistribute.setExternalId(externalId);
        dataDistribute.setTrackMobile(trackMobile);
        if (user != null) {
            dataDistribute.setCreator(user.getEmployeeId());
        }

        // The count always comes from dataDistributeDao.getCount, whatever kind of table the
        // object uses.
        return dataDistributeDao.getCount(dataDistribute);
    }

    @Override
    public List<Map<String, Object>> getDatasByTrack(Map<String, Object> params, SimpleEmployee user) {
        // 获取参数
        Long distributeId = Util.getLongValue(Util.null2String(params.get("distributeId")));

        // 参数校验
        if (distributeId == null) {
            throw new AppException("参数错误！");
        }

        String trackMobile = Util.null2String(params.get("trackMobile"));
        String code = Util.null2String(params.get("code"));
        // The type and the mobile number together name the cache entry holding the expected code.
        String type = Util.null2String(params.get("type"));

        // 校验码校验
        String key = "distribute_" + type + "_" + trackMobile;
        // The cache key is "distribute_" + type + "_" + trackMobile, so type "x" with mobile "y"
        // reads "distribute_x_y".
        if (baseCache.containsKey("EBUILDER_FORM", key)) {
            // A stored code is compared with the submitted one, and after a match the entry is
            // deleted, so each code can be used only once.
            String rightCode = Util.null2String((Object) baseCache.get("EBUILDER_FORM", key));
            // The request is rejected when the stored code is blank, the submitted code is blank,
            // or the two differ.
            if (Util.isEmpty(rightCode) || Util.isEmpty(code) || !rightCode.equals(code)) {
                throw new AppException("校验码错误！");
            }
            // 移除缓存
            baseCache.del("EBUILDER_FORM", key);
        } else {
            // Thrown when no code is stored under the key, for example one already used by an
            // earlier request.
            throw new AppException("校验码不存在！");
        }

        // 获取分发
        Distribute distribute = distributeDao.getById(distributeId);

        // 查询数据
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(distribute.getObjId());
        // Unlike getDatas, no external id is set and no visitor check runs; the filter rests on
        // the tenant, the distribute and the verified mobile.
        DataDistribute dataDistribute = new DataDistribute();
        dataDistribute.setTenantKey(distribute.getTenantKey());
        dataDistribute.setDistributeId(distributeId);
        dataDistribute.setTrackMobile(trackMobile);
        if (user != null) {
            dataDistribute.setCreator(user.getEmployeeId());
        }

        List<Map<String, Object>> datas;
        // These DAO overloads take no Page, so every matching row is returned in one list.
        if (isPhysical) {
            datas = dataDistributeDao.getPhysicalDatas(dataDistribute);
        } else {
            datas = dataDistributeDao.getDatas(dataDistribute);
        }

        // 获取实际表单
        Long mobileLayoutId = null;
        Long layoutId = null;
        // The layout lookup is the same as in getDatas, including the onLayoutPermission
        // condition.
        if (Util.equals(distribute.getLayoutValidType(), DisLayoutValidType.onLayoutPermission)) {
            mobileLayoutId = defaultLayoutService.getRealDefaultLayoutId(distribute.getMobileLayoutId(), distribute.getObjId(), TerminalType.MOBILE, DefaultLayoutType.view, user);
            layoutId = defaultLayoutService.getRealDefaultLayoutId(distribute.getLayoutId(), distribute.getObjId(), TerminalType.PC, DefaultLayoutType.view, user);
        }

        // 处理数据
        for (Map<String, Object> data : datas) {
            // 添加objId
            data.put("objId", Util.null2String(distribute.getObjId()));
            // 转格式
            data.put("data_id", Util.null2String(data.get("data_id")));

            // 添加前端移动表单
            if (Util.isNotEmpty(mobileLayoutId)) {
                data.put("mobileLayoutId", Util.null2String(mobileLayoutId));
            }
            // 添加前端表单
            if (Util.isNotEmpty(layoutId)) {
                data.put("layoutId", Util.null2String(layoutId));
            }
            // 添加前端是否可编辑
            data.put("dataCanEdit", Util.getIntValue(distribute.getDataCanEdit(), 0));

            // 创建人转换
            if (data.containsKey("creator")) {
                // The creator is rewritten as in getDatas and keeps its raw value when the cache
                // has no employee.
                HrmEmployeeComInfo info = comInfoCache.getCacheById(HrmEmployeeComInfo.class, data.get("creator"));
                if (info != null) {
                    data.put("creator", MapUtil.constructMap(
                            "id", Util.null2String(data.get("creator"))
                            , "name", info.getUsername()
                    ));
                }
            }
            data.put("external_id", Util.null2String(data.get("external_id")));
            // 创建时间
            data.put("create_time", getTimeStr(data.get("create_time")));
        }

        // Like getDatas, this returns the DAO's rows after changing them in place.
        return datas;
    }

    /**
     * LocalDateTime and Timestamp values are formatted as "yyyy-MM-dd HH:mm:ss", which drops
     * fractional seconds; other types use toString, and empty values become "".
     */
    private static String getTimeStr(Object timeObj) {
        if (Util.isNotEmpty(timeObj)) {
            if (timeObj instanceof LocalDateTime) {
                LocalDateTime localDateTime = (LocalDateTime) timeObj;
                return localDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            } else if (timeObj instanceof Timestamp) {
                Timestamp timestamp = (Timestamp) timeObj;
                // A new SimpleDateFormat is created on every call instead of being stored in a
                // field.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                return sdf.format(timestamp);
            } else {
                return timeObj.toString();
            }
        } else {
            return "";
        }
    }

    @Override
    public List<Long> getVisitorCreateDataIds(List<Long> dataIds, String tenantKey) {
        // An empty id list returns a new empty list without querying the DAO.
        if (Util.isNotEmpty(dataIds)) {
            return dataDistributeDao.getVisitorCreateDataIds(dataIds, tenantKey);
        }
        return new ArrayList<>();
    }

    @Override
    public boolean isVisitorCreateDataId(Long dataId, String tenantKey) {
        if (Util.isNotEmpty(dataId)) {
            // 校验下是否为访客创建
            List<Long> visitorCreateDataIds = dataDistributeDao.getVisitorCreateDataIds(Collections.singletonList(dataId), tenantKey);
            if (Util.isNotEmpty(visitorCreateDataIds)) {
                // 是访客创建
                return true;
            }
        }
        return false;
    }
}
