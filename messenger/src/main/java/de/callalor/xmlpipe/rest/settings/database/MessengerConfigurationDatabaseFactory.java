/*
 * Converts between the REST DatabaseDto and the configuration-model XpDatabaseDto by copying the
 * three cleanup fields (cleanup time, maximum runtime and maximum age) one by one in each
 * direction. A missing cleanup section on either side becomes null on the other rather than an
 * empty object, so a null section survives a round trip as null.
 */
package de.callalor.xmlpipe.rest.settings.database;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.settings.archive.CleanupDto;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpCleanupDto;
import de.seldadex.xmlpipe.config.model.messenger.database.XpDatabaseDto;

import java.util.Objects;

import org.springframework.stereotype.Component;

@Component
public class MessengerConfigurationDatabaseFactory implements IDtoFactory<DatabaseDto, XpDatabaseDto> {

	@Override
	public DatabaseDto create(XpDatabaseDto xpDatabaseDto) {
		// The argument itself must not be null; only its cleanup section is null-checked before
		// the fields are copied.
		return new DatabaseDto()
			.setDatabaseCleanup(Objects.isNull(xpDatabaseDto.getDatabaseCleanup()) ? null :
					                    new CleanupDto()
							                    .setCleanupTime(xpDatabaseDto.getDatabaseCleanup().getCleanupTime())
							                    .setCleanupMaxRuntime(xpDatabaseDto.getDatabaseCleanup().getCleanupMaxRuntime())
							                    .setMaxAge(xpDatabaseDto.getDatabaseCleanup().getMaxAge()));
	}

	@Override
	public XpDatabaseDto parse(DatabaseDto databaseDto) {
		return new XpDatabaseDto()
			.setDatabaseCleanup(Objects.isNull(databaseDto.getDatabaseCleanup()) ? null :
					                    new XpCleanupDto()
							                    .setCleanupTime(databaseDto.getDatabaseCleanup().getCleanupTime())
							                    .setCleanupMaxRuntime(databaseDto.getDatabaseCleanup().getCleanupMaxRuntime())
							                    .setMaxAge(databaseDto.getDatabaseCleanup().getMaxAge()));
	}
}
