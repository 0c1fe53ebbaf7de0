/*
 * Holds the criteria for looking up third-party configuration: the config layer in thirdPartyFlag,
 * an opened filter, a terminal and optional ids. Static factories turn a terminal name into a
 * preset with opened set to -1. Shared preset instances cover the three layers with every opened
 * state.
 */
package com.zalmevel.ebuilder.form.thirdparty;

import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.common.utils.Util;

import lombok.Data;

@Data
public class TPSearchDto {

    private Long id;
    // 0代表系统配置 1代表三方配置 2代表用户自定义配置
    private Integer thirdPartyFlag;

    // 对象一览表的tp标记
    private Integer objThirdPartyFlag = 0;

    // -1代表全部
    private Integer opened;

    private String terminal;

    private Boolean physical;

    private Long dataId;

    // 系统配置，获取全部配置
    public static final TPSearchDto systemConfig = new TPSearchDto(0, OpenEnum.ALL);
    // 三方配置，获取全部配置
    public static final TPSearchDto thirdPartyConfig = new TPSearchDto(1, OpenEnum.ALL);
    // 个人自定义配置，获取全部配置
    public static final TPSearchDto userCustomConfig = new TPSearchDto(2, OpenEnum.ALL);

    /**
     * These are the terminal names the two factory methods compare against.
     */
    public static final String ebBackend = "ebBackend";
    public static final String backend = "backend";
    public static final String front = "front";
    public static final String userCustom = "userCustom";

    public TPSearchDto(Integer thirdPartyFlag, Integer opened) {
        this.thirdPartyFlag = thirdPartyFlag;
        this.opened = opened;
    }

    public TPSearchDto(Integer thirdPartyFlag, OpenEnum opened) {
        this.thirdPartyFlag = thirdPartyFlag;
        this.opened = opened.getId();
    }

    public TPSearchDto(Integer thirdPartyFlag, Integer opened, String terminal) {
        this.thirdPartyFlag = thirdPartyFlag;
        this.opened = opened;
        this.terminal = terminal;
    }

    /**
     * Without an explicit flag, the layer defaults to 1, the third-party configuration.
     */
    public TPSearchDto(OpenEnum opened) {
        this.thirdPartyFlag = 1;
        this.opened = opened.getId();
    }

    /**
     * Opened stays null here, and the flag is fixed at 1.
     */
    public TPSearchDto(Integer objThirdPartyFlag) {
        this.thirdPartyFlag = 1;
        this.objThirdPartyFlag = objThirdPartyFlag;
    }

    public TPSearchDto() {}

    // null keeps the current value
    public void setObjThirdPartyFlag(Integer objThirdPartyFlag) {
        if(objThirdPartyFlag != null) {
            this.objThirdPartyFlag = objThirdPartyFlag;
        }
    }

    /**
     * front maps to flag 1, backend and ebBackend to flag 0, and userCustom to flag 2. Any other
     * value falls back to flag 0 with terminal backend, so this method never returns null.
     */
    public static TPSearchDto getTPSearchDtoByTerminal(String terminal) {
        if(Util.equals(TPSearchDto.front, terminal)) {
            return new TPSearchDto(1, -1, TPSearchDto.front);
        } else if(Util.equals(TPSearchDto.backend, terminal)) {
            return new TPSearchDto(0, -1, TPSearchDto.backend);
        } else if(Util.equals(TPSearchDto.ebBackend, terminal)) {
            return new TPSearchDto(0, -1, TPSearchDto.ebBackend);
        } else if(Util.equals(TPSearchDto.userCustom, terminal)) {
            return new TPSearchDto(2, -1, TPSearchDto.userCustom);
        }
        return new TPSearchDto(0, -1, TPSearchDto.backend);
    }

    /**
     * Only front and backend are recognised here. Every other terminal yields null, so callers
     * must check the result.
     */
    public static TPSearchDto getTPSearchDtoByTerminalV2(String terminal) {
        if(Util.equals(TPSearchDto.front, terminal)) {
            return new TPSearchDto(1, -1, TPSearchDto.front);
        } else if(Util.equals(TPSearchDto.backend, terminal)) {
            return new TPSearchDto(0, -1, TPSearchDto.backend);
        }
        return null;
    }
}
