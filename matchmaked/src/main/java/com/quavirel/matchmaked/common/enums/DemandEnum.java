/*
 * Maps the two demand types to the integers stored as demandType, with DEMAND as 1 and ORDER as 2.
 */
package com.quavirel.matchmaked.common.enums;

/**
 * 需求类型
 *
 */
public enum DemandEnum {

    /**
     * 需求
     */
    DEMAND(1),

    /**
     * 订单
     */
    ORDER(2);

    private final Integer value;

    DemandEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
