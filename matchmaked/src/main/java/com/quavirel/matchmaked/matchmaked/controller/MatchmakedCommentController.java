/*
 * Handles comments on demands: listing a demand's comments, paging the current user's own
 * comments, reading one comment, posting, and deleting. Posting copies the author's nickname and
 * avatar from their user record, saves the comment, and then asks WechatMpMsgService to send an
 * official-account notice. Deleting checks the comment's owner against the context user, then
 * removes the comment and the comments stored under it as their parent.
 */
package com.quavirel.matchmaked.matchmaked.controller;

import com.baomidou.mybatisplus.core.injector.methods.Insert;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.quavirel.matchmaked.basic.bean.BasicUser;
import com.quavirel.matchmaked.basic.service.BasicUserService;
import com.quavirel.matchmaked.common.context.MyContext;
import com.quavirel.matchmaked.common.controller.BaseController;
import com.quavirel.matchmaked.common.vo.BaseVO;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedComment;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedCommentService;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedCommentVO;
import com.quavirel.matchmaked.util.EntityDateUtil;
import com.quavirel.matchmaked.wechat.service.WechatMpMsgService;
import com.joneying.web.authentication.annotation.ExculdeSecurity;
import com.joneying.web.handler.annotation.GetMapping;
import com.joneying.web.handler.annotation.PostMapping;
import com.joneying.web.result.R;
import com.joneying.web.result.Result;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 评论表 前端控制器
 *
 */
@RestController
@Api(tags = "寻单宝-评论表 API")
public class MatchmakedCommentController extends BaseController {

    @Resource
    private MatchmakedCommentService matchmakedCommentService;
    @Autowired
    private BasicUserService userService;
    @Autowired
    private WechatMpMsgService wechatMpService;

    /**
     * 查询需求下的评论
     * @return 评论列表
     */
    @ExculdeSecurity
    @PostMapping
    @ApiOperation(value = "查询需求下的评论", httpMethod = "POST")
    public Result findDemandComment(@RequestBody MatchmakedComment matchmakedComment) {
        // Unlike the other endpoints here, this one is marked ExculdeSecurity. Only demandId is
        // read from the body.
        List<MatchmakedCommentVO> demandComment = matchmakedCommentService.findDemandComment(matchmakedComment.getDemandId());
        return R.ok(demandComment);
    }

    /**
     * 我的的评论
     * @return 分页结果
     */
    @PostMapping
    @ApiOperation(value = "我的的评论", httpMethod = "GET")
    public Result myComment(@RequestBody MatchmakedComment params) {
        // userId is overwritten with the context user, so the service is always asked for the
        // caller's own comments.
        params.setUserId(MyContext.userId());
        Page page = matchmakedCommentService.myComment(params);
        return R.ok(page);
    }

    /**
     * 通过主键查询单条数据
     *
     * @param id 主键
     * @return 单条数据
     */
    @GetMapping
    @ApiOperation(value = "通过主键查询单条数据", httpMethod = "GET")
    public Result<MatchmakedCommentVO> findById(@PathVariable("id") Long id) {
        MatchmakedComment matchmakedComment = matchmakedCommentService.getById(id);
        MatchmakedCommentVO vo = BaseVO.conversion(matchmakedComment, MatchmakedCommentVO.class);
        return R.ok(vo);
    }


    /**
     * 新增数据
     *
     * @param matchmakedComment 实体对象
     * @return 新增结果
     */
    @PostMapping
    @ApiOperation(value = "新增数据", httpMethod = "POST")
    public Result insert(@RequestBody @Validated(value = Insert.class) MatchmakedComment matchmakedComment) {
        // The nickname and avatar are copied from the current user at posting time. If the user
        // row is missing, the comment keeps whatever values the body sent.
        BasicUser user = userService.findById(MyContext.userId());
        if(!Objects.isNull(user)){
            matchmakedComment.setNickname(user.getNickname());
            matchmakedComment.setAvatarUrl(user.getAvatarUrl());
        }
        EntityDateUtil.supplementInsert(matchmakedComment);
        matchmakedCommentService.save(matchmakedComment);

        // 有人评论时微信公众号提示下
        try {
            // The notice is sent only after the save. Any exception is printed and not rethrown,
            // so a failed notice still returns the saved comment.
            wechatMpService.sendNotifyAfterComment(matchmakedComment);
        }catch (Exception e){
            e.printStackTrace();
        }
        return R.ok(matchmakedComment);
    }


    /**
     * 删除评论
     */
    @GetMapping
    @ApiOperation(value = "删除评论", httpMethod = "GET")
    public Result delete(@RequestParam("id") Long id) {
        MatchmakedComment comment = matchmakedCommentService.getById(id);
        // Only a comment that exists and belongs to someone else is refused. An unknown id passes
        // the check, and the removals below are still called with it.
        if (!Objects.isNull(comment) && !Objects.equals(comment.getUserId(), MyContext.userId())) {
            return R.failure();
        }
        // The comment is removed first and the comments under it second. The child rows are
        // matched by their parent id alone, with no owner check of their own.
        matchmakedCommentService.removeById(id);
        // 删除子级
        matchmakedCommentService.removeByParentId(id);
        return R.ok();
    }

}
