package com.esri.arcgis.discovery.statistics;

/** The usage and instance statistics of one service over one time slice. */
public class ServiceStatistics {
    long totalRequests;
    long failedRequests;
    long usageTimedoutRequests;
    long waitTimedoutRequests;
    final Statistic responseTimes;
    final Statistic runningInstances;

    public ServiceStatistics() {
        responseTimes = new Statistic();
        runningInstances = new Statistic();
    }

    public ServiceStatistics(ServiceStatistics other) {
        totalRequests = other.totalRequests;
        failedRequests = other.failedRequests;
        usageTimedoutRequests = other.usageTimedoutRequests;
        waitTimedoutRequests = other.waitTimedoutRequests;
        responseTimes = new Statistic(other.responseTimes);
        runningInstances = new Statistic(other.runningInstances);
    }

    /** Adds the other's counts to these and merges its statistics into these. */
    public void include(ServiceStatistics other) {
        totalRequests += other.totalRequests;
        failedRequests += other.failedRequests;
        usageTimedoutRequests += other.usageTimedoutRequests;
        waitTimedoutRequests += other.waitTimedoutRequests;
        responseTimes.include(other.responseTimes);
        runningInstances.include(other.runningInstances);
    }

    public long getTotalRequests() {
        return totalRequests;
    }

    public long getFailedRequests() {
        return failedRequests;
    }

    public long getUsageTimedoutRequests() {
        return usageTimedoutRequests;
    }

    public long getWaitTimedoutRequests() {
        return waitTimedoutRequests;
    }

    /** @return the response times (ms) of the samples that served requests */
    public Statistic getResponseTimesStatistic() {
        return responseTimes;
    }

    /** @return the running instance counts of the samples */
    public Statistic getRunningInstancesStatistic() {
        return runningInstances;
    }

    /** Count, maximum and average of a series of values. */
    public static class Statistic {
        private long count;
        private double sum;
        private double maximum;

        Statistic() {
        }

        Statistic(Statistic other) {
            count = other.count;
            sum = other.sum;
            maximum = other.maximum;
        }

        void add(double value) {
            maximum = count == 0 ? value : Math.max(maximum, value);
            count++;
            sum += value;
        }

        void include(Statistic other) {
            if (other.count == 0) {
                return;
            }
            maximum = count == 0 ? other.maximum : Math.max(maximum, other.maximum);
            count += other.count;
            sum += other.sum;
        }

        public long getCount() {
            return count;
        }

        /** @return the largest value, 0 if there is none */
        public double getMaximum() {
            return maximum;
        }

        /** @return the mean of all values, 0 if there is none */
        public double average() {
            return count == 0 ? 0 : sum / count;
        }
    }
}
