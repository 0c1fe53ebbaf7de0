/*
 * Bundles what permission SQL handling works with: the Obj, permission id and right type, the
 * all-data flag, the table, the acting employee and user id list, plus a where string, its
 * parameter maps and a data SQL string. Each of the three constructors extends the previous one's
 * argument list. Callers can therefore pass the permission context alone, add the where string and
 * parameters, or add dataSql as well, and whatever they leave out stays null. batchShare is never
 * set by a constructor and starts false.
 */
package com.zalmevel.ebuilder.form.base.entity.right;

import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * 权限SQL参数
 */
public class SqlWhereParam {

    private Obj obj;

    /**
     * 权限ID
     */
    private String permissionId;
    /**
     * 当前的sql权限
     */
    private String rightType;
    /**
     * 是否有所有的权限
     */
    private boolean hasAllDataRight;
    /**
     * 数据表
     */
    private String tableName;
    /**
     * 代表人
     */
    private SimpleEmployee user;
    /**
     * 代表人规则  所有的人
     */
    private List<Long> allUser;

    /**
     * Set only by the two longer constructors or setSqlWhere; the seven-argument constructor
     * leaves it null.
     */
    private String sqlWhere;

    /**
     * The list reference is kept as given, so a caller that changes its list afterwards changes
     * what getParamsMap returns.
     */
    private List<Map<String, Object>> paramsMap;

    /**
     * Only the ten-argument constructor or setDataSql fills this; its accessors sit above the
     * constructors rather than with the others.
     */
    private String dataSql;
    /**
     * Stays false for objects built by any constructor until setBatchShare(true) is called.
     */
    private boolean batchShare = false;

    public String getDataSql() {
        return dataSql;
    }

    public void setDataSql(String dataSql) {
        this.dataSql = dataSql;
    }

    /**
     * Leaves every reference field null and both booleans false.
     */
    public SqlWhereParam(){

    }
    public SqlWhereParam(Obj obj, String permissionId, String rightType, boolean hasAllDataRight,
                         String tableName, SimpleEmployee user, List<Long> allUser) {
        this.obj = obj;
        this.permissionId = permissionId;
        this.rightType = rightType;
        this.hasAllDataRight = hasAllDataRight;
        this.tableName = tableName;
        this.user = user;
        this.allUser = allUser;
    }


    /**
     * Repeats the seven assignments of the shorter constructor instead of delegating to it, so a
     * field added there must also be added here and in the ten-argument version.
     */
    public SqlWhereParam(Obj obj, String permissionId, String rightType, boolean hasAllDataRight,
                         String tableName, SimpleEmployee user, List<Long> allUser,
                         String sqlWhere, List<Map<String, Object>> paramsMap) {
        this.obj = obj;
        this.permissionId = permissionId;
        this.rightType = rightType;
        this.hasAllDataRight = hasAllDataRight;
        this.tableName = tableName;
        this.user = user;
        this.allUser = allUser;
        this.sqlWhere = sqlWhere;
        this.paramsMap = paramsMap;
    }

    public SqlWhereParam(Obj obj, String permissionId, String rightType, boolean hasAllDataRight,
                         String tableName, SimpleEmployee user, List<Long> allUser,
                         String sqlWhere, List<Map<String, Object>> paramsMap, String dataSql) {
        this.obj = obj;
        this.permissionId = permissionId;
        this.rightType = rightType;
        this.hasAllDataRight = hasAllDataRight;
        this.tableName = tableName;
        this.user = user;
        this.allUser = allUser;
        this.sqlWhere = sqlWhere;
        this.paramsMap = paramsMap;
        this.dataSql = dataSql;
    }


    public Obj getObj() {
        return obj;
    }

    public void setObj(Obj obj) {
        this.obj = obj;
    }

    public String getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(String permissionId) {
        this.permissionId = permissionId;
    }

    public String getRightType() {
        return rightType;
    }

    public void setRightType(String rightType) {
        this.rightType = rightType;
    }

    /**
     * False unless a constructor or setter passes true, which includes every object made with the
     * no-argument constructor.
     */
    public boolean isHasAllDataRight() {
        return hasAllDataRight;
    }

    public void setHasAllDataRight(boolean hasAllDataRight) {
        this.hasAllDataRight = hasAllDataRight;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public SimpleEmployee getUser() {
        return user;
    }

    public void setUser(SimpleEmployee user) {
        this.user = user;
    }

    public List<Long> getAllUser() {
        return allUser;
    }

    public void setAllUser(List<Long> allUser) {
        this.allUser = allUser;
    }

    public String getSqlWhere() {
        return sqlWhere;
    }

    public void setSqlWhere(String sqlWhere) {
        this.sqlWhere = sqlWhere;
    }

    public List<Map<String, Object>> getParamsMap() {
        return paramsMap;
    }

    public void setParamsMap(List<Map<String, Object>> paramsMap) {
        this.paramsMap = paramsMap;
    }

    public boolean isBatchShare() {
        return batchShare;
    }

    public void setBatchShare(boolean batchShare) {
        this.batchShare = batchShare;
    }
}
