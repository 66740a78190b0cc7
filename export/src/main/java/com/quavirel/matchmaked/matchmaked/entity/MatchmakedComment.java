/*
 * Maps one comment on a demand in matchmaked_comment. A null parentId marks a top-level comment,
 * and a set one marks a reply to another comment, which MatchmakedCommentVO can hold in
 * responseInfo. The commenter's nickname and avatarUrl are stored on the row itself.
 */
package com.quavirel.matchmaked.matchmaked.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.quavirel.matchmaked.common.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 供需评论
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("matchmaked_comment")
public class MatchmakedComment extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 上级评论id，为空时是对需求的评论
     */
    private Long parentId;

    private Integer demandId;

    private Integer userId;

    /**
     * 评论人昵称
     */
    private String nickname;

    /**
     * 评论人头像
     */
    private String avatarUrl;

    private String content;
}
