/*
 * Carries the data a reminder to-do needs: the sending and receiving users plus four string
 * identifiers. Each is exposed through a plain getter and setter with no validation or defaults,
 * so any field that was never set reads as null.
 */
package com.zalmevel.ebuilder.form.client.service.cpt.dto;

import com.zalmevel.teams.security.user.User;

import java.io.Serializable;

/**
 * Serializing an instance also serializes both User fields, so serialization fails unless User is
 * serializable as well.
 */
public class CptRemindExtendDto implements Serializable {

    /**
     * 发起者
     */
    private User sendUser;

    /**
     * 接收人
     */
    private User receiver;

    /**
     * 资产点点单
     */
    private String zcpdd;

    /**
     * 盘点计划单
     */
    private String pdjhdh;

    /**
     * 盘点计划明细Id
     */
    private String inventoryPlanListId;

    /**
     * 盘点计划Id
     */
    private String inventoryId;

    public User getSendUser() {
        return sendUser;
    }

    public void setSendUser(User sendUser) {
        this.sendUser = sendUser;
    }

    public User getReceiver() {
        return receiver;
    }

    public void setReceiver(User receiver) {
        this.receiver = receiver;
    }

    public String getZcpdd() {
        return zcpdd;
    }

    public void setZcpdd(String zcpdd) {
        this.zcpdd = zcpdd;
    }

    public String getPdjhdh() {
        return pdjhdh;
    }

    public void setPdjhdh(String pdjhdh) {
        this.pdjhdh = pdjhdh;
    }

    public String getInventoryPlanListId() {
        return inventoryPlanListId;
    }

    public void setInventoryPlanListId(String inventoryPlanListId) {
        this.inventoryPlanListId = inventoryPlanListId;
    }

    public String getInventoryId() {
        return inventoryId;
    }

    /**
     * inventoryId is a String here, while the overloads of the reminder service that take a user
     * and an id expect a Long, so callers moving between the two forms must convert it.
     */
    public void setInventoryId(String inventoryId) {
        this.inventoryId = inventoryId;
    }
}
