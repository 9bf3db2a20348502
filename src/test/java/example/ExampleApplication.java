/*
 * Test application that calls itself. Its /remote endpoints report what arrived and answer on
 * demand with a given status or delay. A Feign client pointed at the server's own port calls them,
 * so the tests exercise the library's encoders, decoders, header forwarding and error handling end
 * to end.
 */
package example;

import br.com.ralronex.client.EnableRalronexFeignClients;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;

import java.io.*;
import java.time.LocalDateTime;
import java.util.*;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.context.annotation.*;
import org.springframework.data.domain.*;
import org.springframework.http.*;
import org.springframework.web.bind.annotation.*;
import org.springframework.web.multipart.MultipartFile;

// Its /call endpoints call its /remote endpoints through its Feign client.
@SpringBootApplication
@EnableFeignClients
@EnableRalronexFeignClients
@RestController
public class ExampleApplication {

    // Lazy, as the client's URL needs the server's port.
    @Lazy
    @Autowired
    ExampleClient client;

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * Its presence alone switches on the error decoder's pass-through of 401 and 403.
     */
    @Bean
    public KeycloakResolver keycloakResolver() {
        return new KeycloakResolver();
    }

    /**
     * Sent as a JSON body in one call and as a multipart part in another.
     */
    public record Item(String name) {
    }

    /**
     * The port placeholder only resolves once the server has started, which is why the client
     * field is lazy.
     */
    @FeignClient(name = "example", url = "http://localhost:${local.server.port}")
    public interface ExampleClient {

        @GetMapping("/remote/headers")
        Map<String, List<String>> headers(@RequestParam("delay") long delay);

        @GetMapping("/remote/status/{status}")
        ResponseEntity<ByteArrayInputStream> status(@PathVariable("status") int status);

        /**
         * The client turns the Pageable into query parameters beside the date; the remote endpoint
         * returns that query string.
         */
        @GetMapping("/remote/page")
        Page<String> page(Pageable pageable, @RequestParam("date") LocalDateTime date);

        @PostMapping("/remote/item")
        Item item(@RequestBody Item item);

        /**
         * A file and a POJO go as separate multipart parts.
         */
        @PostMapping(value = "/remote/upload", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
        String upload(@RequestPart("file") MultipartFile file, @RequestPart("item") Item item);
    }

    /**
     * delay defaults to 0, so plain calls answer at once.
     */
    @GetMapping("/call/headers")
    public Map<String, List<String>> callHeaders(@RequestParam(defaultValue = "0") long delay) {
        return client.headers(delay);
    }

    @GetMapping("/call/status/{status}")
    public byte[] callStatus(@PathVariable int status) throws IOException {
        // A 401 or 403 from the remote comes back as the same status; other errors escape as
        // FeignException, which the server answers with 500.
        return client.status(status).getBody().readAllBytes();
    }

    @GetMapping("/remote/headers")
    public Map<String, List<String>> headers(@RequestHeader HttpHeaders headers, @RequestParam long delay)
            throws InterruptedException {
        // Sleeps for the requested milliseconds so a test can push a call past a time limit.
        Thread.sleep(delay);
        // Returns every header that arrived, each with its list of values, so tests can see what
        // was forwarded.
        return new LinkedHashMap<>(headers);
    }

    @GetMapping("/remote/status/{status}")
    public ResponseEntity<String> status(@PathVariable int status) {
        // The Location header lets the options test check that a 302 is not followed and that
        // response headers are logged.
        return ResponseEntity.status(status).header(HttpHeaders.LOCATION, "/remote/status/200").body("status " + status);
    }

    // Its one element is the query string, to show the encoding.
    @GetMapping("/remote/page")
    public Page<String> page(Pageable pageable, HttpServletRequest request) {
        // A total of 100 makes a real page whose pageable the caller can decode and compare.
        return new PageImpl<>(List.of(request.getQueryString()), pageable, 100);
    }

    @PostMapping("/remote/item")
    public Item item(@RequestBody Item item) {
        return item;
    }

    @PostMapping("/remote/upload")
    public String upload(@RequestPart MultipartFile file, @RequestPart Item item) throws IOException {
        // Joins the file content and the item name, so one string proves both parts arrived.
        return new String(file.getBytes()) + " " + item.name();
    }
}
