/*
 * Runs the example server on a random port and checks the library's Feign setup end to end. It
 * covers the beans the client gets, header forwarding, response decoding, request encoding, status
 * mapping and client options. Calls through TestRestTemplate enter via /call, so the Feign call
 * happens inside an incoming request; direct client calls have none.
 */
package example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.client.config.ClientFeignConfiguration;
import br.com.ralronex.client.decoder.FeignErrorDecoder;
import br.com.ralronex.client.encoder.SpringPojoFormEncoder;

import example.ExampleApplication.*;

import feign.*;
import feign.codec.*;

import java.time.LocalDateTime;
import java.util.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.*;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.cloud.openfeign.FeignContext;
import org.springframework.data.domain.*;
import org.springframework.http.*;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Page, size and sort are renamed to p, s and o, so the encoding test shows the client follows the
 * Spring Data web settings.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.data.web.pageable.page-parameter=p", "spring.data.web.pageable.size-parameter=s",
        "spring.data.web.sort.sort-parameter=o" })
@ExtendWith(OutputCaptureExtension.class)
class ExampleApplicationTests {

    @Autowired
    ExampleClient client;

    @Autowired
    TestRestTemplate rest;

    @Autowired
    FeignContext feign;

    // Sends two X-Tenant values, an unlisted X-Other and a bearer token, and returns what the
    // remote endpoint received.
    static Map<?, ?> forwarded(TestRestTemplate rest, String url) {
        HttpHeaders incoming = new HttpHeaders();
        incoming.addAll("X-Tenant", List.of("t1", "t2"));
        incoming.add("X-Other", "o");
        incoming.setBearerAuth("token");
        return rest.exchange(url, HttpMethod.GET, new HttpEntity<>(incoming), Map.class).getBody();
    }

    @Test
    void feignClientsUseTheLibraryConfiguration(@Autowired ClientFeignConfiguration config) {
        // The same instance, not just the same type, shows the client uses the library's decoder
        // bean.
        assertThat(feign.getInstance("example", Decoder.class)).isSameAs(config.feignDecoder());
        // The encoder is a wrapper whose delegate field holds the form encoder.
        assertThat(feign.getInstance("example", Encoder.class)).extracting("delegate")
                .isInstanceOf(SpringPojoFormEncoder.class);
        assertThat(feign.getInstance("example", ErrorDecoder.class)).isInstanceOf(FeignErrorDecoder.class);
    }

    @Test
    void whiteListedHeadersGoOnWithTheCall() {
        Map<?, ?> received = forwarded(rest, "/call/headers");
        assertThat(received.get("x-tenant")).isEqualTo(List.of("t1", "t2"));
        // X-Other is not white-listed, so it is not forwarded.
        assertThat(received.containsKey("x-other")).isFalse();
        // A direct call has no incoming request, so the interceptor adds nothing.
        assertThat(client.headers(0)).doesNotContainKey("x-tenant");
    }

    @Test
    void authorizationGoesOnWithTheCall() {
        assertThat(forwarded(rest, "/call/headers").get("authorization")).isEqualTo(List.of("Bearer token"));
    }

    @Test
    void responsesAreDecoded() throws Exception {
        PageRequest pageRequest = PageRequest.of(1, 2, Sort.by(Sort.Direction.DESC, "name"));
        // The remote builds its page from the pageable it decoded, so equality shows page, size
        // and sort all survived the round trip.
        assertThat(client.page(pageRequest, LocalDateTime.now()).getPageable()).isEqualTo(pageRequest);
        assertThat(client.status(202).getBody().readAllBytes()).isEqualTo("status 202".getBytes());
    }

    @Test
    void requestsAreEncoded() {
        // The date comes first in ISO form with its colons percent-encoded, then page 1, size 2
        // and sort name,ASC under the renamed parameters.
        assertThat(client.page(PageRequest.of(1, 2, Sort.by("name")), LocalDateTime.of(2026, 12, 18, 10, 15, 30)).getContent())
                .containsExactly("date=2026-12-18T10%3A15%3A30&p=1&s=2&o=name%2CASC");
        assertThat(client.item(new Item("json"))).isEqualTo(new Item("json"));
        assertThat(client.upload(new MockMultipartFile("file", "text".getBytes()), new Item("pojo")))
                .isEqualTo("text pojo");
    }

    @Test
    void unauthorizedAndForbiddenKeepTheirStatusWithKeycloak() {
        // The error decoder does not map 404, so the caller answers with 500, while 401 and 403
        // keep their status.
        for (int status : new int[] { 401, 403, 404 }) {
            assertThat(rest.getForEntity("/call/status/" + status, String.class).getStatusCodeValue())
                    .isEqualTo(status == 404 ? 500 : status);
        }
    }

    @Test
    void optionsKeepRedirectsTimeoutsAndHeaderLogging(CapturedOutput output) {
        Request.Options options = feign.getInstance("example", Request.Options.class);
        // Fixed values here show the library's options bean reaches this client.
        assertThat(options.connectTimeoutMillis()).isEqualTo(100_000);
        assertThat(options.readTimeoutMillis()).isEqualTo(200_000);
        // The 302 is not followed but comes back as a FeignException carrying that status.
        assertThatThrownBy(() -> client.status(302))
                .isInstanceOfSatisfying(FeignException.class, e -> assertThat(e.status()).isEqualTo(302));
        // The Location header appears in the captured log, so response headers are logged.
        assertThat(output).contains("location: /remote/status/200");
    }
}
