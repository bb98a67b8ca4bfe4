/*
 * Resolves configuration resources by searching a class loader built from the config folder and
 * the add-on configs folder first, then falling back to the application's own class loader. init
 * must run before any lookup, because it creates both loaders and their pattern resolvers, and
 * those fields are null until then. A single lookup returns the first hit. The list lookups put
 * config results ahead of application results and drop any application URL that is already in the
 * list.
 */
package de.seldadex.xmlpipe.config;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.AntPathMatcher;

public class ConfigResourceService {
    private static final Logger LOG = LoggerFactory.getLogger("Messenger.ConfigResourceService");

    private IServerConfigBean config;
    /**
     * Searches the config folder first, then the add-on entries in sorted order. Its parent is
     * null, so it delegates only to the bootstrap loader and never sees the application classpath.
     */
    private URLClassLoader configClassLoader;
    private PathMatchingResourcePatternResolver configResolver;

    private ClassLoader applicationClassLoader;
    private PathMatchingResourcePatternResolver applicationResolver;

    public ConfigResourceService(IServerConfigBean config) {
        this.config = config;
    }

    @PostConstruct
    public void init() {
        final ArrayList<URL> urls = new ArrayList<>();
        addFileToList(urls, config.getConfigFolder());

        File addonFolder = config.getAddonsConfigsFolder();
        File[] addons = addonFolder.listFiles();
        // listFiles returns null when the folder is missing or unreadable, and then only the
        // config folder is searched.
        if(addons != null) {
            // Sorting by absolute path while ignoring case makes the search order independent of
            // the unspecified order of listFiles; for example 'B.jar' comes after 'a.jar'.
            Arrays.sort(addons, (a, b) -> a.getAbsolutePath().compareToIgnoreCase(b.getAbsolutePath()));

            for (File file : addons) {
                addFileToList(urls, file);
            }
        }

        this.configClassLoader = new URLClassLoader(urls.toArray(new URL[urls.size()]), null);
        this.configResolver = new PathMatchingResourcePatternResolver(configClassLoader);
        AntPathMatcher matcher = new AntPathMatcher();
        // Only the config resolver matches patterns case-insensitively; the application resolver
        // keeps the default case-sensitive matcher.
        matcher.setCaseSensitive(false);
        this.configResolver.setPathMatcher(matcher);


        this.applicationClassLoader = this.getClass().getClassLoader();
        this.applicationResolver = new PathMatchingResourcePatternResolver(applicationClassLoader);
    }


    /**
     * An entry whose URL cannot be built is logged and skipped, so the remaining folders still
     * join the search path.
     */
    private void addFileToList(ArrayList<URL> urls, File file) {
        try {
            urls.add(file.toURI().toURL());
        } catch (MalformedURLException e) {
            LOG.warn("could not add File to ResourceLoader " + file + e.toString());
        }
    }

    /**
     * Looks the name up in the config loader first, where getURL throws if the resource does not
     * exist there. In that case the application loader is tried, and an IOException from that
     * second lookup reaches the caller.
     */
    public URL getResourceAsURL(String name) throws IOException {
        Resource resource = this.configResolver.getResource(name);

        URL result = null;
        try {
            result = resource.getURL();
        } catch (IOException e) {
            LOG.warn("Cannot resolve URL in config " + name);
            resource = this.applicationResolver.getResource(name);
            result = resource.getURL();
        }
        return result;
    }

    public List<URL> getResourceFolderContentsAsList(String folder) throws IOException {
        ArrayList<URL> urls = new ArrayList<>();

        LOG.trace("looking for resource content: " + folder);
        Resource[] resources = this.configResolver.getResources("classpath*:"+ folder + "/*");
        for (Resource resource : resources) {
            LOG.trace("found config resource:" + resource.getURL().toString());
            urls.add(resource.getURL());
        }
        resources = this.applicationResolver.getResources("classpath*:"+ folder + "/*");
        for (Resource resource : resources) {
            LOG.trace("found app resource:" + resource.getURL().toString());
            if(!urls.contains(resource.getURL()))
            {
                urls.add(resource.getURL());
            }
        }

        return urls;
    }

    /**
     * Unlike the folder variant, an IOException from either resolver is only logged and loses just
     * that resolver's results. This method therefore throws no checked exception and may return an
     * empty list.
     */
    public List<URL> getResourcesAsList(String pattern) {
        ArrayList<URL> urls = new ArrayList<>();

        /* search for the urls first in the config folder then in the packages*/
        LOG.trace("looking for resources: " + pattern);
        try {
            Resource[] resources = this.configResolver.getResources("classpath*:" + pattern);
            for (Resource resource : resources) {
                LOG.trace("found config resource:" + resource.getURL().toString());
                urls.add(resource.getURL());
            }
        }
        catch (IOException ioe){
            LOG.trace("No ressources in config for pattern classpath*:" + pattern);
        }

        try {
            Resource[] resources = this.applicationResolver.getResources("classpath*:" + pattern);
            for (Resource resource : resources) {
                LOG.trace("found app resource:" + resource.getURL().toString());
                if (!urls.contains(resource.getURL())) {
                    urls.add(resource.getURL());
                }
            }
        }
        catch (IOException ioe){
            LOG.trace("No ressources in application for pattern classpath*:" + pattern);
        }
        return urls;
    }

}
