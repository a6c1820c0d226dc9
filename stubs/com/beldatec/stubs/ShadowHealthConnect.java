// Stand-in for Health Connect (a device service that can't be had here): see the class comment below.
package com.beldatec.stubs;

import android.app.SystemServiceRegistry;
import android.content.Context;
import android.health.connect.AggregateRecordsRequest;
import android.health.connect.AggregateRecordsResponse;
import android.health.connect.AggregateResult;
import android.health.connect.HealthConnectException;
import android.health.connect.HealthConnectManager;
import android.health.connect.HealthServicesInitializer;
import android.health.connect.ReadRecordsRequest;
import android.health.connect.ReadRecordsRequestUsingFilters;
import android.health.connect.ReadRecordsResponse;
import android.health.connect.TimeInstantRangeFilter;
import android.health.connect.aidl.IHealthConnectService;
import android.health.connect.datatypes.AggregationType;
import android.health.connect.datatypes.DistanceRecord;
import android.health.connect.datatypes.ElevationGainedRecord;
import android.health.connect.datatypes.ExerciseSessionRecord;
import android.health.connect.datatypes.HeartRateRecord;
import android.health.connect.datatypes.InstantRecord;
import android.health.connect.datatypes.IntervalRecord;
import android.health.connect.datatypes.Record;
import android.health.connect.datatypes.units.Length;
import android.os.OutcomeReceiver;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for Health Connect, a device service that can't be had here: a Robolectric shadow of
 * HealthConnectManager that holds exercise-session, distance, elevation-gained and heart-rate records
 * and answers readRecords (time range, order, page size) and aggregate (distance total, elevation
 * total, average bpm) from the records in the window. The nested shadow registers it as the
 * "healthconnect" system service, so getSystemService hands it to the app.
 */
@Implements(value = HealthConnectManager.class, isInAndroidSdk = false)
public class ShadowHealthConnect {
    /** The records the stand-in holds; tests and the start put theirs here. */
    public static final List<Record> records = new ArrayList<>();

    /**
     * The Context and the service binder are both dropped here, unlike the real manager, which
     * keeps them, so no call on this shadow ever reaches a device service.
     */
    @Implementation
    protected void __constructor__(Context c, IHealthConnectService s) {}

    static Instant start(Record r) {
        return r instanceof IntervalRecord ? ((IntervalRecord) r).getStartTime() : ((InstantRecord) r).getTime();
    }

    static Instant end(Record r) {
        return r instanceof IntervalRecord ? ((IntervalRecord) r).getEndTime() : ((InstantRecord) r).getTime();
    }

    /** Records of a type that lie inside [from, to]. */
    static <T extends Record> List<T> in(Class<T> type, Instant from, Instant to) {
        List<T> out = new ArrayList<>();
        synchronized (records) {
            for (Record r : records)
                if (type.isInstance(r) && !start(r).isBefore(from) && !end(r).isAfter(to)) out.add(type.cast(r));
        }
        return out;
    }

    @Implementation
    protected <T extends Record> void readRecords(ReadRecordsRequest<T> req, Executor ex,
            OutcomeReceiver<ReadRecordsResponse<T>, HealthConnectException> cb) {
        // Only filter-based requests with an instant time range are handled; a request by record
        // ids or with a local-time range fails here with a ClassCastException, while the real
        // manager accepts both.
        ReadRecordsRequestUsingFilters<T> f = (ReadRecordsRequestUsingFilters<T>) req;
        TimeInstantRangeFilter t = (TimeInstantRangeFilter) f.getTimeRangeFilter();
        List<T> out = in(req.getRecordType(), t.getStartTime(), t.getEndTime());
        Comparator<T> byStart = Comparator.comparing(ShadowHealthConnect::start);
        out.sort(f.isAscending() ? byStart : byStart.reversed());
        List<T> page = new ArrayList<>(out.subList(0, Math.min(out.size(), f.getPageSize())));
        // The next page token is always -1, the value the real API uses for no more pages, so
        // records beyond the page size can never be fetched by a later call.
        ex.execute(() -> cb.onResult(new ReadRecordsResponse<>(page, -1)));
    }

    @Implementation
    protected <T> void aggregate(AggregateRecordsRequest<T> req, Executor ex,
            OutcomeReceiver<AggregateRecordsResponse<T>, HealthConnectException> cb) {
        TimeInstantRangeFilter t = (TimeInstantRangeFilter) req.getTimeRangeFilter();
        Instant from = t.getStartTime(), to = t.getEndTime();
        Map<Integer, AggregateResult<?>> res = new HashMap<>();
        // Only distance total, elevation-gained total and average bpm are worked out; any other
        // aggregation type is simply left out of the response, where the real service would
        // compute it.
        for (AggregationType<T> type : req.getAggregationTypes()) {
            Object v = null;
            if (type.equals(DistanceRecord.DISTANCE_TOTAL)) {
                List<DistanceRecord> rs = in(DistanceRecord.class, from, to);
                double m = 0;
                for (DistanceRecord r : rs) m += r.getDistance().getInMeters();
                if (!rs.isEmpty()) v = Length.fromMeters(m);
            } else if (type.equals(ElevationGainedRecord.ELEVATION_GAINED_TOTAL)) {
                List<ElevationGainedRecord> rs = in(ElevationGainedRecord.class, from, to);
                double m = 0;
                for (ElevationGainedRecord r : rs) m += r.getElevation().getInMeters();
                if (!rs.isEmpty()) v = Length.fromMeters(m);
            } else if (type.equals(HeartRateRecord.BPM_AVG)) {
                long sum = 0, n = 0;
                for (HeartRateRecord r : in(HeartRateRecord.class, from, to))
                    for (HeartRateRecord.HeartRateSample s : r.getSamples()) { sum += s.getBeatsPerMinute(); n++; }
                if (n > 0) v = Math.round((double) sum / n);
            }
            if (v != null) res.put(type.getAggregationTypeIdentifier(), new AggregateResult<>(v));
        }
        ex.execute(() -> cb.onResult(new AggregateRecordsResponse<>(res)));
    }

    /** Registers the manager without the system binder the real service needs. */
    @Implements(value = HealthServicesInitializer.class, isInAndroidSdk = false)
    public static class Registration {
        @Implementation
        protected static void registerServiceWrappers() {
            SystemServiceRegistry.registerContextAwareService("healthconnect", HealthConnectManager.class,
                    (SystemServiceRegistry.ContextAwareServiceProducerWithoutBinder<HealthConnectManager>) c ->
                            ReflectionHelpers.callConstructor(HealthConnectManager.class,
                                    ClassParameter.from(Context.class, c), ClassParameter.from(IHealthConnectService.class, null)));
        }
    }
}
