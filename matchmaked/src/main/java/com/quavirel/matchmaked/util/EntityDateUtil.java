/*
 * Stamps audit timestamps on a BaseEntity before it is saved; both methods return without changes
 * when the entity is null.
 */
package com.quavirel.matchmaked.util;

import com.quavirel.matchmaked.common.entity.BaseEntity;

import java.time.LocalDateTime;

import org.springframework.util.ObjectUtils;

/**
 * 创建，更新时间实体工具类
 *
 */
public class EntityDateUtil {

    public static void supplementInsert(BaseEntity entity) {
        if (ObjectUtils.isEmpty(entity)) {
            return;
        }
        // One shared instant keeps createTime and updateTime identical on a new row.
        LocalDateTime now = LocalDateTime.now();
        entity.setCreateTime(now);
        entity.setUpdateTime(now);
    }

    public static void supplementUpdate(BaseEntity entity) {
        if (ObjectUtils.isEmpty(entity)) {
            return;
        }
        LocalDateTime now = LocalDateTime.now();
        entity.setUpdateTime(now);
    }

}
