/*
 * Starts the Spring Boot service with scheduled jobs enabled and MyBatis mappers registered.
 */
package com.quavirel.matchmaked;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * MapperScan covers only basic.dao and matchmaked.dao, so a mapper interface placed elsewhere
 * would not become a bean.
 */
@SpringBootApplication
@EnableScheduling
@MapperScan({"com.quavirel.matchmaked.basic.dao", "com.quavirel.matchmaked.matchmaked.dao"})
public class MatchmakedApplication {

    public static void main(String[] args) {
        SpringApplication.run(MatchmakedApplication.class, args);
    }
}
