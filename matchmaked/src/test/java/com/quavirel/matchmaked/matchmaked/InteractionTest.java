/*
 * Covers comments, evaluations, collections, notices and reports through their HTTP endpoints, and
 * each test creates its own users so counts start from zero. user() signs in with a fresh code and
 * sets a nickname plus an avatar URL built from it. It then signs in again to get the updated
 * node, which later assertions compare with the nicknames and avatars the endpoints return.
 * demand() publishes through the add endpoint and reads the id back from the service, and
 * notices() counts one user's notify rows for one source. The admin is user id 1, passed to
 * notices() as json("id", 1).
 */
package com.quavirel.matchmaked.matchmaked;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.quavirel.matchmaked.BaseTest;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemand;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedCollect;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedComment;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedNotify;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedCollectService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedCommentService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedDemandService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedNotifyService;

import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/** Comments, evaluations, collections, notices and reports. */
@ExtendWith(OutputCaptureExtension.class)
class InteractionTest extends BaseTest {

    @Autowired private MatchmakedDemandService demandService;
    @Autowired private MatchmakedCommentService commentService;
    @Autowired private MatchmakedCollectService collectService;
    @Autowired private MatchmakedNotifyService notifyService;

    private JsonNode user(String nickname) {
        String code = code();
        // The first sign-in with a fresh code gives the token used for the profile update.
        String token = get("/wechatUser/auth/" + APPID + "/" + code, null).get("data").get("token").asText();
        post("/wechatUser/update", json("nickname", nickname, "avatarUrl", "https://img/" + nickname), token);
        // The same code is used again so the node returned now holds the nickname and avatarUrl;
        // the first answer was taken before the update.
        return get("/wechatUser/auth/" + APPID + "/" + code, null).get("data");
    }

    private static String t(JsonNode user) {
        return user.get("token").asText();
    }

    private JsonNode data(String path, Object body, JsonNode user) {
        // A null user posts with no token.
        return post(path, body, user == null ? null : t(user)).get("data");
    }

    private int demand(JsonNode owner, int type) {
        // A nanoTime suffix keeps names distinct; type 1 publishes a demand and type 2 an order.
        data("/matchmakedDemand/add", json("name", "需" + System.nanoTime(), "technology", new String[] {"CNC"}, "demandType", type), owner);
        // The new record is the owner's highest id.
        return demandService.lambdaQuery().eq(MatchmakedDemand::getUserId, owner.get("id").asInt())
                .orderByDesc(MatchmakedDemand::getId).list().get(0).getId();
    }

    private int notices(JsonNode user, int sourceId, String content) {
        // like is a substring match, so the expected text may sit after a prefix such as the other
        // user's nickname.
        return notifyService.lambdaQuery().eq(MatchmakedNotify::getUserId, user.get("id").asInt())
                .eq(MatchmakedNotify::getSourceId, sourceId).like(MatchmakedNotify::getContent, content).count();
    }

    private long comment(JsonNode from, int demandId, Long parentId, String content) {
        // The author's id is sent as userId, and the answer must echo the author's nickname and
        // avatar.
        JsonNode c = data("/matchmakedComment/insert", json("demandId", demandId, "parentId", parentId, "userId",
                from.get("id"), "content", content), from);
        assertEquals(from.get("nickname"), c.get("nickname"));
        assertEquals(from.get("avatarUrl"), c.get("avatarUrl"));
        return c.get("id").asLong();
    }

    @Test
    void commentNotifiesOwnerUnlessOwnAndReplyNotifiesParentAuthor() {
        JsonNode owner = user("甲");
        JsonNode other = user("乙");
        int d = demand(owner, 1);
        // A comment on one's own demand notifies nobody. Another user's comment notifies the owner
        // under that user's nickname, and a reply with parentId c notifies c's author.
        comment(owner, d, null, "自评");
        assertEquals(0, notices(owner, d, "评论了您的需求"));
        long c = comment(other, d, null, "有意向");
        assertEquals(1, notices(owner, d, "乙评论了您的需求"));
        comment(owner, d, c, "请联系");
        assertEquals(1, notices(other, d, "甲回复了您的评论"));
    }

    @Test
    void commentTreeFlattensRepliesByTimeAndDeleteTakesReplies() {
        JsonNode a = user("A");
        JsonNode b = user("B");
        JsonNode c = user("C");
        int d = demand(a, 1);
        // Tree: root by A, b1 by B replying to root, c1 by C replying to b1, a2 by A replying to
        // root.
        long root = comment(a, d, null, "root");
        long b1 = comment(b, d, root, "b1");
        long c1 = comment(c, d, b1, "c1");
        long a2 = comment(a, d, root, "a2");
        MatchmakedComment late = commentService.getById(c1);
        // Moving c1 one minute later places it after a2 in time order. The flat reply list must
        // therefore be b1, a2, c1, even though c1 was inserted before a2.
        late.setCreateTime(LocalDateTime.now().plusMinutes(1));
        commentService.updateById(late);

        JsonNode tree = data("/matchmakedComment/findDemandComment", json("demandId", d), null);
        assertEquals("A", tree.get(0).get("fromNickname").asText());
        JsonNode replies = tree.get(0).get("responseInfo");
        assertEquals(List.of("b1", "a2", "c1"), replies.findValuesAsText("content"));
        assertEquals(List.of("B", "A", "C"), replies.findValuesAsText("fromNickname"));
        // toNickname is the author of the comment replied to: A for b1 and a2, B for c1.
        assertEquals(List.of("A", "A", "B"), replies.findValuesAsText("toNickname"));

        // C's own list shows whom C answered and the content of that comment.
        JsonNode mine = data("/matchmakedComment/myComment", json(), c).get("records");
        assertEquals("B", mine.get(0).get("toNickname").asText());
        assertEquals("b1", mine.get(0).get("toContent").asText());
        assertEquals("c1", get("/matchmakedComment/findById/" + c1, t(c)).get("data").get("content").asText());

        // B cannot delete A's root (500). A's delete removes the root along with its direct
        // replies b1 and a2.
        assertEquals("500", get("/matchmakedComment/delete?id=" + root, t(b)).get("code").asText());
        assertNotNull(commentService.getById(root));
        get("/matchmakedComment/delete?id=" + root, t(a));
        assertNull(commentService.getById(root));
        assertNull(commentService.getById(b1));
        assertNull(commentService.getById(a2));
    }

    @Test
    void evaluationNotifiesOwnerUnlessOwnAndAdminsOnlyOnlineShown() {
        JsonNode owner = user("主");
        JsonNode other = user("客");
        // The owner gets an official-account openid before the order is published.
        post("/wechatUser/update", json("mpOpenId", "o_mp_owner"), t(owner));
        int d = demand(owner, 2);
        data("/matchmakedEvaluate/insert", json("demandId", d, "content", "好"), other);
        // The owner's self-evaluation is sent with online false. It gives the owner no notice and
        // must be left out of the public list.
        data("/matchmakedEvaluate/insert", json("demandId", d, "content", "自评", "online", false), owner);
        assertEquals(1, notices(owner, d, "客对您发布的订单进行了评价"));
        assertEquals(0, notices(owner, d, "主对您发布的订单进行了评价"));
        // The admin gets a notice for both evaluations, the owner's own included, so the count is
        // 2.
        assertEquals(2, notices(json("id", 1), d, "订单进行了评价"));

        JsonNode shown = data("/matchmakedEvaluate/findDemandEvaluate", json("demandId", d), null).get("records");
        assertEquals(1, shown.size());
        // The visible evaluation carries the evaluator's nickname as username and the avatar set
        // in user().
        assertEquals("客", shown.get(0).get("username").asText());
        assertEquals("https://img/客", shown.get(0).get("avatarUrl").asText());

        JsonNode mine = data("/matchmakedEvaluate/myEvaluate", json(), other).get("records");
        assertEquals(demandService.findById(d).getName(), mine.get(0).get("demandName").asText());
        // The owner cannot delete the other user's evaluation: data is false and the total stays
        // 1. The author's delete brings it to 0.
        assertFalse(get("/matchmakedEvaluate/delete?id=" + mine.get(0).get("id"), t(owner)).get("data").asBoolean());
        assertEquals(1, data("/matchmakedEvaluate/myEvaluate", json(), other).get("total").asInt());
        get("/matchmakedEvaluate/delete?id=" + mine.get(0).get("id"), t(other));
        assertEquals(0, data("/matchmakedEvaluate/myEvaluate", json(), other).get("total").asInt());
    }

    private Set<Integer> collects(JsonNode user, int type) {
        Set<Integer> ids = new HashSet<>();
        data("/matchmakedCollect/findPage", json("type", type), user).get("records").forEach(r -> {
            // Every listed record must be flagged as collected.
            assertTrue(r.get("collectFlag").asBoolean());
            ids.add(r.get("id").asInt());
        });
        return ids;
    }

    @Test
    void collectsListByTypeAndRemoveOneOrAllOfType() {
        JsonNode owner = user("供");
        JsonNode u = user("藏");
        int demand = demand(owner, 1);
        int order = demand(owner, 2);
        int[] s = new int[2];
        for (int i = 0; i < 2; i++) {
            // Two supplier records by the owner give two type 3 sources for the same user to
            // collect.
            s[i] = data("/matchmakedSupplier/add", json("customerIndustry", new String[] {"汽车"}), owner).get("id").asInt();
            data("/matchmakedCollect/add", json("type", 3, "sourceId", s[i]), u);
        }
        data("/matchmakedCollect/add", json("type", 1, "sourceId", demand), u);
        data("/matchmakedCollect/add", json("type", 2, "sourceId", order), u);

        // Without a type, the endpoint puts its message in the code field instead of answering
        // with data.
        assertEquals("类型不能为空", post("/matchmakedCollect/findPage", json(), t(u)).get("code").asText());
        assertEquals(Set.of(demand), collects(u, 1));
        assertEquals(Set.of(order), collects(u, 2));
        assertEquals(Set.of(s[0], s[1]), collects(u, 3));
        // The collect row id is read from the service because add's answer is not kept.
        MatchmakedCollect row = collectService.lambdaQuery().eq(MatchmakedCollect::getSourceId, order).eq(MatchmakedCollect::getType, 2).one();
        assertEquals(order, get("/matchmakedCollect/findById/" + row.getId(), t(u)).get("data").get("sourceId").asInt());

        // With a sourceId only that collect is removed. Without one, all collects of that type go,
        // and type 2 is left untouched.
        data("/matchmakedCollect/removeFromCollect", json("type", 3, "sourceId", s[0]), u);
        assertEquals(Set.of(s[1]), collects(u, 3));
        data("/matchmakedCollect/removeFromCollect", json("type", 3), u);
        assertEquals(Set.of(), collects(u, 3));
        assertEquals(Set.of(order), collects(u, 2));
    }

    @Test
    void unreadCountFollowsReadAndReadAll() {
        String unread = "/matchmakedNotify/getUnreadCount";
        // With no token the unread count is 0.
        assertEquals(0, get(unread, null).get("data").asInt());
        JsonNode u = user("读");
        for (int i = 0; i < 3; i++) {
            // The assertions below expect each publish to leave exactly one notice for the
            // publisher, three in all.
            demand(u, 1);
        }
        JsonNode records = data("/matchmakedNotify/findPage", json(), u).get("records");
        assertEquals(3, records.size());
        records.forEach(r -> assertEquals(u.get("id"), r.get("userId")));
        assertEquals(3, get(unread, t(u)).get("data").asInt());
        // Reading one notice lowers the count from 3 to 2, and readAll clears it.
        data("/matchmakedNotify/read", json("id", records.get(0).get("id")), u);
        assertEquals(2, get(unread, t(u)).get("data").asInt());
        data("/matchmakedNotify/readAll", null, u);
        assertEquals(0, get(unread, t(u)).get("data").asInt());
        // Another user's delete answers false and removes nothing. The owner's delete then drops
        // the total from 3 to 2.
        assertFalse(get("/matchmakedNotify/delete?id=" + records.get(0).get("id"), t(user("他"))).get("data").asBoolean());
        assertEquals(3, data("/matchmakedNotify/findPage", json(), u).get("total").asInt());
        get("/matchmakedNotify/delete?id=" + records.get(0).get("id"), t(u));
        assertEquals(2, data("/matchmakedNotify/findPage", json(), u).get("total").asInt());
    }

    @Test
    void reportHasSessionNameAndNotifiesAdmins(CapturedOutput output) {
        JsonNode reporter = user("举");
        int d = demand(user("被"), 1);
        data("/matchmakedDemandReport/insert", json("demandId", d, "reportReason", "虚假"), reporter);
        // The admin notice names the reporter by nickname. In the captured template message the id
        // is followed by &, so an id such as 1 cannot match a link to 12 by prefix.
        assertEquals(1, notices(json("id", 1), d, "用户举提交了举报信息"));
        // the admin's template message opens the reported demand
        assertTrue(output.getOut().lines().anyMatch(l -> l.contains("o_admin_mp_openid") && l.contains("pages/requirement/details/details?id=" + d + "&")));
        // reports are listed to their reporter only
        assertEquals(0, data("/matchmakedDemandReport/findPage", json("demandId", d), null).get("total").asInt());
        // The reporter sees the report with their own nickname and avatar.
        JsonNode page = data("/matchmakedDemandReport/findPage", json("demandId", d), reporter).get("records");
        assertEquals(1, page.size());
        assertEquals("举", page.get(0).get("nickname").asText());
        assertEquals("https://img/举", page.get(0).get("avatarUrl").asText());
        // A body userId of 1 still yields no records for this reporter.
        assertEquals(0, data("/matchmakedDemandReport/findPage", json("demandId", d, "userId", 1), reporter).get("total").asInt());
    }
}
