/*
 * Lets an implementing component receive the admin tool's navigation tree.
 */
package de.seldadex.xmlpipe.admintool.treejs;

public interface IAdmintoolTreeManipulator {

    void setAdmintree(AdmintoolTreeLayout admintree);
}
