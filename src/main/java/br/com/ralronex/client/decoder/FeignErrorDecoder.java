/*
 * Turns a Feign error response into the exception the client call throws. When a KeycloakResolver
 * bean exists, a 401 or 403 becomes a ResponseStatusException with that status. Every other
 * response goes to Feign's default decoder.
 */
package br.com.ralronex.client.decoder;

import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;

import feign.Response;
import feign.codec.ErrorDecoder;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

@RequiredArgsConstructor
public class FeignErrorDecoder implements ErrorDecoder {

    private final Optional<KeycloakResolver> keycloakResolver;

    private final ErrorDecoder defaultDecoder = new ErrorDecoder.Default();

    @Override
    public Exception decode(String methodKey, Response response) {
        // With Keycloak the caller's token went on, so its 401 or 403 goes back to the caller.
        HttpStatus status = HttpStatus.resolve(response.status());
        // resolve gives null for an unknown code, which matches neither status and falls through
        // to the default decoder.
        if (keycloakResolver.isPresent() && (status == HttpStatus.UNAUTHORIZED || status == HttpStatus.FORBIDDEN)) {
            return new ResponseStatusException(status);
        }
        // In the tests a 404 ends here as a FeignException, which the caller answers with 500.
        return defaultDecoder.decode(methodKey, response);
    }

}
