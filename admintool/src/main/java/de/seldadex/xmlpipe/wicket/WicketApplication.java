/*
 * Wicket application for the web UI. It creates one task service backed by an asynchronous
 * executor when it is constructed, and it turns on Spring injection for components at init. Each
 * new session is a WicketSession. The Wicket configuration mode follows Messenger's development
 * flag. The authentication manager is supplied from outside through the setter.
 */
package de.seldadex.xmlpipe.wicket;

import de.seldadex.xmlpipe.messenger.Messenger;
import de.seldadex.xmlpipe.wicket.progressbar.spring.AsynchronousExecutor;
import de.seldadex.xmlpipe.wicket.progressbar.spring.ITaskService;
import de.seldadex.xmlpipe.wicket.progressbar.spring.TaskService;

import org.apache.wicket.Request;
import org.apache.wicket.Response;
import org.apache.wicket.Session;
import org.apache.wicket.protocol.http.WebApplication;
import org.apache.wicket.spring.injection.annot.SpringComponentInjector;
import org.springframework.security.authentication.AuthenticationManager;

/**
 * Application object for the web application.
 */
public class WicketApplication extends WebApplication {

    /**
     * Stays null until setAuthenticationManager is called.
     */
    private AuthenticationManager _authenticationManager;

    private final ITaskService _taskService;

    public WicketApplication() {
        // Created once per application instance, so every caller of getTaskService shares the same
        // service and executor.
        this._taskService = new TaskService(new AsynchronousExecutor());
    }

    /**
     * @see org.apache.wicket.Application#init()
     */
    @Override
    public void init() {
        super.init();
        // Registered after the base init, so each component created afterwards has its
        // Spring-annotated fields filled on instantiation.
        addComponentInstantiationListener(new SpringComponentInjector(this));
    }

    /**
     * @see org.apache.wicket.Application#getHomePage()
     */
    @Override
    public Class<?> getHomePage() {
        return null;
    }

    public synchronized ITaskService getTaskService() {
        return _taskService;
    }

    @Override
    public Session newSession(Request request, Response response) {
        return new WicketSession(request);
    }

    @Override
    public String getConfigurationType() {
        // Returns "development" when Messenger reports development mode and "deployment"
        // otherwise, which switches Wicket's runtime settings.
        return Messenger.isDevelopmentMode() ? "development" : "deployment";
    }

    public AuthenticationManager getAuthenticationManager() {
        return this._authenticationManager;
    }

    public void setAuthenticationManager(AuthenticationManager authenticationManager) {
        this._authenticationManager = authenticationManager;
    }

}
