package com.zalmevel.ebuilder.form.base.utils.tree;

/**
* @desc 树节点类型
*
*/
public enum WeaTreeNodeTypeEnum {
    Department,//部门
    Employee; //人员

    
}
