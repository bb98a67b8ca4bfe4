package de.callalor.xmlpipe.httpadapter.configuration;

import de.callalor.xmlpipe.httpadapter.HttpAdapter;
import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.adapter.ExtendedGenericAdapter;

import java.io.IOException;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.web.authentication.www.BasicAuthenticationEntryPoint;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@EnableWebMvc
public class WebMVCConfiguration implements WebMvcConfigurer {

    // Endpoint of the messenger service and the adapter's own server port
    private static final String MESSENGER_ADDRESS = "localhost";
    private static final int MESSENGER_PORT = 0;
    private static final String MESSENGER_PATH = "/pontonxp/AdapterService";
    private static final int ADAPTER_SERVER_PORT = 0;

    /**
     * Swagger UI files are served from the webjar on the classpath. resourceChain(false) turns off
     * caching of resolved resources.
     */
    public void addResourceHandlers(final ResourceHandlerRegistry registry) {
        registry
                .addResourceHandler("/swagger-ui/**")
                .addResourceLocations("classpath:/META-INF/resources/webjars/swagger-ui/")
                .resourceChain(false);
    }

    @Bean
    public BasicAuthenticationEntryPoint basicAuthenticationEntryPoint() {
        BasicAuthenticationEntryPoint basicAuthenticationEntryPoint = new BasicAuthenticationEntryPoint();
        // This realm is sent in the WWW-Authenticate header of 401 responses.
        basicAuthenticationEntryPoint.setRealmName("<<ANY_REALM>>");
        return basicAuthenticationEntryPoint;
    }

    /**
     * HttpAdapter is wrapped as the end adapter of a generic adapter. The wrapper reuses the
     * HttpAdapter's id and processing timeout and is wired to one messenger connection built from
     * the constants above.
     */
    @Bean
    public ExtendedGenericAdapter genericAdapter(HttpAdapter httpAdapter)
            throws AdapterException, IOException {
        ExtendedGenericAdapter genericAdapter = new ExtendedGenericAdapter(httpAdapter.getID());
        genericAdapter.setServerPort(ADAPTER_SERVER_PORT);

        genericAdapter.setProcessingTimeout(httpAdapter.getProcessingTimeout());

        genericAdapter.setEndAdapter(httpAdapter);

        genericAdapter.addMessengerConnection(MESSENGER_ADDRESS, MESSENGER_PORT, MESSENGER_PATH);

        return genericAdapter;
    }
}
