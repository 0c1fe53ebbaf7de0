package com.zalmevel.ebuilder.datasource.api.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.tree.WeaTreeNode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * The tree of a form served through the form data source (EbFormDataSetServiceImpl), as the tree component configures
 * its node (treeConfig.nodes[0], the keys the form service's tree commands read): its nodes are the rows (ebdf_data) of the node's form
 * (dataset.id), named by the field "showField" (the row's name without it), under the row whose id the field
 * "prevPointer" holds (at the root when it holds none, or a row not there; all at the root without that field). A node
 * is a parent when rows stand under it; children are read a level at a time (getTreeData, "pid"). The mind map of a form
 * is the same tree under a root node (id 0), its params naming the node's keys themselves (dataset or objId, showField,
 * prevPointer).
 */
@Component
public class EbFormTreeDataSet {

    private final JdbcTemplate jdbcTemplate;

    private final EbFormKanbanDataSet fields;

    public EbFormTreeDataSet(JdbcTemplate jdbcTemplate, EbFormKanbanDataSet fields) {
        this.jdbcTemplate = jdbcTemplate;
        this.fields = fields;
    }

    private static String text(Object value) {
        return EbFormKanbanDataSet.text(value);
    }

    /** The configured node of the tree: treeConfig.nodes[0] (the mind map's params name it themselves). */
    private static Map<String, Object> node(Map<String, Object> param) {
        JSONObject treeConfig = param.get("treeConfig") == null ? null : JSON.parseObject(JSON.toJSONString(param.get("treeConfig")));
        JSONArray nodes = treeConfig == null ? null : treeConfig.getJSONArray("nodes");
        // Without treeConfig.nodes, as in the mind map, the params themselves are the node's
        // configuration.
        return nodes == null || nodes.isEmpty() ? param : nodes.getJSONObject(0);
    }

    /** Every row of the form as a node (id, name, pid: the parent row's id, "" at the root), in the order of the rows. */
    private List<WeaTreeNode> nodes(Map<String, Object> param) {
        Map<String, Object> config = node(param);
        String tenantKey = EbFormDataSetServiceImpl.tenantKey();
        Long objId = EbFormKanbanDataSet.objId(config);
        fields.requireForm(objId, tenantKey);
        // The field ids are resolved to their columns; without showField the row's own name column
        // titles the node.
        String title = text(config.get("showField")).isEmpty() ? "`name`" : text(fields.field(objId, text(config.get("showField")), tenantKey).get("column"));
        // Without prevPointer the parent is SQL NULL, so every row ends up at the root.
        String parent = text(config.get("prevPointer")).isEmpty() ? "NULL" : text(fields.field(objId, text(config.get("prevPointer")), tenantKey).get("column"));
        List<WeaTreeNode> nodes = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (Map<String, Object> row : jdbcTemplate.queryForList("SELECT id, " + title + " AS title, " + parent + " AS parent FROM ebdf_data"
                + " WHERE obj_id = ? AND delete_type = 0 AND tenant_key = ? ORDER BY id", objId, tenantKey)) {
            WeaTreeNode node = new WeaTreeNode();
            node.setId(text(row.get("id")));
            node.setName(text(row.get("title")));
            node.setTitle(node.getName());
            node.setPid(text(row.get("parent")));
            nodes.add(node);
            ids.add(node.getId());
        }
        Set<String> parents = new HashSet<>();
        for (WeaTreeNode node : nodes) {
            // A parent that is not among the rows read here becomes "", so that row stands at the
            // root.
            if (!ids.contains(node.getPid())) {
                node.setPid("");
            }
            // Pids are collected after that reset, so "" is among them, but no row id is "".
            parents.add(node.getPid());
        }
        for (WeaTreeNode node : nodes) {
            // A node is a parent only when some row names it as its parent; isLeaf is the reverse.
            node.setParent(parents.contains(node.getId()));
            node.setIsLeaf(!node.isParent());
        }
        return nodes;
    }

    private static List<WeaTreeNode> childrenOf(List<WeaTreeNode> nodes, String pid) {
        List<WeaTreeNode> children = new ArrayList<>();
        for (WeaTreeNode node : nodes) {
            if (pid.equals(node.getPid())) {
                children.add(node);
            }
        }
        return children;
    }

    /** The nodes at the root. */
    public List<WeaTreeNode> getInitTreeDatas(Map<String, Object> param) {
        return childrenOf(nodes(param), "");
    }

    /** The nodes right under the node "pid". */
    public List<WeaTreeNode> getTreeData(Map<String, Object> param) {
        String pid = text(param.get("pid"));
        // An empty pid is rejected; the root-level nodes come from getInitTreeDatas.
        if (pid.isEmpty()) {
            throw new IllegalArgumentException("上级节点不能为空");
        }
        return childrenOf(nodes(param), pid);
    }

    /** The nodes whose name holds "search" (case ignored), each with the nodes above it (its pid chain) before it. */
    public List<WeaTreeNode> quickSearchTree(Map<String, Object> param) {
        String search = text(param.get("search")).toLowerCase();
        List<WeaTreeNode> nodes = nodes(param);
        List<WeaTreeNode> found = new ArrayList<>();
        Set<String> added = new HashSet<>();
        for (WeaTreeNode node : nodes) {
            // An empty search matches no node, so the answer is an empty list.
            if (!search.isEmpty() && node.getName().toLowerCase().contains(search)) {
                List<WeaTreeNode> path = new ArrayList<>();
                Set<String> seen = new HashSet<>();
                // This walks up the pid chain until byId finds no node, as at "" for the root.
                // seen stops a chain that loops back on itself, and adding at index 0 puts the
                // topmost node first, e.g. a match C under B under A gives A, B, C.
                for (WeaTreeNode at = node; at != null && seen.add(at.getId()); at = byId(nodes, at.getPid())) {
                    path.add(0, at);
                }
                for (WeaTreeNode at : path) {
                    // An ancestor shared by several matches is listed only once, where it first
                    // appears.
                    if (added.add(at.getId())) {
                        found.add(at);
                    }
                }
            }
        }
        return found;
    }

    private static WeaTreeNode byId(List<WeaTreeNode> nodes, String id) {
        for (WeaTreeNode node : nodes) {
            if (node.getId().equals(id)) {
                return node;
            }
        }
        return null;
    }

    /** A node of the mind map: id, name, its parent's id (pid) and whether nodes stand under it (hasChildren). */
    private static Map<String, Object> mindMapNode(String id, String name, String pid, boolean hasChildren) {
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("id", id);
        node.put("name", name);
        node.put("pid", pid);
        node.put("hasChildren", hasChildren);
        return node;
    }

    /** The mind map's root (named "rootName", else by the form) and the nodes at the tree's root under it (pid "0"). */
    public List<Map<String, Object>> getInitMindMapData(Map<String, Object> param) {
        List<WeaTreeNode> nodes = childrenOf(nodes(param), "");
        String rootName = text(param.get("rootName"));
        if (rootName.isEmpty()) {
            // Without rootName the form's own name is read; Spring's queryForObject throws when
            // the form has no row.
            rootName = jdbcTemplate.queryForObject("SELECT name FROM ebdf_obj WHERE id = ?", String.class, EbFormKanbanDataSet.objId(node(param)));
        }
        List<Map<String, Object>> mindMap = new ArrayList<>();
        // The root has id "0" and an empty pid, and it has children when any row stands at the
        // tree's root; those rows get pid "0" instead of "".
        mindMap.add(mindMapNode("0", rootName, "", !nodes.isEmpty()));
        for (WeaTreeNode node : nodes) {
            mindMap.add(mindMapNode(node.getId(), node.getName(), "0", node.isParent()));
        }
        return mindMap;
    }

    /** The nodes of the mind map right under the node of row "dataId". */
    public List<Map<String, Object>> getNextMindMapData(Map<String, Object> param) {
        String dataId = text(param.get("dataId"));
        if (dataId.isEmpty()) {
            throw new IllegalArgumentException("节点数据id不能为空");
        }
        List<Map<String, Object>> mindMap = new ArrayList<>();
        // dataId is the row id of a node, so its children are found the same way getTreeData finds
        // them.
        for (WeaTreeNode node : childrenOf(nodes(param), dataId)) {
            mindMap.add(mindMapNode(node.getId(), node.getName(), dataId, node.isParent()));
        }
        return mindMap;
    }
}
