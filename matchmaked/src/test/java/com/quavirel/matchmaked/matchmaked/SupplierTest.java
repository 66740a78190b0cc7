/*
 * Drives the supplier HTTP endpoints end to end, then reads the rows back through the services to
 * check what the responses hide, such as the full mobile number. Each test signs in through the
 * shared helpers, adds suppliers with add/supplier, and calls further endpoints with or without
 * the owner's token. It covers several paths: adding a supplier and notifying, ownership checks on
 * licence upload and update, the SMS-checked lookup by mobile that marks a quick sign-up, and
 * findPage filtering, paging, masking and collect flags. The last test recomputes the OSS upload
 * signature from the configured key and compares it with the endpoint's answer.
 */
package com.quavirel.matchmaked.matchmaked;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.quavirel.matchmaked.BaseTest;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedSupplier;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedNotify;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedNotifyService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedSupplierService;
import com.quavirel.matchmaked.oss.config.OSSProperties;

import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Suppliers and the OSS upload signature. */
class SupplierTest extends BaseTest {

    /**
     * Both services read the database directly, bypassing the masking the HTTP layer applies.
     */
    @Autowired private MatchmakedSupplierService supplierService;
    @Autowired private MatchmakedNotifyService notifyService;
    /**
     * Configured values that the signature endpoint must echo and sign with.
     */
    @Autowired private OSSProperties oss;

    /**
     * The mobile goes into both mobile and remark, and industry and technology are sent as
     * one-element arrays, which the array filters in findPage match against.
     */
    private Object supplier(String name, String business, String industry, String tech, String mobile) {
        return json("name", name, "businessName", business, "mobile", mobile, "remark", mobile,
                "customerIndustry", new String[] {industry}, "technology", new String[] {tech});
    }

    private int add(String token, Object body) {
        return post("/matchmakedSupplier/add", body, token).get("data").get("id").asInt();
    }

    @Test
    void addNotifiesAdminsAndMasksThenUploadAndUpdate() {
        JsonNode user = signIn();
        String mobile = mobile();
        JsonNode added = post("/matchmakedSupplier/add", supplier("张三", "甲", "汽车", "CNC", mobile), user.get("token").asText()).get("data");
        int id = added.get("id").asInt();
        // Masking keeps the first three and last four digits; for example 13912345678 becomes
        // 139****5678, since substring(7) is the last four of eleven digits.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), added.get("mobile").asText());
        // The stored row keeps the unmasked mobile, the caller's user id, status 1 and a quickTime
        // set at add.
        MatchmakedSupplier row = supplierService.findById(id);
        assertEquals(user.get("id").asInt(), row.getUserId());
        assertEquals(1, row.getStatus());
        assertEquals(mobile, row.getMobile());
        assertNotNull(row.getQuickTime());
        // Exactly one notify row with user id 1 and type 3 must point at the new supplier.
        assertEquals(1, notifyService.lambdaQuery().eq(MatchmakedNotify::getUserId, 1).eq(MatchmakedNotify::getType, 3)
                .eq(MatchmakedNotify::getSourceId, id).count());

        // Both read endpoints answer without a token and give the same masked mobile as the add
        // response.
        assertEquals(added.get("mobile"), get("/matchmakedSupplier/findById/" + id, null).get("data").get("mobile"));
        JsonNode byUser = get("/matchmakedSupplier/findByUserId/" + user.get("id").asInt(), null).get("data");
        assertEquals(id, byUser.get("id").asInt());
        assertEquals(added.get("mobile"), byUser.get("mobile"));

        // only the supplier's own user may change it
        String token = user.get("token").asText();
        // Both refused callers, first with no token and then with another user's token, must get
        // code 500 from each endpoint. The assertion that follows proves the refused upload wrote
        // nothing.
        for (String other : new String[] {null, signIn().get("token").asText()}) {
            assertEquals("500", post("/matchmakedSupplier/uploadBusinessLicense", json("id", id, "businessLicenseUrl", "https://x"), other).get("code").asText());
            assertEquals("500", post("/matchmakedSupplier/update", json("id", id, "name", "王五"), other).get("code").asText());
        }
        assertNull(supplierService.findById(id).getBusinessLicenseUrl());
        // The owner's licence upload sets only the URL, so the name and status 1 stay unchanged.
        post("/matchmakedSupplier/uploadBusinessLicense", json("id", id, "businessLicenseUrl", "https://oss/licence.png"), token);
        row = supplierService.findById(id);
        assertEquals("https://oss/licence.png", row.getBusinessLicenseUrl());
        assertEquals("张三", row.getName());
        assertEquals(1, row.getStatus());

        // Unlike the licence upload, an update by the owner sets status back to 0.
        post("/matchmakedSupplier/update", json("id", id, "name", "李四"), token);
        row = supplierService.findById(id);
        assertEquals("李四", row.getName());
        assertEquals(0, row.getStatus());
    }

    @Test
    void findByMobileChecksCodeAndMarksQuick() {
        String mobile = mobile();
        String token = signIn().get("token").asText();
        int id = add(token, supplier("王五", "乙", "汽车", "CNC", mobile));
        // A code is requested first, so the wrong-code case is checked while a valid code exists
        // for this mobile.
        smsCode(mobile);
        // The code "000000x" has a trailing letter, so it cannot match; the request must fail with
        // code 500 and the fixed Chinese error message.
        JsonNode wrong = get("/matchmakedSupplier/findByMobile/" + mobile + "/000000x", null);
        assertEquals("500", wrong.get("code").asText());
        assertEquals("您的验证码有误，请稍候重试!", wrong.get("message").asText());

        // A fresh code is fetched for every lookup.
        assertEquals(id, get("/matchmakedSupplier/findByMobile/" + mobile + "/" + smsCode(mobile), null).get("data").get("id").asInt());
        // Right after add, the stored quickTime is recent, and this lookup leaves quick unset.
        assertNull(supplierService.findById(id).getQuick());

        // Once quickTime is backdated to 2022-01-01, the next lookup sets quick to "快捷报名" and
        // replaces quickTime with a current time, as the year check shows.
        post("/matchmakedSupplier/update", json("id", id, "quickTime", "2022-01-01T00:00:00"), token);
        get("/matchmakedSupplier/findByMobile/" + mobile + "/" + smsCode(mobile), null);
        MatchmakedSupplier row = supplierService.findById(id);
        assertEquals("快捷报名", row.getQuick());
        assertTrue(row.getQuickTime().getYear() > 2022);
    }

    /**
     * Only the first page of records is collected. The TreeSet makes the comparison ignore record
     * order.
     */
    private Set<Integer> ids(Object filter, String token) {
        Set<Integer> ids = new TreeSet<>();
        post("/matchmakedSupplier/findPage", filter, token).get("data").get("records").forEach(r -> ids.add(r.get("id").asInt()));
        return ids;
    }

    @Test
    void findPageFiltersMasksAndFlagsCollects() {
        String token = signIn().get("token").asText();
        // The nanoTime tag makes the names unique to this run, so filters match only rows added
        // here, even though the database is shared.
        String tag = "s" + System.nanoTime();
        // s1 and s3 carry identical fields, while s2 differs in business name, industry and
        // technology.
        int s1 = add(token, supplier("甲" + tag, "乙" + tag, "I" + tag, "T" + tag, mobile()));
        int s2 = add(token, supplier("甲" + tag, "丙" + tag, "J" + tag, "U" + tag, mobile()));
        int s3 = add(token, supplier("甲" + tag, "乙" + tag, "I" + tag, "T" + tag, mobile()));
        // An update with only the id still resets s2 to status 0, and the status filter below
        // relies on that.
        post("/matchmakedSupplier/update", json("id", s2), token);
        // s3 is deleted although it matches every filter that s1 matches, so it must appear in no
        // result.
        supplierService.deleteBatch(List.of(s3));
        // This user collects only s1, so only s1 should carry collectFlag when this token is sent.
        post("/matchmakedCollect/add", json("type", 3, "sourceId", s1), token);

        // The filter holds only the tag, while the stored names are "甲" plus the tag, so the name
        // filter matches part of a name.
        assertEquals(Set.of(s1, s2), ids(json("name", tag), null));
        assertEquals(Set.of(s1), ids(json("businessName", "乙" + tag), null));
        assertEquals(Set.of(s2), ids(json("name", tag, "status", 0), null));
        assertEquals(Set.of(s1), ids(json("customerIndustry", new String[] {"I" + tag}), null));
        assertEquals(Set.of(s2), ids(json("technology", new String[] {"U" + tag}), null));

        // With pageSize 1, total still counts both matches while the page holds one record.
        JsonNode page = post("/matchmakedSupplier/findPage", json("name", tag, "pageSize", 1), token).get("data");
        assertEquals(2, page.get("total").asInt());
        assertEquals(1, page.get("records").size());
        for (JsonNode r : post("/matchmakedSupplier/findPage", json("name", tag), token).get("data").get("records")) {
            // The test expects mobile() to give numbers starting with 139, masked as 139****dddd.
            assertTrue(r.get("mobile").asText().matches("139\\*{4}\\d{4}"));
            assertEquals(r.get("id").asInt() == s1, r.get("collectFlag").asBoolean());
        }
    }

    @Test
    void ossSignatureIsHmacSha1OfPolicy() throws Exception {
        JsonNode s = get("/ossSignature/getSignature", null).get("data");
        assertEquals(oss.getAccessId(), s.get("accessid").asText());
        assertEquals("https://" + oss.getBucket() + "." + oss.getEndpoint(), s.get("host").asText());
        assertEquals(oss.getDir(), s.get("dir").asText());
        // The expire value is in Unix seconds. Two seconds of slack allow for the time between the
        // request and this check.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 + oss.getExpireSeconds() - s.get("expire").asLong()) <= 2);
        String policy = s.get("policy").asText();
        JsonNode decoded = JSON.readTree(Base64.getDecoder().decode(policy));
        // The policy is base64 JSON, and its first condition limits object keys to those starting
        // with the configured dir.
        assertEquals(JSON.valueToTree(List.of("starts-with", "$key", oss.getDir())), decoded.get("conditions").get(0));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(oss.getAccessKey().getBytes(UTF_8), "HmacSHA1"));
        // The HMAC-SHA1 is taken over the base64 policy text, not the decoded JSON, and then
        // base64-encoded.
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(UTF_8))), s.get("signature").asText());
    }
}
