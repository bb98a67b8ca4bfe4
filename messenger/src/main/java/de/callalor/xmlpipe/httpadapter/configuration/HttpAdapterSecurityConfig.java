/*
 * Configures Spring Security for the HTTP adapter. The filter chain lets API documentation and
 * Swagger UI paths through without login and requires authentication for every other request.
 * Missing credentials are answered through the HTTP Basic entry point, and the custom filter runs
 * directly after the Basic filter. Credentials are checked by a ProviderManager holding a single
 * DAO provider with pre- and post-authentication checks. That manager is registered as the parent
 * of the global authentication builder, and method-level @Secured checks are enabled.
 */
package de.callalor.xmlpipe.httpadapter.configuration;

import de.callalor.xmlpipe.httpadapter.CustomAuthenticationFilter;
import de.seldadex.xmlpipe.security.acegi.CallalorUserDetailsServiceImpl;
import de.seldadex.xmlpipe.security.acegi.PreAuthenticationChecks;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationEventPublisher;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.DefaultAuthenticationEventPublisher;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configurers.CsrfConfigurer;
import org.springframework.security.core.userdetails.UserDetailsChecker;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.www.BasicAuthenticationEntryPoint;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;
import org.springframework.security.web.servlet.util.matcher.MvcRequestMatcher;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.web.servlet.handler.HandlerMappingIntrospector;

@Configuration
@EnableWebSecurity
@EnableMethodSecurity(securedEnabled = true)
public class HttpAdapterSecurityConfig {

	@Value("${springdoc.swagger-ui.url}")
	private String swaggerUiConfigUrl;

	private final PasswordEncoder passwordEncoder;
	private final BasicAuthenticationEntryPoint basicAuthenticationEntryPoint;
	private final UserDetailsService userDetailsService;
	private final CustomAuthenticationFilter customAuthenticationFilter;

	public HttpAdapterSecurityConfig(PasswordEncoder passwordEncoder, BasicAuthenticationEntryPoint basicAuthenticationEntryPoint, UserDetailsService userDetailsService, CustomAuthenticationFilter customAuthenticationFilter) {
		this.passwordEncoder = passwordEncoder;
		this.basicAuthenticationEntryPoint = basicAuthenticationEntryPoint;
		this.userDetailsService = userDetailsService;
		this.customAuthenticationFilter = customAuthenticationFilter;
	}

	/**
	 * Builds matchers that use Spring MVC's own path matching; the chain uses it for the
	 * swagger-ui pattern.
	 */
	@Bean
	MvcRequestMatcher.Builder mvc(HandlerMappingIntrospector introspector) {
		return new MvcRequestMatcher.Builder(introspector);
	}

	@Bean
	public SecurityFilterChain filterChain(HttpSecurity http, MvcRequestMatcher.Builder mvc) throws Exception {
		// The request rules are checked in order, and the first match wins, so
		// anyRequest().authenticated() must stay last. Placing the custom filter after
		// BasicAuthenticationFilter lets it run once Basic authentication has had its turn.
		http.csrf(CsrfConfigurer::disable)
				.authorizeHttpRequests(auth -> auth
						.requestMatchers(
								mvc.pattern("/swagger-ui/**"),
								AntPathRequestMatcher.antMatcher("/v3/api-docs/**"),
								AntPathRequestMatcher.antMatcher("/swagger-resources/**"),
								AntPathRequestMatcher.antMatcher(swaggerUiConfigUrl + "/**")
						).permitAll()
						.anyRequest().authenticated())
				.httpBasic(basic -> basic.authenticationEntryPoint(basicAuthenticationEntryPoint))
				.addFilterAfter(customAuthenticationFilter, BasicAuthenticationFilter.class);
		return http.build();
	}

	@Bean
	public AuthenticationEventPublisher authenticationEventPublisher() {
		return new DefaultAuthenticationEventPublisher();
	}

	@Bean
	public PreAuthenticationChecks preAuthenticationChecks() {
		return new PreAuthenticationChecks();
	}

	/**
	 * Loads users through the injected user details service and runs the given checkers before and
	 * after the password comparison.
	 */
	@Bean
	public DaoAuthenticationProvider daoAuthenticationProvider(PasswordEncoder passwordEncoder, CallalorUserDetailsServiceImpl callalorUserDetailsService, UserDetailsChecker preAuthenticationChecks, UserDetailsChecker postAuthenticationChecks) {
		DaoAuthenticationProvider daoAuthenticationProvider = new DaoAuthenticationProvider();
		daoAuthenticationProvider.setPasswordEncoder(passwordEncoder);
		daoAuthenticationProvider.setUserDetailsService(callalorUserDetailsService);
		daoAuthenticationProvider.setPreAuthenticationChecks(preAuthenticationChecks);
		daoAuthenticationProvider.setPostAuthenticationChecks(postAuthenticationChecks);
		return daoAuthenticationProvider;
	}

	/**
	 * The builder's own provider uses the injected UserDetailsService and encoder. ProviderManager
	 * falls back to its parent, the bean below, when none of its own providers returns a result.
	 */
	@Autowired
	public void configureGlobal(AuthenticationManagerBuilder auth, ProviderManager providerManager) throws Exception {
		auth.userDetailsService(userDetailsService).passwordEncoder(passwordEncoder);
		auth.parentAuthenticationManager(providerManager);
	}

	@Bean
	public ProviderManager authenticationManager(AuthenticationEventPublisher eventPublisher, AuthenticationProvider daoAuthenticationProvider) {
		// Turning off credential erasure keeps the credentials inside the returned Authentication
		// after a successful login. The publisher emits success and failure events for each
		// attempt.
		ProviderManager providerManager = new ProviderManager(new AuthenticationProvider[]{daoAuthenticationProvider});
		providerManager.setEraseCredentialsAfterAuthentication(false);
		providerManager.setAuthenticationEventPublisher(eventPublisher);
		return providerManager;
	}
}
