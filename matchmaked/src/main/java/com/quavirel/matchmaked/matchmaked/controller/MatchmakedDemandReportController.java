/*
 * Serves the demand report endpoints: a paged list of the caller's own reports, and creation of a
 * report stamped with the caller's identity. Both go through MatchmakedDemandReportService. A new
 * report also sends a notification through WechatMpMsgService, and a failed send is only printed.
 */
package com.quavirel.matchmaked.matchmaked.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.injector.methods.Insert;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.quavirel.matchmaked.common.context.MyContext;
import com.quavirel.matchmaked.common.controller.BaseController;
import com.quavirel.matchmaked.common.vo.BaseVO;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedDemandReport;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedDemandReportService;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedDemandReportVO;
import com.quavirel.matchmaked.util.EntityDateUtil;
import com.quavirel.matchmaked.wechat.service.WechatMpMsgService;
import com.joneying.web.authentication.annotation.ExculdeSecurity;
import com.joneying.web.handler.annotation.PostMapping;
import com.joneying.web.result.R;
import com.joneying.web.result.Result;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags ="寻单宝-需求举报表 API")
public class MatchmakedDemandReportController extends BaseController {

    @Autowired
    private WechatMpMsgService wechatMpService;


    @Resource
    private MatchmakedDemandReportService matchmakedDemandReportService;

    @ExculdeSecurity
    @PostMapping
    @ApiOperation(value = "分页查询我的举报", httpMethod = "POST")
    public Result<Page<MatchmakedDemandReportVO>> findPage(@RequestBody MatchmakedDemandReport matchmakedDemandReport) {
        Page<MatchmakedDemandReport> page = matchmakedDemandReportService.page(new Page<>(matchmakedDemandReport.getPageNum(), matchmakedDemandReport.getPageSize()),
                new LambdaQueryWrapper<>(matchmakedDemandReport).eq(MatchmakedDemandReport::getUserId, MyContext.userId()));
        // conversion keeps the page's paging data and maps each record to
        // MatchmakedDemandReportVO.
        Page<MatchmakedDemandReportVO> pageVOs = BaseVO.conversion(page, MatchmakedDemandReportVO.class);
        return R.ok(pageVOs);
    }

    @PostMapping
    @ApiOperation(value = "新增数据", httpMethod = "POST")
    public Result insert(@RequestBody @Validated(Insert.class) MatchmakedDemandReport matchmakedDemandReport) {
        matchmakedDemandReport.setUserId(MyContext.userId());
        matchmakedDemandReport.setNickname(MyContext.session().getNickName());
        matchmakedDemandReport.setAvatarUrl(MyContext.session().getAvatarUrl());
        EntityDateUtil.supplementInsert(matchmakedDemandReport);
        matchmakedDemandReportService.save(matchmakedDemandReport);
        try {
            wechatMpService.sendDemandReportNotify(matchmakedDemandReport);
        } catch (Exception e) {
            System.out.println("error: " + e);
            e.printStackTrace();
        }
        return R.ok();
    }

}
