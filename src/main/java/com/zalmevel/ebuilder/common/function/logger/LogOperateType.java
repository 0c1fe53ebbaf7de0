package com.zalmevel.ebuilder.common.function.logger;

public enum LogOperateType {
    addElement, addGroup, deleteElement, deleteGroup, editElement, editGroup, editPortalPage;
}
