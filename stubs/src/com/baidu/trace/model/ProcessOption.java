// Stand-in for the Baidu trace SDK's ProcessOption (SDK not served by any Maven repository): holds
// the track-correction settings; the stand-in service returns points as stored, uncorrected.
package com.baidu.trace.model;

public class ProcessOption {
    private final boolean denoise;
    private final boolean vacuate;
    private final boolean mapMatch;
    private final int radiusThreshold;
    private final TransportMode mode;

    public ProcessOption(boolean denoise, boolean vacuate, boolean mapMatch, int radiusThreshold,
                         TransportMode mode) {
        this.denoise = denoise;
        this.vacuate = vacuate;
        this.mapMatch = mapMatch;
        this.radiusThreshold = radiusThreshold;
        this.mode = mode;
    }
}
