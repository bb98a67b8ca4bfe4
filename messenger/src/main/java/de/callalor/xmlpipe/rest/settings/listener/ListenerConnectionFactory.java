/*
 * Spring component that converts listener connection settings between ListenerConnectionDto and
 * XpListenerConnectionDto by delegating both directions to an injected ModelMapper.
 */
package de.callalor.xmlpipe.rest.settings.listener;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.listener.XpListenerConnectionDto;

import java.util.Objects;

import org.modelmapper.ModelMapper;
import org.springframework.stereotype.Component;

@Component
public class ListenerConnectionFactory
    implements IDtoFactory<ListenerConnectionDto, XpListenerConnectionDto> {

  private final ModelMapper mapper;

  /**
   * Fails with NullPointerException when the bean is constructed without a mapper, rather than on
   * the first conversion.
   */
  public ListenerConnectionFactory(ModelMapper mapper) {
    this.mapper = Objects.requireNonNull(mapper, "ListenerConnectionFactory requires ModelMapper.");
  }

  @Override
  public ListenerConnectionDto create(final XpListenerConnectionDto valueObject) {
    // Which fields get copied depends on how ModelMapper matches properties between the two types,
    // so renaming a field on one side can change the result.
    return this.mapper.map(valueObject, ListenerConnectionDto.class);
  }

  @Override
  public XpListenerConnectionDto parse(final ListenerConnectionDto valueObject) {
    return this.mapper.map(valueObject, XpListenerConnectionDto.class);
  }
}
