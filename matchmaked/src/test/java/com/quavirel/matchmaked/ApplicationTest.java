/*
 * End-to-end checks over HTTP against the running app. /basicUse/userInfo answers 401 with no
 * token or an unknown one and serves the user once signIn supplies a live token. The stick price
 * endpoint returns the seeded day price. Sending an SMS code stores an SmsSession in Redis, and a
 * stored count past the day limit makes the next send fail.
 */
package com.quavirel.matchmaked;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.quavirel.matchmaked.common.session.SmsSession;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * The program starts against MariaDB and Redis, routes by the URL rule, checks sign-in, reads its seeded
 * config and sends SMS codes through the SMS stand-in.
 */
class ApplicationTest extends BaseTest {

    @Test
    void handlerWithoutExclusionNeedsALiveToken() {
        // exchange is used directly instead of get so the HTTP status can be checked, not just the
        // body.
        ResponseEntity<JsonNode> anonymous = rest.exchange("/basicUse/userInfo?userId=1", HttpMethod.GET, HttpEntity.EMPTY, JsonNode.class);
        assertEquals(401, anonymous.getStatusCodeValue());
        assertEquals("401", anonymous.getBody().get("code").asText());
        // A token that has no stored session is refused the same way as a missing one.
        assertEquals(401, rest.exchange("/basicUse/userInfo?userId=1", HttpMethod.GET,
                new HttpEntity<>(headers("no-such-token")), JsonNode.class).getStatusCodeValue());

        // The token that signIn returns goes into the Access-Token header, and the returned user
        // must match the id asked for.
        JsonNode user = signIn();
        JsonNode info = get("/basicUse/userInfo?userId=" + user.get("id").asInt(), user.get("token").asText());
        assertEquals("200", info.get("code").asText());
        assertEquals(user.get("id").asInt(), info.get("data").get("user").get("id").asInt());
    }

    @Test
    void stickPriceIsTheSeededDayPrice() {
        JsonNode price = get("/matchmakedDemand/getStickPrice", null);
        assertEquals("200", price.get("code").asText());
        // The price is in fen per the config key, so 100 means one yuan per day.
        assertEquals(100, price.get("data").asInt());
    }

    @Test
    void smsCodeIsStoredAndTheDayLimitRefuses() {
        String mobile = mobile();
        assertEquals("200", get("/verification/sendSmsCode/" + mobile, null).get("code").asText());
        // The session is read straight from Redis under "matchMake_" plus the mobile, with a
        // six-character code and a count of 1 after the first send.
        SmsSession session = (SmsSession) redisManager.get("matchMake_" + mobile);
        assertNotNull(session);
        assertEquals(6, session.getSmsCode().length());
        assertEquals(1, session.getCount());

        // Writing a count of 6 simulates a number that has already used up the day's sends.
        session.setCount(6);
        redisManager.set("matchMake_" + mobile, session, 60);
        JsonNode refused = get("/verification/sendSmsCode/" + mobile, null);
        // The refused send answers code 500 with null data and leaves the stored count at 6.
        assertEquals("500", refused.get("code").asText());
        assertEquals(6, ((SmsSession) redisManager.get("matchMake_" + mobile)).getCount());
        assertNull(refused.get("data").textValue());
    }

    /**
     * Builds headers with only the Access-Token set, for requests that need an explicit token.
     */
    private static org.springframework.http.HttpHeaders headers(String token) {
        org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
        headers.set("Access-Token", token);
        return headers;
    }
}
