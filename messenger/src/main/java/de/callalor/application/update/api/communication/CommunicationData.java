/*
 * Holds the state passed through the update communication file: a queue of patch file names, a
 * result code with its description, and an old Java path. The File constructor loads all of these
 * from a properties file, replacing the defaults. writeTo saves the current in-memory values and
 * overwrites the target file. getNextPatch and addNextPatch treat the patch list as a first-in,
 * first-out queue, and their changes stay in memory until writeTo is called.
 */
package de.callalor.application.update.api.communication;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.lang3.StringUtils;

public class CommunicationData {

  private static final String LINE_SEPARATOR = "\n";

  public static final String FILENAME = ".communication";

  public static final String DEFAULT_RELATIVE_PATH = "update/" + FILENAME;

  private static final String PROPERTY_RESULT_CODE = "patch.resultCode";

  private static final String PROPERTY_RESULT_DESCRIPTION = "patch.resultDescription";

  private static final String PROPERTY_PATCHS = "patch.patches";

  private static final String PROPERTY_OLD_JAVA_PATH = "old.java.path";

  /**
   * Starts as SUCCESS for a new object, but reading a file replaces it with whatever the file
   * holds, or null if the key is absent.
   */
  private ResultCode resultCode = ResultCode.SUCCESS;
  private String resultDescription;
  private final List<String> patches = new ArrayList<>();
  private String oldJavaPath;

  public CommunicationData(final File communicationDataFile) throws IOException, ConfigurationException {
    this();

    readFrom(communicationDataFile);
  }

  public CommunicationData() {
  }

  /**
   * The file is parsed completely before clear runs, so a read or parse failure leaves the
   * existing fields untouched.
   */
  private void readFrom(final File communicationDataFile) throws IOException, ConfigurationException {
    final PropertiesConfiguration propertiesConfiguration = new PropertiesConfiguration();
    propertiesConfiguration.getLayout().setLineSeparator(LINE_SEPARATOR);

    try (final FileReader fileReader = new FileReader(communicationDataFile)) {
      propertiesConfiguration.read(fileReader);
    }

    clear();

    // Repeated patch.patches lines come back as a list in file order; a missing key falls back to
    // the empty default, leaving the queue empty.
    patches.addAll(propertiesConfiguration.getCollection(String.class, PROPERTY_PATCHS, new ArrayList<>(), new ArrayList<>()));

    // Converts the stored enum name, such as FAILURE, back to a ResultCode.
    resultCode = propertiesConfiguration.get(ResultCode.class, PROPERTY_RESULT_CODE);
    resultDescription = propertiesConfiguration.getString(PROPERTY_RESULT_DESCRIPTION);

    oldJavaPath = propertiesConfiguration.getString(PROPERTY_OLD_JAVA_PATH);
  }

  private void clear() {
    patches.clear();

    resultCode = null;
    resultDescription = null;

    oldJavaPath = null;
  }

  /**
   * Builds a fresh configuration from the current fields only, so keys already present in the
   * target file are not kept.
   */
  public void writeTo(final File communicationDataFile) throws IOException, ConfigurationException {
    final PropertiesConfiguration propertiesConfiguration = new PropertiesConfiguration();
    propertiesConfiguration.getLayout().setLineSeparator(LINE_SEPARATOR);

    // make sure to have exactly one line for every entry of patches
    propertiesConfiguration.clearProperty(PROPERTY_PATCHS);

    // Each name becomes its own patch.patches line, so the queue [a.jar, b.jar] yields two lines
    // that readFrom returns as a list in the same order.
    for (final String patchFilename : patches) {
      propertiesConfiguration.addProperty(PROPERTY_PATCHS, patchFilename);
    }

    if (resultCode != null) {
      propertiesConfiguration.setProperty(PROPERTY_RESULT_CODE, resultCode.toString());
    }
    propertiesConfiguration.setProperty(PROPERTY_RESULT_DESCRIPTION, resultDescription);

    // A null or blank old Java path is left out of the file, so it reads back as null.
    if (StringUtils.isNotBlank(oldJavaPath)) {
      propertiesConfiguration.setProperty(PROPERTY_OLD_JAVA_PATH, oldJavaPath);
    }

    try (final FileWriter fileWriter = new FileWriter(communicationDataFile)) {
      propertiesConfiguration.write(fileWriter);
    }
  }

  /**
   * Removes and returns the head of the queue: for [a.jar, b.jar] it returns a.jar and leaves
   * [b.jar]; once the queue is empty it returns null.
   */
  public String getNextPatch() {
    if (patches.isEmpty()) {
      return null;
    }

    return patches.remove(0);
  }

  public void addNextPatch(final String patchJarFileName) {
    patches.add(patchJarFileName);
  }

  public ResultCode getResultCode() {
    return resultCode;
  }

  public void setResultCode(final ResultCode resultCode) {
    this.resultCode = resultCode;
  }

  public String getResultDescription() {
    return resultDescription;
  }

  public void setResultDescription(final String resultDescription) {
    this.resultDescription = resultDescription;
  }

  public void setOldJavaPath(final String oldJavaPath) {
    this.oldJavaPath = oldJavaPath;
  }

  public String getOldJavaPath() {
    return oldJavaPath;
  }
}
