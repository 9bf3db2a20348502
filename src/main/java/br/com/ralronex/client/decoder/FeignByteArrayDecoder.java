package br.com.ralronex.client.decoder;

import feign.Response;
import feign.codec.Decoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Type;

import lombok.RequiredArgsConstructor;

import org.apache.commons.io.IOUtils;

@RequiredArgsConstructor
public class FeignByteArrayDecoder implements Decoder {

    private final Decoder delegate;

    @Override
    public Object decode(Response response, Type type) throws IOException {

        // The match is on the exact type. The whole body is read into memory, so the returned
        // stream does not depend on the open response. No body gives an empty stream.
        if (type.equals(ByteArrayInputStream.class)) {
            return new ByteArrayInputStream(response.body() == null ? new byte[0]
                    : IOUtils.toByteArray(response.body().asInputStream()));
        }
        return delegate.decode(response, type);
    }

}
