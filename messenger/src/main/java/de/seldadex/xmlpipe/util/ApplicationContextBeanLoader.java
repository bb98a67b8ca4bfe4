/*
 * Gives subclasses a way to look up a bean by type in a Spring ApplicationContext, returning null
 * when none matches or the lookup fails.
 */
package de.seldadex.xmlpipe.util;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.springframework.context.ApplicationContext;

public abstract class ApplicationContextBeanLoader
{
  protected static Log _log;
  protected final ApplicationContext _applicationContext;

  protected ApplicationContextBeanLoader( ApplicationContext applicationContext )
  {
    _applicationContext = applicationContext;
  }

  @SuppressWarnings( "unchecked" )
  protected <T> T getBean( final Class<T> clazz )
  {
    T bean = null;

    try
    {
      Map<String, T> beans = _applicationContext.getBeansOfType( clazz );
      if ( beans.size() > 0 )
      {
        // With several matching beans, whichever the map iterates first is returned.
        bean = beans.values().iterator().next();
      }
    }
    catch ( Throwable e )
    {
      // Any Throwable is logged and swallowed, so callers see null.
      _log.fatal( "Could not initialize bean.", e );
    }

    return bean;
  }
}
