/*
 * Binds core.client.white-list-headers into a list of header names; it starts empty, so with
 * nothing set no name is listed.
 */
package br.com.ralronex.client.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "core.client")
public class CoreClientProperties {

    private List<String> whiteListHeaders = new ArrayList<>();
}
