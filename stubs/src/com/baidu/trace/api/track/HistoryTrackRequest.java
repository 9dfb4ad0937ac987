// Stand-in for the Baidu trace SDK's HistoryTrackRequest (SDK not served by any Maven repository):
// holds the query the app builds (times in Unix seconds).
package com.baidu.trace.api.track;

import com.baidu.trace.model.ProcessOption;

public class HistoryTrackRequest {
    private final int tag;
    private final long serviceId;
    private final String entityName;
    private long startTime;
    private long endTime;
    private int pageSize = 100;
    private boolean processed;
    private ProcessOption processOption;

    public HistoryTrackRequest(int tag, long serviceId, String entityName) {
        this.tag = tag;
        this.serviceId = serviceId;
        this.entityName = entityName;
    }

    public int getTag() {
        return tag;
    }

    public long getServiceId() {
        return serviceId;
    }

    public String getEntityName() {
        return entityName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * This value and the one from setProcessOption are only stored, with no getter, while the
     * trace SDK sends both with the query so the service corrects the returned track.
     */
    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public void setProcessOption(ProcessOption processOption) {
        this.processOption = processOption;
    }
}
