/* Stand-in for ExoPlayer 2.5's Format (see ExoPlayer): what a side-loaded sample track holds. */
package com.google.android.exoplayer2;

public final class Format {

    public final String id;
    public final String sampleMimeType;
    public final String language;

    private Format(String id, String sampleMimeType, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.language = language;
    }

    /**
     * Drops codecs, bitrate, selection flags and DRM data, which ExoPlayer's Format keeps.
     */
    public static Format createTextSampleFormat(String id, String sampleMimeType, String codecs, int bitrate,
                                                int selectionFlags, String language, Object drmInitData) {
        return new Format(id, sampleMimeType, language);
    }
}
