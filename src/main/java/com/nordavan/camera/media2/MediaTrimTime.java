package com.nordavan.camera.media2;

public final class MediaTrimTime {
    private final long durationUs;

    private final long endUs;

    /**
     * @param durationUs  Full duration of the data to trim.
     */
    public MediaTrimTime(final long durationUs) {
        // With Long.MAX_VALUE as the end, no sample time can reach it, so nothing is cut.
        this(durationUs, Long.MAX_VALUE);
    }

    public MediaTrimTime(final long durationUs, final long endUs) {
        // Zero passes both checks; only negative values throw.
        if(durationUs < 0L) {
            throw new IllegalArgumentException("durationUs must be greater than 0");
        }
        if(endUs < 0L) {
            throw new IllegalArgumentException("endUs must be greater than 0");
        }

        this.durationUs = durationUs;
        this.endUs = endUs;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public long getEndUs() {
        return endUs;
    }

    /**
     * The range ends at endUs and lasts durationUs; without an end it starts at 0.
     */
    public long getStartUs() {
        return endUs == Long.MAX_VALUE ? 0L : Math.max(0L, endUs - durationUs);
    }

    @Override
    public String toString() {
        return "MediaTrimTime{" +
                "endUs=" + endUs +
                ", durationUs=" + durationUs +
                '}';
    }
}
