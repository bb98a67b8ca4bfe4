/*
 * Loads adapter classes and resources from its own URLs while routing a fixed set of shared names
 * through the parent loader. Every lookup first calls isSharedResource, a prefix test against
 * SHARED_RESOURCES. Shared names go parent-first, as standard delegation does, so the adapter and
 * the host see one copy of each listed type. Any other name is searched child-first in this
 * loader's URLs and then falls back to the parent's parent, skipping the parent.
 */
package de.seldadex.xmlpipe.adapter;

import de.seldadex.xmlpipe.adapter.activation.MimeTypeMapper;
import de.seldadex.common.file.FileUtils;
import de.seldadex.xmlpipe.adapter.util.StringUtils;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.BackEndMessageException;
import de.seldadex.xmlpipe.message.EncodingMap;
import de.seldadex.xmlpipe.message.IAttachment;
import de.seldadex.xmlpipe.message.IBackEndMessage;
import de.seldadex.xmlpipe.message.IPapinetMessage;
import de.seldadex.xmlpipe.message.ITempCleanup;
import de.seldadex.xmlpipe.message.NoBackendEnvelopeException;
import de.seldadex.xmlpipe.message.ProcessingDirective;
import de.seldadex.xmlpipe.message.SAXEnvelopeParser;
import de.seldadex.xmlpipe.message.SAXPath;
import de.seldadex.xmlpipe.message.SAXWriter;
import de.seldadex.xmlpipe.message.StopParsingException;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class AdapterURLClassLoader extends URLClassLoader {

  /**
   * Names matched as prefixes by isSharedResource; filled once in the static block below and only
   * read afterwards.
   */
  private static final Set<String> SHARED_RESOURCES = new HashSet<>();

  static {
    SHARED_RESOURCES.add(MimeTypeMapper.class.getName());
    SHARED_RESOURCES.add(FileUtils.class.getName());
    SHARED_RESOURCES.add(StringUtils.class.getName());

    SHARED_RESOURCES.add(AdapterException.class.getName());
    SHARED_RESOURCES.add(AgreementPartners.class.getName());
    SHARED_RESOURCES.add(ExtendedMessageResult.class.getName());
    SHARED_RESOURCES.add(IAgreementEventListener.class.getName());
    SHARED_RESOURCES.add(IErrorNotificationHandler.class.getName());
    SHARED_RESOURCES.add(IInternalAdapter.class.getName());
    SHARED_RESOURCES.add(IMessageStatusHandler.class.getName());
    SHARED_RESOURCES.add(IMessengerCommunication.class.getName());
    SHARED_RESOURCES.add(IMessengerCommunicationFactory.class.getName());
    SHARED_RESOURCES.add(IPartnerCertificateEventListener.class.getName());
    SHARED_RESOURCES.add(IPartnerEventListener.class.getName());
    SHARED_RESOURCES.add(ISpecificAdapter.class.getName());
    SHARED_RESOURCES.add(MessageResult.class.getName());
    SHARED_RESOURCES.add(MessengerCommunicationFactory.class.getName());
    SHARED_RESOURCES.add(StatusResult.class.getName());

    SHARED_RESOURCES.add(BackEndMessage.class.getName());
    SHARED_RESOURCES.add(BackEndMessageException.class.getName());
    SHARED_RESOURCES.add(EncodingMap.class.getName());
    SHARED_RESOURCES.add(IAttachment.class.getName());
    SHARED_RESOURCES.add(IBackEndMessage.class.getName());
    SHARED_RESOURCES.add(IPapinetMessage.class.getName());
    SHARED_RESOURCES.add(ITempCleanup.class.getName());
    SHARED_RESOURCES.add(NoBackendEnvelopeException.class.getName());
    SHARED_RESOURCES.add(ProcessingDirective.class.getName());
    SHARED_RESOURCES.add(SAXEnvelopeParser.class.getName());
    SHARED_RESOURCES.add(SAXPath.class.getName());
    SHARED_RESOURCES.add(SAXWriter.class.getName());
    SHARED_RESOURCES.add(StopParsingException.class.getName());

    // A package name rather than a class name, so by prefix it covers every class under
    // javax.xml.stream.
    SHARED_RESOURCES.add("javax.xml.stream");
  }

  /**
   * The given loader becomes the parent; non-shared lookups go on to that loader's own parent, so
   * it needs a parent of its own for those fallbacks.
   */
  public AdapterURLClassLoader(URL[] urls, ClassLoader classLoader) {
    super(urls, classLoader);
  }


  /* (non-Javadoc)
   * @see java.lang.ClassLoader#getResource(java.lang.String)
   */
  @Override
  public URL getResource(String name) {
    URL url = null;
    // Shared names try the parent, then this loader's URLs; other names try this loader's URLs,
    // then the grandparent. Null is returned only when both sources of the chosen branch miss.
    if (isSharedResource(name)) {
      url = getParent().getResource(name);
      if (url == null) {
        url = findResource(name);
      }
    } else {
      url = findResource(name);
      if (url == null) {
        url = getMainClassLoader().getResource(name);
      }
    }
    return url;
  }

  /**
   * gets the grandparent classloader, used as fallback for non-shared resources
   *
   * @return the parent of the parent classloader
   */
  private ClassLoader getMainClassLoader() {
    return getParent().getParent();
  }

  /* (non-Javadoc)
   * @see java.lang.ClassLoader#getResources(java.lang.String)
   */
  @Override
  public Enumeration<URL> getResources(String name) throws IOException {
    // Unlike getResource, both sources of the branch are always read and concatenated, so
    // duplicates are kept and the order shows precedence: for a shared name the parent's URLs come
    // before this loader's.
    ArrayList<URL> resources = new ArrayList<>();
    Enumeration<URL> e = null;
    if (isSharedResource(name)) {
      e = getParent().getResources(name);
      while (e.hasMoreElements()) {
        resources.add(e.nextElement());
      }
      e = findResources(name);
      while (e.hasMoreElements()) {
        resources.add(e.nextElement());
      }
    } else {
      e = findResources(name);
      while (e.hasMoreElements()) {
        resources.add(e.nextElement());
      }
      e = getMainClassLoader().getResources(name);
      while (e.hasMoreElements()) {
        resources.add(e.nextElement());
      }
    }
    return Collections.enumeration(resources);
  }

  /**
   * tests if the given resource name is a common resource
   *
   * @param name the resource or class name
   * @return true if the resource is shared, false otherwise
   */
  private boolean isSharedResource(String name) {
    // Plain startsWith, so "javax.xml.stream.XMLInputFactory" matches the package entry, and a
    // nested class name such as "de.seldadex.xmlpipe.message.SAXPath$1" matches its outer class
    // entry. Each call is a linear scan over the set.
    for (String sharedResource : SHARED_RESOURCES) {
      if (name.startsWith(sharedResource)) {
        return true;
      }
    }
    return false;
  }

  /* (non-Javadoc)
   * @see java.lang.ClassLoader#loadClass(java.lang.String, boolean)
   */
  @Override
  protected synchronized Class<?> loadClass(String name, boolean resolve) throws
      ClassNotFoundException {
    Class<?> clazz;
    // Shared classes use the inherited parent-first loadClass, which handles resolve itself.
    if (isSharedResource(name)) {
      clazz = super.loadClass(name, resolve);
    } else {
      // Checked first because defining the same class name twice in one loader throws
      // LinkageError.
      clazz = findLoadedClass(name);
      if (clazz == null) {
        try {
          clazz = findClass(name);
        } catch (ClassNotFoundException | SecurityException e) {
          // Classes missing from this loader's URLs, or refused with SecurityException, come from
          // the grandparent, bypassing the parent; a ClassNotFoundException there propagates to
          // the caller.
          clazz = getMainClassLoader().loadClass(name);
        }
      }
      if (resolve) {
        resolveClass(clazz);
      }
    }
    return clazz;
  }


}
