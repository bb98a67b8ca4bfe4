/*
 * Declares the lookups over configured XML schema sets. Callers can find schema data by content
 * property, by namespace and location metadata, by type and version, by set name, or by id. They
 * can also list set names and schema types. reinit and the grammar-pool flag cover reloading.
 */
package de.seldadex.xmlpipe.config;

import de.seldadex.xmlpipe.config.schemaset.SchemaSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface ISchemataConfig {

	public List<String> getSchemaSetNames();
	public List<String> getInternalSchemaSetNames();

    void reinit();

    boolean getReinitGrammarPool();

    void setReinitGrammarPool(final boolean reinit);

    /**
     * Lookups that can match more than one schema set declare MultipleSchemaSetFoundException,
     * while the set-qualified lookups name the set and do not.
     */
    SchemaData fetchSchemaDataFromContentProperty(final String nsProperty, final String nsValue) throws MultipleSchemaSetFoundException;

    SchemaData fetchSchemaDataFromMetaData(final String namespaceUri, final String schemaLocation, final String systemId, final String rootElement) throws MultipleSchemaSetFoundException;

    SchemaData getSchemaByTypeVersion(final String type, final String version) throws MultipleSchemaSetFoundException;

    boolean isTypeVersionAmbiguous(final String type, final String version);

    int getPriorityBySetTypeVersion(final String setName, final String type, final String version);

    SchemaData getSchemaBySetTypeVersion(final String setName, final String type, final String version);

    Optional<SchemaSet> findSchemaSet(final String setName);

    ArrayList<String> getSchemaSetNames(final String[] schemaLocations);

    SchemaSet.Schema[] getSchemaTypesFor(final String setName);

    File getXslFolder();

    Set<SchemaData> getAllSchemaData();

    SchemaData findSchemaDataById(final String id);
}
