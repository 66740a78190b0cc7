/*
 * Data access for demand enrollment rows. It uses the inherited generic mapper operations and adds
 * one paged query that joins a user's enrollments to the demands they enrolled in.
 */
package com.quavirel.matchmaked.matchmaked.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemandEnroll;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakeDemandVo;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * <p>
 * 需求报名表 Mapper 接口
 * </p>
 *
 */
public interface MatchmakedDemandEnrollMapper extends BaseMapper<MatchmakedDemandEnroll> {

    /**
     * The left join still returns a row, with null demand columns, for an enrollment whose demand
     * is missing. enrollTime is the enrollment's own creation time and orders the results newest
     * first.
     */
    @Select({"<script>",
            "select ",
            "b.*, a.create_time as enrollTime",
            "from matchmaked_demand_enroll a",
            "left join matchmaked_demand b on b.id = a.demand_id",
            "where a.user_id = #{userId}",
            "order by a.create_time desc",
            "</script>"})
    Page<MatchmakeDemandVo> myEnrollDemand(Page<MatchmakedDemandEnroll> ipage, @Param("userId") Integer userId);

}
