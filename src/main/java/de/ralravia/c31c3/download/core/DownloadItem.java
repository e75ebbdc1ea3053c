/*
 * Holds one download type with the version stored on the device and the version reported by the
 * server; a remote version of -1 marks an item taken from local storage with no update known.
 */
package de.ralravia.c31c3.download.core;

/**
 * Klasse kapselt einen Download-Eintrag.
 */
public final class DownloadItem {

    private DownloadType type;
    private long localVersion;
    private long remoteVersion;

    public long getLocalVersion() {
        return localVersion;
    }

    public void setLocalVersion(final long version) {
        this.localVersion = version;
    }

    public DownloadType getType() {
        return type;
    }

    public void setType(final DownloadType type) {
        this.type = type;
    }

    public long getRemoteVersion() {
        return remoteVersion;
    }

    public void setRemoteVersion(final long remoteVersion) {
        this.remoteVersion = remoteVersion;
    }
}
