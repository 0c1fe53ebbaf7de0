/*
 * Enumerates the action buttons of the supervision task feature, pairing each numeric string code
 * with a multilingual label id, a display name and a button key prefixed "govern_". getButton is
 * the lookup from an incoming code to its constant.
 */
package com.zalmevel.ebuilder.form.common.entity.appsetting.enums;

public enum GovernButtonEnum {
    //按钮ID：
    // 反馈：101 ；催办：102；批示：103；变更：104；分解：105；完成：106；废弃：107；延期：108；办结：109；签收：110
    // 重新开启：111；关注：112；下发：113；监控：114；分派：115；转办：116；反馈目标：117；亮灯：118；拒收：119
    Feedback("101",212143,"反馈","govern_feedback"),
    Urge("102",212144,"催办","govern_urge"),
    Instruct("103",212145,"批示","govern_instruct"),
    Change("104",212146,"变更","govern_change"),
    Decompose("105",212147,"分解","govern_decompose"),
    Complete("106",212148,"完成","govern_complete"),
    Discard("107",212149,"废弃","govern_discard"),
    Delay("108",212150,"延期","govern_delay"),
    Finish("109",212151,"办结","govern_finish"),
    Sign("110",212152,"签收","govern_sign"),
    Reopen("111",212153,"重新开启","govern_reopen"),
    Attend("112",212154,"关注","govern_attend"),
    Issue("113",212155,"下发","govern_issue"),
    Monitor("114",212156,"监控","govern_monitor"),
    Assign("115",212157,"分派","govern_assign"),
    Transfer("116",212158,"转办","govern_transfer"),
    FeedGoal("117",212159,"反馈目标","govern_feedgoal"),
    Light("118",212160,"亮灯","govern_light"),
    Reject("119",212161,"拒收","govern_reject"),
    /**
     * The trailing comma before the semicolon is legal Java and lets new constants be appended
     * without touching the previous line.
     */
    ;

    private String code;

    private String name;

    private String buttonKey;

    /**
     * Defaults to 0 for constants built through the three-argument constructor.
     */
    private long labelId;//多语言id

    public long getLabelId() {
        return labelId;
    }

    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }

    /**
     * Linear scan comparing codes with equals, so "105" returns Decompose while 105 written with
     * padding or spaces, such as " 105", matches nothing and yields null; a null code also yields
     * null as long as every constant's code is non-null.
     */
    public static GovernButtonEnum getButton(String code){
        for (GovernButtonEnum groupType : GovernButtonEnum.values()) {
            if (groupType.getCode().equals(code)) {
                return groupType;
            }
        }
        return null;
    }

    /**
     * Leaves labelId at 0, since it is the only field this constructor does not assign.
     */
    GovernButtonEnum(String code, String name, String buttonKey) {
        this.code = code;
        this.name = name;
        this.buttonKey = buttonKey;
    }

    GovernButtonEnum(String code, long labelId, String name, String buttonKey) {
        this.code = code;
        this.name = name;
        this.buttonKey = buttonKey;
        this.labelId = labelId;
    }

    public String getCode() {
        return code;
    }

    /**
     * Changing a constant's code is global and changes what getButton finds for both the old and
     * the new code.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getButtonKey() {
        return buttonKey;
    }

    /**
     * The key is returned exactly as stored; nothing keeps it consistent with code or name.
     */
    public void setButtonKey(String buttonKey) {
        this.buttonKey = buttonKey;
    }
}
