/*
 * Collects the outcome of a batch add: the ids that succeeded as one string, an overall status,
 * the number of successful rows and of rows without permission, a message, an action flag and the
 * batch number.
 */
package com.zalmevel.ebuilder.form.base.request.databatch;

public class BatchAddResult {
    /**
     * 成功的dataid
     */
    private String successedIds;
    /**
     * 执行结果
     */
    private Boolean status;
    /**
     * 成功的条数
     */
    private Integer successNum;
    /**
     * 无权限条数
     */
    private Integer noRightNum;

    /**
     * 执行消息
     */
    private String msg;

    /**
     * Primitive flag, so it reads false until set, while the boxed status stays null until set.
     */
    private boolean actionResult;
    /**
     * 批量导入的编号
     */
    private String batchNum;
    public String getSuccessedIds() {
        return successedIds;
    }

    public void setSuccessedIds(String successedIds) {
        this.successedIds = successedIds;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    /**
     * Boxed Integer that stays null until set, so arithmetic on it needs a null check first.
     */
    public Integer getSuccessNum() {
        return successNum;
    }

    public void setSuccessNum(Integer successNum) {
        this.successNum = successNum;
    }

    public Integer getNoRightNum() {
        return noRightNum;
    }

    public void setNoRightNum(Integer noRightNum) {
        this.noRightNum = noRightNum;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isActionResult() {
        return actionResult;
    }

    public void setActionResult(boolean actionResult) {
        this.actionResult = actionResult;
    }

    /**
     * Batch import number, stored and returned as given.
     */
    public String getBatchNum() {
        return batchNum;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }
}
