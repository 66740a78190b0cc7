/*
 * Maps a key/value pair in matchmaked_config. value is kept as a String, so whoever reads a key
 * must parse it into the type they need. configKey is the lookup field, not the id.
 */
package com.quavirel.matchmaked.matchmaked.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.quavirel.matchmaked.common.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 配置表
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("matchmaked_config")
public class MatchmakedConfig extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Integer id;

    /**
     * 配置键
     */
    private String configKey;

    /**
     * 配置值
     */
    private String value;
}
