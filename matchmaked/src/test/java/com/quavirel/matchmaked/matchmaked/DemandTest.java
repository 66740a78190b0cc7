/*
 * Drives the demand endpoints over HTTP with signed-in test users, then checks the results through
 * the services: stored demands, stick logs, pay logs, enrolments, notices and the shared STICK_NUM
 * config counter. publish() is the common entry point. It posts to add, keeps the raw response in
 * answer and reads the caller's newest demand back by id. Paid pinning takes two steps: an add or
 * stickDemand call opens an unpaid stick log and takes a slot, then a WeChat Pay XML notification,
 * built and signed by payNotify(), settles it. The test that overwrites STICK_NUM restores it in a
 * finally block, because the other slot assertions read that row as their baseline.
 */
package com.quavirel.matchmaked.matchmaked;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.binarywang.wxpay.util.SignUtils;
import com.quavirel.matchmaked.BaseTest;
import com.quavirel.matchmaked.common.enums.ConfigEnum;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemand;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedConfig;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedNotify;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedPayLog;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedStickLog;
import com.quavirel.matchmaked.matchmaked.service.*;
import com.quavirel.matchmaked.task.StickTask;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import wechatstub.WechatServerStub;

/** Demands and orders: publishing, paid pinning and the pay callbacks, enrolment, the lists and the scheduled expiry. */
@ExtendWith(OutputCaptureExtension.class)
class DemandTest extends BaseTest {

    /**
     * Base path of the demand controller; the demand endpoints and the demand pay callback are
     * built by appending to it.
     */
    private static final String D = "/matchmakedDemand/";

    @Autowired
    private MatchmakedDemandService demands;
    @Autowired
    private MatchmakedStickLogService stickLogs;
    @Autowired
    private MatchmakedPayLogService payLogs;
    @Autowired
    private MatchmakedNotifyService notifies;
    @Autowired
    private MatchmakedConfigService configs;
    @Autowired
    private MatchmakedDemandEnrollService enrolls;
    /**
     * Run directly in the expiry test instead of waiting for its schedule.
     */
    @Autowired
    private StickTask stickTask;

    /** The answer of the last publish(). */
    private JsonNode answer;

    @Test
    void addStoresDemandAndOrderWithNoticesAndMyReleaseDemandListsThem() {
        JsonNode u = user(true);
        MatchmakedDemand demand = publish(u, "demandType", 1, "name", "需求", "type", "机加工");
        // A pinned add answers with payment parameters, so a plain add is expected to answer with
        // JSON null in data.
        assertTrue(answer.get("data").isNull());
        MatchmakedDemand order = publish(u, "demandType", 2, "name", "订单", "technology", List.of("铣削"));
        for (MatchmakedDemand d : List.of(demand, order)) {
            assertEquals(1, d.getStatus());
            assertTrue(d.getProjectNo().matches("\\d{12}"));
        }
        // the admin's notice is stored after the owner's template message went out
        assertEquals(1, notices(demand.getId(), id(u), "您的需求已发布成功"));
        assertEquals(1, notices(demand.getId(), 1, "管理员，您好！寻单宝有用户发布了新的需求"));
        assertEquals(1, notices(order.getId(), id(u), "您的订单已发布成功"));
        assertEquals(1, notices(order.getId(), 1, "管理员，您好！寻单宝有用户发布了新的订单"));
        // The caller's own list is read with an empty body. Exactly 2 entries are expected because
        // the user is fresh and has published only these two.
        List<Integer> mine = ids(post(D + "myReleaseDemand", json(), token(u)));
        assertEquals(2, mine.size());
        assertTrue(mine.containsAll(List.of(demand.getId(), order.getId())));
    }

    @Test
    void stickedAddOpensAnUnpaidPinAndTheSuccessNotificationPaysIt() {
        // Baseline of the shared slot counter. The pinned add must raise it by one before payment,
        // and the SUCCESS notification must leave it there.
        int slots = stickNum();
        MatchmakedDemand demand = publish(user(false), "demandType", 1, "name", "置顶", "stickFlag", true, "dayNum", 3);
        // The pinned add answers with payment parameters: a package value in prepay_id form and a
        // non-empty signature.
        assertTrue(answer.get("data").get("packageValue").asText().startsWith("prepay_id=wx"));
        assertFalse(answer.get("data").get("paySign").asText().isEmpty());
        MatchmakedStickLog log = stickLog(demand.getId());
        assertEquals(0, log.getPayStatus());
        // The asserted price is 300 for 3 days here and 200 for 2 days in the next test, which
        // both fit 100 per day.
        assertEquals(300, log.getPrice());
        assertEquals(slots + 1, stickNum());

        // The notification is signed with the stub's merchant key, so it passes the callback's
        // signature check, and the XML reply then contains SUCCESS.
        assertTrue(payNotify(D, log.getOrderSn(), "SUCCESS", WechatServerStub.DEFAULT_MCH_KEY).contains("SUCCESS"));
        log = stickLog(demand.getId());
        assertEquals(1, log.getPayStatus());
        // Payment starts the pin. startTime is set to about now and endTime is exactly dayNum (3)
        // days later. One pay log row is stored for the order number, and the demand's
        // orderPriority becomes 1.
        assertTrue(log.getStartTime().isAfter(LocalDateTime.now().minusMinutes(1)));
        assertEquals(log.getStartTime().plusDays(3), log.getEndTime());
        assertEquals(1, payLogs.lambdaQuery().eq(MatchmakedPayLog::getOrderSn, log.getOrderSn()).count());
        assertEquals(1, demands.getById(demand.getId()).getOrderPriority());
        assertEquals(slots + 1, stickNum());
    }

    @Test
    void stickDemandPinsAnExistingDemandAndAFailureNotificationFreesTheSlot() {
        JsonNode u = user(false);
        MatchmakedDemand demand = publish(u, "demandType", 1, "name", "后置顶");
        int slots = stickNum();
        // Pins an already published demand for 2 days; the slot is taken when the pay order is
        // opened, before any notification.
        JsonNode pay = post(D + "stickDemand", json("id", demand.getId(), "dayNum", 2), token(u));
        assertTrue(pay.get("data").get("packageValue").asText().startsWith("prepay_id=wx"));
        MatchmakedStickLog log = stickLog(demand.getId());
        assertEquals(0, log.getPayStatus());
        assertEquals(200, log.getPrice());
        assertEquals(slots + 1, stickNum());

        // A FAIL notification sets pay status 2, returns the slot (slots + 1 back to slots) and
        // leaves orderPriority at 0.
        payNotify(D, log.getOrderSn(), "FAIL", WechatServerStub.DEFAULT_MCH_KEY);
        assertEquals(2, stickLog(demand.getId()).getPayStatus());
        assertEquals(slots, stickNum());
        assertEquals(0, demands.getById(demand.getId()).getOrderPriority());
    }

    @Test
    void canStickFollowsTheSlotsAndFullSlotsRefuseWith515() {
        // STICK_NUM is the used-slot counter and STICK_MAX_NUM its limit, both stored as text. The
        // saved value is written back in finally so the slot baselines of other tests stay right.
        MatchmakedConfig num = configs.findByKey(ConfigEnum.STICK_NUM);
        String saved = num.getValue();
        int max = Integer.parseInt(configs.findByKey(ConfigEnum.STICK_MAX_NUM).getValue());
        try {
            setStickNum(num, max - 1);
            // With max - 1 used, one slot is free and canStick, called with no token, answers
            // true; at max it answers false.
            assertTrue(get(D + "canStick", null).get("data").asBoolean());
            setStickNum(num, max);
            assertFalse(get(D + "canStick", null).get("data").asBoolean());
            JsonNode u = user(false);
            // A pinned add while all slots are full answers code 515. The demand row is still
            // created (newest() finds it), but no stick log is opened and the counter stays at
            // max.
            JsonNode full = post(D + "add", json("demandType", 1, "name", "满", "stickFlag", true, "dayNum", 1), token(u));
            assertEquals("515", full.get("code").asText());
            assertEquals(0, stickLogs.lambdaQuery().eq(MatchmakedStickLog::getDemandId, newest(u).getId()).count());
            assertEquals(max, stickNum());
        } finally {
            num.setValue(saved);
            configs.updateById(num);
        }
    }

    @Test
    void wxPayCallbackAcceptsOnlyMerchantSignedNotifications() {
        String path = "/wxPay/";
        // A random order number is used. With the merchant key the reply contains SUCCESS; with
        // any other key it must not. String.valueOf turns a null body into text so that check
        // still runs.
        assertTrue(payNotify(path, "sn" + code(), "SUCCESS", WechatServerStub.DEFAULT_MCH_KEY).contains("SUCCESS"));
        assertFalse(String.valueOf(payNotify(path, "sn" + code(), "SUCCESS", "not-the-merchant-key")).contains("SUCCESS"));
    }

    @Test
    void enrollStoresItWithNoticesAndRefusesOwnNoSupplierAndSecond() {
        JsonNode owner = user(true), supplier = supplier(true);
        MatchmakedDemand order = publish(owner, "demandType", 2, "name", "报名", "technology", List.of("车削"));
        ObjectNode enroll = json("demandId", order.getId());
        // Refusal codes in order: 511 when the owner enrols on their own order, 512 for a user
        // without a supplier record, 513 for a second enrolment by the same supplier. Only the one
        // accepted enrolment is stored, with status 1.
        assertEquals("511", post(D + "enroll", enroll, token(owner)).get("code").asText());
        assertEquals("512", post(D + "enroll", enroll, token(user(false))).get("code").asText());
        assertTrue(post(D + "enroll", enroll, token(supplier)).get("data").asBoolean());
        assertEquals("513", post(D + "enroll", enroll, token(supplier)).get("code").asText());
        assertEquals(1, enrolls.findByDemandIdAndStatus(order.getId(), 1).size());
        assertEquals(1, notices(order.getId(), id(owner), "您的订单有供应商参与报名"));
        assertEquals(1, notices(order.getId(), 1, "管理员，您好！寻单宝有供应商报名了新的订单"));

        // The enrolment list needs no token. It shows the supplier's user id and a mobile masked
        // as three digits, four asterisks and four digits.
        JsonNode list = post(D + "demandEnrollPage", enroll, null).get("data");
        assertEquals(1, list.size());
        assertEquals(id(supplier), list.get(0).get("userId").asInt());
        assertTrue(list.get(0).get("mobile").asText().matches("\\d{3}\\*{4}\\d{4}"));
        // The supplier's own list carries the order with its enrolTime filled.
        JsonNode mine = post(D + "myEnrollDemand", json(), token(supplier)).get("data").get("records");
        assertEquals(order.getId(), mine.get(0).get("id").asInt());
        assertFalse(mine.get(0).get("enrollTime").isNull());
    }

    @Test
    void updateOrderNotifiesAdminsAndDoneCompletesWaitingEnrolments(CapturedOutput output) {
        JsonNode owner = user(true), supplier = supplier(true);
        MatchmakedDemand order = publish(owner, "demandType", 2, "name", "改前", "technology", List.of("铣削"));
        ObjectNode enroll = json("demandId", order.getId());
        post(D + "enroll", enroll, token(supplier));
        ObjectNode change = json("id", order.getId(), "userId", id(owner), "demandType", 2, "technology", List.of("铣削"), "name", "改后");
        // The enrolled supplier is not the owner, so update answers 500 and the name stays. The
        // owner's identical request succeeds and notifies the admin.
        assertEquals("500", post(D + "update", change, token(supplier)).get("code").asText());
        assertEquals("改前", demands.getById(order.getId()).getName());
        assertEquals("200", post(D + "update", change, token(owner)).get("code").asText());
        assertEquals("改后", demands.getById(order.getId()).getName());
        assertEquals(1, notices(order.getId(), 1, "管理员，您好！寻单宝有用户更新了订单内容"));

        // Status 2 completes the order. The waiting enrolment moves from status 1 to 2, and the
        // supplier gets a notice naming the order by its new name.
        post(D + "update", change.put("status", 2), token(owner));
        assertEquals(2, demands.getById(order.getId()).getStatus());
        assertEquals(1, enrolls.findByDemandIdAndStatus(order.getId(), 2).size());
        assertEquals(1, notices(order.getId(), id(supplier), "您报名对接的寻单宝订单“改后”已完成"));
        // A completed order refuses a new enrolment with 511, the same code as enrolling on one's
        // own order.
        assertEquals("511", post(D + "enroll", enroll, token(supplier)).get("code").asText());
        // The admin's completion template message is found in the captured console output as one
        // line holding both the admin openid and the message text.
        assertTrue(output.getOut().lines().anyMatch(l -> l.contains("o_admin_mp_openid") && l.contains("管理员，您好！寻单宝订单“改后”已完成")));

        // a supplier WeChat can't message (no official-account openid) is still completed
        MatchmakedDemand second = publish(owner, "demandType", 2, "name", "二单", "technology", List.of("铣削"));
        post(D + "enroll", json("demandId", second.getId()), token(supplier(false)));
        post(D + "update", json("id", second.getId(), "userId", id(owner), "demandType", 2, "technology", List.of("铣削"), "status", 2), token(owner));
        assertEquals(1, enrolls.findByDemandIdAndStatus(second.getId(), 2).size());
    }

    @Test
    void findPageListsOnlineRecordsFilteredPinnedFirstWithMaskedMobiles() {
        JsonNode u = user(false);
        String k = code();
        // Four type 1 demands share the random keyword k, and dated() sets the create days of
        // three of them to 1, 3 and 2. The offline one and the type 2 order must drop out of a
        // demandType 1 search.
        MatchmakedDemand a = dated(publish(u, "demandType", 1, "name", k, "type", "Y", "technology", List.of("t" + k)), 1);
        MatchmakedDemand b = dated(publish(u, "demandType", 1, "name", k, "type", "Y", "technology", List.of("t" + k)), 3);
        MatchmakedDemand c = dated(publish(u, "demandType", 1, "name", k, "type", "Y", "technology", List.of("x")), 2);
        MatchmakedDemand off = publish(u, "demandType", 1, "name", k, "type", "Y", "technology", List.of("t" + k));
        off.setOnline(false);
        demands.updateById(off);
        publish(u, "demandType", 2, "name", k, "technology", List.of("t" + k));
        // Giving a orderPriority 1 puts it first although it is the oldest. The rest follow newest
        // first: b (day 3), then c (day 2).
        a.setOrderPriority(1);
        demands.updateById(a);

        JsonNode page = post(D + "findPage", json("keyword", k, "demandType", 1), null);
        assertEquals(List.of(a.getId(), b.getId(), c.getId()), ids(page));
        assertTrue(page.get("data").get("records").get(0).get("mobile").asText().matches("\\d{3}\\*{4}\\d{4}"));
        // Filtered by type, technologies and a create-time window from day 2 to day 4, only b is
        // expected; a, on day 1, falls before the window.
        assertEquals(List.of(b.getId()), ids(post(D + "findPage", json("keyword", k, "type", "Y", "technology", List.of("t" + k, "x"),
                "startCreateTime", "2020-01-02T00:00:00", "endCreateTime", "2020-01-04T00:00:00"), null)));
        // Page 2 with page size 1 skips a and returns b, while total still counts all three
        // matches.
        page = post(D + "findPage", json("keyword", k, "demandType", 1, "pageNum", 2, "pageSize", 1), null);
        assertEquals(3, page.get("data").get("total").asInt());
        assertEquals(List.of(b.getId()), ids(page));
    }

    @Test
    void findByIdAnswersOnlineRecordsOnlyAndDeleteRemoves() {
        JsonNode u = user(false);
        MatchmakedDemand on = publish(u, "demandType", 1, "name", "在线");
        MatchmakedDemand off = publish(u, "demandType", 1, "name", "下线");
        off.setOnline(false);
        demands.updateById(off);
        // findById needs no token and answers with the mobile masked.
        JsonNode found = get(D + "findById/" + on.getId(), null).get("data");
        assertEquals(on.getId(), found.get("id").asInt());
        assertTrue(found.get("mobile").asText().matches("\\d{3}\\*{4}\\d{4}"));
        // An offline record is hidden: the answer is code 200 with data null, not an error code.
        JsonNode offline = get(D + "findById/" + off.getId(), null);
        assertEquals("200", offline.get("code").asText());
        assertTrue(offline.get("data").isNull());

        // A non-owner's delete answers 500 and keeps the row. The owner's delete removes it, after
        // which findById also answers null.
        assertEquals("500", post(D + "delete", json("id", on.getId()), token(user(false))).get("code").asText());
        assertNotNull(demands.getById(on.getId()));
        assertEquals("200", post(D + "delete", json("id", on.getId()), token(u)).get("code").asText());
        assertNull(demands.getById(on.getId()));
        assertTrue(get(D + "findById/" + on.getId(), null).get("data").isNull());
    }

    @Test
    void stickTaskEndsExpiredPinsAndNoticesExpiredOrders() throws InterruptedException {
        // keep clear of the task's own run at second 0 of each minute
        while (LocalTime.now().getSecond() < 3 || LocalTime.now().getSecond() > 45) {
            Thread.sleep(500);
        }
        // Gives the task one expired pin and one expired order. The pin is paid first, then its
        // endTime is moved 5 seconds into the past; the order is published with an endTime 5
        // seconds past.
        JsonNode u = user(true);
        MatchmakedDemand demand = publish(u, "demandType", 1, "name", "到期", "stickFlag", true, "dayNum", 1);
        payNotify(D, stickLog(demand.getId()).getOrderSn(), "SUCCESS", WechatServerStub.DEFAULT_MCH_KEY);
        MatchmakedStickLog log = stickLog(demand.getId());
        log.setEndTime(LocalDateTime.now().minusSeconds(5));
        stickLogs.updateById(log);
        MatchmakedDemand order = publish(u, "demandType", 2, "name", "截止", "technology", List.of("车削"),
                "endTime", LocalDateTime.now().minusSeconds(5).withNano(0).toString());
        // Baseline taken after the pin was paid, so the task's release shows as slots - 1.
        int slots = stickNum();
        try {
            stickTask.execute();
            // The expired pin loses its orderPriority, frees one slot and gives one owner notice
            // and one admin notice. The order past its endTime gives the owner a notice.
            assertEquals(0, demands.getById(demand.getId()).getOrderPriority());
            assertEquals(slots - 1, stickNum());
            assertEquals(1, notices(demand.getId(), id(u), "您的需求置顶时间为"));
            assertEquals(1, notices(demand.getId(), 1, "管理员，您好！寻单宝有需求置顶时间已到期"));
            assertEquals(1, notices(order.getId(), id(u), "您的订单已过截止日期"));
        } finally {
            // out of the task's window, so that its next run does not free the slot again
            log.setEndTime(log.getEndTime().minusDays(1));
            stickLogs.updateById(log);
        }
    }

    /** A new signed-in user with a mobile and, when mp, an official-account openid. */
    private JsonNode user(boolean mp) {
        JsonNode u = signIn();
        String mobile = mobile();
        // The mobile is set with its SMS code. mpOpenId is a random value when mp is true and null
        // otherwise, and the enrol and completion tests rely on that difference.
        post("/wechatUser/update", json("mobile", mobile, "code", smsCode(mobile), "mpOpenId", mp ? "mp" + code() : null), token(u));
        return u;
    }

    /** A new user (with an official-account openid when mp) who has a supplier record. */
    private JsonNode supplier(boolean mp) {
        JsonNode u = user(mp);
        // The supplier record gets its own new mobile, separate from the user's.
        post("/matchmakedSupplier/add", json("name", "供应商", "mobile", mobile(), "customerIndustry", List.of("汽车")), token(u));
        return u;
    }

    /**
     * Posts an add with the alternating name/value fields and keeps the response in answer for the
     * caller. It fails, with the whole response as message, unless the code is 200, and returns
     * the stored demand.
     */
    private MatchmakedDemand publish(JsonNode u, Object... fields) {
        answer = post(D + "add", json(fields), token(u));
        assertEquals("200", answer.get("code").asText(), answer.toString());
        return newest(u);
    }

    private MatchmakedDemand newest(JsonNode u) {
        // The caller's newest demand is the one with the highest id. last("limit 1") appends the
        // limit to the SQL so one() gets a single row.
        return demands.lambdaQuery().eq(MatchmakedDemand::getUserId, id(u)).orderByDesc(MatchmakedDemand::getId).last("limit 1").one();
    }

    private MatchmakedDemand dated(MatchmakedDemand demand, int day) {
        // Sets createTime to noon of the given day in a fixed past month, so date filters and time
        // ordering are predictable.
        demand.setCreateTime(LocalDateTime.of(2020, 1, day, 12, 0));
        demands.updateById(demand);
        return demand;
    }

    private MatchmakedStickLog stickLog(Integer demandId) {
        // one() expects a single stick log per demand, which holds because each test opens at most
        // one pin per demand.
        return stickLogs.lambdaQuery().eq(MatchmakedStickLog::getDemandId, demandId).one();
    }

    private int stickNum() {
        return Integer.parseInt(configs.findByKey(ConfigEnum.STICK_NUM).getValue());
    }

    private void setStickNum(MatchmakedConfig num, int value) {
        num.setValue(String.valueOf(value));
        configs.updateById(num);
    }

    private int notices(Integer sourceId, int userId, String contentStart) {
        // likeRight matches content that starts with the prefix, so notices that add names or
        // times after a fixed opening still count.
        return notifies.lambdaQuery().eq(MatchmakedNotify::getSourceId, sourceId).eq(MatchmakedNotify::getUserId, userId)
                .likeRight(MatchmakedNotify::getContent, contentStart).count();
    }

    /** Posts a WeChat Pay order notification, signed (MD5) with key, to {controller}parseOrderNotifyResult. */
    private String payNotify(String controller, String orderSn, String returnCode, String key) {
        // TreeMap keeps the fields in name order, which is the order they are written into the
        // XML. return_code and result_code both carry returnCode, so a FAIL call fails at both
        // levels.
        Map<String, String> fields = new TreeMap<>(Map.of("appid", APPID, "mch_id", "1900000109", "nonce_str", code(),
                "return_code", returnCode, "result_code", returnCode, "out_trade_no", orderSn, "transaction_id", "42" + orderSn));
        // The signature covers the other fields and is computed before sign itself is added to the
        // map.
        fields.put("sign", SignUtils.createSign(fields, "MD5", key, new String[0]));
        StringBuilder xml = new StringBuilder("<xml>");
        fields.forEach((name, value) -> xml.append('<').append(name).append('>').append(value).append("</").append(name).append('>'));
        // The raw XML is posted to the controller's callback, and the reply body is returned as
        // text.
        return rest.postForObject(controller + "parseOrderNotifyResult", xml.append("</xml>").toString(), String.class);
    }

    private static List<Integer> ids(JsonNode page) {
        List<Integer> ids = new ArrayList<>();
        // Keeps the ids in response order so callers can compare ordering as well as content.
        page.get("data").get("records").forEach(record -> ids.add(record.get("id").asInt()));
        return ids;
    }

    private static String token(JsonNode user) {
        return user.get("token").asText();
    }

    private static int id(JsonNode user) {
        return user.get("id").asInt();
    }
}
