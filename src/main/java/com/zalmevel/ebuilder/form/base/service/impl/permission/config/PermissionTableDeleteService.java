/*
 * Drops the dynamic permission table named after a permission key when a form object is deleted,
 * but only once no other live object and no other undeleted key record still uses it.
 * getDelPermissionTable works out the table name and, as a side effect, sets the key record's
 * deleteType to 3. dropPermissionTable then drops that table through EbFormDropTableManager. An
 * empty name means there is nothing to drop.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drew.lang.annotations.NotNull;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.droptable.EbFormDropTableManager;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.permission.po.EbdfPermissionKeyPO;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.ebuilder.form.core.service.permission.EbdfPermissionKeyBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class PermissionTableDeleteService {
    private static final Logger log = LoggerFactory.getLogger(PermissionTableDeleteService.class);

    /**
     * A table name is this prefix followed by the permission key string, so key "abc" gives
     * "ebdf_data_ph_ebdfabc".
     */
    public static final String permissionTablePrefix = "ebdf_data_ph_ebdf";

    @Autowired
    private ObjDao objDao;
    @Autowired
    private ObjBaseService objBaseService;
    @Autowired
    private EbdfPermissionKeyBaseService ebdfPermissionKeyBaseService;
    @Autowired
    private EbFormDropTableManager ebFormDropTableManager;

    /**
     * Defaults to 100 when the property is absent. This value is written into the key record's
     * tableNum when the record is marked deleted.
     */
    @Value("${weaver.ebuilder.permission.table.number:100}")
    private int permissionTableNum;

    /**
     * 物理表删除 累计删除动态表
     */
    public void dropPermissionTable(@NotNull Long objId, SimpleEmployee user) {
        // Every exception is caught and logged, so callers get no failure signal. The key record
        // update in getDelPermissionTable runs before the drop is attempted.
        try {
            //获取 具体需要删除表名
            String delPermissionTable = getDelPermissionTable(objId, user);

            //删除表结构
            if (Util.isNotEmpty(delPermissionTable)) {
                ebFormDropTableManager.dropByTableName(delPermissionTable, user);
            }
        } catch (Exception e) {
            log.error(" dropPermissionTable error:{}", e);
        }
    }

    /**
     * 根据objId 获取具体需要删除表名
     * 一个动态表被多模块使用
     * 过滤出最后在删除 动态表
     */
    @NotNull
    public String getDelPermissionTable(@NotNull Long objId, SimpleEmployee user) {
        //根据objId 获取删除表
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // A missing object or an empty permission id returns "" with no key update, so nothing is
        // dropped.
        if (obj == null) {
            return "";
        }
        String permissionId = obj.getPermissionId();
        if (Util.isEmpty(permissionId)) {
            return "";
        }

        //查询其他模块是否使用该动态表
        QueryWrapper<ObjPO> queryWrapper = new QueryWrapper<>();
        // Only id, name and deleteType are fetched, which is all the filter below needs.
        queryWrapper.lambda().select(BaseEntity::getId, ObjPO::getObjName, BaseEntity::getDeleteType)
                .eq(ObjPO::getPermissionId, permissionId);
        List<ObjPO> list = objBaseService.list(queryWrapper);
        //过滤出自身
        list = list.stream().filter(objPO -> {
            // Keeps the other objects that share this permissionId and whose deleteType is not 3.
            // For example, object 10 (self), object 11 (deleteType 3) and object 12 (deleteType 0)
            // leave only 12, so the method returns "" and the table is kept.
            return !Util.equals(objId, objPO.getId()) && objPO.getDeleteType() != 3;
        }).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(list)) {
            //存在其他模块还在使用
            return "";
        }

        // 累计更新动表删除
        EbdfPermissionKeyPO permissionKey = ebdfPermissionKeyBaseService.getById(Util.getLongValue(permissionId));
        if (permissionKey != null) {
            QueryWrapper<EbdfPermissionKeyPO> queryWrapper1 = new QueryWrapper<>();
            // Finds the undeleted key records that share the same permissionKey string, which
            // includes this record while its deleteType is still 0.
            queryWrapper1.lambda().eq(EbdfPermissionKeyPO::getPermissionKey, permissionKey.getPermissionKey())
                    .eq(BaseEntity::getDeleteType,0);
            List<EbdfPermissionKeyPO> permissionKeyPOS = ebdfPermissionKeyBaseService.list(queryWrapper1);
            //仅当没有其他模块使用当前动表时才删除
            String tableName = "";
            // The table name is returned only when exactly one undeleted record holds this key.
            // Two or more leave tableName empty, so the table is kept.
            if (!CollectionUtils.isEmpty(permissionKeyPOS) && permissionKeyPOS.size() == 1){
                tableName = permissionTablePrefix + permissionKey.getPermissionKey();
            }

            // The record is marked deleted and given the configured tableNum whether or not a
            // table name was produced.
            permissionKey.setDeleteType(3);
            permissionKey.setUpdateTime(DateUtils.getCurrentTimestamp());
            permissionKey.setTableNum(permissionTableNum);
            ebdfPermissionKeyBaseService.updateById(permissionKey);
            return tableName;
        }
        // No key record was found for the permission id, so there is no table to drop.
        return "";
    }


}
