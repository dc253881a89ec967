/*
 * Keeps the SDK's conditional user properties for one origin in step with a server-supplied list
 * of experiments. setReplacementExperiments first checks that the provider yields an SDK and
 * converts each map entry into an Experiment. syncExperiments then clears active properties whose
 * names are absent from the new list and adds experiments whose IDs have no active property yet.
 * An empty list clears every active property instead. Adding respects the SDK's per-origin
 * property limit, which is fetched once and cached, by evicting the oldest entries from a queue
 * seeded with the active properties.
 */
package app.analytics;

import android.content.Context;

import app.async.Provider;
import app.sdk.AnalyticsSdk;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExperimentUpdater {
    private final Provider<AnalyticsSdk> analyticsProvider;
    private final String origin;

    /**
     * Cached SDK limit: null until getMaxProperties first queries it, then reused for the lifetime
     * of this instance.
     */
    private Integer maxProperties;

    public ExperimentUpdater(Context context, Provider<AnalyticsSdk> analyticsProvider, String origin) {
        this.analyticsProvider = analyticsProvider;
        this.origin = origin;
        this.maxProperties = null;
    }

    private void setConditionalProperty(AnalyticsSdk.UserPropertyEvent event) {
        analyticsProvider.get().setConditionalUserProperty(event);
    }

    /**
     * Adds one property per experiment, in order, and treats the active properties as a FIFO.
     * Before each add, entries are cleared from the head of the queue (first in the SDK's returned
     * order) until fewer than the limit remain. Example: limit 3, active [a,b,c] and new [x,y]
     * clears a and sets x, then clears b and sets y, leaving [c,x,y].
     */
    private void addNewProperties(List<Experiment> newExperiments) {


        // The active properties are read again here, after syncExperiments has cleared stale ones,
        // so the slots they held count as free.
        Deque<AnalyticsSdk.UserPropertyEvent> activeQueue = new ArrayDeque<>(
                getActiveProperties());
        int maxSlots = getMaxProperties();

        for (Experiment experiment : newExperiments) {

            // Clear old properties until there's space for the new one
            while (activeQueue.size() >= maxSlots) {
                String oldName = activeQueue.pollFirst().name;
                clearProperty(oldName);
            }

            // Convert and set new property
            AnalyticsSdk.UserPropertyEvent newEvent = experiment.toUserPropertyEvent(origin);
            setConditionalProperty(newEvent);

            // Track the newly added property
            activeQueue.offer(newEvent);
        }
    }

    /**
     * Converts a list of experiment entries to experiment objects.
     *
     * @param entries Map entries to convert to Experiments
     * @return The converted experiments.
     */
    private static List<Experiment> toEventList(
            List<Map<String, String>> entries) throws AnalyticsException {
        List<Experiment> result = new ArrayList<>();
        for (Map<String, String> entry : entries) {
            result.add(Experiment.fromMap(entry));
        }
        return result;
    }

    /**
     * Queries the SDK on every call; no copy of the result is kept.
     */
    private List<AnalyticsSdk.UserPropertyEvent> getActiveProperties() {
        return analyticsProvider.get().getConditionalUserProperties(origin, "");
    }

    /**
     * Keeps, in input order, the experiments whose ID is not in names. It is used to skip
     * experiments that already have an active property of that name.
     */
    private ArrayList<Experiment> excludeKnownEvents(
            List<Experiment> eventsToFilter, Set<String> names) {
        ArrayList<Experiment> newEvents = new ArrayList<>();
        for (Experiment event : eventsToFilter) {
            if (!names.contains(event.getExperimentId())) {
                newEvents.add(event);
            }
        }
        return newEvents;
    }

    /**
     * The inverse filter over properties: it keeps those whose name is not among the new
     * experiment IDs, which are the ones to clear.
     */
    private ArrayList<AnalyticsSdk.UserPropertyEvent> excludeKnownProperties(
            List<AnalyticsSdk.UserPropertyEvent> properties, Set<String> experimentIds) {
        ArrayList<AnalyticsSdk.UserPropertyEvent> result = new ArrayList<>();
        for (AnalyticsSdk.UserPropertyEvent property : properties) {
            if (!experimentIds.contains(property.name)) {
                result.add(property);
            }
        }
        return result;
    }

    /**
     * The first call asks the SDK and later calls return the cached value, so a later change to
     * the SDK's limit is not picked up.
     */
    private int getMaxProperties() {
        if (maxProperties == null) {
            maxProperties = analyticsProvider.get().getMaxUserProperties(origin);
        }
        return maxProperties;
    }

    /**
     * Clears every property the SDK currently reports for this origin, after the availability
     * check.
     */
    public void clearAllExperiments() throws AnalyticsException {
        checkAvailable();
        clearProperties(getActiveProperties());
    }

    private void clearProperty(String propertyName) {
        // Clears by name only; the two further SDK arguments are passed as null.
        analyticsProvider.get().clearConditionalUserProperty(propertyName, null, null);
    }

    private void clearProperties(Collection<AnalyticsSdk.UserPropertyEvent> propertiesToClear) {
        for (AnalyticsSdk.UserPropertyEvent property : propertiesToClear) {
            clearProperty(property.name);
        }
    }

    private void syncExperiments(List<Experiment> serverExperiments) throws AnalyticsException {
        // An empty server list means no experiment should remain, so all active properties are
        // removed; SDK availability is checked again on this path.
        if (serverExperiments.isEmpty()) {
            clearAllExperiments();
        } else {
            // Example: with active {a,b} and server {b,c}, a is cleared, b is left as it is, and
            // only c is added.
            Set<String> newExperimentIds = new HashSet<>();
            for (Experiment experiment : serverExperiments) {
                newExperimentIds.add(experiment.getExperimentId());
            }

            // The active list is read once and feeds both the removal filter and the skip set, so
            // both decisions see the same snapshot.
            List<AnalyticsSdk.UserPropertyEvent> activePropertiesList = getActiveProperties();
            Set<String> activeExperimentIds = new HashSet<>();
            for (AnalyticsSdk.UserPropertyEvent activeProperty : activePropertiesList) {
                activeExperimentIds.add(activeProperty.name);
            }

            // Clear active experiments that aren't in the new list.
            clearProperties(excludeKnownProperties(activePropertiesList, newExperimentIds));

            // Filter out known experiments that already had a conditional property
            // set.
            addNewProperties(excludeKnownEvents(serverExperiments, activeExperimentIds));
        }
    }

    private void checkAvailable() throws AnalyticsException {
        // Calls the provider only to test the result for null; each later use calls get() again
        // instead of keeping this instance.
        if (analyticsProvider.get() == null) {
            throw new AnalyticsException(
                    "The Analytics SDK is not available. "
                            + "Please check that the Analytics SDK is included in your app "
                            + "dependencies.");
        }
    }

    public void setReplacementExperiments(List<Map<String, String>> entries)
            throws AnalyticsException {
        // Availability is checked before the null check on entries, so a missing SDK is reported
        // even for null input. Conversion then completes before syncExperiments runs, so an
        // exception from Experiment.fromMap leaves the SDK's properties unchanged.
        checkAvailable();

        if (entries == null) {
            throw new IllegalArgumentException("The replacementExperiments list is null.");
        }

        syncExperiments(toEventList(entries));
    }
}
