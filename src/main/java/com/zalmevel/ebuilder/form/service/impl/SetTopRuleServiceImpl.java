/*
 * Reads and copies the set-top rule stored for a list, using MyBatis-Plus ServiceImpl for queries
 * and inserts. Both methods look up the single row matching the list id, delete_type 0 and the
 * tenant key, and map its condition SQL, negated SQL and condition text into a SetTopRuleDto. The
 * copy also inserts a new row for the new list under a fresh id. A null list id or no matching row
 * yields an empty DTO, never null.
 */
package com.zalmevel.ebuilder.form.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.dto.settop.SetTopRuleDto;
import com.zalmevel.ebuilder.form.entity.SetTopRuleEntity;
import com.zalmevel.ebuilder.form.mapper.SetTopRuleMapper;
import com.zalmevel.ebuilder.form.service.SetTopRuleService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SetTopRuleServiceImpl extends ServiceImpl<SetTopRuleMapper, SetTopRuleEntity> implements SetTopRuleService {

    /**
     * The logger is named after the interface, not this class, so its lines appear under
     * SetTopRuleService.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SetTopRuleService.class);
    @Override
    public SetTopRuleDto getSetTopRuleByListId(Long listId, String tenantKey) {
        SetTopRuleDto setTopRuleDto = new SetTopRuleDto();
        Optional.ofNullable(listId).ifPresent(id ->{
            QueryWrapper<SetTopRuleEntity> entityQueryWrapper = new QueryWrapper<>();
            entityQueryWrapper.eq("list_id", listId).eq("delete_type", 0).eq("tenant_key", tenantKey);
            SetTopRuleEntity topRuleEntity = this.getOne(entityQueryWrapper);
            if(Objects.nonNull(topRuleEntity)){
                setTopRuleDto.setListId(listId);
                setTopRuleDto.setConditionNegateSql(topRuleEntity.getConditionNegateSql());
                setTopRuleDto.setConditionSqlText(topRuleEntity.getConditionText());
                setTopRuleDto.setConditionSql(topRuleEntity.getConditionSql());
            }
        });
        return setTopRuleDto;
    }

    @Override
    public SetTopRuleDto copySetTopRuleByListId(Long oldListId, Long newListId, SimpleEmployee user) {
        // The tenant comes from the employee, so the source row is read and the copy written
        // within that same tenant; a null user fails here.
        String tenantKey = user.getTenantKey();
        SetTopRuleDto setTopRuleDto = new SetTopRuleDto();
        Optional.ofNullable(oldListId).ifPresent(id ->{
            QueryWrapper<SetTopRuleEntity> entityQueryWrapper = new QueryWrapper<>();
            entityQueryWrapper.eq("list_id", oldListId).eq("delete_type", 0).eq("tenant_key", tenantKey);
            SetTopRuleEntity topRuleEntity = this.getOne(entityQueryWrapper);
            if(Objects.nonNull(topRuleEntity)){
                // The returned DTO carries the new list id, not the old one.
                setTopRuleDto.setListId(newListId);
                setTopRuleDto.setConditionNegateSql(topRuleEntity.getConditionNegateSql());
                setTopRuleDto.setConditionSqlText(topRuleEntity.getConditionText());
                setTopRuleDto.setConditionSql(topRuleEntity.getConditionSql());

                // The new row gets a fresh id, the caller as creator and the current time; objId
                // and the three condition fields are copied, and delete_type is not set here.
                SetTopRuleEntity newSetTopEntity = new SetTopRuleEntity();
                newSetTopEntity.setId(IdGenerator.generate());
                newSetTopEntity.setListId(newListId);
                newSetTopEntity.setTenantKey(tenantKey);
                newSetTopEntity.setCreator(user.getEmployeeId());
                newSetTopEntity.setCreateTime(new Date());
                newSetTopEntity.setObjId(topRuleEntity.getObjId());
                newSetTopEntity.setConditionText(topRuleEntity.getConditionText());
                newSetTopEntity.setConditionSql(topRuleEntity.getConditionSql());
                newSetTopEntity.setConditionNegateSql(topRuleEntity.getConditionNegateSql());
                this.save(newSetTopEntity);
                LOGGER.info("从 旧list :{} 复制一份新的 list: {} 完成", oldListId, newListId);
            }
        });
        return setTopRuleDto;
    }
}
