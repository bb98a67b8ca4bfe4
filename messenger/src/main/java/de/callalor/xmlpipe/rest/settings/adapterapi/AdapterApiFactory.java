/*
 * Converts adapter api settings between AdapterApiDto and XpAdapterApiDto using ModelMapper's
 * property matching. Properties convert only where the two types' accessor names line up.
 */
package de.callalor.xmlpipe.rest.settings.adapterapi;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.adapterapi.XpAdapterApiDto;

import java.util.Objects;

import org.modelmapper.ModelMapper;
import org.springframework.stereotype.Component;

@Component
public class AdapterApiFactory implements IDtoFactory<AdapterApiDto, XpAdapterApiDto> {
  private final ModelMapper mapper;

  public AdapterApiFactory(final ModelMapper mapper) {
    this.mapper = Objects.requireNonNull(mapper, "AdapterApiFactory requires ModelMapper.");
  }

  @Override
  public AdapterApiDto create(final XpAdapterApiDto valueObject) {
    // Each call builds a new AdapterApiDto from the source's matching properties.
    return mapper.map(valueObject, AdapterApiDto.class);
  }

  @Override
  public XpAdapterApiDto parse(final AdapterApiDto valueObject) {
    return mapper.map(valueObject, XpAdapterApiDto.class);
  }
}
