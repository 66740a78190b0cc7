/*
 * Exercises WeChat sign-in and profile endpoints end to end, checking results in the database
 * through the user services and in Redis, where the session is stored under the token.
 * /wechatUser/auth creates or finds the user and its app link, and the info and phone endpoints
 * decrypt payloads built by encrypted from the same code. This only works if the server derives
 * the session key from that code as encrypted does. The remaining tests cover profile updates
 * guarded by SMS codes, /wx register, login and mobile binding, message checking, and the counts
 * returned by /basicUse/userInfo.
 */
package com.quavirel.matchmaked.wechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quavirel.matchmaked.BaseTest;
import com.quavirel.matchmaked.basic.bean.BasicUser;
import com.quavirel.matchmaked.basic.service.BasicUserAppService;
import com.quavirel.matchmaked.basic.service.BasicUserService;
import com.quavirel.matchmaked.common.session.MySession;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * WeChat sign-in (/wechatUser, /wx), the user's own info (/basicUse/userInfo) and SMS codes, against the WeChat stand-in.
 */
class SignInTest extends BaseTest {

    @Autowired
    private BasicUserService userService;
    @Autowired
    private BasicUserAppService userAppService;

    @Test
    void authCreatesTheUserOnceAndStoresTheSession() {
        String code = code();
        JsonNode user = auth(code);
        int id = user.get("id").asInt();
        String token = user.get("token").asText();
        // A new user gets exactly one app row, for APPID.
        assertEquals(1, userAppService.findByUserId(id).size());
        assertEquals(APPID, userAppService.findByUserId(id).get(0).getAppid());
        // The Redis value under the token is a MySession for the new user.
        assertEquals(id, ((MySession) redisManager.get(token)).getUserId());

        // Signing in again with the same code returns the same user and adds no second app row.
        assertEquals(id, auth(code).get("id").asInt());
        assertEquals(1, userAppService.findByUserId(id).size());
        assertTrue(get("/wechatUser/checkToken", token).get("data").asBoolean());
        // An unknown token gives false in data rather than an error.
        assertFalse(get("/wechatUser/checkToken", "no-such-token").get("data").asBoolean());
    }

    @Test
    void authRefusesABlankCodeAndOneTheStandInRefuses() {
        // A blank code and one the WeChat login call refuses must both give code 500 with null
        // data.
        for (String code : new String[] {" ", "bad!code"}) {
            JsonNode answer = get("/wechatUser/auth/" + APPID + "/" + code, null);
            assertEquals("500", answer.get("code").asText());
            assertTrue(answer.get("data").isNull());
        }
    }

    @Test
    void infoUpdatesUserAndSessionButNotOnAWrongSignature() throws Exception {
        String code = code();
        JsonNode user = auth(code);
        String token = user.get("token").asText();
        // The unionId is taken from the auth answer, so the decrypted data names the user who
        // signed in.
        ObjectNode body = encrypted(code, json("nickName", "小王", "gender", "1", "avatarUrl", "http://img/w.png",
                "unionId", user.get("unionid").asText()));
        String signature = body.get("signature").asText();

        // The forged value has the right shape, 40 hex characters, but the wrong content. It must
        // be answered with 400, and nothing may be saved.
        body.put("signature", DigestUtils.sha1Hex("forged"));
        assertEquals("400", post("/wechatUser/info/" + APPID, body, token).get("code").asText());
        assertNull(userService.findById(user.get("id").asInt()).getNickname());

        // With the genuine signature restored, the same body updates the database row and the
        // session. Gender "1" reaches the session as the byte 1.
        body.put("signature", signature);
        JsonNode answer = post("/wechatUser/info/" + APPID, body, token);
        assertEquals("小王", answer.get("data").get("nickName").asText());
        BasicUser saved = userService.findById(user.get("id").asInt());
        assertEquals("小王", saved.getNickname());
        assertEquals("http://img/w.png", saved.getAvatarUrl());
        MySession session = (MySession) redisManager.get(token);
        assertEquals("小王", session.getNickName());
        assertEquals((byte) 1, session.getSex());
    }

    @Test
    void phoneGoesIntoTheSession() throws Exception {
        String code = code();
        String token = auth(code).get("token").asText();
        String mobile = mobile();
        // The mobile comes back from the decrypted data and is copied into the session.
        JsonNode answer = post("/wechatUser/phone/" + APPID,
                encrypted(code, json("phoneNumber", mobile, "purePhoneNumber", mobile, "countryCode", "86")), token);
        assertEquals(mobile, answer.get("data").get("phoneNumber").asText());
        assertEquals(mobile, ((MySession) redisManager.get(token)).getMobile());
    }

    @Test
    void updateSavesTheProfile() {
        JsonNode user = signIn();
        // No mobile is sent, so no SMS code is needed.
        JsonNode answer = post("/wechatUser/update", json("nickname", "老李", "company", "李氏机械"), user.get("token").asText());
        assertEquals("200", answer.get("code").asText());
        BasicUser saved = userService.findById(user.get("id").asInt());
        assertEquals("老李", saved.getNickname());
        assertEquals("李氏机械", saved.getCompany());
    }

    @Test
    void smsCodeIsAcceptedOnceAndAWrongOneGives506() {
        JsonNode user = signIn();
        String token = user.get("token").asText();
        String wrongFor = mobile();
        // A code is sent to wrongFor, but the three updates below use a five-digit code, a
        // non-numeric code and no code. Each must give 506 and leave the mobile unset.
        smsCode(wrongFor);
        assertEquals("506", post("/wechatUser/update", json("mobile", wrongFor, "code", "12345"), token).get("code").asText());
        assertEquals("506", post("/wechatUser/update", json("mobile", wrongFor, "code", "aaaa"), token).get("code").asText());
        assertEquals("506", post("/wechatUser/update", json("mobile", wrongFor), token).get("code").asText());
        assertNull(userService.findById(user.get("id").asInt()).getMobile());

        String mobile = mobile();
        String code = smsCode(mobile);
        assertEquals("200", post("/wechatUser/update", json("mobile", mobile, "code", code), token).get("code").asText());
        assertEquals(mobile, userService.findById(user.get("id").asInt()).getMobile());
        // Reusing a code that already succeeded gives 506 even for the mobile the user now has, so
        // a code is single-use and is checked whenever it is sent.
        assertEquals("506", post("/wechatUser/update", json("mobile", mobile, "code", code), token).get("code").asText());
        // the mobile it already has needs no code
        assertEquals("200", post("/wechatUser/update", json("mobile", mobile, "company", "甲厂"), token).get("code").asText());
    }

    @Test
    void registerCreatesThenUpdatesAndLoginGivesAWorkingToken() throws Exception {
        String code = code();
        // The first register creates the user from the decrypted data.
        JsonNode first = post("/wx/register/" + APPID + "/" + code, encrypted(code, json("nickName", "甲", "gender", "1",
                "province", "广东", "city", "深圳", "unionId", "u" + code)), null).get("data");
        assertEquals("甲", first.get("nickname").asText());
        assertEquals("深圳", first.get("city").asText());
        // Registering again with the same code and unionId updates that user rather than creating
        // another.
        JsonNode again = post("/wx/register/" + APPID + "/" + code, encrypted(code, json("nickName", "乙", "gender", "1",
                "unionId", "u" + code)), null).get("data");
        assertEquals(first.get("id").asInt(), again.get("id").asInt());
        assertEquals("乙", userService.findById(first.get("id").asInt()).getNickname());

        // Login with a known code returns the registered user and a token that both /wx/userDetail
        // and /wx/checkToken accept.
        JsonNode login = get("/wx/login/" + APPID + "/" + code, null).get("data");
        assertEquals(first.get("id").asInt(), login.get("id").asInt());
        String token = login.get("token").asText();
        assertEquals(first.get("id").asInt(), get("/wx/userDetail", token).get("data").get("id").asInt());
        assertTrue(get("/wx/checkToken", token).get("data").asBoolean());
        assertFalse(get("/wx/checkToken", null).get("data").asBoolean());

        // An unknown code gives code 200 with null data, unlike /wechatUser/auth, which answers a
        // refused code with 500.
        JsonNode unknown = get("/wx/login/" + APPID + "/" + code(), null);
        assertEquals("200", unknown.get("code").asText());
        assertTrue(unknown.get("data").isNull());
    }

    @Test
    void bindMobileTakesThePhoneCodeOrElseTheEncryptedData() throws Exception {
        String code = code();
        JsonNode user = auth(code);
        String token = user.get("token").asText();
        // A body with a "code" field binds the number that WeChat gives for that code. The number
        // is written to both the user row and the session.
        String byCode = post("/wx/bindMobile/" + APPID, json("code", "p" + code), token).get("data").get("phoneNumber").asText();
        assertTrue(byCode.matches("138\\d{8}"));
        assertEquals(byCode, userService.findById(user.get("id").asInt()).getMobile());
        assertEquals(byCode, ((MySession) redisManager.get(token)).getMobile());

        String mobile = mobile();
        // Without a code field, the number is taken from the decrypted data.
        assertEquals(mobile, post("/wx/bindMobile/" + APPID, encrypted(code, json("phoneNumber", mobile)), token)
                .get("data").get("phoneNumber").asText());
        assertEquals(mobile, userService.findById(user.get("id").asInt()).getMobile());
    }

    @Test
    void checkMsgGivesTheStandInVerdict() {
        // The response carries suggest and label as strings.
        JsonNode result = post("/wx/checkMsg", json("content", "承接赌博网站"), null).get("data");
        assertEquals("risky", result.get("suggest").asText());
        assertEquals("20006", result.get("label").asText());
    }

    @Test
    void userInfoCountsDemandsAndOrdersAndAsksForTheLicence() {
        JsonNode user = signIn();
        String token = user.get("token").asText();
        int id = user.get("id").asInt();
        // The supplier has no licence URL, which is why needUploadBusinessLicense is expected to
        // be true.
        int supplierId = post("/matchmakedSupplier/add", json("name", "王工", "businessName", "王氏加工"), token).get("data").get("id").asInt();
        for (int type : new int[] {1, 1, 2}) {
            assertEquals("200", post("/matchmakedDemand/add", json("demandType", type, "name", "零件" + type), token).get("code").asText());
        }
        JsonNode info = get("/basicUse/userInfo?userId=" + id, token).get("data");
        assertEquals(id, info.get("user").get("id").asInt());
        assertEquals(supplierId, info.get("supplier").get("id").asInt());
        // Of the three demands added (types 1, 1 and 2), demandNum counts the two of type 1 and
        // orderNum counts the one of type 2.
        assertEquals(2, info.get("demandNum").asInt());
        assertEquals(1, info.get("orderNum").asInt());
        assertTrue(info.get("needUploadBusinessLicense").asBoolean());
        // another user's id still answers the caller's own
        JsonNode asked = get("/basicUse/userInfo?userId=1", token).get("data");
        // path gives a missing node instead of null, so an absent supplier fails the equality
        // check rather than throwing.
        assertEquals(supplierId, asked.get("supplier").path("id").asInt());
        assertEquals(2, asked.get("demandNum").asInt());
    }

    private JsonNode auth(String code) {
        // No token is sent, because the auth endpoint is what issues one.
        return get("/wechatUser/auth/" + APPID + "/" + code, null).get("data");
    }

    /**
     * What the mini program sends: data encrypted with AES-128-CBC/PKCS5 under the session key the stand-in gives
     * for code (base64(md5(code))), its iv, and the data as rawData signed sha1(rawData + sessionKey).
     */
    private static ObjectNode encrypted(String code, ObjectNode data) throws Exception {
        // MD5 gives exactly 16 bytes, the length that an AES-128 key and a CBC iv both need. Both
        // depend only on code, so the same code always gives the same payload.
        byte[] key = MessageDigest.getInstance("MD5").digest(code.getBytes(StandardCharsets.UTF_8));
        byte[] iv = MessageDigest.getInstance("MD5").digest(("iv" + code).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // The same JSON text is both encrypted and sent as rawData, so the server can check the
        // signature over the text it is given.
        String raw = data.toString();
        Base64.Encoder base64 = Base64.getEncoder();
        // The key enters the signature in its base64 form, the form in which the session key is
        // held.
        return json("encryptedData", base64.encodeToString(cipher.doFinal(raw.getBytes(StandardCharsets.UTF_8))),
                "iv", base64.encodeToString(iv), "rawData", raw, "signature", DigestUtils.sha1Hex(raw + base64.encodeToString(key)));
    }
}
