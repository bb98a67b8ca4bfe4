/*
 * Enables Spring MVC, serves the Swagger UI static files from the webjar on the classpath, and
 * defines the HTTP Basic entry point that the security chain uses to answer unauthenticated
 * requests.
 */
package de.callalor.xmlpipe.httpadapter.configuration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.web.authentication.www.BasicAuthenticationEntryPoint;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@EnableWebMvc
public class WebMVCConfiguration implements WebMvcConfigurer {

    /**
     * resourceChain(false) turns on resource resolution without caching resolved resources.
     */
    public void addResourceHandlers(final ResourceHandlerRegistry registry) {
        registry
                .addResourceHandler("/swagger-ui/**")
                .addResourceLocations("classpath:/META-INF/resources/webjars/swagger-ui/")
                .resourceChain(false);
    }

    /**
     * Answers unauthenticated requests with 401 and a WWW-Authenticate header carrying the realm
     * name set here.
     */
    @Bean
    public BasicAuthenticationEntryPoint basicAuthenticationEntryPoint() {
        BasicAuthenticationEntryPoint basicAuthenticationEntryPoint = new BasicAuthenticationEntryPoint();
        basicAuthenticationEntryPoint.setRealmName("<<ANY_REALM>>");
        return basicAuthenticationEntryPoint;
    }
}
