// Stand-in for the networking library's connection-quality rating.
package network;

public enum ConnectionQuality {
    POOR, MODERATE, GOOD, EXCELLENT, UNKNOWN
}
