/*
 * Holds a start and end time plus four on/off flags for adapters, partners, inbound and outbound
 * messages; all six values can be changed through setters, and equals and hashCode compare all
 * six.
 */
package de.seldadex.xmlpipe.messenger;

import java.util.Objects;

public class MaintenanceService {
	private long _startTime;
	private long _endTime;
	private boolean _turnOffToAdapters;
	private boolean _turnOffToPartners;
	private boolean _rejectInboundMSGs;
	private boolean _rejectOutboundMSGs;

	/**
	 * Stores each argument in its field as given; the first flag parameter is named in the
	 * singular but sets _turnOffToAdapters.
	 */
	public MaintenanceService(final long startTime, final long endTime, final boolean turnOffToAdapter, 
			final boolean turnOffToPartners, final boolean rejectInboundMSGs,
			final boolean rejectOutboundMSGs) {
		_startTime = startTime;
		_endTime = endTime;
		_turnOffToAdapters = turnOffToAdapter;
		_turnOffToPartners = turnOffToPartners;
		_rejectInboundMSGs = rejectInboundMSGs;
		_rejectOutboundMSGs = rejectOutboundMSGs;
	}

	public long getStartTime() {
		return _startTime;
	}

	public void setStartTime(long startTime) {
		_startTime = startTime;
	}

	public long getEndTime() {
		return _endTime;
	}

	public void setEndTime(long endTime) {
		_endTime = endTime;
	}

	public boolean isTurnOffToAdapters() {
		return _turnOffToAdapters;
	}

	public void setTurnOffToAdapters(boolean turnOffToAdapters) {
		_turnOffToAdapters = turnOffToAdapters;
	}

	public boolean isTurnOffToPartners() {
		return _turnOffToPartners;
	}

	public void setTurnOffToPartners(boolean turnOffToPartners) {
		_turnOffToPartners = turnOffToPartners;
	}

	public boolean isRejectInboundMSGs() {
		return _rejectInboundMSGs;
	}

	public void setRejectInboundMSGs(boolean rejectInboundMSGs) {
		_rejectInboundMSGs = rejectInboundMSGs;
	}

	public boolean isRejectOutboundMSGs() {
		return _rejectOutboundMSGs;
	}

	public void setRejectOutboundMSGs(boolean rejectOutboundMSGs) {
		_rejectOutboundMSGs = rejectOutboundMSGs;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The pattern-matching instanceof is false for null, so equals(null) returns false; it
		// also binds that so the field comparisons below need no cast.
		if (!(o instanceof MaintenanceService that)) return false;
		return _startTime == that._startTime && _endTime == that._endTime && _turnOffToAdapters == that._turnOffToAdapters && _turnOffToPartners == that._turnOffToPartners && _rejectInboundMSGs == that._rejectInboundMSGs && _rejectOutboundMSGs == that._rejectOutboundMSGs;
	}

	@Override
	public int hashCode() {
		// Hashes the same six fields that equals compares, so equal objects get equal hashes; a
		// setter call changes the hash, so an instance used as a map key or set element should not
		// be modified while stored.
		return Objects.hash(_startTime, _endTime, _turnOffToAdapters, _turnOffToPartners, _rejectInboundMSGs, _rejectOutboundMSGs);
	}
}
