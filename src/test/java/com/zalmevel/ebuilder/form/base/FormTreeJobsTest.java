package com.zalmevel.ebuilder.form.base;

import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.ebuilder.form.base.cmd.tree.TreeInitDatasCmd;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeNodeDTO;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.utils.tree.RemoteQueryForTreeUtil;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.entity.datasource.ViewDataSource;
import com.zalmevel.ebuilder.teams.etform.base.query.Condition;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The levels of a tree of form rows (TreeInitDatasCmd), built for the user of the test: a level grouped by a select
 * field's options, paged; two next levels of a level, one linked through a field of the parent rows, one through their
 * ids; a next level of an employee tree.
 */
@SpringBootTest
class FormTreeJobsTest {

    private static final String TENANT = "ftr" + System.currentTimeMillis() % 10000000;

    @Autowired
    private ApplicationContext context;

    @Autowired
    private JdbcTemplate jdbc;

    private SimpleEmployee user;

    @BeforeEach
    void signIn() {
        user = UserContext.newUser(1L, TENANT, "admin");
        UserContext.setCurrentUser(user, false);
    }

    /** The user, and the tenant the data reads name, leave the thread with the test. */
    @AfterEach
    void signOut() {
        UserContext.clear();
        UserUtils.removeTenantInfo();
    }

    private static VformField field(String name) {
        VformField field = new VformField();
        field.setId(name);
        field.setName(name);
        return field;
    }

    /** A made form with the fields named, on the columns field_1, field_2 ... in their order: its id. */
    private long form(String... fields) {
        long obj = System.nanoTime();
        jdbc.update("insert into ebdf_obj (id, app_id, name, tenant_key) values (?, 7861, 'Tree', ?)", obj, TENANT);
        for (int i = 0; i < fields.length; i++) {
            jdbc.update("insert into ebdf_field (id, obj_id, field_id, field_name, component_key, number, tenant_key, delete_type)"
                    + " values (?, ?, ?, ?, 'Select', ?, ?, 0)", obj + 1 + i, obj, fields[i], fields[i], i + 1, TENANT);
        }
        return obj;
    }

    /** A next level on the form, showing its title, its rows linked by associatedField to the parents' parentField. */
    private static Map<String, Object> level(String id, long obj, String parentField, String associatedField) {
        Map<String, Object> dataset = new HashMap<>();
        dataset.put("id", String.valueOf(obj));
        dataset.put("type", "FORM");
        dataset.put("groupId", "7861");
        Map<String, Object> level = new HashMap<>();
        level.put("id", id);
        level.put("dataset", dataset);
        level.put("parentNode", "p");
        level.put("parentField", parentField);
        level.put("associatedField", associatedField);
        level.put("primaryKey", "id");
        level.put("showField", "title");
        return level;
    }

    private static List<String> titlesAndParents(List<WeaTreeNode> nodes) {
        return nodes.stream().map(n -> n.getTitle() + ":" + n.getParentId()).collect(Collectors.toList());
    }

    /** The second page of a level grouped by 150 options, asked for when its first page held 50: the other 100. */
    @Test
    void aGroupedLevelsNextPageHoldsTheOptionsNotYetShown() {
        long obj = form("status");
        for (int i = 0; i < 150; i++) {
            jdbc.update("insert into form_field_option (id, field_id, name, value_key, show_order, tenant_key, delete_type)"
                    + " values (?, ?, ?, ?, ?, ?, 0)", obj + 10 + i, obj + 1, "O" + i, String.valueOf(i), i, TENANT);
        }
        Map<String, Object> node = level("n1", obj, "", "");
        node.put("enableSelectGroup", "true");
        node.put("selectField", new HashMap<>());
        Map<String, Object> pageInfo = new HashMap<>();
        pageInfo.put("current", "50");
        pageInfo.put("childPageNum", "1");
        TreeNodeDTO level = new TreeNodeDTO(null, null, null, field("status"), 1, new ArrayList<>(), null, node, user,
                new ViewDataSource("FORM", "7861", String.valueOf(obj), "7861"), true, pageInfo, "p1", "c1", null);
        List<String> titles = context.getBean(TreeInitDatasCmd.class).findChildrenNode(level).stream().map(WeaTreeNode::getTitle)
                .collect(Collectors.toList());
        Assertions.assertEquals(100, titles.size(), titles.toString());
        Assertions.assertEquals("O50", titles.get(0));
    }

    /** Two next levels of the parent rows: the first linked through the parents' code, the second through their ids. Each finds its row. */
    @Test
    void siblingNextLevelsEachFindTheirRowsUnderTheParents() {
        long parents = form("code");
        long byCode = form("pcode", "title");
        long byId = form("pid", "title");
        long parent = System.nanoTime();
        jdbc.update("insert into ebdf_data (id, obj_id, field_1, tenant_key, delete_type) values (?, ?, 'A', ?, 0)", parent, parents, TENANT);
        jdbc.update("insert into ebdf_data (id, obj_id, field_1, field_2, tenant_key, delete_type) values (?, ?, 'A', 'By code', ?, 0),"
                + " (?, ?, ?, 'By id', ?, 0)", parent + 1, byCode, TENANT, parent + 2, byId, String.valueOf(parent), TENANT);
        Map<String, List<VformField>> fields = new HashMap<>();
        fields.put("p", Arrays.asList(field("id"), field("code")));
        fields.put("c1", Arrays.asList(field("id"), field("pcode"), field("title")));
        fields.put("c2", Arrays.asList(field("id"), field("pid"), field("title")));
        List<WeaTreeNode> nodes = context.getBean(TreeInitDatasCmd.class).nextNodeData(
                Arrays.asList(level("c1", byCode, "code", "pcode"), level("c2", byId, "id", "pid")), user, 0,
                new ArrayList<>(Collections.singletonList(String.valueOf(parent))), new ArrayList<>(), field("id"), "c1", "p1",
                new ViewDataSource("FORM", "7861", String.valueOf(parents), "7861"), new HashMap<>(), fields, new HashMap<>());
        Assertions.assertEquals(Arrays.asList("By code:" + parent, "By id:" + parent), titlesAndParents(nodes));
    }

    /** A next level of an employee tree, linked to the employees by a field (parent field hrmId): its row is under its employee. */
    @Test
    void aNextLevelOfAnEmployeeTreeFindsItsRowsUnderTheEmployee() {
        long tasks = form("owner", "title");
        jdbc.update("insert into ebdf_data (id, obj_id, field_1, field_2, tenant_key, delete_type) values (?, ?, '7', 'Task', ?, 0)",
                System.nanoTime(), tasks, TENANT);
        Map<String, List<VformField>> fields = new HashMap<>();
        fields.put("c1", Arrays.asList(field("id"), field("owner"), field("title")));
        List<WeaTreeNode> nodes = context.getBean(TreeInitDatasCmd.class).nextNodeData(
                Collections.singletonList(level("c1", tasks, "hrmId", "owner")), user, 0, new ArrayList<>(Collections.singletonList("7")),
                new ArrayList<>(), null, "c1", "p1", null, new HashMap<>(), fields, new HashMap<>());
        Assertions.assertEquals(Collections.singletonList("Task:7"), titlesAndParents(nodes));
    }

    /** A tree filter condition to test in an exists, with no object of its own: it is tested over the form's rows. */
    @Test
    void anExistsConditionWithNoObjectIsTestedOverTheFormsRows() {
        long obj = form("code");
        RemoteQueryForTreeUtil util = context.getBean(RemoteQueryForTreeUtil.class);
        Condition condition = new Condition();
        condition.setExistsId(1L);
        condition.setConditionId(String.valueOf(obj + 1));
        condition.setCompareType("isNull");
        String sql = util.generateConditionsSql(TENANT, 1L, "obj_data", obj, util.getObjInfosMap(TENANT, "obj_data", obj), null,
                new ArrayList<>(Collections.singletonList(condition)), false);
        Assertions.assertTrue(sql.startsWith(" AND EXISTS ( SELECT 1 FROM EBDF_DATA WHERE"), sql);
    }
}
