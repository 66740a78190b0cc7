/*
 * Display form of a comment that can carry its replies. responseInfo holds further
 * MatchmakedCommentVO objects, so a thread forms a tree, and toNickname and toContent describe the
 * comment being answered.
 */
package com.quavirel.matchmaked.matchmaked.vo;

import com.quavirel.matchmaked.matchmaked.entity.MatchmakedComment;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 评论展示
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MatchmakedCommentVO extends MatchmakedComment {

    private static final long serialVersionUID = 1L;

    /**
     * 评论人昵称
     */
    private String fromNickname;

    /**
     * 被回复人昵称
     */
    private String toNickname;

    /**
     * 被回复的评论内容
     */
    private String toContent;

    /**
     * 回复列表
     */
    private List<MatchmakedCommentVO> responseInfo;
}
