/*
 * Form bean carrying a patch download result to the view. It holds the downloaded and expected
 * patch sizes, which DownloadPatch compares for equality, the patch version, and the running
 * version string. It applies no validation of its own.
 */
package de.seldadex.xmlpipe.admintool.status;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

public class DownloadPatchForm extends XmlPipeForm {
   private static final long serialVersionUID = 5793314370790356559L;

   /**
    * Backs the patchSize property; a long, so sizes beyond 2 GB are representable.
    */
   private long _size;
   private long _expectedPatchSize;
   private String _patchVersion;
   private String _currentVersion;

   public void setPatchSize(final long patchSize) {
      this._size = patchSize;
   }

   public long getPatchSize() {
      return this._size;
   }

   public void setPatchVersion(final String patchVersion) {
      _patchVersion = patchVersion;
   }

   public long getExpectedPatchSize() {
      return _expectedPatchSize;
   }

   public void setExpectedPatchSize(final long expectedPatchSize) {
      _expectedPatchSize = expectedPatchSize;
   }

   public String getPatchVersion() {
      return _patchVersion;
   }

   public void setCurrentVersion(final String current) {
      _currentVersion = current;
   }

   public String getCurrentVersion() {
      return _currentVersion;
   }

}
