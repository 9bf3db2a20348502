package br.com.ralronex.client.encoder;

import feign.codec.Encoder;
import feign.form.ContentType;
import feign.form.MultipartFormContentProcessor;
import feign.form.spring.SpringFormEncoder;

import org.springframework.cloud.openfeign.support.AbstractFormWriter;

/**
 * Multipart bodies are encoded with the given form writer first, and the superclass writers are
 * used after it.
 */
public class SpringPojoFormEncoder extends SpringFormEncoder {

	/**
	 * Registers the given form writer ahead of the default multipart writers.
	 *
	 * @param formWriter writer used first for multipart content.
	 * @param delegate instance of the Spring delegate.
	 */
	public SpringPojoFormEncoder(AbstractFormWriter formWriter, Encoder delegate) {
		super(delegate);
		// The cast depends on SpringFormEncoder registering a MultipartFormContentProcessor for
		// MULTIPART.
		MultipartFormContentProcessor processor =  (MultipartFormContentProcessor) getContentProcessor(ContentType.MULTIPART);
		processor.addFirstWriter(formWriter);
	}

}
