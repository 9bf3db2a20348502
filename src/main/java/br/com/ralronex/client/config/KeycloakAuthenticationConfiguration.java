package br.com.ralronex.client.config;

import br.com.ralronex.client.interceptor.RequestInterceptorHeaders;

import java.util.Collections;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;

@Configuration
public class KeycloakAuthenticationConfiguration {

    // The caller's Keycloak token goes on with every Feign call, white-listed or not.
    @Bean
    public RequestInterceptorHeaders keycloakRequestInterceptorHeaders() {
        return new RequestInterceptorHeaders(Collections.singletonList(HttpHeaders.AUTHORIZATION));
    }
}
