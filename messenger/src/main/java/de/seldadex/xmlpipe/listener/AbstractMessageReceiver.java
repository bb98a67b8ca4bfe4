/*
 * Serves as the base for HTTP message listeners. GET requests render an HTML status page built
 * from the activation, licence, maintenance and reference-date state. POST requests run a
 * readiness check, then hand the request to the subclass's processRequest, with processResult and
 * handleException as hooks for the outcome. During each POST a lock object is registered with the
 * maintenance manager and thread caches for profiles and agreements are set up; both are undone in
 * a finally block so neither outlives the request. The HTML header and footer are loaded once when
 * the class loads and are shared by all instances.
 */
package de.seldadex.xmlpipe.listener;

import de.callalor.xmlpipe.metrics.MetricsService;
import de.callalor.xmlpipe.metrics.XPMetrics;
import de.callalor.xmlpipe.metrics.XPTimer;
import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.MaintenanceException;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.MessengerException;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;

/**
 * T is the result type produced by processRequest; a null result is reported with result code 204,
 * and any other result with 200 and passed on to processResult.
 */
public abstract class AbstractMessageReceiver<T> implements IMessageReceiver
{
   /**
    * Used when the hide-servername property is absent, so POST responses carry the Server header
    * unless configured otherwise.
    */
   private static final String DEFAULT_HIDE_SERVERNAME = "false";
   /**
    * Boolean to configure if server name shall be sent to http client
    */
   private static final String PROPERTY_HIDE_SERVERNAME = "callalor.hide-servername";

   protected static final String BASE64 = "base64";
   protected static final String SERVER = "Server";
   private static final String TEXT_HTML = "text/html";
   /**
    * Custom HTTP return header to transport "XP Downtime until" information to the connected sender 
    */
   public static final String MAINTENANCE_HTTP_HEADER = "x-pontonxp-downtime-end";

   private final ActivationControl _activationControl;
   protected final MessengerActivation activationProvider;
   private final MaintenanceManager _maintenanceManager;
   private final ReferenceDateTask referenceDateTask;
   private final IMessengerProperties _messengerProperties;
   /**
    * Page fragments written before and after the status rows, filled once in the static
    * initializer; if reading a resource fails, the fragment keeps whatever was appended before the
    * failure, down to an empty string.
    */
   private static final String HEADER;
   private static final String FOOTER;

   private static final String PROPERTY_MESSENGER_NAME = "messenger.name";
   /**
    * Set in the static initializer from the messenger.name system property, cut to 40 characters;
    * null when the property is unset or blank, in which case the status page omits the name row.
    */
   public static String MESSENGER_NAME;

   private final MetricsService metricsService;

   static
   {
      String messengerName = System.getProperty(PROPERTY_MESSENGER_NAME);
      if (messengerName != null && !messengerName.trim().isEmpty())
      {
         // Example: a 50-character name keeps only its first 40 characters, while a name of
         // exactly 40 is kept whole.
         if (messengerName.length() > 40)
         {
            MESSENGER_NAME = messengerName.substring(0, 40);
         } else
         {
            MESSENGER_NAME = messengerName;
         }
      } else
      {
         MESSENGER_NAME = null;
      }

      {
         InputStream headerIS = null;
         StringBuilder headerSB = new StringBuilder();
         try
         {
            headerIS = 	AbstractMessageReceiver.class.getResourceAsStream("/listener-status-header.html");
            for (int i = headerIS.read(); i != -1; i = headerIS.read())
            {
               headerSB.append((char) i);
            }
         } catch (Exception e)
         {
            e.printStackTrace();
         }
         finally
         {
            try
            {
               headerIS.close();
            } catch (Exception ignoredExeption){}
         }
         HEADER = headerSB.toString();
      }
      {
         InputStream footerIS = null;
         StringBuilder footerSB = new StringBuilder();
         try
         {
            footerIS = 	AbstractMessageReceiver.class.getResourceAsStream("/listener-status-footer.html");
            for (int i = footerIS.read(); i != -1; i = footerIS.read())
            {
               footerSB.append((char) i);
            }
         } catch (Exception e)
         {
            e.printStackTrace();
         }
         finally
         {
            try
            {
               footerIS.close();
            } catch (Exception ignoredExeption){}
         }
         // The %YEAR% placeholder is replaced with the year at class load time, so the footer
         // shows that year for every later request.
         FOOTER = footerSB.toString().replace("%YEAR%",
               Integer.toString(Calendar.getInstance().get(Calendar.YEAR)));
      }
   }

   protected AbstractMessageReceiver(final ActivationControl activationControl,
         final MessengerActivation activationProvider, final MaintenanceManager maintenanceManager,
         final ReferenceDateTask referenceDateTask, final IMessengerProperties messengerProperties,
         final MetricsService metricsService)
   {
      super();
      this._activationControl = activationControl;
      this.activationProvider = activationProvider;
      this._maintenanceManager = maintenanceManager;
      this.referenceDateTask = referenceDateTask;
      this._messengerProperties = messengerProperties;
      this.metricsService = metricsService;
   }

   /**
    * Builds one table row from a label cell with a trailing colon, a value cell whose font id is
    * fontType (ok, error or content on the status page), and a filler cell spanning four columns.
    * Values are inserted verbatim, so callers escape any untrusted text first, as printStatusPage
    * does for the requestor IP.
    */
   private String getOutputFor(final String param, final String value, final String fontType)
   {
      String result = "                     <tr>\r\n"
            + "                        <td height=\"10\" style=\"padding-left: 5;\"><font class=\"font2\" id=\"content\">"
            + param
            + ":</font></td>\r\n"
            + "                        <td height=\"10\"><font class=\"font2\" id=\""
            + fontType
            + "\">"
            + value
            + "</font></td>\r\n"
            + "                        <td colspan=\"4\">&nbsp;</td>\r\n" + "                     </tr>\r\n";

      return result;
   }

   /**
    * Spacer row spanning all six columns, which separates the service status block from the
    * request details.
    */
   private String getOutputForEmptyRow()
   {
      String result = "                     <tr>\r\n"
            + "                        <td colspan=\"6\">&nbsp;</td>\r\n"
            + "                     </tr>\r\n";

      return "                     <tr>\r\n"
            + "                        <td colspan=\"6\">&nbsp;</td>\r\n"
            + "                     </tr>\r\n";
   }

   /**
    * Escapes HTML special characters; null stays null.
    */
   private static String escapeHtml(final String text)
   {
      if (text == null)
      {
         return null;
      }
      // Ampersand is replaced first so the entities produced by the later replacements are not
      // escaped again; for example a<b becomes a&lt;b rather than a&amp;lt;b.
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
            .replace("'", "&#39;");
   }

   /**
    * Logs at debug level only the first value of the User-Agent and Server headers, and skips any
    * header that is missing or empty.
    */
   protected void logUserInformation(final MimeMessage mimeMessage) throws MessagingException
   {
      String[] agent = mimeMessage.getHeader("User-Agent");
      if (agent != null && agent.length > 0)
      {
         getLogger().debug("http-user-agent: " + agent[0]);
      }
      String[] server = mimeMessage.getHeader(SERVER);
      if (server != null && server.length > 0)
      {
         getLogger().debug("http-server: " + server[0]);
      }
   }

   protected abstract Logger getLogger();

   /**
    * Writes each header as a "Key: value" line, then a blank line, then the raw body, mirroring an
    * HTTP message layout. An existing file is overwritten, and try-with-resources closes the
    * stream even when a write fails.
    */
   protected void storeWiredData(final File ouputFile, final Map<String, String> headers, final byte[] dataBytes)
         throws IOException
   {
      try (OutputStream out = new BufferedOutputStream(Files.newOutputStream(ouputFile.toPath())))
      {
         for (Map.Entry<String, String> header : headers.entrySet())
         {
            out.write((header.getKey() + ": " + header.getValue() + "\r\n").getBytes());
         }
         out.write("\r\n".getBytes());
         out.write(dataBytes);
      }

   }

   /**
    * Status precedence: an inactive activation wins over a disabled feature, which wins over
    * maintenance mode, so only the first failing check sets the text. An ActivationException from
    * isFeatureEnabled leaves the feature treated as disabled.
    */
   protected void printStatusPage(final MessageResponse messageResponse, final String requestorIP) throws IOException
   {

      String content = getOutputFor("Messenger Version", Constants.getXP_VERSION(), "content");

      if (MESSENGER_NAME != null)
      {
         content += getOutputFor("Messenger Name", MESSENGER_NAME, "content");
      }

      boolean isFeatureEnabled = false;
      try
      {
         isFeatureEnabled = isFeatureEnabled();
      } catch (ActivationException e)
      {
      }

      String color = "ok";
      String text = "This Service is accepting Messages";

      if (!_activationControl.isActive())
      {
         color = "error";
         text = "This Service is currently NOT accepting Messages";
      } else if (!isFeatureEnabled)
      {
         color = "error";
         text = getMessengerExceptionText();
      } else if (_maintenanceManager.isRejectInboundMSGs())
      {
         color = "error";
         text = "Server is currently not accepting messages: Messenger is running in a Maintenance Mode until "
               + _maintenanceManager.getEndTime();
      }

      content += getOutputFor("Status of " + getServiceName(), text, color);

      String licenseText = null;
      // A failure while reading licence data becomes a text row instead of aborting the page.
      try
      {
         if (!_activationControl.isLicensed())
         {
            licenseText = "TRIAL Version";
         } else
         {
            licenseText = activationProvider.getCompanyName();
         }
      } catch (Exception e)
      {
         licenseText = "Problem with License detected";
      }

      content += getOutputFor("Licensed for", licenseText, "ok");

      content += getOutputForEmptyRow();

      // the requestor IP comes from a client supplied header
      content += getOutputFor("Status Request came from IP", escapeHtml(requestorIP), "content");

      // Both times are rendered with Date.toString, which uses the JVM default time zone.
      Date refTime = referenceDateTask.getReferenceDate();
      Date sysTime = new Date();
      content += getOutputFor("Status Request system time", sysTime.toString(), "content");
      content += getOutputFor("Status Request reference time", refTime.toString(), "content");

      messageResponse.write(HEADER);
      messageResponse.write(content);
      messageResponse.write(FOOTER);
   }

   /**
    * Hook for any throwable not matched by the specific catches in receivePostRequest; the default
    * does nothing, so no result is set on the response here.
    */
   protected void handleException(final Throwable exception, final MessageResponse messageResponse) throws IOException
   {

   }

   /**
    * Called only for non-null results from processRequest, after the result headers are added; the
    * default writes nothing.
    */
   protected void processResult(final T request, final MessageResponse messageResponse) throws Exception
   {
   }

   /**
    * Registers an in-flight request with the maintenance manager; receivePostRequest pairs every
    * call with removeLock on the same object in a finally block.
    */
   protected void putLock(final Object lock)
   {
      _maintenanceManager.putLock(lock);
   }

   protected void removeLock(final Object lock)
   {
      _maintenanceManager.removeLock(lock);
   }

   /**
    * Splits once on '?' and takes the second part, then splits on '&' and '='; keys and values are
    * URL-decoded as UTF-8, and repeated keys collect their values in order. Example: /x?a=1&a=2&b
    * gives {a=[1, 2], b=[""]}, and a URL without a query gives an empty map.
    */
   public Map<String, List<String>> getQueryParams(final String url)
   {
      Map<String, List<String>> params = new HashMap<>();
      String[] urlParts = url.split("\\?");
      if (urlParts.length > 1)
      {
         String query = urlParts[1];
         for (String param : query.split("&"))
         {
            String[] pair = param.split("=");
            String key = URLDecoder.decode(pair[0], StandardCharsets.UTF_8);
            String value = "";
            if (pair.length > 1)
            {
               value = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
            }

            List<String> values = params.get(key);
            if (values == null)
            {
               values = new ArrayList<>();
               params.put(key, values);
            }
            values.add(value);
         }
      }

      return params;
   }

   /**
    * Checks run in order: activation must be active (else code 2000); then, for non-trial
    * installations only, the feature check (code 1026, also when it throws); then maintenance
    * mode. Trial versions skip the feature check entirely.
    */
   protected void checkIfMessengerIsReady() throws MessengerException, MaintenanceException
   {
      if (!_activationControl.isActive())
      {
         throw new MessengerException(2000, "Server is currently not accepting messages");
      } else
      {
         if (!activationProvider.isTrialVersion())
         {
            try
            {
               if (!isFeatureEnabled())
               {
                  throw new MessengerException(1026, getMessengerExceptionText());
               }
            } catch (ActivationException ex)
            {
               getLogger().warn(ex.toString());
               throw new MessengerException(1026, ex.toString());
            }
         }
         if (_maintenanceManager.isRejectInboundMSGs())
         {
            // The end time travels with the exception so receivePostRequest can send it in the
            // downtime response header.
            throw new MaintenanceException(_maintenanceManager.getEndTime(), "Server is currently not accepting messages: Messenger is running in a Maintenance Mode until "
                  + _maintenanceManager.getEndTime());
         }
      }
   }

   /**
    * The default accepts every request; an override returning false makes the status page and the
    * readiness check use getMessengerExceptionText as the reason.
    */
   protected boolean isFeatureEnabled() throws ActivationException
   {
      return true;
   }

   protected String getMessengerExceptionText()
   {
      return "";
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public MessageResponse receiveGetRequest(final MessageRequest messageRequest) throws IOException
   {
      // Always answers 200 with the status page, and unlike POST it sends the Server header
      // regardless of the hide-servername setting.
      getLogger().info("received GET request to " + messageRequest.getRequestServletPath());
      MessageResponse messageResponse = new MessageResponse();
      messageResponse.addHeader("Content-Type", "text/html; charset=UTF-8");
      messageResponse.addHeader(SERVER, Constants.getHTTP_XP_NAME());

      String ipAddress = messageRequest.getHeader("X-Forwarded-For");

      printStatusPage(messageResponse, ipAddress);
      messageResponse.setResult(200, "OK");
      return messageResponse;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public MessageResponse receivePostRequest(final MessageRequest messageRequest) throws IOException
   {
      getLogger().info("received POST request to " + messageRequest.getRequestServletPath());
      MessageResponse messageResponse = new MessageResponse();

      if (!isHideServerName())
      {
         messageResponse.addHeader(SERVER, Constants.getHTTP_XP_NAME());
      }

      // Init thread caches for profiles and agreements
      Profiles.initThreadCache();
      Agreements.initThreadCache();

      // A fresh object per request identifies this request to the maintenance manager, so
      // removeLock removes exactly this entry.
      Object lockObject = new Object();
      // The timer context closes when the try block ends, before any catch handler runs, so the
      // recorded time covers the readiness check, processing and result handling.
      try (XPTimer.Context adapterQueueTimer = metricsService.getTimer(XPMetrics.MESSAGES_INBOUND_LISTENER_QUEUE_TIME).time())
      {
         // The lock is registered before the readiness check, and the finally block removes it on
         // every path, including rejected requests.
         putLock(lockObject);
         checkIfMessengerIsReady();

         // Exceptions other than MessengerException and MaintenanceException from processing or
         // processResult are passed to handleException.
         T result = processRequest(messageRequest);
         messageResponse.addHeader("X-Result-Description", "OK");
         if (result == null)
         {
            messageResponse.addHeader("X-Result-Code", "204");
         } else
         {
            messageResponse.addHeader("X-Result-Code", "200");
            processResult(result, messageResponse);
         }
      } catch (MessengerException me)
      {
         final String errorMessage = "Received POST, but messenger is not accepting messages. " + me.getMessage();
         getLogger().error(errorMessage);
         // Readiness failures return HTTP 500 with a generic reason, and the detailed message only
         // reaches the log.
         messageResponse.setResult(500, "Messenger is currently not accepting messages");
      } catch (MaintenanceException me)
      {
         getLogger().debug(me.toString());
         if (me.getEndTime() == null)
         {
            getLogger().warn("Maintenance end time currently not detectable.");
         } else
         {
            // The end time is sent as epoch milliseconds; for example, one second after the epoch
            // is sent as 1000.
            messageResponse.addHeader(MAINTENANCE_HTTP_HEADER, String.valueOf(me.getEndTime().getTime()));
         }
         messageResponse.setResult(500, me.getMessage());
      } catch (Throwable e)
      {
         handleException(e, messageResponse);
      } finally
      {
         // Cleanup reverses setup: the lock is removed, then the agreement and profile caches are
         // cleared, so nothing from this request stays on the thread.
         removeLock(lockObject);
         Agreements.clearThreadCache();
         Profiles.clearThreadCache();
      }

      return messageResponse;
   }

   /**
    * Subclass work for one POST; returning null signals no content and yields X-Result-Code 204.
    */
   protected abstract T processRequest(MessageRequest messageRequest) throws Exception;

   /**
    * Only "true", in any letter case, hides the Server header; any other value, such as "yes",
    * parses as false.
    */
   protected boolean isHideServerName()
   {
      String value = _messengerProperties.getProperty(PROPERTY_HIDE_SERVERNAME, DEFAULT_HIDE_SERVERNAME);
      return Boolean.parseBoolean(value);
   }

   @Override
   public abstract String getServiceName();

   protected ReferenceDateTask getReferenceDateTask()
   {
      return referenceDateTask;
   }
}
