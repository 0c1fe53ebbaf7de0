package com.zalmevel.ebuilder;

import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.zalmevel.common.base.entity.base.BaseEntity;
import org.apache.ibatis.builder.MapperBuilderAssistant;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

/**
 * The parts write their conditions on the common columns with the base class's getters ({@code BaseEntity::getId},
 * {@code ::getTenantKey}, {@code ::getDeleteType}) in wrappers that name no entity; MyBatis-Plus resolves such a
 * getter to its column from the columns it knows of the getter's class. These are the base class's columns; the base
 * class itself stays no table of its own (an entity that extends it keeps its own table).
 */
@Component
public class BaseEntityColumns implements InitializingBean {

    private final SqlSessionFactory sqlSessionFactory;

    public BaseEntityColumns(SqlSessionFactory sqlSessionFactory) {
        this.sqlSessionFactory = sqlSessionFactory;
    }

    @Override
    public void afterPropertiesSet() {
        MapperBuilderAssistant assistant = new MapperBuilderAssistant(sqlSessionFactory.getConfiguration(), "");
        // initTableInfo works in the assistant's current namespace, so it is set first, to
        // BaseEntity's own name.
        assistant.setCurrentNamespace(BaseEntity.class.getName());
        TableInfoHelper.initTableInfo(assistant, BaseEntity.class);
        // Must come after initTableInfo: dropping the table info again keeps BaseEntity from being
        // treated as a table, while the getter columns the parts rely on stay resolved.
        TableInfoHelper.remove(BaseEntity.class);
    }
}
