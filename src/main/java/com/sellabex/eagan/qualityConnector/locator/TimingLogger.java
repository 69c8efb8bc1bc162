package com.sellabex.eagan.qualityConnector.locator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Records nested timing spans. Each entry's path joins the info of the spans that were open when
 * it started.
 */
public class TimingLogger {
  FileOutputStream outstream = null;
  OutputStreamWriter fw = null;
  int nestingLevel;
  ArrayList data = null;

  private class TimingData {
    public String info;
    public String path;
    public long startTime;
    public long endTime;

    public TimingData(String sinfo, String spath) {
      info = new String(sinfo);
      path = new String(spath);
    }
  }

  /**
   * The file is opened in append mode, so runs accumulate. If opening fails, a message is printed
   * and fw stays null, so writeLog writes nothing.
   */
  public TimingLogger(String filename, int max_data) {
    // max_data only sizes the list initially; it is not a limit.
    data = new ArrayList(max_data);
    nestingLevel = 0;
    try {
      outstream = new FileOutputStream(filename, true);
      fw = new OutputStreamWriter(outstream);
    }
    catch(Exception e) {
      e.printStackTrace();
      System.out.println("Could not open Timing Log for edit");
    }

  } // Constructor

  public void startLog(String info) {
    String path = new String("");
    for(int i = 0; i < nestingLevel; i++) {
      path = path + ((TimingData) data.get(i)).info + ":";
    }
    // Example: "EC find a spot" started inside "determine Strategy" gets the path "determine
    // Strategy\t:EC find a spot:". The tab comes from the parent's info.
    path = path + info + ":";
    TimingData currData = new TimingData(info, path);
    currData.info = currData.info + "\t";

    currData.startTime = System.currentTimeMillis();//sets method execution start time.
    // Inserts after the open ancestors, shifting completed entries at this index to the right.
    // Later spans at one level therefore come before earlier ones.
    data.add(nestingLevel, currData);
    nestingLevel++;
  } // startLog

  public int closeLog() {
    // Returns the depth after closing. An unmatched close returns 0 without recording a time.
    nestingLevel--;
    if (nestingLevel < 0)
      return 0;
    ((TimingData) data.get(nestingLevel)).endTime = System.currentTimeMillis();

    return nestingLevel;
  }

  public void clearLog() {
    // Open spans sit at indices below nestingLevel, so this drops only completed entries.
    data.subList(nestingLevel, data.size()).clear();
  }

  public void writeLog() {
    if (nestingLevel != 0)
      System.out.println("Log cannot flush until fully closed");
    else if (fw == null)
      System.out.println("could not write to Timing Log");
    else {
      try {
        // Writes one "path<elapsed ms>\t" line per entry. data is not cleared, so a second write
        // repeats entries unless clearLog runs between.
        for (int i = 0; i < data.size(); i++) {
          fw.write(((TimingData) data.get(i)).path);
          long timeData = ((TimingData) data.get(i)).endTime - ((TimingData) data.get(i)).startTime;
          fw.write(timeData + "\t\n");
        }
        fw.flush();
      }
      catch(IOException e) {
        System.out.println("could not write to Timing Log");
      }
    }

  }


} // Timing Logger
