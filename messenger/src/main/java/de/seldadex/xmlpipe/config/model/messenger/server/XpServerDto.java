/*
 * Holds a server's connector list as a value object with a chainable setter and list-based
 * equality, hashing and text form.
 */
package de.seldadex.xmlpipe.config.model.messenger.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class XpServerDto {
  private List<XpConnectorDto> connectorDtos;

  public List<XpConnectorDto> getConnectors() {
    // Returns the stored list itself, so caller edits change this object; null until setConnectors
    // runs.
    return this.connectorDtos;
  }

  public XpServerDto setConnectors(final List<XpConnectorDto> connectorDtos) {
    // Copies the argument, decoupling it from the caller's list; a null argument throws
    // NullPointerException.
    this.connectorDtos = new ArrayList<>(connectorDtos);
    return this;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof final XpServerDto serverDto)) return false;
    // Two objects whose lists are both unset compare equal.
    return Objects.equals(this.connectorDtos, serverDto.connectorDtos);
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.connectorDtos);
  }

  @Override
  public String toString() {
    return "XpServerDto{" +
        "connectorDtos=" + this.connectorDtos +
        '}';
  }
}
