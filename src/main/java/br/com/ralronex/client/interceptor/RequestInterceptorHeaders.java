/*
 * Adds to each outgoing Feign request the named headers of the current incoming request, as saved
 * by the filter. The names are fixed at construction, for example the Authorization header for
 * Keycloak.
 */
package br.com.ralronex.client.interceptor;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpHeaders;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

@RequiredArgsConstructor
public class RequestInterceptorHeaders implements RequestInterceptor {

    private final List<String> headerNames;

    @Override
    public void apply(RequestTemplate template) {
        // Outside an incoming request nothing is forwarded.
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // The attribute is absent when the filter did not run for this request, and then nothing
        // is added.
        HttpHeaders headers = attributes == null ? null : (HttpHeaders) attributes.getAttribute(
                RequestContextExtractHeadersFilter.HEADERS_ATTRIBUTE, RequestAttributes.SCOPE_REQUEST);
        if (headers == null) {
            return;
        }
        // A name the caller didn't send is skipped, so no empty header appears; a header with
        // several values keeps all of them, as X-Tenant t1 and t2.
        for (String name : headerNames) {
            List<String> values = headers.get(name);
            if (values != null) {
                template.header(name, values);
            }
        }
    }

}
