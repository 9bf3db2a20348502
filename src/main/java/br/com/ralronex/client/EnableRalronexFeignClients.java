/*
 * Marker annotation that, placed on a configuration class, brings in everything the project's
 * Feign clients need in one step. That includes the Resilience4j circuit breaker and time limiter
 * setup, the project's Feign client and Keycloak configurations, and the HTTP client and Feign
 * auto-configurations.
 */
package br.com.ralronex.client;

import br.com.ralronex.client.config.CircuitBreakerConfiguration;
import br.com.ralronex.client.config.ClientFeignConfiguration;
import br.com.ralronex.client.config.KeycloakAuthenticationConfiguration;

import io.github.resilience4j.circuitbreaker.autoconfigure.CircuitBreakerAutoConfiguration;
import io.github.resilience4j.timelimiter.autoconfigure.TimeLimiterAutoConfiguration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.cloud.circuitbreaker.resilience4j.Resilience4JAutoConfiguration;
import org.springframework.cloud.commons.httpclient.HttpClientConfiguration;
import org.springframework.cloud.openfeign.FeignAutoConfiguration;
import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Import(value = { CircuitBreakerConfiguration.class, CircuitBreakerAutoConfiguration.class, Resilience4JAutoConfiguration.class,
        TimeLimiterAutoConfiguration.class,
        ClientFeignConfiguration.class,
        KeycloakAuthenticationConfiguration.class, HttpClientConfiguration.class, FeignAutoConfiguration.class })
public @interface EnableRalronexFeignClients {

}
