/*
 * Builds cascader trees out of flat lists of group-set options, in a plain and a Mul variant that
 * repeat the same steps. The two-argument methods take each option's parent from a map of option
 * id to parent id. The one-argument methods read each option's own parentOptionId instead. Every
 * method links children by calling setChildren or by appending to the parent's existing children
 * list, so the input entities are changed in place. Calling a method twice on the same objects
 * therefore adds each child twice. Each method returns only the top-level nodes.
 */
package com.zalmevel.ebuilder.form.view.list.utils;

import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupSetEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupSetEntityMul;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonCascaderGroupSearchHelper {

    /**
     * Injected here, but none of the methods shown reads it.
     */
    @Autowired
    protected FieldConfigUtils fieldConfigUtils;



    /**
     * 按选项id到父选项id的映射组装级联树，返回顶层节点
     */
    public List<ListGroupSetEntityMul> getCascaderEntityMuls(List<ListGroupSetEntityMul> groupSetEntity,
                                                             Map<String, String> sqlField) {

        // Keyed by the option id as a string; when two entries share an id, the later one wins
        // because put overwrites.
        Map<String, ListGroupSetEntityMul> listGroupSetEntityMap = new HashMap<>();
        for (ListGroupSetEntityMul listGroupSetEntityMul : groupSetEntity) {
            listGroupSetEntityMap.put(listGroupSetEntityMul.getOptionId() + "", listGroupSetEntityMul);
        }
        // Example: entities A (id "1") and B (id "2") with sqlField {"2": "1"} makes B a child of
        // A. Children keep the input order.
        for (ListGroupSetEntityMul listGroupSetEntityMul : groupSetEntity) {
            String fieldSql = sqlField.get(Util.null2String(listGroupSetEntityMul.getOptionId()));
            if (Util.isNotEmpty(fieldSql)) {
                ListGroupSetEntityMul listGroupSetEntityMul1 = listGroupSetEntityMap.get(fieldSql);
                // An existing non-empty children list is reused and appended to; a new list is
                // created only when Util.isEmpty reports it empty.
                List<ListGroupSetEntityMul> groupSetEntityChildren = listGroupSetEntityMul1.getChildren();
                if (Util.isEmpty(groupSetEntityChildren)) {
                    groupSetEntityChildren = new ArrayList<>();
                }
                groupSetEntityChildren.add(listGroupSetEntityMul);
                listGroupSetEntityMul1.setChildren(groupSetEntityChildren);
            }
        }
        List<ListGroupSetEntityMul> groupSetEntityMul = new ArrayList<>();
        // Roots are the entities that have no parent entry in sqlField. In the example above only
        // A is a root, and the input order is kept.
        for (ListGroupSetEntityMul listGroupSetEntityMul : groupSetEntity) {
            if (Util.isEmpty(sqlField.get(listGroupSetEntityMul.getOptionId()))) {
                groupSetEntityMul.add(listGroupSetEntityMul);
            }
        }
        groupSetEntity = groupSetEntityMul;
        return groupSetEntity;
    }

    /**
     * 按选项id到父选项id的映射组装级联树，返回顶层节点
     */
    public List<ListGroupSetEntity> getCascaderEntities(List<ListGroupSetEntity> groupSetEntity,
                                                        Map<String, String> sqlField) {
        // Same steps as the Mul variant above, applied to ListGroupSetEntity.
        Map<String, ListGroupSetEntity> listGroupSetEntityMap = new HashMap<>();
        for (ListGroupSetEntity listGroupSetEntity : groupSetEntity) {
            listGroupSetEntityMap.put(listGroupSetEntity.getOptionId() + "", listGroupSetEntity);
        }
        for (ListGroupSetEntity listGroupSetEntity : groupSetEntity) {
            String fieldSql = sqlField.get(Util.null2String(listGroupSetEntity.getOptionId()));
            if (Util.isNotEmpty(fieldSql)) {
                ListGroupSetEntity listGroupSetEntity1 = listGroupSetEntityMap.get(fieldSql);
                List<ListGroupSetEntity> groupSetEntityChildren = listGroupSetEntity1.getChildren();
                if (Util.isEmpty(groupSetEntityChildren)) {
                    groupSetEntityChildren = new ArrayList<>();
                }
                groupSetEntityChildren.add(listGroupSetEntity);
                listGroupSetEntity1.setChildren(groupSetEntityChildren);
            }
        }
        List<ListGroupSetEntity> groupSetEntityMul = new ArrayList<>();
        for (ListGroupSetEntity listGroupSetEntity : groupSetEntity) {
            if (Util.isEmpty(sqlField.get(listGroupSetEntity.getOptionId()))) {
                groupSetEntityMul.add(listGroupSetEntity);
            }
        }
        groupSetEntity = groupSetEntityMul;
        return groupSetEntity;
    }

    public List<ListGroupSetEntity> getCascaderEntities(List<ListGroupSetEntity> groupSetEntity) {
        List<ListGroupSetEntity> groupSetEntityMul = new ArrayList<>();
        // The merge function keeps the first entity when option ids repeat, so a later duplicate
        // can neither become a parent nor have children attached to it.
        Map<String, ListGroupSetEntity> collect = groupSetEntity.stream().collect(Collectors.toMap(s -> s.getOptionId(), s -> s,(v1,v2)->v1));
        for (ListGroupSetEntity listGroupSetEntity : groupSetEntity) {
            // Looks up the parent by parentOptionId. An entity whose non-empty parent id matches
            // no option is neither attached nor returned as a root, so it drops out of the result.
            ListGroupSetEntity listGroupSetEntity1 = collect.get(listGroupSetEntity.getParentOptionId());
            if (listGroupSetEntity1!=null){
                List<ListGroupSetEntity> children = listGroupSetEntity1.getChildren();
                if (children==null){
                    children=new ArrayList<>();
                    listGroupSetEntity1.setChildren(children);
                }
                children.add(listGroupSetEntity);
            }

            // Only entities with an empty parentOptionId become roots, whether or not a parent was
            // found above.
            if (Util.isEmpty(listGroupSetEntity.getParentOptionId())) {
                groupSetEntityMul.add(listGroupSetEntity);
            }
        }

        // Roots are sorted by showOrder, with null treated as -1, and the sort is stable. Example:
        // orders 2, null, 1 come out as null, 1, 2.
        groupSetEntityMul.sort(Comparator.comparingInt(a -> Optional.ofNullable(a.getShowOrder()).orElse(-1)));
        return groupSetEntityMul;
    }

    /**
     * Builds the same parent links as the plain one-argument variant above, using parentOptionId.
     */
    public List<ListGroupSetEntityMul> getCascaderEntityMuls(List<ListGroupSetEntityMul> groupSetEntity) {
        List<ListGroupSetEntityMul> groupSetEntityMul = new ArrayList<>();
        // As in the non-Mul version, duplicate option ids keep the first entry; unlike it, the
        // roots are left unsorted.
        Map<String, ListGroupSetEntityMul> collect = groupSetEntity.stream().collect(Collectors.toMap(s -> s.getOptionId(), s -> s,(v1,v2)->v1));
        for (ListGroupSetEntityMul listGroupSetEntity : groupSetEntity) {
            ListGroupSetEntityMul listGroupSetEntity1 = collect.get(listGroupSetEntity.getParentOptionId());
            if (listGroupSetEntity1!=null){
                List<ListGroupSetEntityMul> children = listGroupSetEntity1.getChildren();
                if (children==null){
                    children=new ArrayList<>();
                    listGroupSetEntity1.setChildren(children);
                }
                children.add(listGroupSetEntity);
            }
            if (Util.isEmpty(listGroupSetEntity.getParentOptionId())) {
                groupSetEntityMul.add(listGroupSetEntity);
            }
        }
        return groupSetEntityMul;
    }
}
