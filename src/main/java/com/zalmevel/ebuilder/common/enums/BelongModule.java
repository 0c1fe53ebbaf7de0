/*
 * Labels each page or business area with its source BaseModule, a translation label id, a fallback
 * description, two page flags and an optional tenant module key. Constructors chain down to the
 * six-argument one, which fills labelId with -1, both flags with false and tenantModule with null
 * wherever a shorter form leaves them out. The static helpers read these fields. getSameModules
 * groups entries that share a BaseModule, getEnabledModules filters on the enabled flag, and
 * getDescription turns labelId plus description into display text through SystemEnv.
 */
package com.zalmevel.ebuilder.common.enums;

import com.zalmevel.common.i18n.label.SystemEnv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 所属模块label
 */
public enum BelongModule {
    /**
     * 所属doc模块:eb
     */
    EB_PAGE(BaseModule.EB, "eb标准页面", 189792L, "ebuilder"),
    EB_FORM_VIEW(BaseModule.EB, "eb表单视图页面", 189784L),
    /**
     * Its BaseModule is null, so getSameModules returns a list holding only this entry, and the
     * two-argument constructor gives it labelId -1.
     */
    EB_FORM_DETAIL_VIEW(null, "eb表单详情页视图"),
    EB_FORM_LAYOUT(BaseModule.EB, "eb布局页面", 189777L),
    EB_FORMENGINE_PAGE(BaseModule.EB, "eb表单引擎页面", 189774L),
    EB_SYSTEM_PAGE(BaseModule.EB, "eb系统页面"),
    /**
     * getSameModules leaves this entry out of every other EB entry's group and includes it only
     * when it is itself the argument.
     */
    EB_CUSTOM_PAGE(BaseModule.EB, "eb自定义页面", 189785L),
    EB_FORM(BaseModule.FORM, "eb表单", 189787L),
    /**
     * EB_FORM, BUSINESS_FORM and FORM all use BaseModule.FORM. getSameModules on any of them
     * returns all three in declaration order.
     */
    BUSINESS_FORM(BaseModule.FORM, "业务表单", 40536L),
    /**
     * 所属doc模块:portal
     */
    PORTAL_PAGE(BaseModule.PORTAL, "门户标准页面", 189794L, "portal"),
    /**
     * Both portal entries go through the four-argument tenant constructor, so each gets
     * tenantModule "portal" but neither page flag.
     */
    SYNERGY_PAGE(BaseModule.PORTAL, "协同区页面", 189778L, "portal"),
    /**
     * 所属doc模块:ecode/特色主题
     */
    THEME_PAGE(null, "特色主题", 205881L),
    /**
     * 所属doc模块:场景设计
     */
    SCENE_PAGE(BaseModule.SCENE, "场景设计页面", 189796L),
    WORKFLOW_SCENE(BaseModule.SCENE, "工作流场景", 189786L),
    ROWSEAT_SCENE(null, "排座管理"),
    LOGIN_PAGE(BaseModule.LOGIN, "自定义登录页", 189782L),
    HRBIRTHDAY_PAGE(null, "组织人事生日贺卡", 189779L),
    /**
     * The five-argument form takes labelId before description and sets both flags, so PRJ_PAGE is
     * listed by getEnabledModules with a null tenantModule.
     */
    PRJ_PAGE(BaseModule.PRJ, 53894L, "项目", true, true),//新项目
    CALENDAR_PAGE(BaseModule.CALENDAR, 57604L, "日程", true, true, "calendar"),
    WORKFLOW_PAGE(BaseModule.WORKFLOW, 54203L, "流程", true, true, "workflow"),
    /**
     * The four-argument form with a boolean takes the flag before labelId and marks a module page
     * that is not enabled, so getEnabledModules skips it.
     */
    OKR_PAGE(null, "汇报", true, 20938L),
    /**
     * The labelId is -1 here, the same value shorter constructors use when no label is given, yet
     * both flags and a tenant module are still set.
     */
    GOAL_PAGE(null, -1L, "OKR", true, true, "saleTarget"),
    WORKREPORT_PAGE(null, 118056L, "计划报告", true, true, "workreport"),
    BLOG_PAGE(null, "工作日报", true, 35519L),
    TASK_PAGE(null, "任务协作", true, 189799L),
    DOCUMENT_PAGE(null, 54610L, "文档", true, true, "document"),
    FILE_PAGE(null, 271472L, "文件", true, true),
    COWORK_PAGE(null, "协作区", true, 189795L),
    TECHDOC_PAGE(null, "技术文档", true, 189793L),
    ODOC_PAGE(null, 154504L,"公文管理", true, true, "odoc"),
    ODOCEXCHANGE_PAGE(null, 279655L,"数据交换中心", true, true, "odocexchange"),
    CONTRACT_PAGE(null, "合同", true, 57606L),
    SIGNCONTRACT_PAGE(null, 61034L, "电子签", true, true, "signcontract"),
    ORDERFORM_PAGE(null, "订单",  true, 57609L),
    CUSTOMER_PAGE(null, "客户",  true, 40575L),
    SALECHANCE_PAGE(null, "商机",  true, 57613L),
    CLUE_PAGE(null, "线索",  true, 57614L),
    CONTACT_PAGE(null, "联系人",  true, 53911L),
    MARKETACTIVITY_PAGE(null, "市场活动",  true, 90746L),
    PRODUCTION_PAGE(null, "产品",  true, 63261L),
    COMPETITOR_PAGE(null, "竞争对手",  true, 90750L),
    PRICE_PAGE(null, "价格",  true, 57612L),
    CAPITAL_PAGE(null, "资金",  true, 69996L),
    QUOTE_PAGE(null, "报价",  true, 69997L),
    SCRM_PAGE(null, "SCRM",  true, 0L),
    KPI_PAGE(null, 152121L, "绩效考核", true, true, "kpi"),
    ATTEND_PAGE(null, "出勤", true, 189790L),
    SALARY_PAGE(null, "薪酬管理",true, 189781L),
    /**
     * This labelId is the same as that of BUSINESS_FORM and FORMDATAREPORT, so all three resolve
     * to the same translated text.
     */
    FORMREPORT_PAGE(null, "业务表单",true, 40536L),
    PLACARD_PAGE(null, "通知公告",true, 117110L),
    MEETING_PAGE(null, "会议管理",true, 189775L),
    EMAIL_PAGE(null, "邮件",true, 84087L),
    SMD_PAGE(null, "短信",true, 145855L),
    STATISTICALREPORT_PAGE(null, "统计报表",true, 32033L),
    INVOICE_PAGE(null, "发票助手",true, 189798L),
    FNA_PAGE(BaseModule.FNA, 189800L, "云报销", true, true, "fna"),
    CUSTOMERSERVICE_PAGE(null, "客服",true, 116211L),
    /**
     * isModulePage is true but isEnableModulePage is false, so this entry is a custom page module
     * that getEnabledModules leaves out.
     */
    PORTRAIT_PAGE(null, 139881L, "组织画像", true, false,"portrait"),
    ESEARCH_PAGE(null, "微搜",true, 189802L),
    /**
     * Enabled but built through the five-argument form, so tenantModule stays null.
     */
    ESB_PAGE(null, 180179L, "ESB页面",true, true),
    HRMSALARY_PAGE(null, 109225L, "薪酬管理",true, true, "hrmsalary"),
    HR_PAGE(null, 16100L, "人事档案",true, true, "hr"),
    IM_PAGE(null, "聊天消息",true, 189780L),
    
    
    
    /*****************以上是自定义页面的模块**********************/

    /**所属模块:edc*/
    EDC_STATISTIC(BaseModule.EDC, "数据中心统计报表", 189791L),

    /**所属模块:task*/
    TASK(BaseModule.TASK, null),

    /**所属模块:mainline*/
    MAINLINE(BaseModule.MAINLINE, null),

    /**所属模块:customer*/
    CUSTOMER(BaseModule.CUSTOMER, null),

    /**所属模块:contact*/
    CONTACT(BaseModule.CONTACT, null),

    /**所属模块:salechance*/
    SALECHANCE(BaseModule.SALECHANCE, null),

    /**所属模块:production*/
    PRODUCTION(BaseModule.PRODUCTION, null),
    /**所属模块:orderform*/
    ORDERFORM(BaseModule.ORDERFORM, null),
    /**所属模块:price*/
    PRICE(BaseModule.PRICE, null),
    /**所属模块:competitor*/
    COMPETITOR(BaseModule.COMPETITOR, null),
    /**所属模块:marketactivity*/
    MARKETACTIVITY(BaseModule.MARKETACTIVITY, null),
    /**所属模块:clue*/
    CLUE(BaseModule.CLUE, null),

    /**所属模块:contract*/
    CONTRACT(BaseModule.CONTRACT, null),

    /**所属模块:receive*/
    RECEIVE(BaseModule.RECEIVE, null),

    /**所属模块:pay*/
    PAY(BaseModule.PAY, null),

    /**所属模块:invoice*/
    INVOICE(BaseModule.INVOICE, null),

    /**所属模块:capital*/
    CAPITAL(BaseModule.CAPITAL, null),

    /**所属模块:quote*/
    QUOTE(BaseModule.QUOTE, null),

    /**所属模块:customerlink*/
    CUSTOMERLINK(BaseModule.CUSTOMERLINK, null),

    /**所属模块:CRM*/
    CRM(BaseModule.CRM, null),

    /**所属模块:workflow*/
    WORKFLOW(BaseModule.WORKFLOW, null),

    /**所属模块:biaoge*/
    BIAOGE(BaseModule.BIAOGE, null),

    /**所属模块:form 表单数据钻取*/
    FORM(BaseModule.FORM, "表单数据钻取", 189797L),

    /**所属模块:formdatareport*/
    FORMDATAREPORT(BaseModule.FORMDATAREPORT,"业务表单", 40536L),

    /**所属模块:formdatareport_flow*/
    FORMDATAREPORT_FLOW(BaseModule.FORMDATAREPORT_FLOW, null),

    /**所属模块:hruserinfo*/
    HRUSERINFO(BaseModule.HRUSERINFO, null),

    /**所属模块:hrcontract*/
    HRCONTRACT(BaseModule.HRCONTRACT, null),

    /**所属模块:EMPLOYEE*/
    EMPLOYEE(BaseModule.EMPLOYEE, null),



    /**所属模块:DOCUMENT*/
    DOCUMENT(BaseModule.DOCUMENT, null),



    /**所属模块:EBUILDER*/
    EBUILDER(BaseModule.EBUILDER, null),

    /**所属模块:EBUILDERFORM*/
    EBUILDERFORM(BaseModule.EBUILDERFORM,"eb表单", 189787L),

    /**所属模块:ebuilderworkflow*/
    EBUILDERWORKFLOW(BaseModule.EBUILDERWORKFLOW, null),

    /**所属模块:BLOG*/
    BLOG(BaseModule.BLOG, null),

    /**所属模块:CLOUD*/
    CLOUD(BaseModule.CLOUD, null),

    /**所属模块:WORKREPORT*/
    WORKREPORT(BaseModule.WORKREPORT, null),

    /**所属模块:ODOC*/
    ODOC(BaseModule.ODOC, null),
    /**所属模块:FNA*/
    FNA(BaseModule.FNA, null),
    /**所属模块:HRM*/
    HRM(BaseModule.HRM, null),
    /**
     * 所属模块:会议
     */
    MEETING(BaseModule.MEETING, "会议", 118068L),
    /**
     * 所属模块:个人中心
     */
    INTCENTER(BaseModule.INTCENTER, "统一待办", 189776L),
    /**
     * Built with the two-argument form, so labelId is -1, unlike GOAL_PAGE which is enabled and
     * has a tenant module.
     */
    GOAL(BaseModule.GOAL, "OKR"),
    CUSTOMERSERVICE(BaseModule.CUSTOMERSERVICE, "客服", 116211L),
    PRINT(BaseModule.PRINT, "打印", 55841L),
    //为了打印按照模块分别统计
    PRINT_BIAOGE(BaseModule.PRINT, "打印", 55841L),
    PRINT_WORKFLOW(BaseModule.PRINT, "打印", 55841L),
    PRINT_ODOC(BaseModule.PRINT, "打印", 55841L),
    PRINT_EBUILDERWORKFLOW(BaseModule.PRINT, "打印", 55841L),
    PRINT_EBUILDERFORM(BaseModule.PRINT, "打印", 55841L),
    PRINT_EBUILDERCARD(BaseModule.PRINT, "打印", 55841L),
    INC(BaseModule.INC, "发票云", 189788L),
    GOVERN(BaseModule.GOVERN, "政务", 143331L),
    MARKETARTICLE(null, "文案", 144570L),
    MARKETRESOURCE(null, "素材", 54216L),
    /**
     * Unlike CALENDAR_PAGE, this entry has a null BaseModule and neither flag, so it groups only
     * with itself.
     */
    CALENDAR(null, "日程", 226118L),
    AI(null, "AI"),
    /**e-builder 卡片如果选择表单流程按照需要不在非表单模块范畴内，和流程模块一个待办*/
    EBUILDERCARD(null, "e-Builder表单流程挂载模式"),

    EBVISUAL(BaseModule.EBVISUAL, "e-Builder可视化", 189789L),

    // 不需要翻译
    WORKFLOW_REPORT_PAGE(null, null),
    BI(null, null),

    /**
     * The semicolon on its own line ends the constant list, so new constants go above it.
     */
    ;

    private BaseModule belongModule;
    /**
     * Stored boxed, but every constructor path reaches this field through the primitive long
     * parameter, so it is never null.
     */
    private Long labelId;
    private String description;
    private boolean isModulePage;
    /**
     * isModulePage and isEnableModulePage are false unless a five- or six-argument constructor
     * sets them.
     */
    private boolean isEnableModulePage;

    /**
     * Set only by the four-argument tenant constructor or the six-argument constructor; it is null
     * otherwise.
     */
    private String tenantModule;

    BelongModule(BaseModule belongModule, String description) {
        this(belongModule, description, false, -1L);
    }

    BelongModule(BaseModule belongModule, String description, long labelId) {
        this(belongModule, description, false, labelId);
    }

    BelongModule(BaseModule belongModule, String description, long labelId, String tenantModule) {
        this(belongModule, labelId, description, false, false, tenantModule);
    }

    BelongModule(BaseModule belongModule, String description, boolean isModulePage, long labelId) {
        this(belongModule, labelId, description, isModulePage, false);
    }

    /**
     * labelId is unboxed when this call passes it to the six-argument constructor, so a null value
     * here would throw NullPointerException.
     */
    BelongModule(BaseModule belongModule, Long labelId, String description, boolean isModulePage, boolean isEnableModulePage) {
        this(belongModule, labelId, description, isModulePage, isEnableModulePage, null);
    }

    BelongModule(BaseModule belongModule, long labelId, String description, boolean isModulePage, boolean isEnableModulePage, String tenantModule) {
        this.belongModule = belongModule;
        this.labelId = labelId;
        this.description = description;
        this.isModulePage = isModulePage;
        this.isEnableModulePage = isEnableModulePage;
        this.tenantModule = tenantModule;
    }

    /**
     * For EB_PAGE the loop returns EB_PAGE, EB_FORM_VIEW, EB_FORM_LAYOUT, EB_FORMENGINE_PAGE and
     * EB_SYSTEM_PAGE, while EB_CUSTOM_PAGE returns those five plus itself. A null argument throws
     * when belongModule is read.
     */
    public static List<BelongModule> getSameModules(BelongModule subModule) {
        List<BelongModule> subModules = new ArrayList<>();
        BaseModule belong = subModule.belongModule;
        if (belong == null) {
            subModules.add(subModule);
        } else {
            for (BelongModule sub : BelongModule.values()) {
                // EB_CUSTOM_PAGE is skipped unless it is the entry being asked about, which keeps
                // it out of the group for the other EB pages.
                if (subModule == EB_CUSTOM_PAGE || sub != EB_CUSTOM_PAGE) {
                    if (sub.belongModule == belong) {
                        subModules.add(sub);
                    }
                }
            }
        }
        return subModules;
    }

    /**
     * 获取开启的模块
     */
    public static List<BelongModule> getEnabledModules() {
        // Only entries built through the five- or six-argument constructors with the enabled flag
        // set pass this filter. The results come in declaration order.
        return Arrays.stream(BelongModule.values()).filter(module -> module.isEnableModulePage).collect(Collectors.toList());
    }

    /**
     * 是否为模块自定义页面
     *
     * @param belongModule 所属模块
     * @return 该模块的isModulePage标记
     */
    public static boolean isCustomPageModule(BelongModule belongModule) {
        // Reads the flag directly, so a null argument throws NullPointerException.
        return belongModule.isModulePage;
    }

    public BaseModule getBelongModule() {
        return belongModule;
    }

    public Long getLabelId() {
        return labelId;
    }

    public String getDescription() {
        // Passes labelId and the stored description together to SystemEnv; entries without a label
        // pass -1.
        return SystemEnv.getHtmlLabelName(labelId, description);
    }

    public String getTenantModule() {
        return tenantModule;
    }
}
