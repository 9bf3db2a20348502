/*
 * Gives every circuit breaker made by the Spring Cloud Resilience4J factory one shared default
 * setup. The circuit breaker settings come from the registry's default config, and the time limit
 * comes from the Feign options bean.
 */
package br.com.ralronex.client.config;

import feign.Request;

import io.github.resilience4j.circuitbreaker.CircuitBreakerRegistry;
import io.github.resilience4j.timelimiter.TimeLimiterConfig;

import java.time.Duration;

import org.springframework.cloud.circuitbreaker.resilience4j.Resilience4JCircuitBreakerFactory;
import org.springframework.cloud.circuitbreaker.resilience4j.Resilience4JConfigBuilder;
import org.springframework.cloud.client.circuitbreaker.Customizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CircuitBreakerConfiguration {

    // The time limiter waits as long as the Feign read timeout instead of one second.
    @Bean
    public Customizer<Resilience4JCircuitBreakerFactory> defaultCircuitBreakerCustomizer(
            CircuitBreakerRegistry circuitBreakerRegistry, Request.Options options) {
        // Built once, outside the lambda, so every breaker id shares it; a 200 000 ms read timeout
        // gives a 200 s limit.
        TimeLimiterConfig timeLimiterConfig = TimeLimiterConfig.custom()
                .timeoutDuration(Duration.ofMillis(options.readTimeoutMillis()))
                .build();
        // configureDefault covers every id without its own configuration, and the registry's
        // default carries resilience4j.circuitbreaker.configs.default properties such as
        // sliding-window-size.
        return factory -> factory.configureDefault(id -> new Resilience4JConfigBuilder(id)
                .circuitBreakerConfig(circuitBreakerRegistry.getDefaultConfig())
                .timeLimiterConfig(timeLimiterConfig)
                .build());
    }
}
