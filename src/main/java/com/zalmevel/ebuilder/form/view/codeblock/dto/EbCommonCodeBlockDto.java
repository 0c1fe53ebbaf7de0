/*
 * Carries the inputs for one code-block operation on a list view: the earlier stored block and its
 * replacement, the source and target view ids, the owning object, the acting employee, app and
 * ecode-application ids, code text, and PC and mobile JS and CSS parts. The two constructors serve
 * two shapes of call. The first is keyed on a source view and can take a map of original blocks.
 * The second pairs an old block with a new one for a target view. Every other field is filled
 * through setters. The move flow in the service builds this object with the first constructor and
 * marks it as a move.
 */
package com.zalmevel.ebuilder.form.view.codeblock.dto;

import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.view.codeblock.entity.EbCommonCodeBlock;
import com.zalmevel.ecode.api.dto.CodeDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

/**
 * <p>描述： 列表代码块dto </p>
 */
public class EbCommonCodeBlockDto {
    /**
     * 原列表id
     */
    private Long viewId;
    /**
     * 列表名称
     */
    private String viewName;

    /**
     * 上一次代码块内容
     */
    private EbCommonCodeBlock ebCommoncodeBlock;

    /**
     * 本次需要更新的代码块内容
     */
    private EbCommonCodeBlock ebCommonnewCodeBlock;

    /**
     * 新列表id
     */
    private Long newViewId;

    /**
     * 相关obj实体
     */
    private Obj obj;
    /**
     * 原代码块对应viewId map
     */
    private Map<Long, EbCommonCodeBlock> orgCodeBlockMap;
    /**
     * 用户实体
     */
    private SimpleEmployee employee;


    /**
     * 所属app
     */
    private Long appId;

    /**
     * ecode所属applicaion的id
     */
    private Long appEcodeId;

    /**
     * None of the four code-text fields is set by either constructor, so each stays null until its
     * setter is called.
     */
    private String eCode;

    private String mobileCode;

    private String compileCode;

    private String compileMobileCode;

    /**
     * Uses the fully qualified name of the same List type that is imported above, and only the
     * second constructor fills it.
     */
    private com.zalmevel.ebuilder.form.common.entity.list.List list;

    /**
     * No constructor sets this primitive, so it reads 0 until setTableViewType is called.
     */
    private int tableViewType;

    /**
     * Leaves every reference field null; isMove is null too, so getMove returns false.
     */
    public EbCommonCodeBlockDto() {
    }

    /**
     * For work keyed on an existing view, this constructor leaves the new block, newViewId and
     * list unset; moveAppEcode passes null for viewName, obj and orgCodeBlockMap.
     */
    public EbCommonCodeBlockDto(EbCommonCodeBlock codeBlock,Long viewId,String viewName,Obj obj,  Map<Long, EbCommonCodeBlock> orgCodeBlockMap,SimpleEmployee employee,Long appId) {
        this.ebCommoncodeBlock = codeBlock;
        this.viewId = viewId;
        this.viewName = viewName;
        this.obj = obj;
        this.orgCodeBlockMap = orgCodeBlockMap;
        this.employee = employee;
        this.appId = appId;
    }

    /**
     * Pairs an old block with its replacement for a target view, leaving viewId, viewName and
     * orgCodeBlockMap null.
     */
    public EbCommonCodeBlockDto(EbCommonCodeBlock codeBlock, EbCommonCodeBlock newCodeBlock, Long newViewId, SimpleEmployee employee, Long appId, com.zalmevel.ebuilder.form.common.entity.list.List list, Obj obj) {
        this.ebCommoncodeBlock = codeBlock;
        this.ebCommonnewCodeBlock = newCodeBlock;
        this.newViewId = newViewId;
        this.employee = employee;
        this.appId = appId;
        this.list = list;
        this.obj = obj;
    }


    /**
     * The accessor names differ from the fields: getCodeBlock and setCodeBlock work on
     * ebCommoncodeBlock, so a bean-based tool sees the property as codeBlock.
     */
    public EbCommonCodeBlock getCodeBlock() {
        return ebCommoncodeBlock;
    }

    public void setCodeBlock(EbCommonCodeBlock codeBlock) {
        this.ebCommoncodeBlock = codeBlock;
    }

    /**
     * Works on ebCommonnewCodeBlock, which only the second constructor or setNewCodeBlock fills.
     */
    public EbCommonCodeBlock getNewCodeBlock() {
        return ebCommonnewCodeBlock;
    }

    public void setNewCodeBlock(EbCommonCodeBlock newCodeBlock) {
        this.ebCommonnewCodeBlock = newCodeBlock;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public Long getNewViewId() {
        return newViewId;
    }

    public void setNewViewId(Long newViewId) {
        this.newViewId = newViewId;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public Obj getObj() {
        return obj;
    }

    public void setObj(Obj obj) {
        this.obj = obj;
    }

    public Map<Long, EbCommonCodeBlock> getOrgCodeBlockMap() {
        return orgCodeBlockMap;
    }

    public void setOrgCodeBlockMap(Map<Long, EbCommonCodeBlock> orgCodeBlockMap) {
        this.orgCodeBlockMap = orgCodeBlockMap;
    }

    public SimpleEmployee getEmployee() {
        return employee;
    }

    public void setEmployee(SimpleEmployee employee) {
        this.employee = employee;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Long getAppEcodeId() {
        return appEcodeId;
    }

    public void setAppEcodeId(Long appEcodeId) {
        this.appEcodeId = appEcodeId;
    }

    public String geteCode() {
        return eCode;
    }

    public void seteCode(String eCode) {
        this.eCode = eCode;
    }

    public String getMobileCode() {
        return mobileCode;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    public String getCompileCode() {
        return compileCode;
    }

    public void setCompileCode(String compileCode) {
        this.compileCode = compileCode;
    }

    public String getCompileMobileCode() {
        return compileMobileCode;
    }

    public void setCompileMobileCode(String compileMobileCode) {
        this.compileMobileCode = compileMobileCode;
    }

    public com.zalmevel.ebuilder.form.common.entity.list.List getList() {
        return list;
    }

    public void setList(com.zalmevel.ebuilder.form.common.entity.list.List list) {
        this.list = list;
    }

    public int getTableViewType() {
        return tableViewType;
    }

    public void setTableViewType(int tableViewType) {
        this.tableViewType = tableViewType;
    }

    /**
     * The four CodeDto fields behind these accessors are declared further down; where a field is
     * declared does not change its meaning in Java.
     */
    public CodeDto getPcJs() {
        return pcJs;
    }

    public void setPcJs(CodeDto pcJs) {
        this.pcJs = pcJs;
    }

    public CodeDto getPcCss() {
        return pcCss;
    }

    public void setPcCss(CodeDto pcCss) {
        this.pcCss = pcCss;
    }

    public CodeDto getMobileJs() {
        return mobileJs;
    }

    public void setMobileJs(CodeDto mobileJs) {
        this.mobileJs = mobileJs;
    }

    public CodeDto getMobileCss() {
        return mobileCss;
    }

    public void setMobileCss(CodeDto mobileCss) {
        this.mobileCss = mobileCss;
    }

    /**
     * Maps a null isMove to false, so a new instance or a setMove(null) call reads as not moving,
     * and only an explicit true reads true.
     */
    public Boolean getMove() {
        return this.isMove == null ? false : this.isMove;
    }

    public void setMove(Boolean move) {
        this.isMove = move;
    }

    private CodeDto pcJs;
    private CodeDto pcCss;
    private CodeDto mobileJs;
    private CodeDto mobileCss;
    /**
     * Stored as a Boolean, so it can also be null; callers reading through getMove only ever see
     * true or false.
     */
    private Boolean isMove;

    /**
     * This version is an Integer, so unlike a primitive it can remain null when never set.
     */
    private Integer ecodeVersion;

    public Integer getEcodeVersion() {
        return ecodeVersion;
    }

    public void setEcodeVersion(Integer ecodeVersion) {
        this.ecodeVersion = ecodeVersion;
    }
}
