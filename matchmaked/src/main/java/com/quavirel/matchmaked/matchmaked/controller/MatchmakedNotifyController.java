/*
 * Exposes the signed-in user's notifications: a newest-first page, an unread count, deletion
 * limited to the caller, and marking one or all as read. List, count and delete are scoped by
 * MyContext.userId(). The unread count answers zero when no user is resolved, which lets it stay
 * reachable without authentication.
 */
package com.quavirel.matchmaked.matchmaked.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.quavirel.matchmaked.common.context.MyContext;
import com.quavirel.matchmaked.common.controller.BaseController;
import com.quavirel.matchmaked.common.vo.BaseVO;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedNotify;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedNotifyService;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedNotifyVO;
import com.joneying.web.authentication.annotation.ExculdeSecurity;
import com.joneying.web.handler.annotation.GetMapping;
import com.joneying.web.handler.annotation.PostMapping;
import com.joneying.web.result.R;
import com.joneying.web.result.Result;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Objects;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 消息通知表 前端控制器
 * </p>
 *
 */
@RestController
@Api(tags = "寻单宝-消息通知表 API")
public class MatchmakedNotifyController extends BaseController {

    @Resource
    private MatchmakedNotifyService matchmakedNotifyService;

    @PostMapping
    @ApiOperation(value = "分页查询所有消息", httpMethod = "POST")
    public Result<Page<MatchmakedNotifyVO>> findPage(@RequestBody MatchmakedNotify matchmakedNotify){
        // The wrapper is built empty, so only the user condition and the body's paging apply, and
        // any other body fields are ignored.
        LambdaQueryWrapper<MatchmakedNotify> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MatchmakedNotify::getUserId, MyContext.userId()).orderByDesc(MatchmakedNotify::getCreateTime);
        Page<MatchmakedNotify> page = matchmakedNotifyService.page(new Page<MatchmakedNotify>(matchmakedNotify.getPageNum(), matchmakedNotify.getPageSize()), queryWrapper);
        // Converts each record to the view type while keeping the page totals.
        Page<MatchmakedNotifyVO> pageVOs = BaseVO.conversion(page, MatchmakedNotifyVO.class);
        return R.ok(pageVOs);
    }

    @ExculdeSecurity
    @GetMapping
    @ApiOperation(value = "获取未读消息数量", httpMethod = "GET")
    public Result getUnreadCount(){
        // Returns 0 instead of running a count with a null user condition.
        if(Objects.isNull(MyContext.userId())){
            return R.ok(0);
        }
        LambdaQueryWrapper<MatchmakedNotify> queryWrapper = new LambdaQueryWrapper<>();
        // Counts only this user's rows whose read flag is false.
        queryWrapper.eq(MatchmakedNotify::getUserId, MyContext.userId()).eq(MatchmakedNotify::getReadFlag, false);
        int count = matchmakedNotifyService.count(queryWrapper);
        return R.ok(count);
    }

    @GetMapping
    @ApiOperation(value = "删除消息", httpMethod = "GET")
    public Result delete(@RequestParam("id") Long id){
        // Both id and owner must match, so another user's id deletes nothing. The result tells
        // whether a row was removed.
        return R.ok(matchmakedNotifyService.lambdaUpdate().eq(MatchmakedNotify::getId, id).eq(MatchmakedNotify::getUserId, MyContext.userId()).remove());
    }

    @ExculdeSecurity
    @PostMapping
    @ApiOperation(value = "根据id更改某一条消息为已读", httpMethod = "POST")
    public Result read(@RequestBody MatchmakedNotify params){
        // An unknown id returns a bad-parameter response instead of attempting an update.
        MatchmakedNotify notify = matchmakedNotifyService.getById(params.getId());
        if (Objects.isNull(notify)) {
            return R.badParameter();
        }
        // The stored row is loaded and written back, so the read flag is the only value changed
        // from what is stored.
        notify.setReadFlag(true);
        matchmakedNotifyService.updateById(notify);
        return R.ok();
    }

    @ExculdeSecurity
    @PostMapping
    @ApiOperation(value = "更改当前用户所有消息为已读", httpMethod = "POST")
    public Result readAll(){
        // No user is passed in; which messages are marked is decided inside the service.
        matchmakedNotifyService.readAll();
        return R.ok();
    }




}
