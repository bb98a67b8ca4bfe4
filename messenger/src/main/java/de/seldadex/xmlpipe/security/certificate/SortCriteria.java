package de.seldadex.xmlpipe.security.certificate;

/**
 * Sort criteria for certificate chooser used to determine the next certificate.
 * Each criterion adds its points when the compared certificates match in it.
 */

public enum SortCriteria {
  /**
   * Weights are spaced so that a higher criterion outweighs all lower ones together. KEY_USAGE
   * (2000) beats 1000 + 500 + 100 + 10 = 1610.
   */
  SUBJECT(500),
  EXTENDED_KEY_USAGE(1000),
  KEY_USAGE(2000),
  CN(100),
  ISSUER(10);

  /**
   * value of certificate points for the current sort criteria
   */

  private final int points;

  SortCriteria(final int points) {
    this.points = points;
  }

  public int getPoints() {
    return this.points;
  }

}
