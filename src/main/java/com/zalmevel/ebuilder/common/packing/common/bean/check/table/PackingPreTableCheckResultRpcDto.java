/*
 * Serializable RPC result of a pre-packing table-structure check, holding whether shared tables
 * exist, whether packing is blocked, the shared tables found and a message.
 */
package com.zalmevel.ebuilder.common.packing.common.bean.check.table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;

/**
 * @description: 表结构校验dto-rpc用
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
public class PackingPreTableCheckResultRpcDto implements Serializable {

    /**
     * Sets only the shared flag and list, so blockPacking stays false and msg stays null until a
     * setter assigns them.
     */
    public PackingPreTableCheckResultRpcDto(List<PackingPreTableRpcDto> sharedTableList, boolean exitShared){
        this.exitShared = exitShared;
        this.sharedTableList = sharedTableList;
    }

    /**
     * Has the same effect as the other two-argument constructor, with the parameters in reverse
     * order.
     */
    public PackingPreTableCheckResultRpcDto(boolean exitShared, List<PackingPreTableRpcDto> sharedTableList){
        this.exitShared = exitShared;
        this.sharedTableList = sharedTableList;
    }

    private static final long serialVersionUID = 6541767588941961917L;

    /**
     * 存在共享表
     */
    private boolean exitShared;

    /**
     * 是否阻断本次打包
     * 不能编辑—true， 可以编辑—false
     */
    private boolean blockPacking;

    /**
     * 共享表标合集
     */
    private List<PackingPreTableRpcDto> sharedTableList;

    /**
     * 提示信息
     */
    private String msg;


}
