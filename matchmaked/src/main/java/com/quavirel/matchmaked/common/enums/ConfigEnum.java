/*
 * Names the config-table rows for the pinned-slot count and limit, the daily pin price and admin
 * ids; getValue gives the string stored as the row key.
 */
package com.quavirel.matchmaked.common.enums;

/**
 * 配置表 matchmaked_config 的 key
 *
 */
public enum ConfigEnum {

    /**
     * 当前置顶数
     */
    STICK_NUM("stick_num"),

    /**
     * 最大置顶数
     */
    STICK_MAX_NUM("stick_max_num"),

    /**
     * 置顶每天价格（分）
     */
    STICK_DAY_PRICE("stick_day_price"),

    /**
     * 管理员用户id，逗号分隔
     */
    ADMIN_USERID_LIST("admin_userid_list");

    /**
     * The exact key text looked up in the table; renaming it breaks lookups of existing rows.
     */
    private final String value;

    ConfigEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
