/*
 * Starts the example server on a random port with Feign circuit breakers on. It checks that a call
 * run inside a breaker still forwards headers and that a 1.5 s answer succeeds. It also checks
 * that a resilience4j property reaches the breaker.
 */
package example;

import static org.assertj.core.api.Assertions.assertThat;

import io.github.resilience4j.circuitbreaker.*;

import java.util.*;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * A sliding window of 7 differs from the default, so the last assertion shows the registry's
 * default config was used.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "feign.circuitbreaker.enabled=true", "resilience4j.circuitbreaker.configs.default.sliding-window-size=7" })
class CircuitBreakerTests {

    @Test
    void callsRunInCircuitBreakersThatWaitForTheReadTimeout(@Autowired TestRestTemplate rest,
            @Autowired CircuitBreakerRegistry registry) {
        // The answer takes 1.5 s, beyond the default time limiter's one second.
        Map<?, ?> received = ExampleApplicationTests.forwarded(rest, "/call/headers?delay=1500");
        assertThat(received.get("x-tenant")).isEqualTo(List.of("t1", "t2"));
        assertThat(received.get("authorization")).isEqualTo(List.of("Bearer token"));

        // Looked up by the Feign method's config key, the id the factory created the breaker
        // under.
        CircuitBreaker circuitBreaker = registry.circuitBreaker("ExampleClient#headers(long)");
        // One successful call shows the slow answer was not cut off by a time limit.
        assertThat(circuitBreaker.getMetrics().getNumberOfSuccessfulCalls()).isEqualTo(1);
        assertThat(circuitBreaker.getCircuitBreakerConfig().getSlidingWindowSize()).isEqualTo(7);
    }
}
