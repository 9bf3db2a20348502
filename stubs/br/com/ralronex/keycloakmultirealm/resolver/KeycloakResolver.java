package br.com.ralronex.keycloakmultirealm.resolver;

/**
 * Stand-in for the multi-realm Keycloak library's resolver, which is not available here. The client
 * only asks whether such a bean exists.
 */
public class KeycloakResolver {
}
