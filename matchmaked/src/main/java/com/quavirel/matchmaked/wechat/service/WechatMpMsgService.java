/*
 * Sends WeChat official-account template messages for events in the matchmaking platform: demands
 * and orders published, updated, completed or expired, comments, evaluations, enrolment audits,
 * new suppliers, expired stick periods and reports. Each public method loads the related users and
 * demand, then fills a map whose keys are "first", "keyword1" to "keyword5" and "remark". For each
 * recipient it first saves a notify record through sendNotify, then calls
 * WechatMpConfiguration.sendWxMpTemplateMessage with a mini-program page path that carries that
 * record's id as msgId. Within one call, the owner and the admins share the same data map, and
 * only "first" or "remark" is overwritten between them. If a send throws, the exception propagates
 * and any recipients after it are not reached.
 */
package com.quavirel.matchmaked.wechat.service;

import com.quavirel.matchmaked.basic.bean.BasicUser;
import com.quavirel.matchmaked.basic.service.BasicUserService;
import com.quavirel.matchmaked.common.constant.MatchmakeConstant;
import com.quavirel.matchmaked.common.enums.DemandEnum;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemand;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemandEnroll;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedSupplier;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedSupplierProduct;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedComment;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedDemandReport;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedEvaluate;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedNotify;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedStickLog;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedCommentService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedConfigService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedDemandEnrollService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedDemandService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedNotifyService;
import com.quavirel.matchmaked.util.DateUtil;
import com.quavirel.matchmaked.util.HyposensitizationUtil;
import com.quavirel.matchmaked.wechat.config.WechatMpConfiguration;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import me.chanjar.weixin.common.error.WxErrorException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton with no per-call fields, so each method builds its own data map and callers can
 * invoke the methods in any order.
 */
@Service
public class WechatMpMsgService {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private BasicUserService userService;

	/**
	 * Source of the admin list that most methods fan out to; each admin gets a separate notify
	 * record and message.
	 */
	@Autowired
	private MatchmakedConfigService configService;
	
	@Autowired
	private MatchmakedNotifyService notifyService;
	
	@Autowired
	private MatchmakedDemandService demandService;

	@Autowired
	private MatchmakedCommentService commentService;

	/**
	 * Used only by sendDemandCompleteNotify, to find the enrolled users of a finished order.
	 */
	@Autowired
	private MatchmakedDemandEnrollService demandEnrollService;

	/**
	 * 发送需求发布通知消息
	 */
	public void sendDemandPublishNotify(MatchmakedDemand demand) throws WxErrorException {
		// The demand owner supplies the nickname, the mobile passed through resolveMobile, and the
		// mpOpenId that the owner's message is sent to.
		BasicUser userOfDemand = userService.findById(demand.getUserId());
		Integer notifyType = MatchmakeConstant.NOTIFY_TYPE_DEMAND;
		String templateId = "NFNKUgU6aD5Kuln5ne6RdsUTHaw2F5OYfW4glipIKTk";
		String first = "寻单宝-需求发布成功提醒";
		String customerRemark = "您的需求已发布成功，点击查看详情！";
		String adminRemark = "管理员，您好！寻单宝有用户发布了新的需求，点击查看详情";
		// Starts as an empty string, so a null or empty description is sent as "" rather than
		// null.
		String desc = "";
		if (StringUtils.isNotEmpty(demand.getDescription())) {
			desc = demand.getDescription();
			// Keeps at most 16 characters plus an ellipsis. A 20-character description becomes its
			// first 16 characters followed by "...", 19 characters in all, while a 16-character
			// one is sent unchanged.
			if (demand.getDescription().length() > 16){
				desc = desc.substring(0, 16) + "...";
			}
		}
		// Sized for the seven keys this template uses: first, keyword1 to keyword5 and remark.
		Map<String, String> data = new HashMap<>(7);
		data.put("first", first);
		data.put("keyword1", userOfDemand.getNickname());
		data.put("keyword2", HyposensitizationUtil.resolveMobile(userOfDemand.getMobile()));
		data.put("keyword3", demand.getType());
		data.put("keyword4", desc);
		data.put("keyword5", DateUtil.localDateTimeToString(demand.getCreateTime()));

		// 发送给发布需求的用户本人
		MatchmakedNotify customerNotify = sendNotify(demand.getId(), demand.getUserId(), notifyType, customerRemark);
		// The notify record is saved before the message is sent because its generated id is needed
		// for the msgId parameter in the page path.
		data.put("remark", customerRemark);
		// With demand id 12 and notify id 345, the path is
		// pages/requirement/details/details?id=12&msgId=345.
		WechatMpConfiguration.sendWxMpTemplateMessage(templateId, userOfDemand.getMpOpenId(), String.format("pages/requirement/details/details?id=%s&msgId=%s", demand.getId(), customerNotify.getId()), data);

		// 发送给管理员
		data.put("remark", adminRemark);
		List<BasicUser> adminList = configService.getAdminList();
		// An empty admin list sends nothing further. Otherwise each admin gets a separate notify
		// record, so each path carries a different msgId.
		for (BasicUser admin : adminList) {
			MatchmakedNotify adminNotify = sendNotify(demand.getId(), admin.getId(), notifyType, adminRemark);
			WechatMpConfiguration.sendWxMpTemplateMessage(templateId, admin.getMpOpenId(), String.format("pages/requirement/details/details?id=%s&msgId=%s", demand.getId(), adminNotify.getId()), data);
		}
	}

	/**
	 * 发送订单发布通知消息
	 */
	public void sendOrderPublishNotify(MatchmakedDemand demand) throws WxErrorException {
		BasicUser userOfDemand = userService.findById(demand.getUserId());
		Integer notifyType = MatchmakeConstant.NOTIFY_TYPE_ORDER;
		String templateId = "NFNKUgU6aD5Kuln5ne6RdsUTHaw2F5OYfW4glipIKTk";
		String first = "寻单宝-订单发布成功提醒";
		String customerRemark = "您的订单已发布成功，点击查看详情！";
		String adminRemark = "管理员，您好！寻单宝有用户发布了新的订单，点击查看详情";
		Map<String, String> data = new HashMap<>(7);
		data.put("first", first);
		data.put("keyword1", userOfDemand.getNickname());
		data.put("keyword2", HyposensitizationUtil.resolveMobile(userOfDemand.getMobile()));
		// Technologies are joined with commas, so a demand with technologies CNC and laser shows
		// "CNC,laser". Unlike the demand variant, keyword4 here is the owner's main product rather
		// than a truncated description.
		data.put("keyword3", String.join(",",demand.getTechnology()));
		data.put("keyword4", userOfDemand.getMainProduct());
		data.put("keyword5", DateUtil.localDateTimeToString(demand.getCreateTime()));

		// 发送给发布需求的用户本人
		MatchmakedNotify customerNotify = sendNotify(demand.getId(), demand.getUserId(), notifyType, customerRemark);
		data.put("remark", customerRemark);
		// Orders link to the order details page, whereas demands use the requirement details page.
		WechatMpConfiguration.sendWxMpTemplateMessage(templateId, userOfDemand.getMpOpenId(), String.format("pages/order/details/details?id=%s&msgId=%s", demand.getId(), customerNotify.getId()), data);

		// 发送给管理员
		data.put("remark", adminRemark);
		List<BasicUser> adminList = configService.getAdminList();
		for (BasicUser admin : adminList) {
			MatchmakedNotify adminNotify = sendNotify(demand.getId(), admin.getId(), notifyType, adminRemark);
			WechatMpConfiguration.sendWxMpTemplateMessage(templateId, admin.getMpOpenId(), String.format("pages/order/details/details?id=%s&msgId=%s", demand.getId(), adminNotify.getId()), data);
		}
	}

	/**
	 * 保存通知信息
	 */
	private MatchmakedNotify sendNotify(Integer sourceId, Integer userId, Integer type, String content) {
		// Delegates to notifyService and returns the saved record. Every public method calls this
		// once per recipient, before the WeChat send, and reads the record's id for msgId.
		return notifyService.sendNotify(sourceId, userId, type, content);
	}

	/**
	 * 发送过期提醒消息
	 */
	public void sendOrderExpireNotify(MatchmakedDemand demand) throws WxErrorException {
		// Only the order owner is notified; no admin messages are sent for expiry.
		BasicUser userOfDemand = userService.findById(demand.getUserId());
		Integer notifyType = MatchmakeConstant.NOTIFY_TYPE_ORDER;
		String templateId = "NFNKUgU6aD5Kuln5ne6RdsUTHaw2F5OYfW4glipIKTk";
		String first = "寻单宝-订单截止日期提醒";
		String customerRemark = "您的订单已过截止日期，供应商将无法报名对接，可以修改订单信息中的截止时间来延长对接时间，点击查看详情！";
		Map<String, String> data = new HashMap<>(7);
		data.put("first", first);
		data.put("keyword1", userOfDemand.getNickname());
		data.put("keyword2", HyposensitizationUtil.resolveMobile(userOfDemand.getMobile()));
		data.put("keyword3", String.join(",",demand.getTechnology()));
		data.put("keyword4", userOfDemand.getMainProduct());
		// keyword5 is the time of sending, not the order's creation time.
		data.put("keyword5", DateUtil.localDateTimeToString(LocalDateTime.now()));

		// 发送给发布需求的用户本人
		MatchmakedNotify customerNotify = sendNotify(demand.getId(), demand.getUserId(), notifyType, customerRemark);
		data.put("remark", customerRemark);
		WechatMpConfiguration.sendWxMpTemplateMessage(templateId, userOfDemand.getMpOpenId(), String.format("pages/order/details/details?id=%s&msgId=%s", demand.getId(), customerNotify.getId()), data);
	}

	/**
	 * 发布评论后的通知消息
	 */
	public void sendNotifyAfterComment(MatchmakedComment comment) throws WxErrorException {
		// The demand is needed in both branches, for the record's sourceId and for the page path.
		MatchmakedDemand demand = demandService.findById(comment.getDemandId());
		BasicUser userOfComment = userService.findById(comment.getUserId());
		// 需求评论的模板消息
		String templateId = "6Ng7krqUAZPuE1SuyE3ELhXH_74Lv-gf_cOneBiGCZo";
		String first = "";
		String content = "";
		BasicUser targetUser;
		// 如果是评论需求，则：
		if (Objects.isNull(comment.getParentId())) {
			// 如果是发布需求的用户自己评论的不发通知
			if (Objects.equals(demand.getUserId(), comment.getUserId())) {
				// A top-level comment by the demand owner on their own demand ends here, before
				// any notify record is saved.
				return;
			}
			first = "您发布的需求有人评论啦~~~，点击查看详情";
			content = userOfComment.getNickname() + "评论了您的需求";
			// For a top-level comment, the recipient is the demand owner.
			targetUser = userService.findById(demand.getUserId());
		} else {
		// 如果是回复评论,则：
			first = "您发布的评论有人回复啦~~~，点击查看详情";
			content = userOfComment.getNickname() + "回复了您的评论";
			// For a reply, the recipient is the author of the parent comment, not the demand
			// owner.
			MatchmakedComment parentComment = commentService.getById(comment.getParentId());
			if (Objects.isNull(parentComment)) {
				// A parent id that resolves to no comment ends the call silently, with no record
				// saved and no message sent.
				return;
			}
			targetUser = userService.findById(parentComment.getUserId());
		}
		Map<String, String> data = new HashMap<>(4);
		data.put("first", first);
		// keyword1 takes the nickname stored on the comment itself, while the notify content above
		// uses the commenter's current user nickname.
		data.put("keyword1", comment.getNickname());
		data.put("keyword2", DateUtil.localDateTimeToString(comment.getCreateTime()));
		// remark carries the comment text itself, not a fixed prompt.
		data.put("remark", comment.getContent());
		// Comment notices are always recorded under the demand type and keyed by the demand id,
		// not the comment id.
		MatchmakedNotify notify = sendNotify(demand.getId(), targetUser.getId(), MatchmakeConstant.NOTIFY_TYPE_DEMAND, content);
		// The extra to=comment and commentId parameters let the page locate the comment. With
		// demand 12, comment 7 and notify 345, the path is
		// ...?id=12&to=comment&commentId=7&msgId=345.
		WechatMpConfiguration.sendWxMpTemplateMessage(templateId, targetUser.getMpOpenId(), String.format("pages/requirement/details/details?id=%s&to=comment&commentId=%s&msgId=%s", demand.getId(), comment.getId(), notify.getId()), data);
	}

	/**
	 * 对接后评价的通知模板
	 */
	public void sendNotifyAfterEvaluate(MatchmakedEvaluate evaluate) throws WxErrorException {
		MatchmakedDemand demand = demandService.findById(evaluate.getDemandId());
		BasicUser userOfDemand = userService.findById(demand.getUserId());
		BasicUser userOfEvaluate = userService.findById(evaluate.getUserId());

		Integer notifyType = MatchmakeConstant.NOTIFY_TYPE_ORDER;
		String templateId = "6Ng7krqUAZPuE1SuyE3ELhXH_74Lv-gf_cOneBiGCZo";
		String customerFirst = "您发布的订单有人评价了，点击查看详情";
		String adminFirst = "管理员，您好！寻单宝有用户完成了订单评价，点击查看详情";
		String customerContent = userOfEvaluate.getNickname() + "对您发布的订单进行了评价";
		String adminContent = userOfEvaluate.getNickname() + "对“" + demand.getName() + "”订单进行了评价";

		// keyword1, keyword2 and remark stay the same for every recipient; only first is switched
		// between the owner and admin texts.
		Map<String, String> data = new HashMap<>(4);
		data.put("keyword1", userOfEvaluate.getNickname());
		data.put("keyword2", DateUtil.localDateTimeToString(evaluate.getCreateTime()));
		data.put("remark", evaluate.getContent());
		// 评价人不是本人发送通知
		if (!Objects.equals(evaluate.getUserId(), demand.getUserId())) {
			// 发送给发布订单需求的用户本人
			data.put("first", customerFirst);
			MatchmakedNotify customerNotify = sendNotify(demand.getId(), demand.getUserId(), notifyType, customerContent);
			WechatMpConfiguration.sendWxMpTemplateMessage(templateId, userOfDemand.getMpOpenId(), String.format("pages/order/details/details?id=%s&msgId=%s", demand.getId(), customerNotify.getId()), data);
		}
		// 发送给管理员
		data.put("first", adminFirst);
		List<BasicUser> adminList = configService.getAdminList();
		for (BasicUser admin : adminList) {
			MatchmakedNotify adminNotify = sendNotify(demand.getId(), admin.getId(), notifyType, adminContent);
			WechatMpConfiguration.sendWxMpTemplateMessage(templateId, admin.getMpOpenId(), String.format("pages/order/details/details?id=%s&msgId=%s", demand.getId(), adminNotify.getId()), data);
		}
	}

	/**
	 * 对接后订单审核的通知模板
	 */
	public void sendNotifyAfterAudit(MatchmakedDemandEnroll enroll) throws WxErrorException {
		// The enrolling user is loaded before the demand check, and only that user is notified.
		BasicUser userOfEnroll = userService.findById(enroll.getUserId());
		MatchmakedDemand demand = demandService.findById(enroll.getDemandId());
		if (Objects.isNull(demand)) {
			// A missing demand ends the call before anything is saved or sent.
			return;
		}
		String templateId = "BiZLOvBzh-w290CbEK2mHvGQmtHRhusFR6vi8lWSYSY";
		// 报名状态修改后
		String first = "";
		// 如果是审核通过
		if (Objects.equals(enroll.getStatus(), MatchmakeConstant.ENROLL_SUCCESS)) {
			first = "订单对接审核成功";
		// 如果是审核拒绝
		} else if (Objects.equals(enroll.getStatus(), 3)) {
			first = "订单对接审核拒绝";
		} else {
			// 其他的状态不发消息
			return;
		}

		Map<String, String> data = new HashMap<>(4);
		data.put("first", first);
		data.put("keyword1", demand.getName());
		// A null rejectType is sent as an empty string; otherwise its toString value is used, so a
		// successful audit normally shows "".
		data.put("keyword2", Objects.isNull(enroll.getRejectType()) ? "" : enroll.getRejectType().toString());
		data.put("remark", "点击浏览其它需求");
		// The notify content is the same short heading used as first.
		MatchmakedNotify customerNotify = sendNotify(demand.getId(), enroll.getUserId(), MatchmakeConstant.NOTIFY_TYPE_ORDER, first);
		WechatMpConfiguration.sendWxMpTemplateMessage(templateId, userOfEnroll.getMpOpenId(), String.format("pages/order/details/details?id=%s&msgId=%s", demand.getId(), customerNotify.getId()), data);
	}


	/**
	 * 新的供应商入驻后的通知模板
	 */
	public void sendNewSupplierNotify(MatchmakedSupplier supplier) throws WxErrorException {
		// 供应商入驻发送给管理员
		userService.findById(supplier.getUserId());
		// Only admins receive supplier notices; the supplier's own user gets nothing.
		String templateId = "1Ln42Bc7XM1DWw-owWgj7sWP_Hpy3pD-RgoU4u_ft-4";
		String content = "管理员，您好！寻单宝有新的供应商入驻，点击查看供应商完整信息";
		String keyword2 = "";
		// Product names are kept only if non-null and non-empty. Products named A, "" and B give
		// "A,B", and if every name is empty keyword2 stays "".
		if (ArrayUtils.isNotEmpty(supplier.getProducts())) {
			List<String> productNames = Stream.of(supplier.getProducts())
					.filter(x -> StringUtils.isNotEmpty(x.getName()))
					.map(MatchmakedSupplierProduct::getName)
					.collect(Collectors.toList());
			if (CollectionUtils.isNotEmpty(productNames)) {
				keyword2 = String.join(",", productNames);
			}
		}
		Map<String, String> data = new HashMap<>(6);
		data.put("first", "寻单宝-供应商入驻提醒");
		// The customer industries are joined with commas, in the order the supplier provides them.
		data.put("keyword1", String.join(",", supplier.getCustomerIndustry()));
		data.put("keyword2", keyword2);
		data.put("keyword3", HyposensitizationUtil.resolveMobile(supplier.getMobile()));
		data.put("keyword4", DateUtil.localDateTimeToString(supplier.getCreateTime()));
		data.put("remark", content);

		// 发送给管理员
		List<BasicUser> adminList = configService.getAdminList();
		for (BasicUser admin : adminList) {
			// The record's sourceId is the supplier id, and the type is NOTIFY_TYPE_SUPPLIER, so
			// the link opens the supplier details page rather than a demand page.
			MatchmakedNotify adminNotify = sendNotify(supplier.getId(), admin.getId(), MatchmakeConstant.NOTIFY_TYPE_SUPPLIER, content);
			WechatMpConfiguration.sendWxMpTemplateMessage(templateId, admin.getMpOpenId(), String.format("pages/supplier/details/details?id=%s&msgId=%s", supplier.getId(), adminNotify.getId()), data);
		}
	}

	/**
	 * 修改订单后给管理员发模板消息
	 */
	public void sendDemandUpdateNotify(MatchmakedDemand demand) throws Exception {
		// Returns before any lookup for anything other than the ORDER demand type, so updates to
		// other demand types notify nobody.
		if (!Objects.equals(demand.getDemandType(), DemandEnum.ORDER.getValue())) {
			return;
		}
		BasicUser userOfDemand = userService.findById(demand.getUserId());
		String templateId = "NFNKUgU6aD5Kuln5ne6RdsUTHaw2F5OYfW4glipIKTk";
		String adminRemark = "管理员，您好！寻单宝有用户更新了订单内容，点击查看详情";
		Map<String, String> data = new HashMap<>(7);
		data.put("first", "寻单宝-订单内容更新提醒");
		data.put("keyword1", userOfDemand.getNickname());
		data.put("keyword2", HyposensitizationUtil.resolveMobile(userOfDemand.getMobile()));
		data.put("keyword3", String.join(",",demand.getTechnology()));
		data.put("keyword4", userOfDemand.getMainProduct());
		// keyword5 shows the order's creation time, not the time of the update.
		data.put("keyword5", DateUtil.localDateTimeToString(demand.getCreateTime()));
		data.put("remark", adminRemark);
		// 发送给管理员
		List<BasicUser> adminList = configService.getAdminList();
		for (BasicUser admin : adminList) {
			MatchmakedNotify adminNotify = sendNotify(demand.getId(), admin.getId(), MatchmakeConstant.NOTIFY_TYPE_ORDER, adminRemark);
			WechatMpConfiguration.sendWxMpTemplateMessage(templateId, admin.getMpOpenId(), String.format("pages/order/details/details?id=%s&msgId=%s", demand.getId(), adminNotify.getId()), data);
		}
	}

	/**
	 * 订单完成的通知模板
	 */
	public void sendDemandCompleteNotify(MatchmakedDemand demand) throws Exception {
		BasicUser userOfDemand = userService.findById(demand.getUserId());
		String templateId = "NFNKUgU6aD5Kuln5ne6RdsUTHaw2F5OYfW4glipIKTk";
		// The order name is quoted inside both remark texts.
		String customerRemark = "您报名对接的寻单宝订单“" + demand.getName() + "”已完成，点击查看详情";
		String adminRemark = "管理员，您好！寻单宝订单“" + demand.getName() + "”已完成，点击查看详情";
		Map<String, String> data = new HashMap<>(7);
		data.put("first", "寻单宝-订单完成提醒");
		// The keywords describe the order owner, even in the messages sent to enrolled users.
		data.put("keyword1", userOfDemand.getNickname());
		data.put("keyword2", HyposensitizationUtil.resolveMobile(userOfDemand.getMobile()));
		data.put("keyword3", String.join(",",demand.getTechnology()));
		data.put("keyword4", userOfDemand.getMainProduct());
		data.put("keyword5", DateUtil.localDateTimeToString(LocalDateTime.now()));

		// 发送给报名的供应商
		List<MatchmakedDemandEnroll> enrollList = demandEnrollService.findByDemandIdAndStatus(demand.getId(), MatchmakeConstant.WAIT_ENROLL);
		// Only enrolments whose status equals WAIT_ENROLL are notified. Their users are fetched in
		// one batched findByIds call, and an empty enrolment list skips straight to the admins.
		if (CollectionUtils.isNotEmpty(enrollList)) {
			List<Integer> enrollUserIds = enrollList.stream()
					.map(MatchmakedDemandEnroll::getUserId)
					.collect(Collectors.toList());
			List<BasicUser> enrollUsers = userService.findByIds(enrollUserIds);
			// Set once before the loop, because every enrolled user receives the same remark.
			data.put("remark", customerRemark);
			for (BasicUser enrollUser : enrollUsers) {
				MatchmakedNotify customerNotify = sendNotify(demand.getId(), enrollUser.getId(), MatchmakeConstant.NOTIFY_TYPE_ORDER, customerRemark);
				WechatMpConfiguration.sendWxMpTemplateMessage(templateId, enrollUser.getMpOpenId(), String.format("pages/order/details/details?id=%s&msgId=%s", demand.getId(), customerNotify.getId()), data);
			}
		}
		// 发送给管理员
		data.put("remark", adminRemark);
		List<BasicUser> adminList = configService.getAdminList();
		for (BasicUser admin : adminList) {
			MatchmakedNotify adminNotify = sendNotify(demand.getId(), admin.getId(), MatchmakeConstant.NOTIFY_TYPE_ORDER, adminRemark);
			WechatMpConfiguration.sendWxMpTemplateMessage(templateId, admin.getMpOpenId(), String.format("pages/order/details/details?id=%s&msgId=%s", demand.getId(), adminNotify.getId()), data);
		}
	}

	/**
	 * 置顶到期的通知模板
	 */
	public void sendStickExpireNotify(MatchmakedDemand demand, MatchmakedStickLog stickLog) throws Exception {
		BasicUser userOfDemand = userService.findById(demand.getUserId());
		Integer notifyType = MatchmakeConstant.NOTIFY_TYPE_DEMAND;
		String templateId = "NFNKUgU6aD5Kuln5ne6RdsUTHaw2F5OYfW4glipIKTk";
		String first = "寻单宝-需求置顶到期提醒";
		// Both ends of the stick period are formatted with DateUtil and joined with "-", giving a
		// remark of the form “start-end” followed by a note that the period has expired.
		String customerRemark = "您的需求置顶时间为 “"+ DateUtil.localDateTimeToString(stickLog.getStartTime()) + "-" + DateUtil.localDateTimeToString(stickLog.getEndTime()) + "”，现已到期，点击查看详情！";
		String adminRemark = "管理员，您好！寻单宝有需求置顶时间已到期，点击查看详情";
		Map<String, String> data = new HashMap<>(7);
		data.put("first", first);
		data.put("keyword1", userOfDemand.getNickname());
		data.put("keyword2", HyposensitizationUtil.resolveMobile(userOfDemand.getMobile()));
		data.put("keyword3", demand.getType());
		data.put("keyword4", demand.getName());
		// keyword4 is the demand name and keyword5 is the time of sending, unlike the publish
		// notice, which uses the description and the creation time.
		data.put("keyword5", DateUtil.localDateTimeToString(LocalDateTime.now()));

		// 发送给该需求的用户本人
		MatchmakedNotify customerNotify = sendNotify(demand.getId(), demand.getUserId(), notifyType, customerRemark);
		data.put("remark", customerRemark);
		WechatMpConfiguration.sendWxMpTemplateMessage(templateId, userOfDemand.getMpOpenId(), String.format("pages/requirement/details/details?id=%s&msgId=%s", demand.getId(), customerNotify.getId()), data);

		// 发送给管理员
		data.put("remark", adminRemark);
		List<BasicUser> adminList = configService.getAdminList();
		for (BasicUser admin : adminList) {
			MatchmakedNotify adminNotify = sendNotify(demand.getId(), admin.getId(), notifyType, adminRemark);
			WechatMpConfiguration.sendWxMpTemplateMessage(templateId, admin.getMpOpenId(), String.format("pages/requirement/details/details?id=%s&msgId=%s", demand.getId(), adminNotify.getId()), data);
		}
	}

	/**
	 * 报名对接的通知模板
	 */
	public void sendEnrollNotify(MatchmakedDemandEnroll enroll) throws Exception {
		BasicUser userOfEnroll = userService.findById(enroll.getUserId());
		MatchmakedDemand demand = demandService.findById(enroll.getDemandId());
		BasicUser userOfDemand = userService.findById(demand.getUserId());
		Integer notifyType = MatchmakeConstant.NOTIFY_TYPE_ORDER;
		String templateId = "NFNKUgU6aD5Kuln5ne6RdsUTHaw2F5OYfW4glipIKTk";
		String first = "寻单宝-订单报名提醒";
		String customerRemark = "您的订单有供应商参与报名，点击查看详情！";
		String adminRemark = "管理员，您好！寻单宝有供应商报名了新的订单，点击查看详情";
		Map<String, String> data = new HashMap<>(7);
		data.put("first", first);
		// keyword1 and keyword2 describe the enrolling supplier, while keyword4 is the order
		// owner's main product, so the one message mixes fields from both users.
		data.put("keyword1", userOfEnroll.getNickname());
		data.put("keyword2", HyposensitizationUtil.resolveMobile(userOfEnroll.getMobile()));
		data.put("keyword3", String.join(",",demand.getTechnology()));
		data.put("keyword4", userOfDemand.getMainProduct());
		data.put("keyword5", DateUtil.localDateTimeToString(enroll.getCreateTime()));


		// 发送给发布需求的用户本人
		data.put("remark", customerRemark);
		MatchmakedNotify customerNotify = sendNotify(demand.getId(), demand.getUserId(), notifyType, customerRemark);
		WechatMpConfiguration.sendWxMpTemplateMessage(templateId, userOfDemand.getMpOpenId(), String.format("pages/order/details/details?id=%s&msgId=%s", demand.getId(), customerNotify.getId()), data);

		// 发送给管理员
		data.put("remark", adminRemark);
		List<BasicUser> adminList = configService.getAdminList();
		for (BasicUser admin : adminList) {
			MatchmakedNotify adminNotify = sendNotify(demand.getId(), admin.getId(), notifyType, adminRemark);
			WechatMpConfiguration.sendWxMpTemplateMessage(templateId, admin.getMpOpenId(), String.format("pages/order/details/details?id=%s&msgId=%s", demand.getId(), adminNotify.getId()), data);
		}
	}

	/**
	 * 发送需求举报通知消息
	 */
	public void sendDemandReportNotify(MatchmakedDemandReport report) throws Exception {
		// Report notices go only to admins; the reporter and the demand owner receive nothing.
		String templateId = "_-AvFEDGojgM1lHnbxusFhBowsf5_2Qp7-uM6YGUIRE";
		BasicUser userOfReport = userService.findById(report.getUserId());
		MatchmakedDemand demand = demandService.findById(report.getDemandId());
		// The same text serves as the template heading and as the notify content. This map has no
		// remark key and uses only three keywords.
		String content = String.format("管理员，您好，用户%s提交了举报信息，点击查看详情", userOfReport.getNickname());
		Map<String, String> data = new HashMap<>(5);
		data.put("first", content);
		data.put("keyword1", demand.getName());
		data.put("keyword2", report.getReportReason());
		// The report time shown is the time of sending, not a time stored on the report.
		data.put("keyword3", DateUtil.localDateTimeToString(LocalDateTime.now()));

		// 发送给管理员
		List<BasicUser> adminList = configService.getAdminList();
		for (BasicUser admin : adminList) {
			// Recorded under the demand type and keyed by the reported demand's id, so the link
			// opens the requirement details page.
			MatchmakedNotify adminNotify = sendNotify(demand.getId(), admin.getId(), MatchmakeConstant.NOTIFY_TYPE_DEMAND, content);
			WechatMpConfiguration.sendWxMpTemplateMessage(templateId, admin.getMpOpenId(), String.format("pages/requirement/details/details?id=%s&msgId=%s", demand.getId(), adminNotify.getId()), data);
		}
	}


}
