/*
 * Runs a background thread that, every twelve hours, opens a JDBC connection to a local HSQLDB
 * server and issues CHECKPOINT, repeating until the thread is interrupted.
 */
package de.seldadex.xmlpipe.messenger.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class DbCompressThread extends Thread
  {
  public DbCompressThread()
    {
    super("HSQLdbCompressThread");
    }

  @Override
  public void run()
    {
    try
      {
      while (true)
        {
        Thread.sleep(1000 * 60 * 60 * 12); // 12h

        try (Connection con = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost", "sa", "admin");
             Statement stmt = con.createStatement())
          {
          stmt.execute("CHECKPOINT");
          }
        catch (SQLException sqlEx)
          {
          // ignored, the checkpoint is retried after the next interval
          }
        }
      }
    catch (InterruptedException e)
      {
      // An interrupt, caught at the sleep, is the only exit from the endless loop and ends the
      // thread.
      return;
      }
    }
  }
