/*
 * Builds comment views for a demand from flat comment rows linked by parentId, and pages a user's
 * own comments. findDemandComment loads every comment of the demand in one query and takes the
 * rows with no parent as top-level entries. For each of these, collectReplies walks the reply tree
 * and appends to a shared list, so replies at any depth end up in one flat list per top-level
 * comment, ordered by creation time. myComment instead reads each reply's parent row by id to show
 * whom it answers and what it said.
 */
package com.quavirel.matchmaked.matchmaked.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.quavirel.matchmaked.common.vo.BaseVO;
import com.quavirel.matchmaked.matchmaked.dao.MatchmakedCommentDao;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedComment;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedCommentService;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedCommentVO;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("matchmakedCommentService")
public class MatchmakedCommentServiceImpl extends ServiceImpl<MatchmakedCommentDao, MatchmakedComment>
        implements MatchmakedCommentService {

    @Override
    public List<MatchmakedCommentVO> findDemandComment(Integer demandId) {
        LambdaQueryWrapper<MatchmakedComment> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MatchmakedComment::getDemandId, demandId);
        List<MatchmakedComment> allComments = baseMapper.selectList(queryWrapper);
        // Returning early skips the stream steps for a demand with no comments; the caller always
        // gets a mutable list.
        if (CollectionUtils.isEmpty(allComments)) {
            return new ArrayList<>();
        }
        // 查找题评论
        List<MatchmakedComment> roots = allComments.stream()
                .filter(x -> Objects.isNull(x.getParentId()))
                .collect(Collectors.toList());
        List<MatchmakedCommentVO> vos = new ArrayList<>();
        for (MatchmakedComment comment : roots) {
            MatchmakedCommentVO vo = new MatchmakedCommentVO();
            BeanUtils.copyProperties(comment, vo);
            vo.setFromNickname(comment.getNickname());
            // Direct replies are sorted by createTime; Comparator.comparing throws a
            // NullPointerException if a compared createTime is null.
            List<MatchmakedComment> subComment = allComments.stream().filter(x -> Objects.equals(comment.getId(), x.getParentId()))
                    .sorted(Comparator.comparing(MatchmakedComment::getCreateTime))
                    .collect(Collectors.toList());

            List<MatchmakedCommentVO> responseInfo = new ArrayList<>();
            for (MatchmakedComment matchmakedComment : subComment) {
                // Each direct reply is marked as answering the top-level author, and
                // collectReplies then adds that reply's whole subtree to responseInfo.
                collectReplies(matchmakedComment, comment.getNickname(), allComments, responseInfo);
            }
            // Re-sorting merges branches into one time order. For example, with direct replies A
            // at 10:00 and B at 10:03 and C answering A at 10:05, the walk gives A, C, B and the
            // sort gives A, B, C.
            responseInfo = responseInfo.stream().sorted(Comparator.comparing(MatchmakedCommentVO::getCreateTime)).collect(Collectors.toList());
            vo.setResponseInfo(responseInfo);
            vos.add(vo);
        }
        return vos;
    }

    /**
     * 根据需求id 获取该需求的评论数
     *
     * @param demandId 需求id
     * @return 评论数
     */
    @Override
    public int countByDemandId(Integer demandId) {
        LambdaQueryWrapper<MatchmakedComment> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MatchmakedComment::getDemandId, demandId);
        return count(queryWrapper);
    }

    /**
     * 获取自己评论
     *
     * @param params 获取自己评论参数体
     * @return 自己的评论
     */
    @Override
    public Page myComment(MatchmakedComment params) {
        LambdaQueryWrapper<MatchmakedComment> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MatchmakedComment::getUserId, params.getUserId());
        queryWrapper.orderByDesc(MatchmakedComment::getCreateTime);
        Page<MatchmakedComment> page = baseMapper.selectPage(new Page<>(params.getPageNum(), params.getPageSize()), queryWrapper);
        // The page size is used only as the initial capacity of the view list.
        List<MatchmakedCommentVO> vos = new ArrayList<>((int) page.getSize());
        for (MatchmakedComment record : page.getRecords()) {
            MatchmakedCommentVO vo = new MatchmakedCommentVO();
            BeanUtils.copyProperties(record, vo);
            vo.setFromNickname(record.getNickname());
            // For a reply, the parent row is read by id, one query per reply on the page. If the
            // parent no longer exists, the to-nickname and to-content stay unset.
            if (!Objects.isNull(record.getParentId())) {
                MatchmakedComment parentComment = baseMapper.selectById(record.getParentId());
                if (!Objects.isNull(parentComment)) {
                    vo.setToNickname(parentComment.getNickname());
                    vo.setToContent(parentComment.getContent());
                }
            }
            vos.add(vo);
        }
        // The built views and the page are passed to BaseVO.conversion to form the returned page.
        return BaseVO.conversion(page, vos);
    }

    @Override
    public void removeByParentId(Long id) {
        LambdaQueryWrapper<MatchmakedComment> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MatchmakedComment::getParentId, id);
        // Matches only rows whose parentId equals id, one level deep; replies to those rows are
        // not matched by this condition.
        baseMapper.delete(queryWrapper);
    }

    /**
     * 二级递归调用
     *
     * @param comment      当前评论
     * @param toNickName   被回复人昵称
     * @param allComments  全部评论
     * @param responseInfo 收集回复的列表
     */
    private void collectReplies(MatchmakedComment comment, String toNickName, List<MatchmakedComment> allComments, List<MatchmakedCommentVO> responseInfo) {
        // Each visited comment is added before its children, so the list comes out depth-first.
        // toNickName is the author of the comment being answered, and the children receive this
        // comment's author in turn.
        MatchmakedCommentVO vo = new MatchmakedCommentVO();
        BeanUtils.copyProperties(comment, vo);
        vo.setToNickname(toNickName);
        vo.setFromNickname(comment.getNickname());
        List<MatchmakedComment> collect = allComments.stream()
                .filter(x -> Objects.equals(comment.getId(), x.getParentId()))
                .sorted(Comparator.comparing(MatchmakedComment::getCreateTime))
                .collect(Collectors.toList());
        responseInfo.add(vo);
        // A comment with no replies ends the recursion. The parent links must form a tree, since a
        // cycle would recurse without end.
        if (CollectionUtils.isEmpty(collect)) {
            return;
        }
        for (MatchmakedComment matchmakedComment : collect) {
            collectReplies(matchmakedComment, comment.getNickname(), allComments, responseInfo);
        }
    }

    /**
     * 递归调用解决评论问题
     *
     * @param comment        当前评论
     * @param parentNickName 上级评论人昵称
     * @param allComments    全部评论
     * @return 带回复的评论
     */
    private MatchmakedCommentVO recursion(MatchmakedComment comment, String parentNickName, List<MatchmakedComment> allComments) {
        MatchmakedCommentVO vo = new MatchmakedCommentVO();
        BeanUtils.copyProperties(comment, vo);
        if (parentNickName != null) {
            vo.setContent("回复 " + parentNickName + ": " + comment.getContent());
        }
        List<MatchmakedCommentVO> responseInfo = new ArrayList<>();
        List<MatchmakedComment> collect = allComments.stream()
                .filter(x -> Objects.equals(comment.getId(), x.getParentId()))
                .sorted(Comparator.comparing(MatchmakedComment::getCreateTime))
                .collect(Collectors.toList());
        for (MatchmakedComment matchmakedComment : collect) {
            responseInfo.add(recursion(matchmakedComment, comment.getNickname(), allComments));
        }
        vo.setResponseInfo(responseInfo);
        return vo;
    }

}
