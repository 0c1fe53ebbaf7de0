/*
 * Wraps a SimpleEmployee so callers read its id, superior, department and name through one object,
 * while subcompany, position and the main account are set separately. Most getters delegate
 * straight to the employee, but the admin checks ask UserContext and ignore the wrapped user.
 * getLoginAccount loads the account user on first use and keeps it in its field.
 */
package com.zalmevel.ebuilder.common.vo;

import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.teams.api.user.SimpleUser;
import com.zalmevel.teams.domain.AppModuleType;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;

/**
 * 协作用户实体封装类
 *
 */
public class UserWrapper {

    /**
     * Must be non-null before any delegating getter runs.
     */
    private SimpleEmployee user;

    //用户主账户
    private SimpleUser accountUser;

    //分部ID
    private Long subCompanyId;

    //分部名称
    private String subCompanyName;

    private String positionName;

    public UserWrapper(SimpleEmployee user) {
        this.user = user;
    }

    public SimpleEmployee getUser() {
        return user;
    }

    public void setUser(SimpleEmployee user) {
        this.user = user;
    }

    public Long getId() {
        return this.user.getEmployeeId();
    }

    public Long getManager() {
        return this.user.getSuperiorId();
    }

    public Long getDepartmentId() {
        // Needs the employee's department to be non-null; getDepartmentName has the same
        // requirement.
        return this.user.getDepartment().getId();
    }

    public String getLastName() {
        return this.user.getName();
    }

    public String getWorkCode() {
        return this.user.getJobNum();
    }

    public boolean isAdmin() {
        // Reads the current context, not this wrapper's user, so every wrapper gives the same
        // answer.
        return UserContext.isEbuilderAdmin();
    }

    public boolean isModuleAdmin(AppModuleType appModuleType) {
        return UserContext.isModuleAdmin(appModuleType);
    }

    public Long getSubCompanyId() {
        return subCompanyId;
    }

    public void setSubCompanyId(Long subCompanyId) {
        this.subCompanyId = subCompanyId;
    }

    public void setSubCompanyName(String subCompanyName) {
        this.subCompanyName = subCompanyName;
    }

    public String getSubCompanyName() {
        return this.subCompanyName;
    }

    public String getDepartmentName() {
        return this.user.getDepartment().getName();
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getMobile() {
        return this.user.getMobile();
    }

    public SimpleUser getAccountUser() {
        return accountUser;
    }

    public void setAccountUser(SimpleUser accountUser) {
        this.accountUser = accountUser;
    }

    public String getLoginAccount() {
        // Capacity 3 matches the three optional parts: email, mobile and account.
        List<String> account = new ArrayList<String>(3);
        if(accountUser == null) {
            // Looked up once by the employee's user id and cached, so later calls reuse it; the
            // next lines require the lookup to return non-null.
            accountUser = UserContext.getAccountUser(user.getUserId());
        }
        if(Util.isNotEmpty(accountUser.getEmail())) {
            account.add(accountUser.getEmail());
        }
        if(Util.isNotEmpty(accountUser.getMobile())) {
            account.add(accountUser.getMobile());
        }
        if(Util.isNotEmpty(accountUser.getAccount())) {
            account.add(accountUser.getAccount());
        }
        return String.join(" ", account);
    }
}
