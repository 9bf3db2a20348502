/*
 * Copies every header of each incoming request, with all its values, into an HttpHeaders stored as
 * a request attribute before the chain goes on. RequestInterceptorHeaders reads that attribute
 * when a Feign call is made during the request.
 */
package br.com.ralronex.client.interceptor;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpHeaders;
import org.springframework.web.filter.OncePerRequestFilter;

public class RequestContextExtractHeadersFilter extends OncePerRequestFilter {

    /**
     * Prefixed with the class name so it can't clash with other attributes; the filter and the
     * interceptor both use this key.
     */
    public static final String HEADERS_ATTRIBUTE = RequestContextExtractHeadersFilter.class.getName() + ".HEADERS";

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        // A request attribute reaches the circuit breaker's thread with the request context.
        HttpHeaders headers = new HttpHeaders();
        // HttpHeaders matches names case-insensitively, so later lookups don't depend on how the
        // caller spelled a header.
        for (String name : Collections.list(request.getHeaderNames())) {
            headers.addAll(name, Collections.list(request.getHeaders(name)));
        }
        // Set before doFilter, so it exists for the controller and any Feign call it makes.
        request.setAttribute(HEADERS_ATTRIBUTE, headers);
        filterChain.doFilter(request, response);
    }

}
