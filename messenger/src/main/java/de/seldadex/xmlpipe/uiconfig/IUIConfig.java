package de.seldadex.xmlpipe.uiconfig;

import de.seldadex.common.treejs.TreeItem;
import de.seldadex.xmlpipe.config.uiconfig.OptionType;
import de.seldadex.xmlpipe.config.uiconfig.PackagingType;
import de.seldadex.xmlpipe.config.uiconfig.ProcessingPipelinesType;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.List;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Read and update access to the UI configuration file: which pipelines, packages and options are
 * shown, their defaults, the preferred entries and the menu tree. isLoad reports whether init has
 * read the file. The pipeline and package method groups mirror each other, and the per-ID config
 * getters return null when nothing is defined. updateUIOptions takes ownerPageName first, while
 * updateUIOption and updateUIOptionVisibilty take pageName first.
 */
public interface IUIConfig
{

  // ###############################################################
  // Methoden für den Zugriff auf die UIConfig-Datei
  // ###############################################################

  /**
   * Liest die UIConfig-Datei ein.
   */
  public void init();

  /**
   * @return Ob die UIConfig-Datei geladen wurde
   */
  public boolean isLoad();

  // ###############################################################
  // Methoden für den Zugriff auf Pipelines
  // ###############################################################

  /**
   * @return Liste aller in der UI-Config definierten Pipeline-IDs
   */
  public List<String> getAllDefinedPipelineIds();
 
  /**
   * @return Liste aller Pipeline-IDs die in der UI nicht ausgeblendet sind.
   */
  public List<String> getVisiblePipelineIds();
  
  /**
   * @return 
   * 
   *         Liste aller Pipeline-IDs die in der UI ausgeblendet sind.
   */
  public List<String> getInvisiblePipelineIds();
  
  /**
   * @param pipelineId
   *        Die Pipeline-ID
   * @return Ob die Pipeline in der UI nicht ausgeblendet ist
   */
  public boolean isPipelineVisible(String pipelineId);
  
  /**
   * @param pipelineId
   *        Die Pipeline-ID
   * @return Die spezifische Konfiguration für die Pipeline
   *         (<code>null</code>, wenn keine Konfiguration definiert ist)
   */
  public ProcessingPipelinesType.Pipeline getPipelineConfig(String pipelineId);
  
  /**
   * @param pipelineId
   *        Die Pipeline-ID
   * @param optionId
   *        Die Option-ID
   * @return Die spezifische Konfiguration für die Pipeline-Option
   *         (<code>null</code>, wenn keine Konfiguration definiert ist)
   */
  public OptionType getPipelineOptionConfig(String pipelineId, String optionId);
  
  /**
   * @param pipelineId
   *        Die Pipeline-ID
   * @param optionId
   *        Die Option-ID
   * @return Die spezifische Konfiguration für eine Vater-Pipelineoption
   */
  public OptionType getParentPipelineOptionConfig(String pipelineId, String optionId);
  
  /**
   * @param pipelineId
   *        Die Pipeline-ID
   * @param optionId
   *        Die Option-ID
   * @return die am jüngsten auftretene Vaterkonfiguration 
   */
  public OptionType getYoungestAncestorPipelineOptionConfig(String pipelineId, String optionId);
  
  /**
   * @param pipelineId
   *        Die Pipeline-ID
   * @param optionId
   *        Die Option-ID
   * @return die Sichtbarkeit der konkreten Option in der Pipelineverarbeitung
   */
  public boolean isPipelineOptionVisible(String pipelineId, String optionId);
  
  /**
   * @param pipelineId
   *        Die Pipeline-ID
   * @param optionId
   *        Die Option-ID
   * @return ob alle Eltern-Pipelineoptionen gültig sind
   */
  public boolean checkParentPipelineOptions(String pipelineId, String optionId);
  
  
  // ###############################################################
  // Methoden für den Zugriff auf Pakete
  // ###############################################################
  
  /**
   * @return Liste aller in der UI-Config definierten Pakete-IDs
   */
  public List<String> getAllDefinedPackageIds();
  
  /**
   * @return Liste aller Pakete-IDs die in der UI nicht ausgeblendet sind.
   */
  public List<String> getVisiblePackageIds();
  
  /**
   * @return Liste aller Paket-IDs die in der UI ausgeblendet sind.
   */
  public List<String> getInvisiblePackageIds();
  
  /**
   * @param packageId
   *        Die Pakete-ID
   * @return Ob das Paket in der UI nicht ausgeblendet ist
   */
  public boolean isPackageVisible(String packageId);

  /**
   * @param packageId
   *        Die Pakete-ID
   * @return Die spezifische Konfiguration für das Paket
   *         (<code>null</code>, wenn keine Konfiguration definiert ist)
   */
  public PackagingType.Package getPackageConfig(String packageId);

  /**
   * @param packageId
   *        Die Paket-ID
   * @param optionId
   *        Die Option-ID
   * @return Die spezifische Konfiguration für die Paket-Option
   *         (<code>null</code>, wenn keine Konfiguration definiert ist)
   */
  public OptionType getPackageOptionConfig(String packageId, String optionId);

  /**
   * @param packageId
   *        Die Paketete-ID
   * @param optionId
   *        Die Option-ID
   * @return Die spezifische Konfiguration für eine Vater-Paketoption
   */
  public OptionType getParentPackageOptionConfig(String packageId, String optionId);

  /**
   * @param packageId
   *        Die Paket-ID
   * @param optionId
   *        Die Option-ID
   * @return die am jüngsten auftretene Vaterkonfiguration
   */
  public OptionType getYoungestAncestorPackageOptionConfig(String packageId, String optionId);

  /**
   * @param packageId
   *        Die Paket-ID
   * @param optionId
   *        Die Option-ID
   * @return die Sichtbarkeit der konkreten Option in Abhängigkeit im Paket
   */
  public boolean isPackageOptionVisible(String packageId, String optionId);

  /**
   * @param packageId
   *        Die Pakete-ID
   * @param optionId
   *        Die Option-ID
   * @return ob alle Eltern-Pipelineoptionen gültig sind
   */
  public boolean checkParentPackageOptions(String packageId, String optionId);

  
  /**
   * @param pipelineId
   *        Die Pipeline-ID
   * @param options
   *        Zu prüfende Optionen
   * @return Liste der sichtbaren UIOptions in der verarbeitung der Pipeline
   */
  public List<UIOption> getVisiblePipelineUIOptions(String pipelineId, UIOption[] options);
  
  /**
   * @param pipelineId
   *        Die Pipeline-ID
   * @param options
   *        Optionen für die Defaults gelten sollen
   * @return Liste der sichtbaren UIOptions
   */
  public List<UIOption> getDefaultPipelineUIOptions(String pipelineId, UIOption[] options);
  
  /**
   * @param packageId
   *        Die Paket-ID
   * @param options
   *        Zu prüfende Optionen
   * @return Liste der sichtbaren UIOptions des Pakets
   */
  public List<UIOption> getVisiblePackageUIOptions(String packageId, UIOption[] options);
  
  /**
   * @param packageId
   *        Die Paket-ID
   * @param options
   *        Optionen für denen Defaults gelten sollen
   * @return Liste der sichtbaren UIOptions
   */
  public List<UIOption> getDefaultPackageUIOptions(String packageId, UIOption[] options);
  
  /**
   * Aktualisiert mehrere UIOptions einer Seite.
   */
  public void updateUIOptions(String ownerPageName, String pageName, UIOption[] uiOptions);
  
  /**
   * Aktualisiert eine einzelne UIOption einer Seite.
   */
  public void updateUIOption(String pageName, String ownerPageName, UIOption uiOption);
  
  /**
   * Aktualisiert die Sichtbarkeit einer UIOption einer Seite.
   */
  public void updateUIOptionVisibilty(String pageName, String ownerPageName, UIOption uiOption);
  
  // ###############################################################
  // Sonstige Methoden
  // ###############################################################

  /**
   * @return Die ID der bevorzugten Pipeline
   */
  public String getPreferredPipelineId();

  /**
   * @return Die ID des bevorzugten Pakets
   */
  public String getPreferredPackageId();

  /**
   * Generiert das Menu-Item mit Hilfe der aktuellen UI-Konfiguration.
   * 
   * @param rootMenuItem
   *        Die Wurzel des MenuItem die angepasst werden soll
   */
  public void updateMenuItem(TreeItem rootMenuItem);
  
  /**
   * @param httpServletRequest
   * @return is expert modus enabled
   */
  public boolean isExpertModus(HttpServletRequest httpServletRequest);

}
