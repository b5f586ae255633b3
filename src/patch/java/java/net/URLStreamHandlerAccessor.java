/*
 * Exposes a URLStreamHandler's protected methods to callers outside java.net by delegating each
 * call to the handler given at construction. Being declared in java.net is what grants this class
 * that protected access.
 */
package java.net;

import java.io.IOException;

/**
 * A wrapper exposing the protected methods of a URL stream handler.
 */

public class URLStreamHandlerAccessor
{
  /**
   * Set once in the constructor and returned unchanged by getWrappedHandler.
   */
  private URLStreamHandler _realHandler;

  public URLStreamHandlerAccessor(URLStreamHandler iHandler)
  {
    _realHandler = iHandler;
  }

  public URLConnection openConnection(URL u) throws IOException
  {
      return _realHandler.openConnection(u);
  }
  
  public void parseURL(URL u, String spec, int start, int limit)
  {
    _realHandler.parseURL(u, spec, start, limit);
  }
  
  public String toExternalForm(URL u)
  {
    return _realHandler.toExternalForm(u);
  }
  
  public void setURL(URL u, String protocol, String host, int port, String file, String ref)
  {
    _realHandler.setURL(u, protocol, host, port, file, ref);
  }

  public URLStreamHandler getWrappedHandler()
  {
    return _realHandler;
  }
}
