// Stand-in for the designer server's component catalogue (ComponentRest, the build centre's list of component types),
// which is not in this repository: the component types are rows of the table ebdd_component, and this installation has
// no component plug-in packages (an empty list). The other members answer as the Default fallback does (nothing).
package com.zalmevel.ebuilderdesigner.standin;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentPluginPackage;
import com.zalmevel.ebuilder.coms.api.rest.impl.DefaultComponentRest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;

@Service
public class ComponentCatalogueStandIn extends DefaultComponentRest {

    private final JdbcTemplate jdbcTemplate;

    public ComponentCatalogueStandIn(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public WeaResult<List<ComponentEntity>> listAll() {
        return WeaResult.success(jdbcTemplate.query("SELECT id, type, name, comp_package, ref_module, category, prop, apply_style,"
                + " label_id, is_sys FROM ebdd_component WHERE delete_type = 0 ORDER BY id", (rs, i) -> {
            ComponentEntity c = new ComponentEntity();
            c.setId(rs.getLong("id"));
            c.setType(rs.getString("type"));
            c.setName(rs.getString("name"));
            c.setCompPackage(rs.getString("comp_package"));
            c.setRefModule(rs.getString("ref_module"));
            c.setCategory(rs.getString("category"));
            c.setProp(rs.getString("prop"));
            c.setApplyStyle(rs.getString("apply_style"));
            c.setLabelId(rs.getObject("label_id") == null ? null : rs.getLong("label_id"));
            c.setIsSys(rs.getInt("is_sys"));
            return c;
        }));
    }

    @Override
    public WeaResult<List<ComponentPluginPackage>> listAllPluginPackage() {
        return WeaResult.success(new ArrayList<>());
    }
}
