/*
 * Defines the Feign beans the clients use: timeouts, logging, ISO date formatting of parameters, a
 * header interceptor and servlet filter, an error decoder, and the encoder and decoder chains.
 * Both chains end in Spring's encoder or decoder, fed by getObjectFactory with a Jackson converter
 * over the injected ObjectMapper, so request and response bodies share that mapper's settings.
 * Decoding runs ResponseEntityDecoder, then FeignByteArrayDecoder, then SpringDecoder. Encoding
 * runs PageableSpringEncoder, then SpringPojoFormEncoder, then SpringEncoder.
 */
package br.com.ralronex.client.config;

import br.com.ralronex.client.decoder.FeignByteArrayDecoder;
import br.com.ralronex.client.decoder.FeignErrorDecoder;
import br.com.ralronex.client.encoder.SpringPojoFormEncoder;
import br.com.ralronex.client.interceptor.RequestContextExtractHeadersFilter;
import br.com.ralronex.client.interceptor.RequestInterceptorHeaders;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;

import com.fasterxml.jackson.databind.ObjectMapper;

import feign.Logger;
import feign.Request;
import feign.codec.Decoder;
import feign.codec.Encoder;
import feign.codec.ErrorDecoder;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.data.web.SpringDataWebProperties;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.cloud.openfeign.FeignClientsConfiguration;
import org.springframework.cloud.openfeign.FeignFormatterRegistrar;
import org.springframework.cloud.openfeign.support.AbstractFormWriter;
import org.springframework.cloud.openfeign.support.JsonFormWriter;
import org.springframework.cloud.openfeign.support.PageJacksonModule;
import org.springframework.cloud.openfeign.support.PageableSpringEncoder;
import org.springframework.cloud.openfeign.support.ResponseEntityDecoder;
import org.springframework.cloud.openfeign.support.SortJacksonModule;
import org.springframework.cloud.openfeign.support.SpringDecoder;
import org.springframework.cloud.openfeign.support.SpringEncoder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.core.annotation.Order;
import org.springframework.format.datetime.standard.DateTimeFormatterRegistrar;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

@Configuration
@Import({CoreClientProperties.class})
public class ClientFeignConfiguration extends FeignClientsConfiguration {
    // 20000 * 5 gives 100000 ms, a 100 second connect timeout.
    private static final int CONNECTIONTIMEOUT = 20000 * 5;
    // 40000 * 5 gives 200000 ms, a 200 second read timeout.
    private static final int READTIMEOUT = 40000 * 5;

    @Autowired
    protected ObjectMapper objectMapper;

    @Bean
    @Order(1)
    public RequestInterceptorHeaders requestInterceptorHeaders(CoreClientProperties coreClientProperties) {
        // The interceptor receives only the whitelist of header names read from the properties.
        return new RequestInterceptorHeaders(coreClientProperties.getWhiteListHeaders());
    }

    @Bean
    public FilterRegistrationBean<RequestContextExtractHeadersFilter> hystrixRequestContextExtractHeadersFilter() {
        FilterRegistrationBean<RequestContextExtractHeadersFilter> registrationBean = new FilterRegistrationBean<>(
                new RequestContextExtractHeadersFilter());
        // Integer.MIN_VALUE is the highest precedence, so this filter runs ahead of the other
        // registered servlet filters.
        registrationBean.setOrder(Integer.MIN_VALUE);
        return registrationBean;
    }

    @Bean
    public Logger.Level feignLoggerLevel() {
        // HEADERS logs request and response lines plus headers but no bodies, and Feign writes
        // them only when the client logger is at debug.
        return Logger.Level.HEADERS;
    }

    @Bean
    public Request.Options options() {
        // The final false turns off redirect following, so a 3xx response reaches the decoders
        // unchanged.
        return new Request.Options(CONNECTIONTIMEOUT, TimeUnit.MILLISECONDS,
                READTIMEOUT, TimeUnit.MILLISECONDS, false);
    }

	@Bean
	public FeignFormatterRegistrar localDateFeignFormatterRegistrar() {
		return formatterRegistry -> {
			DateTimeFormatterRegistrar registrar = new DateTimeFormatterRegistrar();
			// With ISO format on, java.time parameters are written as ISO-8601 text in query and
			// path values.
			registrar.setUseIsoFormat(true);
			registrar.registerFormatters(formatterRegistry);
		};
	}

    protected ObjectFactory<HttpMessageConverters> getObjectFactory() {
        MappingJackson2HttpMessageConverter jacksonConverter = new MappingJackson2HttpMessageConverter(objectMapper);

        // The supplier builds a new HttpMessageConverters on each call, with the Jackson converter
        // over the shared mapper added to it.
        return () -> new HttpMessageConverters(jacksonConverter);
    }

    @Bean
    @Primary
    public Decoder feignDecoder() {
        // A ByteArrayInputStream return type is handled by the middle decoder before Spring's
        // decoder sees it. @Primary makes this the Decoder picked when several beans of that type
        // exist.
        return new ResponseEntityDecoder(new FeignByteArrayDecoder(new SpringDecoder(getObjectFactory())));
    }

    @Bean
    public Encoder feignEncoder(AbstractFormWriter formWriter, Optional<SpringDataWebProperties> springDataWebProperties) {
        PageableSpringEncoder encoder = new PageableSpringEncoder(
                new SpringPojoFormEncoder(formWriter, new SpringEncoder(getObjectFactory())));

        // Without Spring Data web properties, the encoder keeps its own default names for the
        // page, size and sort parameters.
        if (springDataWebProperties.isPresent()) {
            encoder.setPageParameter(springDataWebProperties.get().getPageable().getPageParameter());
            encoder.setSizeParameter(springDataWebProperties.get().getPageable().getSizeParameter());
            encoder.setSortParameter(springDataWebProperties.get().getSort().getSortParameter());
        }
        return encoder;
    }

    @Bean
    public ErrorDecoder errorDecoder(Optional<KeycloakResolver> keycloakResolver) {
        // The resolver is passed on as an Optional, which is empty when no KeycloakResolver bean
        // exists.
        return new FeignErrorDecoder(keycloakResolver);
    }

    @Bean
    public AbstractFormWriter jsonFormWriter() {
        // feignEncoder puts this writer ahead of the other multipart writers.
        return new JsonFormWriter();
    }

    @Bean
    public PageJacksonModule pageJacksonModule() {
        return new PageJacksonModule();
    }

    @Bean
    public SortJacksonModule sortModule() {
        return new SortJacksonModule();
    }
}
