package com.zalmevel.ebuilder.form.common.entity.list;

/**
 * One option set of a view's custom group: its id, order and the condition JSON that selects its rows.
 */
public interface ViewGroupSet {

    /**
     * ListGroupSet meets this through its Lombok accessors, and its getId comes from EBBaseEntity.
     */
    Long getId();

    Integer getShowOrder();

    String getConditionData();

    Long getGroupId();

    String getOptionId();

    void setGroupId(Long groupId);

    String getSetName();

    void setSetName(String setName);

    void setShowOrder(Integer showOrder);

    void setOptionId(String optionId);

    void setIsShow(Boolean isShow);
}
