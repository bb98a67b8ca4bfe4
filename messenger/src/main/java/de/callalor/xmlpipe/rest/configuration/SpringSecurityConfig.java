/*
 * Configures Spring Security for a stateless REST API. The filter chain turns off CSRF and
 * sessions and takes CORS rules from the corsConfigurationSource bean. It runs the JWT request
 * filter before the username/password filter and sends unauthenticated requests to the JWT entry
 * point. Requests that carry a partner, agreement, message or adapter id in the path are allowed
 * only when ClientRoleService confirms that the current user may access that id. Logins go through
 * a DaoAuthenticationProvider with pre- and post-checks, wrapped in a ProviderManager that keeps
 * credentials and publishes authentication events.
 */
package de.callalor.xmlpipe.rest.configuration;

import com.google.common.collect.ImmutableList;

import de.callalor.xmlpipe.rest.jwt.JwtAuthenticationEntryPoint;
import de.callalor.xmlpipe.rest.jwt.JwtRequestFilter;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.security.acegi.ClientRoleService;
import org.springframework.security.core.userdetails.UserDetails;
import de.seldadex.xmlpipe.security.acegi.CallalorUserDetailsServiceImpl;
import de.seldadex.xmlpipe.security.acegi.PostAuthenticationChecks;
import de.seldadex.xmlpipe.security.acegi.PreAuthenticationChecks;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.security.authentication.AuthenticationEventPublisher;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.DefaultAuthenticationEventPublisher;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.authorization.AuthenticatedAuthorizationManager;
import org.springframework.security.authorization.AuthorizationDecision;
import org.springframework.security.authorization.AuthorizationManagers;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.userdetails.UserDetailsChecker;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.servlet.util.matcher.MvcRequestMatcher;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.CorsConfigurationSource;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;
import org.springframework.web.servlet.handler.HandlerMappingIntrospector;

@EnableWebSecurity
@Configuration
@EnableMethodSecurity(securedEnabled = true)
public class SpringSecurityConfig {

    @Value("${springdoc.swagger-ui.url}")
    private String swaggerUiConfigUrl;

    /**
     * Comma-separated origin patterns, read once at construction and split in
     * corsConfigurationSource; entries are split on commas only, so surrounding spaces would stay
     * part of a pattern.
     */
    private final String allowedOriginPatterns;

    public SpringSecurityConfig(IMessengerProperties messengerProperties) {
        // The default allows localhost over http and https, with or without a port, since
        // "localhost:*" matches any port.
        this.allowedOriginPatterns = messengerProperties.getProperty("callalor.messenger.gui-allowed-origin-patterns", "http://localhost,http://localhost:*,https://localhost,https://localhost:*");
    }

    /**
     * Shared builder for MVC-aware matchers; these match paths as Spring MVC does and expose
     * template parts such as {partnerId} through the authorization context's variables map.
     */
    @Bean
    MvcRequestMatcher.Builder mvc(HandlerMappingIntrospector introspector) {
        return new MvcRequestMatcher.Builder(introspector);
    }

    @Bean
    public SecurityFilterChain filterChain(
            HttpSecurity httpSecurity,
            @Qualifier("corsConfigurationSource") CorsConfigurationSource corsConfigurationSource,
            JwtAuthenticationEntryPoint jwtAuthenticationEntryPoint,
            JwtRequestFilter jwtRequestFilter,
            MvcRequestMatcher.Builder mvc,
            ClientRoleService clientRoleService) throws Exception {

        // With STATELESS no HttpSession is created or used to keep the security context, so each
        // request must authenticate again through the JWT filter; turning off URL rewriting keeps
        // session ids out of links.
        return httpSecurity
                .csrf(csrf -> csrf.disable())
                .cors(cors -> cors.configurationSource(corsConfigurationSource))
                .sessionManagement(sessionManagement ->
                        sessionManagement
                                .enableSessionUrlRewriting(false)
                                .sessionCreationPolicy(SessionCreationPolicy.STATELESS)
                )
                .exceptionHandling(exceptionHandling -> exceptionHandling.authenticationEntryPoint(jwtAuthenticationEntryPoint))
                .headers(headers -> {
                    // Adds X-Content-Type-Options: nosniff so browsers keep to the declared
                    // content type.
                    headers.contentTypeOptions(Customizer.withDefaults());
                    headers.xssProtection(Customizer.withDefaults());
                    // Content and scripts may only load from the same origin; inline styles are
                    // the one extra allowance.
                    headers.contentSecurityPolicy(csp -> csp.policyDirectives("default-src 'self'; style-src 'self' 'unsafe-inline'"));
                    // Denies being embedded in any frame.
                    headers.frameOptions(frameOptionsConfig -> frameOptionsConfig.deny());
                })
                .authorizeHttpRequests(auth -> {
                    // Rules are checked in declaration order and the first match decides, so the
                    // id-scoped rules and public paths must stay above anyRequest(). In each
                    // allOf, the authenticated check comes first and a denial there stops
                    // evaluation. That keeps the lambda, which casts the principal to UserDetails,
                    // from running for anonymous requests. Example: GET /partner/42/orders yields
                    // partnerId "42" and calls verifyPartnerAccess("42", username), and a false
                    // result rejects the request.
                    auth
                            .requestMatchers(mvc.pattern("/partner/{partnerId}/**"), mvc.pattern("/registry/upload/{partnerId}"), mvc.pattern("/registry/synchronize/{partnerId}"))
                            .access(AuthorizationManagers.allOf(
                                    AuthenticatedAuthorizationManager.authenticated(),
                                    (authentication, requestAuthorizationContext) -> new AuthorizationDecision(clientRoleService.verifyPartnerAccess(requestAuthorizationContext.getVariables().get("partnerId"), ((UserDetails) authentication.get().getPrincipal()).getUsername()))
                            ))
                            .requestMatchers(mvc.pattern("/agreements/{agreementId}/**"))
                            .access(AuthorizationManagers.allOf(
                                    AuthenticatedAuthorizationManager.authenticated(),
                                    (authentication, requestAuthorizationContext) -> new AuthorizationDecision(clientRoleService.verifyAgreementAccess(requestAuthorizationContext.getVariables().get("agreementId"), ((UserDetails) authentication.get().getPrincipal()).getUsername()))
                            ))
                            .requestMatchers(mvc.pattern("/messagemonitor/deleteMessageFromQueue/{messageId}"),mvc.pattern("/messagemonitor/toggleMessageStatus/{messageId}"),mvc.pattern("/messagemonitor/resendFailedMessage/{messageId}"),mvc.pattern("/messagemonitor/resendSuccessfulMessage/{messageId}"),mvc.pattern("/messages/{messageId}/**"))
                            .access(AuthorizationManagers.allOf(
                                    AuthenticatedAuthorizationManager.authenticated(),
                                    (authentication, requestAuthorizationContext) -> new AuthorizationDecision(clientRoleService.verifyMessageAccess(requestAuthorizationContext.getVariables().get("messageId"), ((UserDetails) authentication.get().getPrincipal()).getUsername()))
                            ))
                            .requestMatchers(mvc.pattern("/adapters/{adapterId}/**"))
                            .access(AuthorizationManagers.allOf(
                                    AuthenticatedAuthorizationManager.authenticated(),
                                    (authentication, requestAuthorizationContext) -> new AuthorizationDecision(clientRoleService.verifyAdapterAccess(requestAuthorizationContext.getVariables().get("adapterId"), ((UserDetails) authentication.get().getPrincipal()).getUsername()))
                            ))
                            .requestMatchers(mvc.pattern("/health"), mvc.pattern("/authenticate"), mvc.pattern("/display"))
                            .permitAll()
                            .requestMatchers(
                                    mvc.pattern("/swagger-ui/**"),
                                    AntPathRequestMatcher.antMatcher("/v3/api-docs/**"),
                                    AntPathRequestMatcher.antMatcher("/swagger-resources/**"),
                                    AntPathRequestMatcher.antMatcher(swaggerUiConfigUrl + "/**"))
                            .permitAll()
                            .anyRequest()
                            .authenticated();
                })
                .logout(AbstractHttpConfigurer::disable)
                .addFilterBefore(jwtRequestFilter, UsernamePasswordAuthenticationFilter.class)
                .build();
    }

    /**
     * Publishes success and failure events for each authentication attempt made through the
     * ProviderManager below.
     */
    @Bean
    public AuthenticationEventPublisher authenticationEventPublisher() {
        return new DefaultAuthenticationEventPublisher();
    }

    @Bean
    public PreAuthenticationChecks preAuthenticationChecks() {
        return new PreAuthenticationChecks();
    }

    @Bean
    public PostAuthenticationChecks postAuthenticationChecks() {
        return new PostAuthenticationChecks();
    }

    /**
     * Loads the user through the user details service and runs the pre-checks before the password
     * is compared with the encoder. The post-checks run only after the password has matched.
     */
    @Bean
    public DaoAuthenticationProvider daoAuthenticationProvider(
            PasswordEncoder passwordEncoder,
            CallalorUserDetailsServiceImpl callalorUserDetailsService,
            @Qualifier("preAuthenticationChecks") UserDetailsChecker preAuthenticationChecks,
            @Qualifier("postAuthenticationChecks") UserDetailsChecker postAuthenticationChecks
    ) {
        final DaoAuthenticationProvider daoAuthenticationProvider = new DaoAuthenticationProvider();
        daoAuthenticationProvider.setPasswordEncoder(passwordEncoder);
        daoAuthenticationProvider.setUserDetailsService(callalorUserDetailsService);
        daoAuthenticationProvider.setPreAuthenticationChecks(preAuthenticationChecks);
        daoAuthenticationProvider.setPostAuthenticationChecks(postAuthenticationChecks);
        return daoAuthenticationProvider;
    }

    @Bean
    public ProviderManager authenticationManager(
            AuthenticationEventPublisher eventPublisher,
            AuthenticationProvider daoAuthenticationProvider
    ) {
        // The single provider makes up the whole manager; there is no parent manager to fall back
        // to.
        final ProviderManager providerManager = new ProviderManager(daoAuthenticationProvider);
        // By default ProviderManager clears the credentials from a successful Authentication; here
        // they stay available to later code.
        providerManager.setEraseCredentialsAfterAuthentication(false);
        providerManager.setAuthenticationEventPublisher(eventPublisher);
        return providerManager;
    }

    /**
     * Runs when this configuration is initialised and gives the shared
     * AuthenticationManagerBuilder the same user details service and password encoder as the DAO
     * provider.
     */
    @Autowired
    public void initialize(AuthenticationManagerBuilder builder,
                           CallalorUserDetailsServiceImpl callalorUserDetailsService,
                           PasswordEncoder passwordEncoder) throws Exception {

        builder.userDetailsService(callalorUserDetailsService).passwordEncoder(passwordEncoder);
    }

    @Bean
    public CorsConfigurationSource corsConfigurationSource()
    {

        final CorsConfiguration configuration = new CorsConfiguration();
        // cookie
        configuration.setAllowCredentials(true);
        configuration.setAllowedOriginPatterns(Arrays.asList(allowedOriginPatterns.split(",")));
        // Includes OPTIONS so that preflight requests and plain OPTIONS calls pass the CORS check.
        configuration.setAllowedMethods(List.of(HttpMethod.HEAD.name(), HttpMethod.GET.name(), HttpMethod.POST.name(), HttpMethod.PUT.name(), HttpMethod.DELETE.name(), HttpMethod.PATCH.name(), HttpMethod.OPTIONS.name()));
        // Only these three request headers are accepted in a preflight; any other custom header
        // makes the browser block the call.
        configuration.setAllowedHeaders(ImmutableList.of(HttpHeaders.AUTHORIZATION, HttpHeaders.CACHE_CONTROL, HttpHeaders.CONTENT_TYPE));
        final UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        // One configuration covers every path of the application.
        source.registerCorsConfiguration("/**", configuration);
        return source;

    }
}
