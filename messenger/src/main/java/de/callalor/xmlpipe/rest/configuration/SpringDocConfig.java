/*
 * Declares the OpenAPI bean that springdoc publishes and a hidden controller that redirects
 * /swagger-ui to the Swagger UI page. The bean takes its title, version and messenger name from
 * constants, and its server URLs from the messenger properties. It also defines the bearer JWT
 * scheme "bearer-key" that the controllers' @Operation annotations refer to.
 */
package de.callalor.xmlpipe.rest.configuration;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.listener.AbstractMessageReceiver;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.security.SecurityScheme;
import io.swagger.v3.oas.models.servers.Server;

import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springdoc.core.configuration.SpringDocConfiguration;
import org.springdoc.core.properties.SpringDocConfigProperties;
import org.springdoc.core.properties.SwaggerUiConfigProperties;
import org.springdoc.core.properties.SwaggerUiOAuthProperties;
import org.springdoc.webmvc.core.configuration.SpringDocWebMvcConfiguration;
import org.springdoc.webmvc.ui.SwaggerConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Builds the OpenAPI description and the Swagger UI for the REST API. The springdoc and Jackson
 * configurations are imported here so they are registered with this context, with settings read
 * from springDoc.properties and bound to the springdoc property beans.
 */
@Configuration
@EnableWebMvc
@ComponentScan(basePackages = {"org.springdoc"})
@EnableConfigurationProperties
@Import({SpringDocConfiguration.class,
        SpringDocConfigProperties.class,
        SpringDocWebMvcConfiguration.class,
        SwaggerConfig.class,
        SwaggerUiConfigProperties.class,
        SwaggerUiOAuthProperties.class,
        JacksonAutoConfiguration.class})
@PropertySource("classpath:springDoc.properties")
public class SpringDocConfig implements WebMvcConfigurer {

    @Bean
    public OpenAPI springDocMessengerOpenAPI(IMessengerProperties properties) {
        // The security scheme name "bearer-key" must match the name used in each
        // @SecurityRequirement, or the operations lose their auth setting in the UI.
        OpenAPI openAPI =
                new OpenAPI()
                        .info(
                                new Info()
                                        .title("Messenger REST API")
                                        .description("Messenger Name: " + AbstractMessageReceiver.MESSENGER_NAME)
                                        .version(Constants.getXP_VERSION()))
                        .components(new Components().addSecuritySchemes("bearer-key",
                                new SecurityScheme().type(SecurityScheme.Type.HTTP).scheme("bearer").bearerFormat("JWT")));
        // The property holds a comma-separated list and defaults to "/api". A value of "/api,/v2"
        // gives two Server entries, "/api" and "/v2". The parts are not trimmed, so "/api, /v2"
        // keeps the leading space in " /v2".
        String serversAsString = properties.getProperty("callalor.messenger.swagger-servers", "/api");
        openAPI.setServers(Arrays.asList(serversAsString.split(",")).stream().map(url -> new Server().url(url)).collect(Collectors.toList()));

        return openAPI;
    }

    // @Hidden keeps this redirect out of the generated OpenAPI document.
    @Hidden
    @RestController
    @RequestMapping("/swagger-ui")
    @PropertySource("classpath:springDoc.properties")
    private static class SpringDocController {

        /**
         * Comes from springdoc.swagger-ui.config-url in springDoc.properties. It is appended
         * unencoded as the configUrl query value.
         */
        @Value("${springdoc.swagger-ui.config-url}")
        private String swaggerUiConfigUrl;

        @GetMapping
        public void redirect(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // The target starts with the current servlet path. Under a servlet path of "/api", the
            // redirect goes to "/api/swagger-ui/index.html?configUrl=" followed by the configured
            // value.
            response.sendRedirect(request.getServletPath() + "/swagger-ui/index.html?configUrl=" + swaggerUiConfigUrl);
        }
    }
}
