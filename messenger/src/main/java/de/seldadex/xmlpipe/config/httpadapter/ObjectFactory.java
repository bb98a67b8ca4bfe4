package de.seldadex.xmlpipe.config.httpadapter;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the de.seldadex.xmlpipe.config.httpadapter package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory
{

  /**
   * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.seldadex.xmlpipe.config.httpadapter
   */
  public ObjectFactory()
  {
  }

  /**
   * Create an instance of {@link HttpAdapter }
   */
  public HttpAdapter createHttpAdapter()
  {
    // A new adapter starts with every field null until it is set or unmarshalled.
    return new HttpAdapter();
  }

  /**
   * Create an instance of {@link HttpAdapter.HttpServer }
   */
  public HttpAdapter.HttpServer createHttpAdapterHttpServer()
  {
    // Nested classes get the outer name as a prefix. For example, HttpAdapter.HttpServer is
    // created by createHttpAdapterHttpServer.
    return new HttpAdapter.HttpServer();
  }

  /**
   * Create an instance of {@link HttpAdapter.HttpReceiver }
   */
  public HttpAdapter.HttpReceiver createHttpAdapterHttpReceiver()
  {
    return new HttpAdapter.HttpReceiver();
  }

  /**
   * Create an instance of {@link HttpAdapter.Messenger }
   */
  public HttpAdapter.Messenger createHttpAdapterMessenger()
  {
    return new HttpAdapter.Messenger();
  }

  /**
   * Create an instance of {@link HttpAdapter.Folders }
   */
  public HttpAdapter.Folders createHttpAdapterFolders()
  {
    return new HttpAdapter.Folders();
  }

  /**
   * Create an instance of {@link HttpAdapter.Log }
   */
  public HttpAdapter.Log createHttpAdapterLog()
  {
    return new HttpAdapter.Log();
  }

  /**
   * Create an instance of {@link UserPassword }
   */
  public UserPassword createUserPassword()
  {
    // UserPassword is not nested in HttpAdapter. It is reached through the UserInformation fields
    // of HttpServer and HttpReceiver.
    return new UserPassword();
  }

}
