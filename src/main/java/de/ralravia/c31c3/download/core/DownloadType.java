package de.ralravia.c31c3.download.core;

/**
 * Enum beschreibt die Typen der Download-Files.
 */
public enum DownloadType {
    /**
     * The order here is the order of rows from loadLocalItems.
     */
    KONFERENZDATEN, RSS
}
