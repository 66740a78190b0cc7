/*
 * Base for tests that boot the whole application on a random HTTP port against a local MariaDB and
 * Redis, with a WeChat server stub serving the API host. Loading the class drops the test database
 * and starts the stub before Spring starts. The dynamic property source then points the
 * datasource, wechat.host and the Dubbo port at them. Subclasses call get, post or call to reach
 * endpoints with an optional token, and use signIn, smsCode, code and mobile to create fresh
 * users, codes and numbers so tests do not collide on shared data.
 */
package com.quavirel.matchmaked;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.joneying.web.redis.RedisManager;
import com.quavirel.matchmaked.common.session.SmsSession;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Random;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import wechatstub.WechatServerStub;

/**
 * The program against this machine's MariaDB (a database of its own, recreated per run) and Redis, with the
 * WeChat server stand-in started here. Ports and database can be moved with -Dtest.db, -Dtest.wechat.port,
 * -Dtest.dubbo.port.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class BaseTest {

    /**
     * The mini program appid placed in the sign-in path.
     */
    protected static final String APPID = "wxmatchmaked000001";
    /**
     * Each of these can be overridden with a system property; without one, the default shown is
     * used.
     */
    protected static final String DB = System.getProperty("test.db", "matchmaked_test");
    protected static final int WECHAT_PORT = Integer.getInteger("test.wechat.port", 18091);
    protected static final int DUBBO_PORT = Integer.getInteger("test.dubbo.port", 20890);
    protected static final ObjectMapper JSON = new ObjectMapper();
    private static final Random RANDOM = new Random();

    static {
        // Runs once when the class loads, before the Spring context starts. It drops the database
        // so each run starts empty, and createDatabaseIfNotExist in the datasource URL recreates
        // it. The stub is started inside the same try, so a failed drop also leaves the stub
        // unstarted.
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "")) {
            connection.createStatement().execute("DROP DATABASE IF EXISTS " + DB);
            WechatServerStub.start(WECHAT_PORT, WechatServerStub.DEFAULT_MCH_KEY);
        } catch (Exception e) {
            // Wrapping the failure makes class initialisation fail, so no test runs against a
            // half-prepared environment.
            throw new IllegalStateException(e);
        }
    }

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        // These replace the application's own settings, so the app uses the test database, the
        // local stub and a known Dubbo port that AdminServiceTest can reach.
        registry.add("spring.datasource.url", () -> "jdbc:mariadb://127.0.0.1:3306/" + DB + "?createDatabaseIfNotExist=true");
        registry.add("wechat.host", () -> "http://127.0.0.1:" + WECHAT_PORT);
        registry.add("dubbo.protocol.port", () -> DUBBO_PORT);
    }

    @Autowired
    protected TestRestTemplate rest;
    @Autowired
    protected RedisManager redisManager;

    protected JsonNode get(String path, String token) {
        return call(HttpMethod.GET, path, null, token);
    }

    protected JsonNode post(String path, Object body, String token) {
        return call(HttpMethod.POST, path, body, token);
    }

    /**
     * A null token leaves the header out, making the request anonymous; GET passes a null body.
     */
    protected JsonNode call(HttpMethod method, String path, Object body, String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (token != null) {
            headers.set("Access-Token", token);
        }
        // Only the JSON body is returned, so tests compare the body's code field rather than the
        // HTTP status.
        return rest.exchange(path, method, new HttpEntity<>(body, headers), JsonNode.class).getBody();
    }

    /** Signs a new mini program user in through /wechatUser/auth; answers the user with its token. */
    protected JsonNode signIn() {
        // The fresh code makes every call a new user; the returned data node carries the id and
        // the token.
        return get("/wechatUser/auth/" + APPID + "/" + code(), null).get("data");
    }

    /** Sends an SMS code to mobile through /verification/sendSmsCode; answers the code stored in Redis. */
    protected String smsCode(String mobile) {
        // Fails the test at once if the send is refused, before reading the code that was stored.
        assertEquals("200", get("/verification/sendSmsCode/" + mobile, null).get("code").asText());
        return ((SmsSession) redisManager.get("matchMake_" + mobile)).getSmsCode();
    }

    /** A fresh WeChat login code. */
    protected static String code() {
        // The nanosecond time plus a random 0 to 999 keeps codes and the names built from them
        // unique across calls.
        return "code" + System.nanoTime() + RANDOM.nextInt(1000);
    }

    /** A fresh mobile number. */
    protected static String mobile() {
        // "139" plus eight zero-padded digits always makes 11 digits; a random value of 42 gives
        // "13900000042".
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /**
     * Takes keys and values alternately. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException, and a key that is not a String throws ClassCastException.
     */
    protected static ObjectNode json(Object... keyValues) {
        ObjectNode node = JSON.createObjectNode();
        for (int i = 0; i < keyValues.length; i += 2) {
            node.set((String) keyValues[i], JSON.valueToTree(keyValues[i + 1]));
        }
        return node;
    }
}
