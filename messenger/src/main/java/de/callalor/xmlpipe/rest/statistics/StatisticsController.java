/*
 * Serves message statistics over REST: GET /statistics/messages returns global figures and GET
 * /statistics/messages/{id} returns figures for one partner, both requiring the
 * STATISTICS_MESSAGES_GET authority. Each value is read from MetricsService by metric name,
 * optionally with the partner id, and converted by one of three DTO factories before being chained
 * into a MessagesStatisticsDto. The partner request first looks up the profile, and a
 * ProfileNotFoundException from that lookup is turned into a 404 by the handler in this class.
 */
package de.callalor.xmlpipe.rest.statistics;

import static de.callalor.xmlpipe.metrics.XPMetrics.*;

import de.callalor.xmlpipe.metrics.MetricsService;
import de.callalor.xmlpipe.metrics.XPMetrics;
import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.cpp.Profiles;

import io.swagger.v3.oas.annotations.Operation;

import java.util.concurrent.TimeUnit;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/statistics")
@Validated
public class StatisticsController {

	/**
	 * Used in both operations' tags, so the two endpoints are grouped under one heading in the
	 * generated API documentation.
	 */
	public final static String DOCUMENTATION_TAG= "Statistics";

	private final MetricsService metricsService;
	private final MeterDtoFactory meterDtoFactory;
	private final UtilizationMeterDtoFactory utilizationMeterDtoFactory;
	private final UtilizationTimerDtoFactory utilizationTimerDtoFactory;
	private final Profiles profiles;
	private final ExceptionDtoFactory exceptionDtoFactory;

	public StatisticsController(final MetricsService metricsService, final MeterDtoFactory meterDtoFactory,
								final UtilizationMeterDtoFactory utilizationMeterDtoFactory,
								final UtilizationTimerDtoFactory utilizationTimerDtoFactory,
								final Profiles profiles, final ExceptionDtoFactory exceptionDtoFactory) {
		this.metricsService = metricsService;
		this.meterDtoFactory = meterDtoFactory;
		this.utilizationMeterDtoFactory = utilizationMeterDtoFactory;
		this.utilizationTimerDtoFactory = utilizationTimerDtoFactory;
		this.profiles = profiles;
		this.exceptionDtoFactory = exceptionDtoFactory;
	}

	@Operation(summary = "Get Total Messages",
			description = "permission:STATISTICS_MESSAGES_GET<br><br>" +
					"Get Total Messages metrics",
			tags = {DOCUMENTATION_TAG}
	)
	@Secured("STATISTICS_MESSAGES_GET")
	@GetMapping("/messages")
	public ResponseEntity<MessagesStatisticsDto> getMessagesStatistics() {
		// Sets only the global inbound and outbound totals, so the partner-scoped sender and
		// receiver fields stay null and are dropped from the JSON. The transmission time is the
		// timer snapshot's median cast to long, which drops its fraction, then reduced to whole
		// seconds by convertMicroseconds.
		final MessagesStatisticsDto messagesStatisticsDto = new MessagesStatisticsDto()
				.setInboundFailed(getMeterFromFactory(MESSAGES_INBOUND_FAILED))
				.setInboundSuccessful(getMeterFromFactory(MESSAGES_INBOUND_SUCCESSFUL))
				.setOutboundFailed(getMeterFromFactory(MESSAGES_OUTBOUND_FAILED))
				.setOutboundSuccessful(getMeterFromFactory(MESSAGES_OUTBOUND_SUCCESSFUL))
				.setOutboundRetries(metricsService.getMeter(MESSAGES_OUTBOUND_RETRIES).getCount())
				.setOutboundTransmissionTime(convertMicroseconds((long)metricsService.getTimer(MESSAGES_OUTBOUND_TIME)
						.getSnapshot().getMedian(), TimeUnit.SECONDS))
				.setInboundQueueAddRate(getUtilizationMeterFromFactory(MESSAGES_INBOUND_QUEUE_ADD_RATE))
				.setInboundQueueRemoveRate(getUtilizationMeterFromFactory(MESSAGES_INBOUND_QUEUE_REMOVE_RATE))
				.setInboundListenerToQueueTime(getUtilizationTimerFromFactory(MESSAGES_INBOUND_LISTENER_QUEUE_TIME))
				.setInboundQueueToAdapterTime(getUtilizationTimerFromFactory(MESSAGES_INBOUND_QUEUE_ADAPTER_TIME))
				.setOutboundQueueAddRate(getUtilizationMeterFromFactory(MESSAGES_OUTBOUND_QUEUE_ADD_RATE))
				.setOutboundQueueRemoveRate(getUtilizationMeterFromFactory(MESSAGES_OUTBOUND_QUEUE_REMOVE_RATE))
				.setOutboundAdapterToQueueTime(getUtilizationTimerFromFactory(MESSAGES_OUTBOUND_ADAPTER_QUEUE_TIME))
				.setOutboundQueueToPartnerTime(getUtilizationTimerFromFactory(MESSAGES_OUTBOUND_QUEUE_PARTNER_TIME));
		return ResponseEntity.ok(messagesStatisticsDto);
	}

	@Operation(summary = "Get Messages Statistics for partner",
			description = "permission:STATISTICS_MESSAGES_GET<br><br>" +
					"Get total messages metrics for partner",
			tags = {DOCUMENTATION_TAG}
	)
	@Secured("STATISTICS_MESSAGES_GET")
	@GetMapping("/messages/{id}")
	public ResponseEntity<MessagesStatisticsDto> getMessagesStatistics(@PathVariable final String id)
			throws ProfileException {

		// The returned profile is discarded; the lookup runs first so that a ProfileException ends
		// the request before any metric is read, and a ProfileNotFoundException becomes a 404
		// through handleNotFound.
		profiles.getProfileForLocalId(id, true);
		// Mirrors the global request but reads every metric with the partner id and fills the
		// sender and receiver meters instead of the global totals, which stay null. Queue rates,
		// timers, retries and transmission time use the same metric names as the global request,
		// scoped to the id.
		final MessagesStatisticsDto messagesStatisticsDto = new MessagesStatisticsDto()
				.setInboundReceiverFailed(getMeterFromFactory(MESSAGES_INBOUND_RECEIVER_FAILED, id))
				.setInboundReceiverSuccessful(getMeterFromFactory(MESSAGES_INBOUND_RECEIVER_SUCCESSFUL, id))
				.setInboundSenderFailed(getMeterFromFactory(MESSAGES_INBOUND_SENDER_FAILED, id))
				.setInboundSenderSuccessful(getMeterFromFactory(MESSAGES_INBOUND_SENDER_SUCCESSFUL, id))
				.setOutboundReceiverFailed(getMeterFromFactory(MESSAGES_OUTBOUND_RECEIVER_FAILED, id))
				.setOutboundReceiverSuccessful(getMeterFromFactory(MESSAGES_OUTBOUND_RECEIVER_SUCCESSFUL, id))
				.setOutboundSenderFailed(getMeterFromFactory(MESSAGES_OUTBOUND_SENDER_FAILED, id))
				.setOutboundSenderSuccessful(getMeterFromFactory(MESSAGES_OUTBOUND_SENDER_SUCCESSFUL, id))
				.setOutboundRetries(metricsService.getMeter(MESSAGES_OUTBOUND_RETRIES, id).getCount())
				.setOutboundTransmissionTime(convertMicroseconds((long)metricsService.getTimer(MESSAGES_OUTBOUND_TIME, id)
						.getSnapshot().getMedian(), TimeUnit.SECONDS))
				.setInboundQueueAddRate(getUtilizationMeterFromFactory(MESSAGES_INBOUND_QUEUE_ADD_RATE, id))
				.setInboundQueueRemoveRate(getUtilizationMeterFromFactory(MESSAGES_INBOUND_QUEUE_REMOVE_RATE, id))
				.setInboundListenerToQueueTime(getUtilizationTimerFromFactory(MESSAGES_INBOUND_LISTENER_QUEUE_TIME, id))
				.setInboundQueueToAdapterTime(getUtilizationTimerFromFactory(MESSAGES_INBOUND_QUEUE_ADAPTER_TIME, id))
				.setOutboundQueueAddRate(getUtilizationMeterFromFactory(MESSAGES_OUTBOUND_QUEUE_ADD_RATE, id))
				.setOutboundQueueRemoveRate(getUtilizationMeterFromFactory(MESSAGES_OUTBOUND_QUEUE_REMOVE_RATE, id))
				.setOutboundAdapterToQueueTime(getUtilizationTimerFromFactory(MESSAGES_OUTBOUND_ADAPTER_QUEUE_TIME, id))
				.setOutboundQueueToPartnerTime(getUtilizationTimerFromFactory(MESSAGES_OUTBOUND_QUEUE_PARTNER_TIME, id));
		return ResponseEntity.ok(messagesStatisticsDto);
	}

	/**
	 * Walks the cause chain to its deepest throwable and builds the error body from that one, so a
	 * ProfileNotFoundException wrapping another exception reports the innermost cause, and one
	 * with no cause reports itself; the body is sent with status 404.
	 */
	@ExceptionHandler({ProfileNotFoundException.class})
	@ResponseStatus(HttpStatus.NOT_FOUND)
	public ResponseEntity<ExceptionDto> handleNotFound(Exception e) {
		Throwable cause = e;
		while (cause.getCause() != null) {
			cause = cause.getCause();
		}
		return new ResponseEntity<>(exceptionDtoFactory.create(cause), HttpStatus.NOT_FOUND);
	}


	/**
	 * Each helper pairs a MetricsService lookup with the matching factory; overloads taking
	 * partnerId fetch the metric scoped to that id, the others fetch the global metric.
	 */
	private MeterDto getMeterFromFactory(final XPMetrics metricName) {
		return meterDtoFactory.create(metricsService.getMeter(metricName));
	}

	private MeterDto getMeterFromFactory(final XPMetrics metricName, final String partnerId) {
		return meterDtoFactory.create(metricsService.getMeter(metricName, partnerId));
	}

	/**
	 * Utilization meters come from the same getMeter lookup as plain meters; only the factory, and
	 * so the fields of the resulting DTO, differ.
	 */
	private UtilizationMeterDto getUtilizationMeterFromFactory(final XPMetrics metricName) {
		return utilizationMeterDtoFactory.create(metricsService.getMeter(metricName));
	}

	private UtilizationMeterDto getUtilizationMeterFromFactory(final XPMetrics metricName, final String partnerId) {
		return utilizationMeterDtoFactory.create(metricsService.getMeter(metricName, partnerId));
	}

	/**
	 * Timers are fetched with getTimer and converted by the timer factory.
	 */
	private UtilizationTimerDto getUtilizationTimerFromFactory(final XPMetrics metricName) {
		return utilizationTimerDtoFactory.create(metricsService.getTimer(metricName));
	}

	private UtilizationTimerDto getUtilizationTimerFromFactory(final XPMetrics metricName, final String partnerId) {
		return utilizationTimerDtoFactory.create(metricsService.getTimer(metricName, partnerId));
	}


	/**
	 * Divides by the number of microseconds in one unit of newUnit using integer division, which
	 * truncates; with SECONDS the divisor is 1,000,000, so 2,750,000 becomes 2 and 999,999 becomes
	 * 0.
	 */
	private long convertMicroseconds(long microseconds, TimeUnit newUnit) {
		return microseconds / newUnit.toMicros(1);
	}

}
